/*
 * Drives the breakfast screens under Robolectric against the local backend started by AppTestBase:
 * the package list, a package's details, ordering and paying through settlement and cashier, and
 * redeeming a card after a scan. Each step builds the next activity from the intent the previous
 * screen started, so one screen's output intent is the next screen's input. Server replies come
 * back on other threads, so the helpers wait for them: next waits for a started intent, rows waits
 * for a filled adapter, and layout gives lists their child views. Logging in through login saves a
 * user in shared preferences for screens opened later. Backend state such as order state and
 * coupon remains is read back with direct GET calls.
 */
package com.alralio.huiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralio.huiming.activity.BreakFastDetailActivity;
import com.alralio.huiming.activity.BreakfastActivity;
import com.alralio.huiming.activity.BreakfastCardActivity;
import com.alralio.huiming.activity.BreakfastSettlementActivity;
import com.alralio.huiming.activity.Breakfast_Extract_No_OkActivity;
import com.alralio.huiming.activity.Breakfast_Extract_OkActivity;
import com.alralio.huiming.activity.ExtractBreakfastActivity;
import com.alralio.huiming.activity.MainActivity;
import com.alralio.huiming.activity.PersonlaCenterActivity;
import com.cyrabex.sdk.activity.CashierActivity;
import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.entity.QTHolder;
import com.zbar.lib.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J6, J31–J34: breakfast packages listed, detailed, bought and paid, and redeemed by scanning. */
public class BreakfastTest extends AppTestBase {
	/**
	 * The JSON text the scanner helper types in. The tests expect ExtractBreakfastActivity and the
	 * Ok screen to receive it unchanged as the "result" extra; other tests vary bsType to reach
	 * other branches.
	 */
	private static final String QR1 = "{\"bsType\":\"1\",\"bsAccountId\":\"A9\",\"bsId\":\"S9\"}";

