/*
 * Tests the home tab in MainActivity and the older CopyOfHotActivityFragment against the local
 * backend: banner pager and dots, goods-type and activity grids, the address from a location fix,
 * the loading dialog, and the release of timer and location listeners when the page goes. Some
 * tests reach the backend's "shop" object by reflection. Holding its monitor keeps replies back,
 * and changing its "seed" changes what is served; the change is restored in finally. Location
 * fixes and geocoder answers are faked with Robolectric shadows, through locate and fix.
 */
package com.alralio.huiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alralio.huiming.activity.MainActivity;
import com.alralio.huiming.dialog.WLDialog;
import com.alralio.huiming.fragment.CopyOfHotActivityFragment;
import com.alralio.huiming.fragment.HotActivityFragment;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home tab (HotActivityFragment in MainActivity) and the older home page CopyOfHotActivityFragment. */
public class HomeTest extends AppTestBase {

	/** J2: banner pages with one dot each moving on by themselves, goods types and activities from the stand-in. */
	@Test
	public void homeShowsBannerGoodsTypesAndActivities() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.slide_show_viewpager);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.slide_show_layout);
		GridView types = (GridView) main.findViewById(R.id.hot_goods_type_gridview);
		GridView activities = (GridView) main.findViewById(R.id.hot_activity_gridview);
		// Images load after the text, so the wait also requires pictures in the first type row and
		// the last activity row.
		waitFor(() -> pager.getAdapter() != null && types.getChildCount() == 4 && activities.getChildCount() == 4
				&& picture(types.getChildAt(0), R.id.imageview_goods_type) && picture(activities.getChildAt(3), R.id.home_gridview_item_image));

		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// The next page wraps modulo 3, for example from page 2 to 0; the banner must reach it by
		// itself.
		int next = (pager.getCurrentItem() + 1) % 3;
		waitFor(() -> pager.getCurrentItem() == next);
		for (int i = 0; i < 3; i++) {
			// Only the current page's dot uses the focused drawable; the other two use the normal
			// one.
			assertEquals(i == next ? R.drawable.point_focured : R.drawable.point_nomal,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		assertEquals("饮料酒水", text(types.getChildAt(0), R.id.textview_type_name));
		assertEquals("清凉饮品", text(types.getChildAt(0), R.id.textview_type_descripe));
		assertEquals("日用百货", text(types.getChildAt(3), R.id.textview_type_name));
	}

	/** J2 rule: welcome/activity answering code 0 (the stand-in with no activities) shows its data as a toast. */
	@Test
	public void noActivitiesShowTheBackendsWordsAsToast() throws Exception {
		Object shop = ReflectionHelpers.getField(backend, "shop");
		// seed is the data the backend serves; its activities are removed for this test.
		JSONObject seed = ReflectionHelpers.getField(shop, "seed");
		JSONArray kept;
		// Locking shop keeps the change from overlapping a request being served on the backend's
		// thread.
		synchronized (shop) {
			kept = seed.getJSONArray("activities");
			seed.put("activities", new JSONArray());
		}
		try {
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			GridView types = (GridView) main.findViewById(R.id.hot_goods_type_gridview);
			// Both the toast and the goods-type adapter are awaited, so types still load when
			// activities are empty.
			waitFor(() -> "暂无活动".equals(ShadowToast.getTextOfLatestToast()) && types.getAdapter() != null);
			assertNull(((GridView) main.findViewById(R.id.hot_activity_gridview)).getAdapter());
		} finally {
			synchronized (shop) {
				// Restored in finally, so later tests get the activities back even if an assertion
				// fails.
				seed.put("activities", kept);
			}
		}
	}

	/** J4: the fix's address on the address button, the detail address without province and city; no address → "北京". */
	@Test
	public void locationShowsOnTheAddressButton() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TextView button = (TextView) main.findViewById(R.id.hot_activity_address);
		// The address line has a trailing space; the button is expected to show it trimmed.
		Geocoder geocoder = locate(main, "广东省深圳市南山区科技园路1号 ");
		assertEquals("广东省深圳市南山区科技园路1号", button.getText().toString());
		// The detail address drops the province and city that locate sets on the Address.
		assertEquals("南山区科技园路1号", HotActivityFragment.getdetailaddress());

		// From now on the geocoder answers with no address.
		shadowOf(geocoder).setFromLocation(Collections.<Address>emptyList());
		// Advancing the clock 61 s comes before the next fix. That fix has no address, and the
		// button falls back to "北京".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix(39.90, 116.40));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京", button.getText().toString());
	}

	/** J2, J4: leaving the home page stops its banner timer and location updates; replies that come later are dropped. */
	@Test
	public void leavingHomeReleasesTimerAndLocation() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.slide_show_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		// The fragment is taken before destroy, so its executor can be inspected afterwards.
		Fragment home = main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
		LocationManager location = main.get().getSystemService(LocationManager.class);
		main.pause().stop().destroy();
		// The banner timer's executor must be shut down once the page is destroyed.
		assertTrue(((ExecutorService) ReflectionHelpers.getField(home, "scheduledExecutorService")).isShutdown());
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
		// The static address is cleared with the page.
		assertNull(HotActivityFragment.getaddress());

		synchronized (ReflectionHelpers.getField(backend, "shop")) { // the stand-in answers once the page is gone
			// While shop is locked, this second page's requests cannot be answered, so it is
			// destroyed before any reply. settle then lets the late replies arrive at the gone
			// page without failing the test.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		settle();
	}

	/** J35: WLDialog with its text and running animation while the backend has not answered; gone when the data came. */
	@Test
	public void loadingDialogUntilTheDataCame() {
		Object shop = ReflectionHelpers.getField(backend, "shop");
		MainActivity main;
		WLDialog dialog;
		synchronized (shop) { // the stand-in answers nothing while its store is held
			// Setup finishes while the replies are held, so the latest dialog is the loading one.
			main = Robolectric.setupActivity(MainActivity.class);
			dialog = (WLDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("加载中...", ((TextView) dialog.findViewById(R.id.loading_content)).getText().toString());
			// The loading image's background is expected to be the animation from
			// R.anim.loading_anim, already running.
			AnimationDrawable anim = (AnimationDrawable) dialog.findViewById(R.id.loading_image).getBackground();
			assertEquals(R.anim.loading_anim, shadowOf(anim).getCreatedFromResId());
			assertTrue(anim.isRunning());
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.slide_show_viewpager);
		// Once the lock is released the replies arrive; by the time the pager has data, the dialog
		// must be closed.
		waitFor(() -> pager.getAdapter() != null);
		assertFalse(dialog.isShowing());
	}

	/** J35, J36: with the network down the loading dialog goes, on the home page and on the older one. */
	@Test
	public void loadingDialogGoesWhenTheNetworkIsDown() {
		offline(() -> {
			Robolectric.setupActivity(MainActivity.class);
			// The latest dialog right after setup is the home page's loading dialog.
			WLDialog home = (WLDialog) ShadowDialog.getLatestDialog();
			waitFor(() -> !home.isShowing());
			// A plain FragmentActivity hosts the older fragment, which MainActivity does not show.
			FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CopyOfHotActivityFragment()).commit();
			host.getSupportFragmentManager().executePendingTransactions();
			WLDialog older = (WLDialog) ShadowDialog.getLatestDialog();
			// The older page must open its own dialog, not reuse the home page's.
			assertTrue(older != home);
			waitFor(() -> !older.isShowing());
		});
	}

	/** J36: CopyOfHotActivityFragment in a host activity fills fragment_hot_activity_view the same way. */
	@Test
	public void olderHomePageInAHostActivity() {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		CopyOfHotActivityFragment older = new CopyOfHotActivityFragment();
		// executePendingTransactions runs the add now, so the fragment's views exist for the
		// lookups below.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, older).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ViewPager pager = (ViewPager) host.findViewById(R.id.viewpager);
		LinearLayout points = (LinearLayout) host.findViewById(R.id.point_group);
		GridView types = (GridView) host.findViewById(R.id.hot_goods_type_gridview);
		GridView activities = (GridView) host.findViewById(R.id.hot_activity_gridview);
		waitFor(() -> pager.getAdapter() != null && types.getChildCount() == 4 && activities.getChildCount() == 4);

		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, points.getChildCount());
		// The older page marks the current dot by its enabled state on a single point_bg drawable.
		assertEquals(R.drawable.point_bg, shadowOf(points.getChildAt(0).getBackground()).getCreatedFromResId());
		assertTrue(points.getChildAt(0).isEnabled());
		assertFalse(points.getChildAt(1).isEnabled());
		// Five seconds of looper time move the banner on by one page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		assertFalse(points.getChildAt(0).isEnabled());
		assertTrue(points.getChildAt(1).isEnabled());
		assertEquals("休闲零食", text(types.getChildAt(1), R.id.textview_type_name));
		// The dialog must be closed by the time the data has come.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Removing the fragment must unregister its location listener.
		host.getSupportFragmentManager().beginTransaction().remove(older).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertTrue(shadowOf(host.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
	}



	private static boolean picture(View row, int id) {
		// A row that is null (not laid out yet) counts as not loaded; otherwise the image view
		// must have a drawable.
		return row != null && ((ImageView) row.findViewById(id)).getDrawable() != null;
	}
}
