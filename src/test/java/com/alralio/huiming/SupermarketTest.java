/*
 * Drives MainActivity's supermarket view, the goods details screen and the goods-type list under
 * Robolectric, and checks both what they show and that + and − change the user's cart on the
 * server. Tests log in with AppTestBase's login, seed the cart with get requests, and reach
 * screens through the static helpers at the end (openSupermarket, tapCategory, left, right). They
 * poll with waitFor until server replies reach the views. Because the tests share one JVM, static
 * state is reset before each one. sectionPositions checks the adapter's position arithmetic and
 * SupermarketFragment's private header-position helper without any screen.
 */
package com.alralio.huiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alralio.huiming.activity.GoodsDetailsActivity;
import com.alralio.huiming.activity.GoodstypeDetailActivity;
import com.alralio.huiming.activity.MainActivity;
import com.alralio.huiming.activity.PersonlaCenterActivity;
import com.alralio.huiming.activity.ShoppingCartActivity;
import com.alralio.huiming.adapter.ProductListAdapter;
import com.alralio.huiming.entity.Category;
import com.alralio.huiming.entity.Goods;
import com.alralio.huiming.fragment.HotActivityFragment;
import com.alralio.huiming.fragment.SupermarketFragment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The supermarket tab, goods details and the goods-type list: J3, J7–J10 and the rules they rest on. */
public class SupermarketTest extends AppTestBase {

	/**
	 * Static fields outlive a test, so each test starts from -1 and 0 here rather than from
	 * whatever an earlier test left behind.
	 */
	@Before
	public void freshStart() {
		HotActivityFragment.default_position = -1;
		MainActivity.goods_id_main = 0;
	}