	/** J31: the list shows the packages with their goods; a row opens the details with its packageId. */
	@Test
	public void listOpensDetail() {
		// openDetail first checks the list contents, then returns the intent that clicking the
		// given row starts.
		Intent detail = openDetail(1);
		assertEquals(BreakFastDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Row 1 carries packageId 2, so the extra is not the row index; the default 0 would show a
		// missing extra.
		assertEquals(2, detail.getIntExtra("packageId", 0));
	}

	/** J32: title, price, head picture, goods, pictures sized from the screen, options and prices. */
	@Test
	public void detailShowsPackage() {
		// The first row's intent is fed to buildActivity, the same way the list launches the
		// details.
		BreakFastDetailActivity a = Robolectric.buildActivity(BreakFastDetailActivity.class, openDetail(0)).setup().get();
		// The title arrives asynchronously; waiting for it means the reply that fills the other
		// fields has been handled before they are asserted.
		waitFor(() -> text(a, R.id.textview_title_name).equals("中式营养早餐"));
		assertEquals("8.0", text(a, R.id.textview_tancan_price));
		assertEquals("¥36.0/", text(a, R.id.textview_new_price));
		assertEquals("原价：40.0元", text(a, R.id.textview_old_price));
		// Robolectric does not lay views out on its own, so without this the lists below would
		// report no child views.
		layout(a);
		AbsListView goods = (AbsListView) a.findViewById(R.id.mygridview_package_detail);
		assertEquals(3, goods.getChildCount());
		assertEquals("油条", ((TextView) goods.getChildAt(1).findViewById(R.id.textview_first)).getText().toString());
		AbsListView pics = (AbsListView) a.findViewById(R.id.listview_mypics);
		assertEquals(2, pics.getChildCount());
		// Each picture row is expected to be a third of the screen height; for example, 1920 px
		// high gives 640.
		int height = a.getResources().getDisplayMetrics().heightPixels / 3;
		assertEquals(height, pics.getChildAt(0).findViewById(R.id.imageview_pic).getLayoutParams().height);
		ImageView head = (ImageView) a.findViewById(R.id.imageview_headpic);
		// The head picture loads off the main thread; the wait lasts until a decoded bitmap 64 px
		// wide is set, so a placeholder drawable does not pass.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 64);

		AbsListView options = (AbsListView) a.findViewById(R.id.gridview_howhow);
		assertEquals(2, options.getChildCount());
		assertEquals("10份", ((TextView) options.getChildAt(1).findViewById(R.id.yh_gridview_item_number)).getText().toString());
		// Choosing the second option is expected to change the shown price from 36.0 to 68.0 and
		// the original price from 40.0 to 80.0.
		options.getChildAt(1).findViewById(1).performClick(); // YHGridAdapter gives each radio its position as id
		assertEquals("¥68.0/", text(a, R.id.textview_new_price));
		assertEquals("原价：80.0元", text(a, R.id.textview_old_price));
	}

	/** J33: login gate; saveOrder → settlement → cashier answers unpaid; paid by test code → state 2 and a card. */
	@Test
	public void payButtonOrdersAndSettles() throws Exception {
		// The controller is kept so the screen can be cycled through its lifecycle after logging
		// in.
		ActivityController<BreakFastDetailActivity> c = Robolectric.buildActivity(BreakFastDetailActivity.class, openDetail(1)).setup();
		BreakFastDetailActivity detail = c.get();
		waitFor(() -> text(detail, R.id.textview_title_name).equals("西式活力早餐"));
		// No user is stored yet, so pay is expected to lead to the personal center instead of
		// ordering.
		detail.findViewById(R.id.linear_button_pay).performClick();
		assertEquals(PersonlaCenterActivity.class.getName(), next(detail).getComponent().getClassName());

		long user = login("13900009001");
		// The lifecycle is cycled after login and before the second click, which is then expected
		// to reach settlement.
		c.pause().stop().restart().resume();
		detail.findViewById(R.id.linear_button_pay).performClick();
		Intent settle = next(detail);
		assertEquals(BreakfastSettlementActivity.class.getName(), settle.getComponent().getClassName());
		// The amount is in hundredths of a yuan: 5500 is 55.0, the price shown below for five
		// servings.
		assertEquals(5500, ((QTHolder) settle.getSerializableExtra("qt")).getAmount());

		BreakfastSettlementActivity s = Robolectric.buildActivity(BreakfastSettlementActivity.class, settle).setup().get();
		assertEquals("西式活力早餐  ×5份", text(s, R.id.textView4));
		assertEquals("￥55.0", text(s, R.id.settlement_price));
		// The order id comes from the JSON in the "data" extra. This path is reused to read
		// orderstate before and after paying.
		String order = "order/find_details.html?order_id=" + new JSONObject(settle.getStringExtra("data")).getInt("orderId");

		s.findViewById(R.id.settlement_submit).performClick();
		Intent pay = next(s);
		CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, pay).setup().get();
		// The cashier's button is found by its label through button(), because no view id is used
		// for it.
		button(cashier.findViewById(android.R.id.content), "支付").performClick();
		assertTrue(cashier.isFinishing());
		// Robolectric does not deliver activity results by itself, so the cashier's result code
		// and intent are handed to the settlement screen here.
		shadowOf(s).receiveResult(pay, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// State 1 after the non-success answer: the order stays unpaid and the settlement screen
		// stays open.
		assertEquals(1, get(order).getJSONObject("data").getInt("orderstate"));
		assertFalse(s.isFinishing());

		// The second submit queues a new cashier intent. next(s) takes it, and a success code is
		// fed directly without running the cashier.
		s.findViewById(R.id.settlement_submit).performClick();
		shadowOf(s).receiveResult(next(s), QTConst.PAYMENT_RETURN_SUCCESS, null);
		waitFor(s::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals(2, get(order).getJSONObject("data").getInt("orderstate"));
		// After payment the user's first coupon is expected to be this package, with all five
		// breakfasts remaining.
		JSONObject card = get("user/find_coupons.html?user_id=" + user).getJSONArray("data").getJSONObject(0).getJSONObject("hmcoupons");
		assertEquals("西式活力早餐", card.getString("couponsname"));
		assertEquals(5, card.getInt("couponsremain"));
	}

	/** J6: home's scan icon and, logged in, personal's scan button open the scanner; its text goes on as "result". */
	@Test
	public void scanOpensExtract() throws Exception {
		// setupActivity runs the full lifecycle; settle lets the home page's startup requests
		// answer before the scan icon is clicked.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		settle();
		main.findViewById(R.id.imageview_saoyisao).performClick();
		Intent scan = next(main);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scan helper types QR1 into the scanner and returns the intent the scanner starts.
		Intent extract = scan(scan, QR1);
		assertEquals(ExtractBreakfastActivity.class.getName(), extract.getComponent().getClassName());
		assertEquals(QR1, extract.getStringExtra("result"));
	}

	/** J34 and its rules: none chosen → toast; a paid order's card → Ok screen, one breakfast used; its ways on. */
	@Test
	public void extractUsesCard() throws Exception {
		long user = login("13900009003");
		// The order for package price 11 is placed at the backend and then marked paid with state
		// 2, so the user holds a card before scanning.
		JSONObject order = get("package/saveOrder.html?userId=" + user + "&packagePriceId=11").getJSONObject("data");
		get("order/notice_state.html?order_id=" + order.getInt("orderId") + "&order_state=2&order_buyer_code=");

		ExtractBreakfastActivity a = extract(QR1);
		AbsListView list = rows(a, R.id.listview_extra);
		// With no row chosen, the button is expected only to toast.
		a.findViewById(R.id.button_myselect).performClick();
		assertEquals("请选择早餐类型！", ShadowToast.getTextOfLatestToast());
		assertEquals("牛奶三明治套餐", ((TextView) list.getChildAt(1).findViewById(R.id.textview_name)).getText().toString());
		// Choosing row 1 picks that package type; redeeming then uses one breakfast from the card.
		list.getChildAt(1).performClick();
		a.findViewById(R.id.button_myselect).performClick();
		Intent ok = next(a);
		assertEquals(Breakfast_Extract_OkActivity.class.getName(), ok.getComponent().getClassName());
		assertEquals(QR1, ok.getStringExtra("result"));
		// On success the scan screen finishes; on the No-Ok path it stays.
		assertTrue(a.isFinishing());
		JSONObject card = get("user/find_coupons.html?user_id=" + user).getJSONArray("data").getJSONObject(0).getJSONObject("hmcoupons");
		// The remain falls from 5 to 4, so exactly one breakfast was used.
		assertEquals(4, card.getInt("couponsremain"));

		assertLeadsOn(ok, R.id.btn_ikonw, R.id.textview_kankan_card);
	}

	/** J34's rule: no card → the No-Ok screen (the scan screen stays); no package types → asked to choose. */
	@Test
	public void noCardLeadsToNoOk() throws Exception {
		// A fresh phone with no purchases, so there is no card to redeem.
		login("13900009004");
		ExtractBreakfastActivity a = extract("{\"bsType\":\"2\",\"bsAccountId\":\"A9\",\"bsId\":\"S9\"}");
		rows(a, R.id.listview_extra).getChildAt(0).performClick();
		a.findViewById(R.id.button_myselect).performClick();
		Intent no = next(a);
		assertEquals(Breakfast_Extract_No_OkActivity.class.getName(), no.getComponent().getClassName());
		assertFalse(a.isFinishing());
		assertLeadsOn(no, R.id.textview_extract_more, R.id.textview_look_to_card);

		// A payload with only bsType 9 gives no package rows. settle waits for the reply instead
		// of rows(), which would fail after its 15 s wait for a non-empty list.
		ExtractBreakfastActivity none = extract("{\"bsType\":\"9\"}");
		settle();
		none.findViewById(R.id.button_myselect).performClick();
		assertEquals("请选择套餐类型！", ShadowToast.getTextOfLatestToast());
	}

	/** J31, J32, J34 with the network down: each screen's loading dialog closes, the redeem step's too. */
	@Test
	public void loadingClosesWhenOffline() {
		// The scan screen is filled while online, so its list has a row to choose before the
		// network goes down.
		ExtractBreakfastActivity a = extract(QR1);
		rows(a, R.id.listview_extra).getChildAt(0).performClick();
		// Inside offline the proxy points at a port where nothing listens, so every request fails;
		// each loading dialog must still close. The port is restored even if an assertion throws.
		offline(() -> {
			waitLoadingClosed(Robolectric.setupActivity(BreakfastActivity.class));
			waitLoadingClosed(Robolectric.buildActivity(BreakFastDetailActivity.class, new Intent().putExtra("packageId", 1)).setup().get());
			waitLoadingClosed(Robolectric.buildActivity(ExtractBreakfastActivity.class, new Intent().putExtra("result", QR1)).setup().get());
			a.findViewById(R.id.button_myselect).performClick();
			waitLoadingClosed(a);
		});
	}

	/** A row of the package list (the host starts BreakfastActivity) → the intent it starts. */
	private static Intent openDetail(int row) {
		// A fresh list screen is built on each call, so every caller waits for its own backend
		// reply.
		BreakfastActivity list = Robolectric.setupActivity(BreakfastActivity.class);
		AbsListView view = rows(list, R.id.listview_breakfast);
		// getCount reads the adapter, not the laid-out children: two packages are expected.
		assertEquals(2, view.getCount());
		assertEquals("西式活力早餐", ((TextView) view.getChildAt(1).findViewById(R.id.textview_item_name)).getText().toString());
		assertEquals("现磨豆浆 + 油条 + 茶叶蛋", ((TextView) view.getChildAt(0).findViewById(R.id.textview_two)).getText().toString());
		view.getChildAt(row).performClick();
		// next consumes the first started intent, which here is the detail screen's.
		return next(list);
	}

	/** The scanner stand-in with text typed in place of the camera → the intent it starts. */
	private static Intent scan(Intent intent, String text) {
		// The scanner's content view is expected to be a group whose first child holds an EditText
		// at index 1. The cast chain below breaks if that layout changes.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		View content = capture.findViewById(android.R.id.content);
		((EditText) ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildAt(1)).setText(text);
		// Confirming passes the typed text on as if it had been scanned.
		button(content, "确定").performClick();
		return next(capture);
	}

	/**
	 * Chains scan and build, so the extract screen receives exactly what the scanner passes on.
	 */
	private static ExtractBreakfastActivity extract(String qr) {
		return Robolectric.buildActivity(ExtractBreakfastActivity.class, scan(new Intent(), qr)).setup().get();
	}

	/** The list once the backend's reply filled it, laid out so that it holds its rows. */
	private static AbsListView rows(Activity a, int id) {
		// Polls until the adapter holds at least one row, then lays the screen out so rows exist
		// as views to click.
		AbsListView list = (AbsListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		layout(a);
		return list;
	}

	/** A result screen: its first view leads back (finishes), its second to the card pack. */
	private static void assertLeadsOn(Intent intent, int back, int cards) {
		// The class is chosen from the intent's component, so one helper serves both the Ok and
		// the No-Ok screen.
		Class<? extends Activity> cls = Breakfast_Extract_OkActivity.class.getName().equals(intent.getComponent().getClassName())
				? Breakfast_Extract_OkActivity.class : Breakfast_Extract_No_OkActivity.class;
		Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
		screen.findViewById(back).performClick();
		assertTrue(screen.isFinishing());
		// A second instance is needed because the first one is finishing after the back click.
		screen = Robolectric.buildActivity(cls, intent).setup().get();
		screen.findViewById(cards).performClick();
		assertEquals(BreakfastCardActivity.class.getName(), next(screen).getComponent().getClassName());
	}

	/**
	 * The array carries the intent out of the lambda. getNextStartedActivity removes the intent it
	 * returns, so each call consumes one start.
	 */
	private static Intent next(Activity a) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}


	/**
	 * Depth-first search for a Button whose text equals the label. It returns the first match in
	 * child order, or null if there is none.
	 */
	private static Button button(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		// The loop condition also guards the cast: a view that is not a group runs zero
		// iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button b = button(((ViewGroup) view).getChildAt(i), label);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** Lays the screen out so that lists hold their rows. */
	private static void layout(Activity a) {
		// Measures at a fixed 1080 by 4000 px. Lists create children only for rows that fit, so
		// the large height gives the rows used here their views.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 4000);
	}
}
