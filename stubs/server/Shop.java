/*
 * Stand-in for the shop's backend (/hm/...): the in-memory store behind server.Backend.
 * The catalogue (goods types and goods, ads, activities, merchant telephone, breakfast packages
 * with price options, package types) comes from /server/seed.json; users, carts, orders,
 * addresses, SMS codes, breakfast cards, feedback and uploaded pictures live in memory.
 * Every endpoint answers {"code", "message", "data"} the way its callers in the app read it.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Shop {

	/** A file part of a multipart body. */
	static final class Upload {
		final byte[] bytes;

		Upload(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	private static final class Address {
		long id, user;
		String name, mobile, city, detail, date;
		int sex;
		boolean isDefault;
	}

	private static final class Order {
		int id, state, paytype, evalevel, cardCount;
		long user;
		boolean breakfast, paid;
		String code, date, sendDate = "", buyerCode, consignee, phone, address, special, evacontext = "", cardName;
		double pay;
		JSONArray lines = new JSONArray(); // goodsid, goodsname, goodsprice (line total), goodscount, pic
	}

	private static final class Card {
		int id, total, left;
		long user;
		String code, name, got, used = "";
	}

	private final JSONObject seed;
	private final Map<Integer, JSONObject> goods = new LinkedHashMap<Integer, JSONObject>();
	private final Map<String, Long> userByPhone = new HashMap<String, Long>();
	private final Map<Long, String> phoneOf = new HashMap<Long, String>();
	private final Map<Long, String> headUrl = new HashMap<Long, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<Long, Map<Integer, Integer>> carts = new HashMap<Long, Map<Integer, Integer>>();
	private final Map<Long, Address> addresses = new LinkedHashMap<Long, Address>();
	private final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	private final List<Card> cards = new ArrayList<Card>();
	private final List<String[]> feedback = new ArrayList<String[]>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private long nextUser = 10001, nextAddress = 1;
	private int nextOrder = 1001, nextCard = 1, nextUpload = 1;

	Shop() throws IOException, JSONException {
		try (InputStream in = Shop.class.getResourceAsStream("/server/seed.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		}
		JSONArray types = seed.getJSONArray("goodstypes");
		for (int i = 0; i < types.length(); i++) {
			JSONArray list = types.getJSONObject(i).getJSONArray("goods");
			for (int k = 0; k < list.length(); k++) {
				goods.put(list.getJSONObject(k).getInt("goodsid"), list.getJSONObject(k));
			}
		}
	}

	synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	synchronized byte[] upload(String path) {
		return uploads.get(path);
	}

	/** The JSON reply for a path, or null when the path is not an endpoint. */
	synchronized String handle(String path, Map<String, String> p, Map<String, Upload> files) throws JSONException {
		JSONObject reply = route(path, p, files);
		return reply == null ? null : reply.toString();
	}

	private JSONObject route(String path, Map<String, String> p, Map<String, Upload> files) throws JSONException {
		switch (path) {
		case "/hm/welcome/ad.html": return ok("", seed.getJSONArray("ads"));
		case "/hm/welcome/goods_type.html": return goodsByType(null);
		case "/hm/welcome/activity.html": return seed.getJSONArray("activities").length() == 0 ? fail("暂无活动", "暂无活动") : ok("", seed.getJSONArray("activities"));
		case "/hm/welcome/sys_info.html": return ok("", new JSONObject().put("telphone", seed.getString("telphone")));
		case "/hm/goods/goodsByType.html": return goodsByType(p.get("type_id"));
		case "/hm/goods/goodsDetails.html": return goodsDetails(p.get("good_id"));
		case "/hm/car/find_goodscount.html": return findGoodsCount(uid(p.get("user_id")));
		case "/hm/car/adjust_car.html": return adjustCar(uid(p.get("user_id")), p.get("goods_id"), p.get("count"), p.get("type"));
		case "/hm/car/find_car.html": return findCar(uid(p.get("user_id")));
		case "/hm/car/empty_car.html": return emptyCar(uid(p.get("user_id")));
		case "/hm/order/save_order.html": return saveOrder(uid(p.get("user_id")), p);
		case "/hm/order/find_list.html": return findList(uid(p.get("user_id")));
		case "/hm/order/find_details.html": return findDetails(order(p.get("order_id")));
		case "/hm/order/eva.html": return eva(order(p.get("order_id")), p.get("eva_level"), p.get("eva_context"));
		case "/hm/order/reminder.html": return order(p.get("order_id")) == null ? fail("订单不存在") : ok("已提醒商家尽快发货", "");
		case "/hm/order/notice_state.html": return noticeState(order(p.get("order_id")), p.get("order_state"));
		case "/hm/user/send_verify.html": return sendVerify(p.get("phone"));
		case "/hm/user/verify.html": return verify(p.get("phone"), p.get("vcode"));
		case "/hm/user/find_address.html": return findAddress(uid(p.get("user_id")));
		case "/hm/user/save_address.html": return saveAddress(uid(p.get("user_id")), p);
		case "/hm/user/update_address.html": return updateAddress(address(p.get("addressid")), p);
		case "/hm/user/delete_address.html": return deleteAddress(address(p.get("address_id")));
		case "/hm/user/default_address.html": return defaultAddress(address(p.get("address_id")));
		case "/hm/user/find_coupons.html": return findCoupons(uid(p.get("user_id")));
		case "/hm/user/find_coupons_count.html": return findCouponsCount(uid(p.get("userId")));
		case "/hm/user/find_integral.html": return findIntegral(uid(p.get("user_id")));
		case "/hm/user/feedback.html": return feedback(uid(p.get("user_id")), p.get("body"));
		case "/hm/user/upload_pic.html": return uploadPic(uid(p.get("user_id")), files.get("file"));
		case "/hm/package/getPackageList.html": return packageList();
		case "/hm/package/getPackageDetails.html": return packageDetails(p.get("packageId"));
		case "/hm/package/saveOrder.html": return packageOrder(uid(p.get("userId")), p.get("packagePriceId"));
		case "/hm/package/getPackageAndGrouping.html": return packageTypes(p.get("activityKindCode"));
		case "/hm/package/setZWHXJL.html": return redeem(uid(p.get("userId")), p.get("packageType"), p.get("activityKindId"));
		default: return null;
		}
	}

	// ---- goods

	private JSONObject goodsByType(String typeId) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray types = seed.getJSONArray("goodstypes");
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i);
			if (typeId != null && !typeId.equals(t.getString("goodstypeid"))) {
				continue;
			}
			JSONArray list = new JSONArray();
			JSONArray g = t.getJSONArray("goods");
			for (int k = 0; k < g.length(); k++) {
				JSONObject one = new JSONObject(g.getJSONObject(k).toString());
				one.remove("pics");
				one.put("hmpic", g.getJSONObject(k).getJSONArray("pics").getString(0));
				one.put("hmgoodstype", t.getString("goodstypetypename"));
				list.put(one);
			}
			JSONObject type = new JSONObject(t.toString());
			type.remove("goods");
			out.put(type.put("hmgoodsList", list));
		}
		return ok("", out);
	}

	private JSONObject goodsDetails(String id) throws JSONException {
		JSONObject g = goods.get(toInt(id));
		if (g == null) {
			return fail("商品不存在");
		}
		JSONArray pics = g.getJSONArray("pics");
		JSONArray piclist = new JSONArray();
		for (int i = 0; i < pics.length(); i++) {
			piclist.put(new JSONObject().put("picurl", pics.getString(i)));
		}
		return ok("", new JSONObject().put("goodid", g.getInt("goodsid")).put("goodsname", g.getString("goodsname"))
				.put("goodsspeci", g.getString("goodstypespecifications")).put("goodsbarcode", g.getString("goodsbarcode"))
				.put("goodsbrand", g.getString("goodsbrand")).put("goodsunitname", g.getString("goodsunitname"))
				.put("goodsprice", g.getDouble("goodsprice")).put("goodsactualprice", g.getDouble("goodsactualprice"))
				.put("picurl", pics.getString(0)).put("piclist", piclist));
	}

	// ---- cart

	private Map<Integer, Integer> cart(long user) {
		Map<Integer, Integer> cart = carts.get(user);
		if (cart == null) {
			cart = new LinkedHashMap<Integer, Integer>();
			carts.put(user, cart);
		}
		return cart;
	}

	private double cartTotal(Map<Integer, Integer> cart) throws JSONException {
		double total = 0;
		for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
			total += goods.get(e.getKey()).getDouble("goodsactualprice") * e.getValue();
		}
		return round(total);
	}

	private JSONObject findGoodsCount(long user) {
		int sum = 0;
		for (int n : cart(user).values()) {
			sum += n;
		}
		return ok("", sum);
	}

	private JSONObject adjustCar(long user, String goodsId, String count, String type) {
		int id = toInt(goodsId), n = count == null ? 1 : toInt(count);
		if (user <= 0) {
			return fail("请先登录");
		}
		if (!goods.containsKey(id) || n <= 0) {
			return fail("商品不存在");
		}
		Map<Integer, Integer> cart = cart(user);
		Integer have = cart.get(id);
		if ("1".equals(type)) {
			cart.put(id, (have == null ? 0 : have) + n);
			return ok("已加入购物车", cart.get(id));
		}
		if (have == null) {
			return fail("购物车中没有该商品");
		}
		if (have <= n) {
			cart.remove(id);
			return ok("已从购物车移除", 0);
		}
		cart.put(id, have - n);
		return ok("已从购物车移除", have - n);
	}

	private JSONObject findCar(long user) throws JSONException {
		Map<Integer, Integer> cart = cart(user);
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
			JSONObject g = goods.get(e.getKey());
			list.put(new JSONObject().put("goodsid", e.getKey()).put("goodsname", g.getString("goodsname"))
					.put("price", g.getDouble("goodsactualprice")).put("goodscount", e.getValue()));
		}
		JSONObject data = new JSONObject().put("carList", list).put("totalprice", cartTotal(cart));
		for (Address a : addresses.values()) {
			if (a.user == user && a.isDefault) {
				data.put("addMap", new JSONObject().put("consignee", a.name).put("phone", a.mobile).put("address", a.city + a.detail));
			}
		}
		return ok("", data);
	}

	private JSONObject emptyCar(long user) {
		if (user <= 0) {
			return fail("请先登录");
		}
		cart(user).clear();
		return ok("购物车已清空", "");
	}

	// ---- orders

	private Order newOrder(long user, boolean breakfast) {
		Order o = new Order();
		o.id = nextOrder++;
		o.user = user;
		o.breakfast = breakfast;
		o.state = 1;
		o.date = now();
		o.code = "HM" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.id;
		o.buyerCode = String.format("%06d", random.nextInt(1000000));
		orders.put(o.id, o);
		return o;
	}

	private JSONObject saveOrder(long user, Map<String, String> p) throws JSONException {
		Map<Integer, Integer> cart = cart(user);
		if (user <= 0 || cart.isEmpty()) {
			return fail("购物车是空的", new JSONObject());
		}
		double total = cartTotal(cart);
		Order o = newOrder(user, false);
		for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
			JSONObject g = goods.get(e.getKey());
			o.lines.put(new JSONObject().put("goodsid", e.getKey()).put("goodsname", g.getString("goodsname"))
					.put("goodsprice", round(g.getDouble("goodsactualprice") * e.getValue())).put("goodscount", e.getValue())
					.put("pic", g.getJSONArray("pics").getString(0)));
		}
		o.pay = total < 30 ? round(total + 5) : total;
		o.consignee = str(p.get("consignee"));
		o.phone = str(p.get("phone"));
		o.address = str(p.get("address"));
		o.special = str(p.get("special"));
		cart.clear();
		return ok("下单成功", new JSONObject().put("orderId", o.id).put("orderCode", o.code));
	}

	private JSONObject findList(long user) throws JSONException {
		JSONArray list = new JSONArray();
		List<Order> newestFirst = new ArrayList<Order>(orders.values());
		Collections.reverse(newestFirst);
		for (Order o : newestFirst) {
			if (o.user != user) {
				continue;
			}
			JSONArray pics = new JSONArray();
			int count = 0;
			for (int i = 0; i < o.lines.length(); i++) {
				pics.put(new JSONObject().put("image", o.lines.getJSONObject(i).getString("pic")));
				count += o.lines.getJSONObject(i).getInt("goodscount");
			}
			list.put(new JSONObject().put("orderid", o.id).put("ordercode", o.code).put("orderstate", o.state)
					.put("orderpaytype", o.paytype).put("orderdate", o.date).put("payprice", o.pay)
					.put("goodscount", count).put("piclist", pics));
		}
		return ok("", list);
	}

	private JSONObject findDetails(Order o) throws JSONException {
		if (o == null) {
			return fail("订单不存在");
		}
		return ok("", new JSONObject().put("orderid", o.id).put("ordercode", o.code).put("orderstate", o.state)
				.put("orderpaytype", o.paytype).put("orderrealpay", o.pay).put("orderdate", o.date)
				.put("ordersenddate", o.sendDate).put("orderbuyercode", o.buyerCode).put("goodslist", o.lines)
				.put("consigneemap", new JSONObject().put("buyername", o.consignee).put("buyermobile", o.phone).put("address", o.address))
				.put("evalevel", o.evalevel).put("evacontext", o.evacontext));
	}

	private JSONObject eva(Order o, String level, String text) {
		if (o == null) {
			return fail("订单不存在");
		}
		if (level == null || !level.matches("[0-5]")) {
			return fail("评价等级不正确");
		}
		o.evalevel = toInt(level);
		o.evacontext = str(text);
		o.state = 5;
		return ok("评价成功", "");
	}

	/** 1 unpaid, 2 paid, 3 sent, 4 received, 5 evaluated, 6 cancelled. */
	private JSONObject noticeState(Order o, String state) {
		int s = toInt(state);
		if (o == null) {
			return fail("订单不存在");
		}
		if (s < 1 || s > 6) {
			return fail("订单状态不正确");
		}
		if (o.state == 6) {
			return fail("订单已取消");
		}
		o.state = s;
		if (s >= 2 && s <= 5 && !o.paid) {
			o.paid = true;
			o.paytype = 2;
			if (o.breakfast) {
				Card c = new Card();
				c.id = nextCard++;
				c.user = o.user;
				c.code = String.format("BC%08d", random.nextInt(100000000));
				c.name = o.cardName;
				c.total = c.left = o.cardCount;
				c.got = now();
				cards.add(c);
			}
		}
		if (s == 3) {
			o.sendDate = now();
		}
		String[] messages = { "", "订单待支付", "支付成功", "订单已发货", "确认收货成功", "订单已完成", "订单已取消" };
		return ok(messages[s], "");
	}

	// ---- users

	private JSONObject sendVerify(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail("手机号码不正确");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return ok("验证码已发送", "");
	}

	private JSONObject verify(String phone, String vcode) throws JSONException {
		String code = smsCodes.get(phone);
		if (code == null) {
			return new JSONObject().put("code", "0").put("message", "请先获取验证码").put("data", "");
		}
		if (!code.equals(vcode)) {
			return new JSONObject().put("code", "0").put("message", "验证码错误").put("data", "");
		}
		Long id = userByPhone.get(phone);
		if (id == null) {
			id = nextUser++;
			userByPhone.put(phone, id);
			phoneOf.put(id, phone);
			headUrl.put(id, seed.getString("headpic"));
		}
		return new JSONObject().put("code", "1").put("message", "登录成功")
				.put("data", new JSONObject().put("userid", id).put("userpic", headUrl.get(id)));
	}

	private JSONObject uploadPic(long user, Upload file) {
		if (user <= 0 || file == null || file.bytes.length == 0) {
			return fail("上传失败");
		}
		String path = "/hm/upload/head_" + user + "_" + nextUpload++ + ".png";
		uploads.put(path, file.bytes);
		headUrl.put(user, path);
		return ok("上传成功", path);
	}

	private JSONObject feedback(long user, String body) {
		if (body == null || body.trim().isEmpty()) {
			return fail("反馈内容不能为空");
		}
		feedback.add(new String[] { String.valueOf(user), body.trim(), now() });
		return ok("感谢您的反馈", "");
	}

	private JSONObject findIntegral(long user) throws JSONException {
		int points = 0;
		for (Order o : orders.values()) {
			if (o.user == user && o.state >= 2 && o.state <= 5) {
				points += (int) Math.floor(o.pay);
			}
		}
		return ok("", new JSONObject().put("integral", points));
	}

	// ---- addresses

	private JSONObject findAddress(long user) throws JSONException {
		if (!phoneOf.containsKey(user)) {
			return fail("请先登录", "请先登录");
		}
		JSONArray list = new JSONArray();
		for (Address a : addresses.values()) {
			if (a.user == user) {
				list.put(new JSONObject().put("addressid", a.id).put("addressname", a.name).put("addressmobile", a.mobile)
						.put("addresssex", a.sex).put("addressprovincename", a.city).put("addresscityname", "")
						.put("addresscountyname", "").put("addresstown", a.detail).put("addressall", a.city + a.detail)
						.put("addressdefault", a.isDefault ? 1 : 0).put("addressdate", a.date));
			}
		}
		return ok("", list);
	}

	private JSONObject saveAddress(long user, Map<String, String> p) {
		if (user <= 0 || str(p.get("addressname")).trim().isEmpty() || str(p.get("addressmobile")).trim().isEmpty()) {
			return fail("新增失败");
		}
		Address a = new Address();
		a.id = nextAddress++;
		a.user = user;
		a.date = now();
		fill(a, p);
		addresses.put(a.id, a);
		return ok("新增成功", "");
	}

	private JSONObject updateAddress(Address a, Map<String, String> p) {
		if (a == null) {
			return fail("地址不存在");
		}
		fill(a, p);
		return ok("地址编辑成功", "");
	}

	private void fill(Address a, Map<String, String> p) {
		a.name = str(p.get("addressname"));
		a.mobile = str(p.get("addressmobile"));
		a.sex = "2".equals(p.get("addresssex")) ? 2 : 1;
		a.city = str(p.get("addresscity"));
		a.detail = str(p.get("addressdetail"));
	}

	private JSONObject deleteAddress(Address a) {
		if (a == null) {
			return fail("地址不存在");
		}
		addresses.remove(a.id);
		return ok("删除成功", "");
	}

	private JSONObject defaultAddress(Address a) {
		if (a == null) {
			return fail("地址不存在");
		}
		for (Address other : addresses.values()) {
			if (other.user == a.user) {
				other.isDefault = other == a;
			}
		}
		return ok("设置默认地址成功", "");
	}

	// ---- coupons: the user's breakfast cards (coupons of type 1)

	private JSONObject findCoupons(long user) throws JSONException {
		JSONArray list = new JSONArray();
		for (Card c : cards) {
			if (c.user == user) {
				list.put(new JSONObject().put("usercouponsid", c.id).put("couponscode", c.code)
						.put("usercouponsstate", c.left > 0 ? 1 : 2).put("usercouponsgetdate", c.got).put("usercouponsusedate", c.used)
						.put("hmcoupons", new JSONObject().put("couponstype", 1).put("couponsname", c.name)
								.put("couponscount", c.total).put("couponsremain", c.left)));
			}
		}
		return ok("", list);
	}

	private JSONObject findCouponsCount(long user) {
		int n = 0;
		for (Card c : cards) {
			if (c.user == user && c.left > 0) {
				n++;
			}
		}
		return ok("", n);
	}

	// ---- breakfast packages

	private JSONObject findPackage(String id) throws JSONException {
		JSONArray list = seed.getJSONArray("packages");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("packageid").equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject packageList() throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray list = seed.getJSONArray("packages");
		for (int i = 0; i < list.length(); i++) {
			JSONObject pk = list.getJSONObject(i);
			out.put(new JSONObject().put("packageId", pk.getInt("packageid")).put("packageName", pk.getString("packagename"))
					.put("goodsList", pk.getJSONArray("hmpackagedetailsList")));
		}
		return ok("", out);
	}

	private JSONObject packageDetails(String id) throws JSONException {
		JSONObject pk = findPackage(id);
		return pk == null ? fail("套餐不存在") : ok("", pk);
	}

	private JSONObject packageOrder(long user, String priceId) throws JSONException {
		JSONArray list = seed.getJSONArray("packages");
		for (int i = 0; user > 0 && i < list.length(); i++) {
			JSONObject pk = list.getJSONObject(i);
			JSONArray prices = pk.getJSONArray("hmpackagepriceList");
			for (int k = 0; k < prices.length(); k++) {
				JSONObject price = prices.getJSONObject(k);
				if (price.getString("packagepriceid").equals(priceId)) {
					Order o = newOrder(user, true);
					o.cardName = pk.getString("packagename");
					o.cardCount = price.getInt("packagepricecount");
					o.pay = price.getDouble("packagepricenewprice");
					o.lines.put(new JSONObject().put("goodsid", pk.getInt("packageid")).put("goodsname", o.cardName)
							.put("goodsprice", o.pay).put("goodscount", o.cardCount).put("pic", pk.getString("packagepic")));
					o.consignee = "";
					o.phone = str(phoneOf.get(user));
					o.address = "";
					o.special = "";
					return ok("下单成功", new JSONObject().put("orderId", o.id).put("orderCode", o.code));
				}
			}
		}
		return fail(user > 0 ? "套餐价格不存在" : "请先登录");
	}

	private JSONObject packageTypes(String kind) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray types = seed.getJSONArray("packagetypes");
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i);
			if (t.getString("kind").equals(kind)) {
				out.put(new JSONObject().put("packagetypeid", t.getString("packagetypeid")).put("packagetypename", t.getString("packagetypename")));
			}
		}
		return out.length() == 0 ? fail("没有可提取的早餐") : ok("", out);
	}

	private JSONObject redeem(long user, String type, String kind) throws JSONException {
		boolean known = false;
		JSONArray types = seed.getJSONArray("packagetypes");
		for (int i = 0; i < types.length(); i++) {
			known |= types.getJSONObject(i).getString("packagetypeid").equals(type) && types.getJSONObject(i).getString("kind").equals(kind);
		}
		if (!known) {
			return fail("早餐类型不存在");
		}
		for (Card c : cards) {
			if (c.user == user && c.left > 0) {
				c.left--;
				c.used = now();
				return ok("提取成功", c.left);
			}
		}
		return fail("没有可用的早餐卡");
	}

	// ---- helpers

	private static JSONObject ok(String message, Object data) {
		return reply(1, message, data);
	}

	private static JSONObject fail(String message) {
		return reply(0, message, "");
	}

	private static JSONObject fail(String message, Object data) {
		return reply(0, message, data);
	}

	private static JSONObject reply(int code, String message, Object data) {
		try {
			return new JSONObject().put("code", code).put("message", message).put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private Order order(String id) {
		return orders.get(toInt(id));
	}

	private Address address(String id) {
		return addresses.get(uid(id));
	}

	private static long uid(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int toInt(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