	/** J3: a goods type tapped on the home page opens the supermarket at that category. */
	@Test
	public void homeGoodsTypeOpensSupermarketAtCategory() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.hot_goods_type_gridview);
		// The grid fills asynchronously, so the click can only happen once its four items exist.
		waitFor(() -> grid.getChildCount() == 4);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		waitFor(() -> right(main) != null);
		ListView right = right(main);
		// Category 2's header sits at position 8. Category 0 has header 0 plus three goods, and
		// category 1 has header 4 plus three goods, so the next header is at 8.
		waitFor(() -> right.getChildCount() > 0 && right.getFirstVisiblePosition() == 8);
		assertEquals("粮油调味", text(right.getChildAt(0), R.id.header_item_title));
		assertMarked(main, 2);
		// The image of the tab that openSupermarket reaches by clicking main_home_layout is
		// selected, as if that tab had been tapped.
		assertTrue(main.findViewById(R.id.main_home_image).isSelected());
	}

	/** J7: categories left, sections right with the cart's counts, a category tap scrolls, scrolling marks. */
	@Test
	public void supermarketShowsSectionsAndCartCounts() throws Exception {
		long user = login("13900005701");
		get("car/adjust_car.html?user_id=" + user + "&goods_id=102&count=2&type=1");
		MainActivity main = openSupermarket();
		ListView right = right(main), left = left(main);
		waitFor(() -> "2".equals(text(main, R.id.supermarket_shop_number)));
		assertEquals("休闲零食", text(left.getChildAt(1), R.id.left_listview_item_title));

		tapCategory(main, 0, 0);
		assertEquals("饮料酒水", text(right.getChildAt(0), R.id.header_item_title));
		assertEquals("可口可乐 330ml", text(right.getChildAt(2), R.id.textview_goods_name));
		assertEquals("2", text(right.getChildAt(2), R.id.textview_goods_num));
		assertEquals(View.VISIBLE, right.getChildAt(2).findViewById(R.id.textview_goods_num).getVisibility());
		// Row 1 is a goods with nothing in the cart, so its count is hidden while row 2 shows 2.
		assertEquals(View.INVISIBLE, right.getChildAt(1).findViewById(R.id.textview_goods_num).getVisibility());

		// Category 1's header is at 4: header 0 and three goods come first.
		tapCategory(main, 1, 4);
		// Position 9 is the first goods of category 2 (header 8), so the scroll alone must move
		// the left mark to category 2.
		right.setSelection(9);
		waitFor(() -> right.getFirstVisiblePosition() == 9);
		assertMarked(main, 2);
		// position 9 is a goods row at the very top: the header colour there is the pinned header
		Bitmap shot = Bitmap.createBitmap(right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888);
		right.draw(new Canvas(shot));
		// With a goods row exactly at the top and no header row on screen, the grey read at the
		// top can only come from the pinned header drawn over it.
		assertEquals(0, right.getChildAt(0).getTop());
		assertEquals(0xFFEEEEEE, shot.getPixel(5, 2));
	}

	/** J7, J35: with the network down the supermarket's loading dialog goes. */
	@Test
	public void supermarketOfflineDropsLoading() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Kept so that the supermarket's own loading dialog can be told apart from the home
		// page's.
		Dialog home = ShadowDialog.getLatestDialog();
		offline(() -> {
			click(main, R.id.main_home_layout);
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading != home);
			waitFor(() -> !loading.isShowing());
		});
	}

	/** J8: + and − on a product change the cart, the row's count and the badge. */
	@Test
	public void plusMinusOnProductChangeCart() throws Exception {
		long user = login("13900005801");
		MainActivity main = openSupermarket();
		tapCategory(main, 0, 0);
		// Row 0 is category 0's header, so row 1 is its first goods.
		View row = right(main).getChildAt(1);
		click(row, R.id.imagebutton_goods_add);
		waitFor(() -> "1".equals(text(row, R.id.textview_goods_num)));
		// The badge and the server are checked without waiting. Both are expected to be up to date
		// by the time the row shows the new count.
		assertEquals("1", text(main, R.id.supermarket_shop_number));
		assertEquals(1, cartCount(user));
		click(row, R.id.imagebutton_goods_minus);
		waitFor(() -> "0".equals(text(row, R.id.textview_goods_num)));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.textview_goods_num).getVisibility());
		assertEquals("0", text(main, R.id.supermarket_shop_number));
		assertEquals(0, cartCount(user));
	}

	/** J8: + on a product whose row is scrolled away before the reply counts that product, not the row's next one. */
	@Test
	public void plusCountsItsProductAfterScrolling() throws Exception {
		long user = login("13900005802");
		get("car/adjust_car.html?user_id=" + user + "&goods_id=102&count=2&type=1");
		MainActivity main = openSupermarket();
		tapCategory(main, 0, 0);
		ListView right = right(main);
		// The + reply arrives after scrollTo has rebound the row views to other goods. The count
		// must still go to goods 102: the badge shows 3, which is the seeded 2 plus 1.
		click(right.getChildAt(2), R.id.imagebutton_goods_add);
		scrollTo(right, 9);
		waitFor(() -> "3".equals(text(main, R.id.supermarket_shop_number)));
		assertEquals(3, cartCount(user));
		scrollTo(right, 0);
		assertEquals("3", text(right.getChildAt(2), R.id.textview_goods_num));
	}

	/** Scrolls a list row by row, laid out at each step as a fling does before anything else runs. */
	static void scrollTo(ListView list, int position) {
		// The loop counts on p rather than on the list, so it ends after |position − first| steps
		// even if the list cannot put that position at the top; from 0 to 9 it takes 9 steps.
		// Measuring and laying out at each step rebinds recycled rows at once, before any pending
		// reply is handled.
		for (int p = list.getFirstVisiblePosition(); p != position;) {
			p += Integer.signum(position - p);
			list.setSelection(p);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
	}

	/** J9: a product opens its details: looping pictures with dots, fields, +/−, freight, total, settle. */
	@Test
	public void goodsDetailsFromSupermarket() throws Exception {
		long user = login("13900005901");
		MainActivity main = openSupermarket();
		tapCategory(main, 0, 0);
		right(main).getChildAt(1).performClick();
		// The click's startActivity is only recorded once the main looper runs. The details screen
		// is then built from that recorded intent, because Robolectric does not launch it.
		shadowOf(Looper.getMainLooper()).idle();
		Activity details = Robolectric.buildActivity(GoodsDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> "农夫山泉 550ml".equals(text(details, R.id.goods_details_name)));
		settle();
		// fields and shown are parallel arrays: each view id is checked against the text at the
		// same index.
		int[] fields = { R.id.goods_details_price, R.id.textview_goods_barcode, R.id.textviwe_goods_brand,
				R.id.textview_goods_unitname, R.id.textview_goods_speci };
		String[] shown = { "2.0", "6921168509256", "农夫山泉", "瓶", "550ml" };
		for (int i = 0; i < fields.length; i++) {
			assertEquals(shown[i], text(details, fields[i]));
		}
		ViewPager pager = (ViewPager) details.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) details.findViewById(R.id.point_group);
		assertEquals(View.VISIBLE, details.findViewById(R.id.RelativeLayout1).getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
		// Five seconds of looper time moves the two-picture pager from 0 to 1, and another five
		// loops it back to 0. The enabled dot follows the current page each time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(!dots.getChildAt(0).isEnabled() && dots.getChildAt(1).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, pager.getCurrentItem());
		assertTrue(dots.getChildAt(0).isEnabled());

		click(details, R.id.goods_details_add);
		// One item at price 2.0 gives the total ￥2.0. The freight shown is whatever the server
		// returns for one item against none.
		waitFor(() -> "1".equals(text(details, R.id.goods_details_number)) && "￥2.0".equals(text(details, R.id.goods_details_all_price)));
		assertEquals("¥ 5.00", text(details, R.id.goods_details_freight));
		assertEquals("1", text(details, R.id.goods_details_shop_number));
		assertEquals(1, cartCount(user));
		click(details, R.id.goods_details_settlement);
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		click(details, R.id.goods_details_delete);
		waitFor(() -> "0".equals(text(details, R.id.goods_details_number)) && "￥0.0".equals(text(details, R.id.goods_details_all_price)));
		assertEquals("¥ 0.00", text(details, R.id.goods_details_freight));
		assertEquals(0, cartCount(user));
		// A new details screen for goods 101 opened offline must still close its loading dialog.
		offline(() -> waitLoadingClosed(Robolectric.buildActivity(GoodsDetailsActivity.class, new Intent().putExtra("goodsid", 101)).setup().get()));
	}

	/** J10: the goods-type list the host starts: list, +/−, a row opens its details, share → chooser. */
	@Test
	public void goodstypeListAddOpenShare() throws Exception {
		long user = login("13900005951");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GoodstypeDetailActivity.class)
				.putExtra("goodstypeid", 2).putExtra("goodstypetypename", "休闲零食");
		Activity list = Robolectric.buildActivity(GoodstypeDetailActivity.class, start).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listview_goodstype);
		// Goods type 2 has three goods, and row 1 is the one under test.
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals("休闲零食", text(list, R.id.textview_goodstypes_title));
		View row = rows.getChildAt(1);
		assertEquals("奥利奥 夹心饼干", text(row, R.id.textview_goods_name));
		click(row, R.id.imagebutton_goods_add);
		waitFor(() -> "1".equals(text(row, R.id.textview_goods_num)));
		click(row, R.id.imagebutton_goods_add);
		waitFor(() -> "2".equals(text(row, R.id.textview_goods_num)));
		// Two pluses and one minus leave 1, both on the row and on the server.
		click(row, R.id.imagebutton_goods_minus);
		waitFor(() -> "1".equals(text(row, R.id.textview_goods_num)));
		assertEquals(1, cartCount(user));

		row.performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// The row opens its goods and passes along the row's current count, 1, as goodsnum.
		assertEquals(202, opened.getIntExtra("goodsid", 0));
		assertEquals(1, opened.getIntExtra("goodsnum", 0));

		click(list, R.id.btn_share);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share goes out as a chooser wrapping a plain ACTION_SEND whose text starts with the
		// share message.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("姐妹们"));

		Activity unknown = Robolectric.buildActivity(GoodstypeDetailActivity.class, new Intent().putExtra("goodstypeid", 99)).setup().get();
		settle();
		// For an unknown type id, no adapter is ever set on the list.
		assertNull(((ListView) unknown.findViewById(R.id.listview_goodstype)).getAdapter());
	}

	/** J10 in a short window (one row at a time, as in split screen): a row's view reused for another goods shows that goods' count, and opens it with it. */
	@Test
	@Config(qualifiers = "h140dp")
	public void goodstypeRowsShowTheirOwnCounts() throws Exception {
		login("13900005952");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GoodstypeDetailActivity.class)
				.putExtra("goodstypeid", 2).putExtra("goodstypetypename", "休闲零食");
		Activity list = Robolectric.buildActivity(GoodstypeDetailActivity.class, start).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listview_goodstype);
		waitFor(() -> rows.getChildCount() > 0);
		// In this short window only one row is on screen at a time, so scrolling reuses that row's
		// view for the other goods.
		click(rows.getChildAt(0), R.id.imagebutton_goods_add);
		waitFor(() -> "1".equals(text(rows.getChildAt(0), R.id.textview_goods_num)));
		scrollTo(rows, 2);
		View last = rows.getChildAt(rows.getChildCount() - 1);
		assertEquals("坚果礼盒", text(last, R.id.textview_goods_name));
		// The reused view must show 坚果礼盒's own count of 0, not the 1 left from the first goods.
		assertEquals("0", text(last, R.id.textview_goods_num));
		last.performClick();
		assertEquals(0, shadowOf(list).getNextStartedActivity().getIntExtra("goodsnum", -1));
		scrollTo(rows, 0);
		assertEquals("1", text(rows.getChildAt(0), R.id.textview_goods_num));
	}

	/** SectionedBaseAdapter's position ↔ section mapping, and the default position of a category: its header. */
	@Test
	public void sectionPositions() throws Exception {
		// Sections of 2, 0, 3 and 1 goods give positions: header 0, goods 0 and 1; header 1 at 3
		// (an empty section still has its header); header 2 at 4, goods 20 to 22; header 3 at 8,
		// goods 30 at 9. That is 4 headers plus 6 goods, 10 positions in all.
		int[] sizes = { 2, 0, 3, 1 };
		List<Category> categories = new ArrayList<Category>();
		for (int s = 0; s < sizes.length; s++) {
			Category c = new Category();
			List<Goods> goods = new ArrayList<Goods>();
			for (int k = 0; k < sizes[s]; k++) {
				Goods g = new Goods();
				// The id s*10+k encodes the section and index, so getItem can be checked against
				// goodsAt.
				g.setGoodsid(s * 10 + k);
				goods.add(g);
			}
			c.setGoodsList(goods);
			categories.add(c);
		}
		ProductListAdapter adapter = new ProductListAdapter(RuntimeEnvironment.getApplication(), categories, null);
		assertEquals(10, adapter.getCount());
		int[] sectionOf = { 0, 0, 0, 1, 2, 2, 2, 2, 3, 3 };
		int[] goodsAt = { -1, 0, 1, -1, -1, 20, 21, 22, -1, 30 };
		for (int p = 0; p < 10; p++) {
			assertEquals(sectionOf[p], adapter.getSectionForPosition(p));
			assertEquals(goodsAt[p] < 0, adapter.isSectionHeader(p));
			if (goodsAt[p] >= 0) {
				assertEquals(goodsAt[p], ((Goods) adapter.getItem(p)).getGoodsid());
			}
		}
		// The helper is private, so it is reached by reflection. Its header for section s is the
		// sum of size+1 over earlier sections: for s=2 that is (2+1)+(0+1)=4.
		Method defaultPosition = SupermarketFragment.class.getDeclaredMethod("getdefaultposititon", int[].class, int.class);
		defaultPosition.setAccessible(true);
		int[] headers = { 0, 3, 4, 8 };
		for (int s = 0; s < sizes.length; s++) {
			assertEquals(headers[s], defaultPosition.invoke(new SupermarketFragment(), sizes, s));
		}
		// An empty size array gives 0 for any section.
		assertEquals(0, defaultPosition.invoke(new SupermarketFragment(), new int[0], 2));
	}

	/** Logged out: + on a product, the cart button, and + and settle in the details (one picture) open login. */
	@Test
	public void loggedOutOpensLogin() {
		// There is no login here, so every cart action must open PersonlaCenterActivity instead of
		// changing a cart.
		MainActivity main = openSupermarket();
		tapCategory(main, 0, 0);
		View row = right(main).getChildAt(1);
		click(row, R.id.imagebutton_goods_add);
		assertOpened(main, PersonlaCenterActivity.class);
		click(main, R.id.relative_shopping_cart);
		assertOpened(main, PersonlaCenterActivity.class);

		Intent start = new Intent(main, GoodsDetailsActivity.class).putExtra("goodsid", 102).putExtra("goodsnum", 0);
		Activity details = Robolectric.buildActivity(GoodsDetailsActivity.class, start).setup().get();
		waitFor(() -> "可口可乐 330ml".equals(text(details, R.id.goods_details_name)));
		// Goods 102 shows RelativeLayout2 rather than the RelativeLayout1 pager seen for the
		// two-picture goods.
		assertEquals(View.VISIBLE, details.findViewById(R.id.RelativeLayout2).getVisibility());
		click(details, R.id.goods_details_add);
		assertOpened(details, PersonlaCenterActivity.class);
		click(details, R.id.goods_details_settlement);
		assertOpened(details, PersonlaCenterActivity.class);
	}

	static MainActivity openSupermarket() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.main_home_layout);
		// 16 positions means 4 headers plus 12 goods, and the left list must have all 4 categories
		// laid out before any tap.
		waitFor(() -> right(main) != null && right(main).getCount() == 16 && left(main).getChildCount() == 4);
		settle();
		return main;
	}

	/**
	 * header is the position expected at the top of the goods list after the tap, e.g. 0 for
	 * category 0 and 4 for category 1.
	 */
	static void tapCategory(MainActivity main, int category, int header) {
		ListView left = left(main), right = right(main);
		left.performItemClick(left.getChildAt(category), category, category);
		waitFor(() -> right.getFirstVisiblePosition() == header && right.getChildCount() > 0);
		assertMarked(main, category);
	}

	static void assertMarked(MainActivity main, int category) {
		ListView left = left(main);
		// All four category rows must be on screen. Exactly the given one shows its marker, and
		// the others are GONE.
		assertEquals(4, left.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(i == category ? View.VISIBLE : View.GONE, left.getChildAt(i).findViewById(R.id.view_item).getVisibility());
		}
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void click(View parent, int id) {
		parent.findViewById(id).performClick();
	}

	/**
	 * The sectioned goods list, despite its id.
	 */
	static ListView right(Activity main) {
		return (ListView) main.findViewById(R.id.supermarket_left_pinndeListview);
	}

	static ListView left(Activity main) {
		return (ListView) main.findViewById(R.id.supermarket_left_listview);
	}

	static void assertOpened(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	/**
	 * The server's cart total is a quantity, not a number of distinct goods: two seeded items plus
	 * one + gives 3.
	 */
	static int cartCount(long user) throws Exception {
		return get("car/find_goodscount.html?user_id=" + user).getInt("data");
	}


}
