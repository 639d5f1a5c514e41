/*
 * Tests the personal tab of MainActivity and the screens it starts, with data set up on the
 * backend first. personalTab builds a main window and selects the tab. open clicks a view and
 * builds the screen from the intent Robolectric recorded. choose and cropOf walk the avatar flow:
 * a picker or camera request, then a crop request. GATED lists six entries that open their own
 * screen after login and the login screen before it. share reads the stored login through the
 * application context, so it needs no screen.
 */
package com.alralio.huiming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alralio.huiming.activity.AboutUsActivity;
import com.alralio.huiming.activity.BreakfastCardActivity;
import com.alralio.huiming.activity.FeedBackActivity;
import com.alralio.huiming.activity.IntegralActivity;
import com.alralio.huiming.activity.MainActivity;
import com.alralio.huiming.activity.OrderListActivity;
import com.alralio.huiming.activity.PersonAddressListTestActivity;
import com.alralio.huiming.activity.PersonlaCenterActivity;
import com.alralio.huiming.activity.SettingActivity;
import com.alralio.huiming.utils.SharePreferenceUtils;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15–J20: the personal tab and the screens it opens. */
public class PersonalCentreTest extends AppTestBase {

	/**
	 * The order matters: personalPageLoggedIn pairs each entry with its target screen by index.
	 */
	private static final int[] GATED = { R.id.personal_order_layout_view, R.id.personal_coupon_layout_view,
			R.id.personal_integral_layout_view, R.id.personal_btn_address, R.id.personal_btn_scan, R.id.personal_btn_feedback };

