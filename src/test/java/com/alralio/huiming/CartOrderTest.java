/*
 * Covers the cart, placing an order and paying, against the local backend. Each test logs in and
 * then sets up data with backend GETs: addresses and cart contents. The cart is opened from the
 * supermarket page of MainActivity through SupermarketTest helpers. Screen text is compared with
 * backend state read back through consignee, orderState and cartCount. Results between screens
 * such as the address chooser, cashier and settlement are delivered by hand with receiveResult.
 */
package com.alralio.huiming;

import static com.alralio.huiming.SupermarketTest.cartCount;
import static com.alralio.huiming.SupermarketTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.alralio.huiming.activity.AddressListTestActivity;
import com.alralio.huiming.activity.MainActivity;
import com.alralio.huiming.activity.SettlementActivity;
import com.alralio.huiming.activity.ShoppingCartActivity;
import com.cyrabex.sdk.activity.CashierActivity;
import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.entity.QTHolder;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart, placing an order and paying: J11–J13 and the freight rule. */
public class CartOrderTest extends AppTestBase {

	/** J11: lines, totals, consignee, +/− per line, choose an address, clear (confirmed), empty cart refused. */
	@Test
	public void cartLinesAddressClear() throws Exception {
		// Each test uses its own phone, so carts and orders from different tests do not mix.
		long user = login("13900005101");
		addAddress(user, "张三", "13900005191", "朝阳路1号");
		addAddress(user, "李四", "13900005192", "长安街2号");
		// The first saved address is made the default, which the cart is expected to show as
		// consignee.
		JSONObject first = get("user/find_address.html?user_id=" + user).getJSONArray("data").getJSONObject(0);
		get("user/default_address.html?address_id=" + first.getLong("addressid"));
		addToCart(user, 101, 1);
		addToCart(user, 103, 1);
		ShoppingCartActivity cart = openCart();
		ListView lines = (ListView) cart.findViewById(R.id.shopping_car_listview);
		// Goods 101 and 103 total 67.0, and no freight is charged at that total.
		assertEquals("王老吉 整箱", text(lines.getChildAt(1), R.id.shopping_cart_listview_item_name));
		assertEquals("1", text(lines.getChildAt(1), R.id.shopping_cart_listview_item_number));
		assertEquals("¥ 67.0", text(cart, R.id.shopping_car_price));
		assertEquals("¥ 0.00", text(cart, R.id.shopping_car_freight));
		assertEquals("张三", text(cart, R.id.shopping_car_name));
		assertEquals("北京市朝阳路1号", text(cart, R.id.shopping_car_address));

		// The count changes only after the backend answers the add, hence the wait.
		click(lines.getChildAt(0), R.id.shopping_cart_listview_item_add);
		waitFor(() -> "2".equals(text(lines.getChildAt(0), R.id.shopping_cart_listview_item_number)));
		assertEquals("¥ 69.0", text(cart, R.id.shopping_car_price));
		// Deleting a line whose count is 1 removes it. That leaves 2 × 2.0 = 4.0, and freight 5.0
		// is charged at that total.
		click(lines.getChildAt(1), R.id.shopping_cart_listview_item_delete);
		waitFor(() -> lines.getChildCount() == 1);
		assertEquals("¥ 4.0", text(cart, R.id.shopping_car_price));
		assertEquals("¥ 5.0", text(cart, R.id.shopping_car_freight));
		// The backend's cart count agrees with the screen after these changes.
		assertEquals(2, cartCount(user));

		click(cart, R.id.shopping_car_address_layout);
		Intent choose = shadowOf(cart).getNextStartedActivity();
		// The chooser intent is taken from the cart, so its result can be routed back with the
		// matching request.
		Activity addresses = Robolectric.buildActivity(AddressListTestActivity.class, choose).setup().get();
		ListView rows = (ListView) addresses.findViewById(R.id.address_list_listview);
		waitFor(() -> rows.getChildCount() == 2);
		rows.getChildAt(1).performClick();
		waitFor(addresses::isFinishing);
		// The chosen address comes back to the cart by hand; the consignee fields switch to the
		// second address.
		shadowOf(cart).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("李四", text(cart, R.id.shopping_car_name));
		assertEquals("北京市长安街2号", text(cart, R.id.shopping_car_address));
		click(cart, R.id.shopping_car_settlement);
		// Settling now creates an order whose consignee is the chosen address.
		assertEquals("李四", consignee(waitForStarted(cart).getStringExtra("orderid")).getString("buyername"));

		click(cart, R.id.shopping_car_clear);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> lines.getChildCount() == 0);
		assertEquals("清除购物车成功", ShadowToast.getTextOfLatestToast());
		assertEquals("¥ 0.00", text(cart, R.id.shopping_car_price));
		assertEquals("¥ 0.00", text(cart, R.id.shopping_car_freight));
		assertEquals(0, cartCount(user));
		// With the cart empty, settlement only toasts and starts nothing.
		click(cart, R.id.shopping_car_settlement);
		assertEquals("检测到购物车数量为0，请添加商品！", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(cart).getNextStartedActivity() == null);
	}

	/** J12: settling sends save_order and opens SettlementActivity with the order and the QTHolder (freight included). */
	@Test
	public void settleMakesOrder() throws Exception {
		long user = login("13900005121");
		// The adjusted cart holds one 12.9 line, so the order should total 17.9 with freight.
		ShoppingCartActivity cart = cartAfterAdjusting(user);
		click(cart, R.id.shopping_car_settlement);
		Intent settle = waitForStarted(cart);
		assertEquals(SettlementActivity.class.getName(), settle.getComponent().getClassName());
		// The user's only order is the one just created; its id and code must match the extras.
		JSONObject order = get("order/find_list.html?user_id=" + user).getJSONArray("data").getJSONObject(0);
		assertEquals(String.valueOf(order.getInt("orderid")), settle.getStringExtra("orderid"));
		assertEquals(order.getString("ordercode"), settle.getStringExtra("orderCode"));
		assertEquals("13900005121", consignee(settle.getStringExtra("orderid")).getString("buyermobile"));
		assertEquals("17.9", settle.getStringExtra("allprice"));
		QTHolder holder = (QTHolder) settle.getSerializableExtra(QTConst.EXTRO);
		assertEquals(1790, holder.getAmount());
		assertEquals(1290, holder.getGoods().get(0).getPrice());
	}

	/** J13: the cashier stand-in answers unpaid, the order stays unpaid; a paid answer (fed here) tells the backend. */
	@Test
	public void payThroughCashier() throws Exception {
		long user = login("13900005131");
		ShoppingCartActivity cart = cartAfterAdjusting(user);
		click(cart, R.id.shopping_car_settlement);
		Intent settleIntent = waitForStarted(cart);
		// Built from the intent the cart started, as the app would.
		SettlementActivity settle = Robolectric.buildActivity(SettlementActivity.class, settleIntent).setup().get();
		assertEquals("￥17.9", text(settle, R.id.settlement_price));
		assertEquals("订单号：" + settleIntent.getStringExtra("orderCode"), text(settle, R.id.textView4));
		String orderid = settleIntent.getStringExtra("orderid");

		click(settle, R.id.settlement_submit);
		Intent pay = shadowOf(settle).getNextStartedActivity();
		assertEquals(CashierActivity.class.getName(), pay.getComponent().getClassName());
		Activity cashier = Robolectric.buildActivity(CashierActivity.class, pay).setup().get();
		ViewGroup page = (ViewGroup) cashier.findViewById(android.R.id.content);
		// The cashier's button is reached by position, the last child of the first column, because
		// no id is used for it.
		ViewGroup column = (ViewGroup) page.getChildAt(0);
		((Button) column.getChildAt(column.getChildCount() - 1)).performClick();
		// The cashier's not-paid answer goes back to the settlement screen; settle waits for any
		// request it sends before orderstate is read.
		shadowOf(settle).receiveResult(pay, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(1, orderState(orderid));

		// A success code is fed without running the cashier. The settlement is expected to tell
		// the backend, set state 2 and finish with RESULT_OK.
		shadowOf(settle).receiveResult(pay, QTConst.PAYMENT_RETURN_SUCCESS, new Intent());
		waitFor(settle::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(settle).getResultCode());
		assertEquals(2, orderState(orderid));
		// Handing RESULT_OK back to the cart is expected to make it show a zero total.
		shadowOf(cart).receiveResult(settleIntent, Activity.RESULT_OK, null);
		waitFor(() -> "¥ 0.0".equals(text(cart, R.id.shopping_car_price)));
	}

	/** Freight: 0, not 5, when the last line goes (no rounding residue left behind). */
	@Test
	public void freightFollowsTotal() throws Exception {
		long user = login("13900005141");
		// Three units of goods 202 in one line.
		addToCart(user, 202, 3);
		ShoppingCartActivity cart = openCart();
		ListView lines = (ListView) cart.findViewById(R.id.shopping_car_listview);
		// Each delete press takes one unit off; n is the count left: 2, 1, then 0 when the line
		// disappears.
		for (int n = 2; n >= 0; n--) {
			click(lines.getChildAt(0), R.id.shopping_cart_listview_item_delete);
			// left copies n because the lambda needs an effectively final value.
			int left = n;
			waitFor(() -> left == 0 ? lines.getChildCount() == 0 : String.valueOf(left).equals(text(lines.getChildAt(0), R.id.shopping_cart_listview_item_number)));
		}
		// With the last unit gone, both the total and the freight read 0.0, not the 5 charged on
		// small totals.
		assertEquals("¥ 0.0", text(cart, R.id.shopping_car_price));
		assertEquals("¥ 0.0", text(cart, R.id.shopping_car_freight));
	}

	/** Two 抽纸 (12.9), one taken off in the cart: 12.9 + 5 freight. */
	private static ShoppingCartActivity cartAfterAdjusting(long user) throws Exception {
		// Two units of goods 401 are added at the backend before the cart opens, so the cart loads
		// them.
		addToCart(user, 401, 2);
		ShoppingCartActivity cart = openCart();
		ListView lines = (ListView) cart.findViewById(R.id.shopping_car_listview);
		click(lines.getChildAt(0), R.id.shopping_cart_listview_item_delete);
		// Waits for the reply that drops the count to 1 before the cart is returned.
		waitFor(() -> "1".equals(text(lines.getChildAt(0), R.id.shopping_cart_listview_item_number)));
		return cart;
	}

	private static ShoppingCartActivity openCart() {
		// The supermarket page of MainActivity has the cart button, which starts
		// ShoppingCartActivity.
		MainActivity main = SupermarketTest.openSupermarket();
		click(main, R.id.relative_shopping_cart);
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lines = (ListView) cart.findViewById(R.id.shopping_car_listview);
		// Waits until every adapter row has a child view, so callers can use getChildAt.
		waitFor(() -> lines.getAdapter() != null && lines.getChildCount() == lines.getAdapter().getCount());
		return cart;
	}

	private static Intent waitForStarted(Activity from) {
		Intent[] next = new Intent[1];
		// The array carries the intent out of the lambda; each call consumes one started intent.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Used here to add count units of the goods, with type=1.
	 */
	private static void addToCart(long user, int goods, int count) throws Exception {
		get("car/adjust_car.html?user_id=" + user + "&goods_id=" + goods + "&count=" + count + "&type=1");
	}

	/**
	 * Name, city and detail are URL-encoded because they are Chinese text. The city is always 北京市,
	 * which is the prefix of the addresses the cart shows.
	 */
	private static void addAddress(long user, String name, String mobile, String detail) throws Exception {
		get("user/save_address.html?user_id=" + user + "&addressname=" + URLEncoder.encode(name, "UTF-8") + "&addressmobile=" + mobile
				+ "&addresssex=1&addresscity=" + URLEncoder.encode("北京市", "UTF-8") + "&addressdetail=" + URLEncoder.encode(detail, "UTF-8"));
	}

	private static JSONObject consignee(String orderid) throws Exception {
		// The consignee map of the order as the backend stores it.
		return get("order/find_details.html?order_id=" + orderid).getJSONObject("data").getJSONObject("consigneemap");
	}

	private static int orderState(String orderid) throws Exception {
		// The tests read 1 before payment and 2 after it.
		return get("order/find_details.html?order_id=" + orderid).getJSONObject("data").getInt("orderstate");
	}
}
