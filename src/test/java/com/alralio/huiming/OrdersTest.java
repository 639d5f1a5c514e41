/*
 * Exercises the order screens against the backend. Each test logs in a fresh number and places
 * orders through the backend's cart and save_order calls. It then moves them through states with
 * notice_state and opens the screens the way the app does. The views are compared with what
 * find_details and find_list return. openList walks from MainActivity's personal tab to the order
 * list and waits for an exact row count. openDetails opens the first row, answer presses a button
 * of the latest alert dialog, and state reads an order's stored state. Every placed order holds
 * the same goods, so each row shows three items and 12.0.
 */
package com.alralio.huiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alralio.huiming.activity.EvaluationActivity;
import com.alralio.huiming.activity.MainActivity;
import com.alralio.huiming.activity.OrderDetailsActivity;
import com.alralio.huiming.activity.OrderListActivity;
import com.alralio.huiming.activity.PaymentActivity;
import com.alralio.huiming.activity.SettlementActivity;
import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.entity.QTHolder;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J26–J30: the order list, its row actions, the order details, the evaluation, the payment screen. */
public class OrdersTest extends AppTestBase {

	/** J26 (and OrderListAdapter's state → text/action rule): one order in each state, newest first. */
	@Test
	public void orderListShowsEachStateAndOpensDetails() throws Exception {
		// ids is indexed by state 1 to 6 and slot 0 is unused. Each state gets its own order.
		long uid = login("13900008001");
		int[] ids = new int[7];
		for (int s = 1; s <= 6; s++) {
			ids[s] = placeOrder(uid).getInt("orderId");
			// The order for state 1 is left as placed and is expected to show as unpaid without
			// any state call.
			if (s > 1) {
				get("order/notice_state.html?order_id=" + ids[s] + "&order_state=" + s + "&order_buyer_code=");
			}
		}
		ListView list = openList(6);
		// Expected type text and action text per state, indexed like ids; for example, state 2
		// shows awaiting shipment with a remind action.
		String[][] shown = { {}, { "未支付", "支付" }, { "待发货", "催单" }, { "已发货", "确认收货" },
				{ "待评价", "评价" }, { "完成", "已完成" }, { "已取消", "已取消" } };
		JSONObject listed = get("order/find_list.html?user_id=" + uid).getJSONArray("data").getJSONObject(0);
		for (int s = 1; s <= 6; s++) {
			// The list is newest first, and the state-s order was placed s-th, so it sits at row 6
			// - s. State 6 is row 0 and state 1 is row 5.
			View row = list.getChildAt(6 - s);
			assertEquals(shown[s][0], text(row, R.id.order_listview_item_type));
			assertEquals(shown[s][1], text(row, R.id.order_listview_item_style));
			// Only the unpaid row shows the cancel button.
			assertEquals(s == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.order_listview_item_cancle).getVisibility());
			assertEquals("共3件商品", text(row, R.id.order_listview_item_number));
			assertEquals("￥12.0", text(row, R.id.order_listview_item_price));
		}
		View newest = list.getChildAt(0);
		// The newest row's time must match the first entry of find_list, which the test takes as
		// the newest order as well.
		assertEquals(listed.getString("orderdate"), text(newest, R.id.order_listview_item_time));
		final GridView pics = (GridView) newest.findViewById(R.id.order_listview_item_gridview);
		// Two distinct goods give two pictures. The wait covers both the grid laying out its cells
		// and the second image getting a drawable.
		assertEquals(2, pics.getAdapter().getCount());
		waitFor(() -> pics.getChildCount() == 2
				&& ((ImageView) pics.getChildAt(1).findViewById(R.id.imageview_order_pic)).getDrawable() != null);