	/**
	 * Returns the controller rather than the activity, so a test can drive later lifecycle steps
	 * on the same window.
	 */
	private static ActivityController<MainActivity> personalTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.main_my_huimin_layout).performClick();
		settle();
		return main;
	}

	/** Taps a view and starts the screen it asked for, as the host would. */
	private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
		from.findViewById(view).performClick();
		// The recorded intent's class name is checked before the screen is built from it, so a
		// wrong target fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}



	private static int headRes(Activity main) {
		// Reads which drawable resource the avatar came from, to compare it with the default head
		// resource.
		return shadowOf(((ImageView) main.findViewById(R.id.personal_image)).getDrawable()).getCreatedFromResId();
	}

	private static SharePreferenceUtils share() {
		return new SharePreferenceUtils(RuntimeEnvironment.getApplication());
	}

	/** A paid breakfast order: the backend gives the user a breakfast card. */
	private static void buyBreakfastCard(long user) throws Exception {
		// Orders package price 11, then sets that order to state 2. The card count shown on the
		// tab comes from this.
		int order = get("package/saveOrder.html?userId=" + user + "&packagePriceId=11").getJSONObject("data").getInt("orderId");
		get("order/notice_state.html?order_id=" + order + "&order_state=2");
	}

	@Test
	public void personalPageLoggedIn() throws Exception {
		String phone = "13900006010";
		buyBreakfastCard(login(phone));
		Activity main = personalTab().get();
		assertEquals(phone, text(main, R.id.personal_name));
		// The card count loads later, so the test waits for the one-card text.
		waitFor(() -> "卡包1张".equals(text(main, R.id.textview_mycards_num)));
		assertEquals("400-820-5566", text(main, R.id.textview_merchants_tel));
		// Once a head url is saved, the avatar is expected to stop being the default resource.
		waitFor(() -> headRes(main) != R.drawable.p_icon_head_normal); // the picture of the saved head url

		// Tapping the merchant row asks for confirmation. The positive button, followed by idling
		// the main looper, yields a CALL intent for the shown number.
		main.findViewById(R.id.RelativeLayout1).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要拨打电话400-820-5566", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", dial.getAction());
		assertEquals(Uri.parse("tel:400-820-5566"), dial.getData());

		Class<?>[] screens = { OrderListActivity.class, BreakfastCardActivity.class, IntegralActivity.class,
				PersonAddressListTestActivity.class, CaptureActivity.class, FeedBackActivity.class };
		// Each gated entry, clicked in turn, must start its paired screen.
		for (int i = 0; i < GATED.length; i++) {
			main.findViewById(GATED[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void loggedOutEntriesOpenLogin() {
		Activity main = personalTab().get();
		// Logged out, the name is empty, the head is the default and the card row shows no count.
		assertEquals("", text(main, R.id.personal_name));
		assertEquals(R.drawable.p_icon_head_normal, headRes(main));
		waitFor(() -> "卡包".equals(text(main, R.id.textview_mycards_num)));
		// The name row, the avatar and each gated entry all start the login screen. Settings opens
		// directly without login.
		int[] entries = { R.id.linear_personal_center, R.id.personal_image, GATED[0], GATED[1], GATED[2], GATED[3], GATED[4], GATED[5] };
		for (int id : entries) {
			main.findViewById(id).performClick();
			assertEquals(PersonlaCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.personal_btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void avatarFromCameraOrPictureIsUploaded() throws Exception {
		long user = login("13900006011");
		Activity main = personalTab().get();
		// External storage is marked mounted before the flow, so the camera output path lies under
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("/sdcard").mkdirs(); // the device storage the cropped picture is written to

		// Item 1 is the camera. Its output file is faceImage.jpg on external storage, and a result
		// with null data leads to a crop of that file.
		IntentForResult capture = choose(main, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "faceImage.jpg").getPath(), photo.getPath());
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals(photo, cropOf(main).intent.getData());

		// Item 0 picks an image by content type, and the picked uri is what gets cropped.
		IntentForResult pick = choose(main, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = cropOf(main);
		assertEquals(picked, crop.intent.getData());
		// The crop reply carries a 320 by 320 bitmap in the data extra, and the avatar must show
		// that very object.
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertSame(cropped, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.personal_image)).getDrawable()).getBitmap());

		// The new head url holds the user id, and the wait passes once the stored url has that
		// prefix.
		waitFor(() -> share().getHeadUrl().startsWith("/hm/upload/head_" + user + "_"));
		byte[] served;
		// The bytes served at the new url must equal the picture file written on the device, which
		// is then removed.
		try (InputStream in = new URL("http://203.0.113.10:8080" + share().getHeadUrl()).openStream()) {
			served = in.readAllBytes();
		}
		File saved = new File("/sdcard/faceImage.jpg.png");
		assertArrayEquals(Files.readAllBytes(saved.toPath()), served);
		saved.delete();
	}

	/** J16: a crop reply without a picture, or a picture whose file can't be opened, keeps the old avatar. */
	@Test
	public void avatarNotSavedKeepsTheOldOne() throws Exception {
		login("13900006016");
		String head = share().getHeadUrl();
		Activity main = personalTab().get();
		// There are two failing replies. One is a crop result with an empty bundle. The other is a
		// good bitmap whose file path is taken by a folder.
		Intent[] crops = { new Intent().putExtras(new Bundle()), new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)) };
		File target = new File("/sdcard/faceImage.jpg.png");
		target.mkdirs(); // a folder where the picture's file should be
		// finally removes that folder even when a step fails, so later tests can write the file.
		try {
			for (Intent reply : crops) {
				shadowOf(main).receiveResult(choose(main, 0).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
				shadowOf(main).receiveResult(cropOf(main).intent, Activity.RESULT_OK, reply);
			}
		} finally {
			target.delete();
		}
		// Neither reply changed the stored head url.
		assertEquals(head, share().getHeadUrl());
	}

	/** Taps the avatar and picks an item of the "picture or camera" dialog. */
	private static IntentForResult choose(Activity main, int item) {
		// Tapping the avatar shows a two-choice dialog whose second item must be the camera.
		main.findViewById(R.id.personal_image).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拍照", shadowOf(dialog).getItems()[1].toString());
		shadowOf(dialog).clickOnItem(item);
		// The chosen item starts an activity for result, which is returned for the caller to
		// answer.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private static IntentForResult cropOf(Activity main) {
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		// Each crop request must use the crop action with a 320-pixel output width.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(320, crop.intent.getIntExtra("outputX", 0));
		return crop;
	}

	@Test
	public void cardPackListsCouponsAndCodes() throws Exception {
		long user = login("13900006012");
		buyBreakfastCard(user);
		// The coupon code comes from the backend, so the row can be compared exactly.
		String code = get("user/find_coupons.html?user_id=" + user).getJSONArray("data").getJSONObject(0).getString("couponscode");
		BreakfastCardActivity pack = open(personalTab().get(), R.id.personal_coupon_layout_view, BreakfastCardActivity.class);
		ViewPager pager = (ViewPager) pack.findViewById(R.id.vpager);
		// The coupon list inside the pager gets its adapter only after loading, so the test waits
		// for it.
		waitFor(() -> coupons(pager).getAdapter() != null);
		ListView coupons = coupons(pager);
		assertEquals(1, coupons.getAdapter().getCount());
		// getView builds row 0 directly, without the list laying it out.
		View row = coupons.getAdapter().getView(0, null, coupons);
		assertEquals(code, text(row, R.id.textview_personal_coupons_num));
		assertEquals("未使用", text(row, R.id.textview_personal_coupons_state));
		ListView codes = (ListView) pager.findViewById(R.id.listview_code);
		// The codes list has five rows, and the first row has an empty name.
		assertEquals(5, codes.getAdapter().getCount());
		assertEquals("", text(codes.getAdapter().getView(0, null, codes), R.id.textview_code_name));
		assertEquals(0, pager.getCurrentItem());

		// Radio buttons and pager stay in step both ways: clicks move the page, and setting the
		// page checks radio1.
		pack.findViewById(R.id.radio1).performClick();
		assertEquals(1, pager.getCurrentItem());
		pack.findViewById(R.id.radio0).performClick();
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertTrue(((RadioButton) pack.findViewById(R.id.radio1)).isChecked());
	}

	private static ListView coupons(ViewPager pager) {
		return (ListView) pager.findViewById(R.id.listview_coupons);
	}

	@Test
	public void pointsOfPaidOrders() throws Exception {
		long user = login("13900006013");
		get("car/adjust_car.html?user_id=" + user + "&goods_id=103&count=1&type=1");
		// Goods 103 is ordered once, saved with no consignee fields, then paid. The points screen
		// must show 65 for it.
		int order = get("order/save_order.html?user_id=" + user).getJSONObject("data").getInt("orderId");
		get("order/notice_state.html?order_id=" + order + "&order_state=2");
		IntegralActivity points = open(personalTab().get(), R.id.personal_integral_layout_view, IntegralActivity.class);
		waitFor(() -> "65".equals(text(points, R.id.integral_integral_number)));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		login("13900006014");
		FeedBackActivity feedback = open(personalTab().get(), R.id.personal_btn_feedback, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.feed_back_message)).setText("牛奶&面包 送得很快");
		// The message includes an ampersand. Submitting it finishes the screen with the thanks
		// toast.
		feedback.findViewById(R.id.feed_back_submit).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsLogoutAndAboutUs() throws Exception {
		// While logged out, settings hides the exit button; about-us opens and its back button
		// finishes it.
		SettingActivity settings = open(personalTab().get(), R.id.personal_btn_setting, SettingActivity.class);
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.setting_exit).getVisibility());
		AboutUsActivity about = open(settings, R.id.setting_about_us, AboutUsActivity.class);
		about.findViewById(R.id.about_us_back).performClick();
		assertTrue(about.isFinishing());

		// After login, a new main window shows the phone as the name and settings shows the exit
		// button.
		login("13900006015");
		ActivityController<MainActivity> main = personalTab();
		assertEquals("13900006015", text(main.get(), R.id.personal_name));
		settings = open(main.get(), R.id.personal_btn_setting, SettingActivity.class);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_exit).getVisibility());
		// Exit finishes settings and clears the stored login: the flag is false, the user id is 0
		// and the phone is empty.
		settings.findViewById(R.id.setting_exit).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(share().getSucess());
		assertEquals(0, share().getUserId());
		assertEquals("", share().getTelPhone());

		// The same main window is cycled back to resumed. The tab must then show the logged-out
		// name and the default head.
		main.pause().stop().restart().start().resume();
		settle();
		assertEquals("", text(main.get(), R.id.personal_name));
		assertEquals(R.drawable.p_icon_head_normal, headRes(main.get()));
	}
}