		newest.performClick();
		Intent details = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details intent carries the order id as an int extra named orderid.
		assertEquals(ids[6], details.getExtras().getInt("orderid"));
		offline(() -> waitLoadingClosed(Robolectric.setupActivity(OrderListActivity.class)));
	}

	/** J27: cancel (after its dialog), pay (cashier answers unpaid), remind, confirm receipt, evaluate. */
	@Test
	public void rowActionsChangeOrders() throws Exception {
		long uid = login("13900008002");
		// Five orders are placed in this order. Once the list sorts newest first, they become rows
		// 4 down to 0.
		JSONObject toPay = placeOrder(uid);
		int toCancel = placeOrder(uid).getInt("orderId");
		int paid = placeOrder(uid).getInt("orderId");
		int sent = placeOrder(uid).getInt("orderId");
		int received = placeOrder(uid).getInt("orderId");
		get("order/notice_state.html?order_id=" + paid + "&order_state=2&order_buyer_code=");
		get("order/notice_state.html?order_id=" + sent + "&order_state=3&order_buyer_code=");
		get("order/notice_state.html?order_id=" + received + "&order_state=4&order_buyer_code=");
		ListView list = openList(5);
		Activity screen = (Activity) list.getContext();

		// Row views are taken once and reused afterwards, so the later checks prove each row
		// updates in place after its action.
		final View evaluateRow = list.getChildAt(0), sentRow = list.getChildAt(1), paidRow = list.getChildAt(2);
		final View cancelRow = list.getChildAt(3), payRow = list.getChildAt(4);
		cancelRow.findViewById(R.id.order_listview_item_cancle).performClick();
		// The negative button leaves the order unpaid. Only the positive button cancels it, after
		// which the backend stores state 6.
		answer(DialogInterface.BUTTON_NEGATIVE);
		settle();
		assertEquals("未支付", text(cancelRow, R.id.order_listview_item_type));
		cancelRow.findViewById(R.id.order_listview_item_cancle).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "已取消".equals(text(cancelRow, R.id.order_listview_item_type)));
		assertEquals("已取消", text(cancelRow, R.id.order_listview_item_style));
		assertEquals(View.GONE, cancelRow.findViewById(R.id.order_listview_item_cancle).getVisibility());
		assertEquals(6, state(toCancel));

		// Reminding a paid order is checked only through its toast; the state is not read.
		paidRow.findViewById(R.id.order_listview_item_style).performClick();
		waitFor(() -> "已提醒商家尽快发货".equals(ShadowToast.getTextOfLatestToast()));

		// Confirming receipt needs the dialog's positive button. The row then awaits evaluation
		// and the backend holds state 4.
		sentRow.findViewById(R.id.order_listview_item_style).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "待评价".equals(text(sentRow, R.id.order_listview_item_type)));
		assertEquals("评价", text(sentRow, R.id.order_listview_item_style));
		assertEquals(4, state(sent));

		// Evaluate starts EvaluationActivity with the order id as an int extra.
		evaluateRow.findViewById(R.id.order_listview_item_style).performClick();
		Intent evaluate = shadowOf(screen).getNextStartedActivity();
		assertEquals(EvaluationActivity.class.getName(), evaluate.getComponent().getClassName());
		assertEquals(received, evaluate.getExtras().getInt("orderid"));

		// Pay goes through SettlementActivity, passing the order id, the order code and the total
		// as string extras.
		payRow.findViewById(R.id.order_listview_item_style).performClick();
		Intent pay = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettlementActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(toPay.getString("orderId"), pay.getStringExtra("orderid"));
		assertEquals(toPay.getString("orderCode"), pay.getStringExtra("orderCode"));
		assertEquals("12.0", pay.getStringExtra("allprice"));
		SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, pay).setup().get();
		settlement.findViewById(R.id.settlement_submit).performClick();
		Intent cashier = shadowOf(settlement).getNextStartedActivityForResult().intent;
		// The cashier receives the amount in hundredths: a total of 12.0 becomes 1200.
		assertEquals(1200, ((QTHolder) cashier.getSerializableExtra(QTConst.EXTRO)).getAmount());
	}

	/** J28: the details of a paid, sent, received and evaluated order, opened from its row. */
	@Test
	public void orderDetailsShowTheOrder() throws Exception {
		long uid = login("13900008003");
		int id = placeOrder(uid).getInt("orderId");
		// States 2, 3 and 4 are set in turn, then a level-4 evaluation is sent. The order ends
		// complete, with a send date.
		for (int s = 2; s <= 4; s++) {
			get("order/notice_state.html?order_id=" + id + "&order_state=" + s + "&order_buyer_code=");
		}
		get("order/eva.html?order_id=" + id + "&eva_level=4&eva_context=" + URLEncoder.encode("送货很快", "UTF-8"));
		// For the fields it fills, the backend's own details are the expected values. The
		// consignee, phone, address and goods are the ones placeOrder sent.
		JSONObject order = get("order/find_details.html?order_id=" + id).getJSONObject("data");
		final OrderDetailsActivity details = openDetails(openList(1));
		// Waits for the complete state before reading the other fields, so they are compared only
		// once the order has been shown.
		waitFor(() -> "完成".equals(text(details, R.id.textview_order_state)));
		assertEquals(order.getString("ordercode"), text(details, R.id.textview_order_num));
		assertEquals(order.getString("orderbuyercode"), text(details, R.id.textview_order_takegoodsnum));
		assertEquals(order.getString("orderdate"), text(details, R.id.textview_order_place_data));
		assertEquals(order.getString("ordersenddate"), text(details, R.id.textview_order_collect_data));
		assertTrue(order.getString("ordersenddate").length() > 0);
		assertEquals("微信", text(details, R.id.textview_order_pay_type));
		assertEquals("¥12.0", text(details, R.id.textview_order_realpay));
		assertEquals("张三", text(details, R.id.textview_order_name));
		assertEquals("13900008999", text(details, R.id.textview_order_phone));
		assertEquals("北京市海淀区中关村1号", text(details, R.id.textview_order_address));
		ListView goods = (ListView) details.findViewById(R.id.list_order_list);
		assertEquals(2, goods.getChildCount());
		assertEquals("农夫山泉 550ml", text(goods.getChildAt(0), R.id.textview_order_goods_name));
		assertEquals("¥4.0", text(goods.getChildAt(0), R.id.textview_order_goods_price));
		assertEquals("可口可乐 330ml", text(goods.getChildAt(1), R.id.textview_order_goods_name));
		// An exact float comparison: eva_level 4 must come back as a rating of 4.
		assertEquals(4f, ((RatingBar) details.findViewById(R.id.evaluation_ratingBar)).getRating(), 0f);
		assertEquals("送货很快", text(details, R.id.textview_pingjia_myself));
	}

	/** J29 (and the rule: eva gets the rating's whole number): evaluate from the row, then the order shows it. */
	@Test
	public void evaluationIsSentAndShown() throws Exception {
		long uid = login("13900008004");
		int id = placeOrder(uid).getInt("orderId");
		get("order/notice_state.html?order_id=" + id + "&order_state=4&order_buyer_code=");
		ListView list = openList(1);
		// Row 0 is the only order and is in state 4, so its action button opens the evaluation.
		list.getChildAt(0).findViewById(R.id.order_listview_item_style).performClick();
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		final EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class, intent).setup().get();
		((RatingBar) evaluation.findViewById(R.id.evaluation_ratingBar)).setRating(3);
		((TextView) evaluation.findViewById(R.id.evaluation_content)).setText("  新鲜 & 好吃  ");
		// The content has surrounding spaces and an ampersand. The stored text must be trimmed
		// with the ampersand kept, so the value is not cut at the ampersand.
		evaluation.findViewById(R.id.evaluation_submit).performClick();
		waitFor(evaluation::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		JSONObject order = get("order/find_details.html?order_id=" + id).getJSONObject("data");
		// A rating of 3 is stored as level 3, the whole number of the rating.
		assertEquals(3, order.getInt("evalevel"));
		assertEquals("新鲜 & 好吃", order.getString("evacontext"));
		ListView again = openList(1);
		// A freshly opened list shows the evaluated order as complete.
		assertEquals("完成", text(again.getChildAt(0), R.id.order_listview_item_type));
		final OrderDetailsActivity details = openDetails(again);
		waitFor(() -> "新鲜 & 好吃".equals(text(details, R.id.textview_pingjia_myself)));
		assertEquals(3f, ((RatingBar) details.findViewById(R.id.evaluation_ratingBar)).getRating(), 0f);

		// An order id the backend doesn't hold is refused with a toast, and the screen stays open.
		EvaluationActivity refused = Robolectric.buildActivity(EvaluationActivity.class, new Intent().putExtra("orderid", 99999)).setup().get();
		refused.findViewById(R.id.evaluation_submit).performClick();
		waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
	}

	/** J30: the host starts PaymentActivity, which shows its layout activity_pay_ment. */
	@Test
	public void paymentScreenOpens() {
		// Only the shape of the layout is checked: two children, the second being the
		// payment-method title.
		PaymentActivity payment = Robolectric.setupActivity(PaymentActivity.class);
		ViewGroup content = (ViewGroup) payment.findViewById(android.R.id.content);
		ViewGroup page = (ViewGroup) content.getChildAt(0);
		assertEquals(2, page.getChildCount());
		assertEquals("支付方式", ((TextView) page.getChildAt(1)).getText().toString());
	}

	/** From MainActivity's personal tab to the order list, waiting for its rows. */
	private static ListView openList(final int rows) {
		// A new MainActivity is set up on each call. The personal tab is selected and settled
		// before its order entry is clicked.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_my_huimin_layout).performClick();
		settle();
		main.findViewById(R.id.personal_order_layout_view).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
		OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.order_list_listview);
		// rows must equal the list's child count, so callers pass the exact number of orders they
		// placed.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
		return list;
	}

	private static OrderDetailsActivity openDetails(ListView list) {
		// Opens row 0, the newest order.
		list.getChildAt(0).performClick();
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		return Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
	}

	private static void answer(int button) {
		// ShadowAlertDialog keeps the most recent alert, so call this right after the action that
		// shows the dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(button).performClick();
	}



	/**
	 * Reads orderstate from the backend, not from the screen, to confirm a change reached the
	 * server.
	 */
	private static int state(int orderId) throws Exception {
		return get("order/find_details.html?order_id=" + orderId).getJSONObject("data").getInt("orderstate");
	}

	/** Two 农夫山泉 and one 可口可乐 into the cart, then save_order (a form POST, as the cart screen sends it). */
	private static JSONObject placeOrder(long uid) throws Exception {
		get("car/adjust_car.html?user_id=" + uid + "&goods_id=101&count=2&type=1");
		get("car/adjust_car.html?user_id=" + uid + "&goods_id=102&count=1&type=1");
		// The two adjust_car calls add goods 101 twice and goods 102 once before saving. The
		// returned data object holds orderId and orderCode, which the tests read.
		return get("order/save_order.html?user_id=" + uid + "&consignee=" + URLEncoder.encode("张三", "UTF-8")
				+ "&phone=13900008999&address=" + URLEncoder.encode("北京市海淀区中关村1号", "UTF-8") + "&special=").getJSONObject("data");
	}
}
