/*
 * Shows one order's details. It reads the order id from the launching intent, fetches that order
 * with a GET and fills the screen from the reply. onSuccess flattens the reply's data object into
 * map_detail, giving each key a default, and setview then reads only that map. setview turns the
 * numeric state and payment codes into labels and re-parses the consignee and goods entries, which
 * were stored as JSON text. onCreate reads the intent before the request and finds the views
 * before any reply can reach setview.
 */
package com.alralio.huiming.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.adapter.OrdergoodsDetailAdapter;
import com.alralio.huiming.custom.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity {

	/**
	 * Order id taken from the intent and put in the request URL; it is 0 when the key is absent.
	 */
	private int orderid;
	private static final String TAG = "OrderDetailsActivity";
	private ImageButton mBack;
	private TextView textview_order_state;// 订单状态
	private TextView textview_order_num;// 订单号
	private TextView textview_order_takegoodsnum;// 取货号
	private TextView textview_order_place_data;// 下单时间
	private TextView textview_order_collect_data;// 收货时间
	private TextView textview_order_pay_type;// 支付方式
	private MyListView list_order_list;// listview
	private TextView textview_order_realpay;// 实际付款
	private TextView textview_order_name;// 收件人姓名
	private TextView textview_order_phone;// 收件人电话
	private TextView textview_order_address;// 收货地址
	private RatingBar evaluation_ratingBar;// 评价星星
	private TextView textview_pingjia_myself;// 用户评价
	/**
	 * Flat copy of the reply's data object, written in onSuccess and read by setview. Numbers are
	 * stored boxed as Integer or Double and nested JSON as strings, which setview casts or parses
	 * again.
	 */
	private HashMap<String, Object> map_detail = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);

		getdatafromintent();
		initInfo();
		getdatafromnet();
	}

	/**
	 * 获取传递过来的信息
	 */
	private void getdatafromintent() {
		// The activity must be started with extras; getInt yields 0 when "orderid" is missing.
		orderid = getIntent().getExtras().getInt("orderid");
		System.out.println("传递过俩的id===" + orderid);
	}

	private void initInfo() {
		mBack = (ImageButton) findViewById(R.id.order_details_back);
		mBack.setOnClickListener(this);
		textview_order_state = (TextView) findViewById(R.id.textview_order_state);
		textview_order_num = (TextView) findViewById(R.id.textview_order_num);
		textview_order_takegoodsnum = (TextView) findViewById(R.id.textview_order_takegoodsnum);
		textview_order_place_data = (TextView) findViewById(R.id.textview_order_place_data);
		textview_order_collect_data = (TextView) findViewById(R.id.textview_order_collect_data);
		textview_order_pay_type = (TextView) findViewById(R.id.textview_order_pay_type);
		list_order_list = (MyListView) findViewById(R.id.list_order_list);
		textview_order_realpay = (TextView) findViewById(R.id.textview_order_realpay);
		textview_order_name = (TextView) findViewById(R.id.textview_order_name);
		textview_order_phone = (TextView) findViewById(R.id.textview_order_phone);
		textview_order_address = (TextView) findViewById(R.id.textview_order_address);
		evaluation_ratingBar = (RatingBar) findViewById(R.id.evaluation_ratingBar);
		textview_pingjia_myself = (TextView) findViewById(R.id.textview_pingjia_myself);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.order_details_back:
			finish();
			break;

		default:
			break;
		}

		super.onClick(view);
	}

	/**
	 * 联网获取详情的信息
	 */
	private void getdatafromnet() {
		HttpUtils util = new HttpUtils();
		String url = "http://203.0.113.10:8080/hm/order/find_details.html?order_id=" + orderid;
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						Log.d(TAG, "失败原因==" + message);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(TAG, "成功获取" + responseInfo.result);
						try {
							// The data field is read as text and parsed a second time; getString
							// on a nested object returns its JSON text. A reply without data
							// throws here and is caught below, so setview never runs and the
							// screen stays unfilled.
							String str_data = new JSONObject(responseInfo.result)
									.getString("data");
							JSONObject obj_data = new JSONObject(str_data);
							// Each optX gives a default for a missing key, so setview can assume
							// every key exists. State and pay type default to 1, rating and amount
							// to 0, and text to "". The nested consignee and goods values are kept
							// as JSON text.
							map_detail.put("consigneemap",
									obj_data.optString("consigneemap", ""));
							map_detail.put("orderpaytype",
									obj_data.optInt("orderpaytype", 1));
							map_detail.put("evamap", obj_data.optString("evamap", ""));
							map_detail.put("orderrealpay",
									obj_data.optDouble("orderrealpay", 0));
							map_detail.put("ordersenddate",
									obj_data.optString("ordersenddate", ""));
							map_detail.put("orderdate",
									obj_data.optString("orderdate", ""));
							map_detail.put("orderstate",
									obj_data.optInt("orderstate", 1));
							map_detail.put("orderbuyercode",
									obj_data.optString("orderbuyercode", ""));
							map_detail.put("goodslist",
									obj_data.optString("goodslist", ""));
							map_detail.put("ordercode",
									obj_data.optString("ordercode", ""));
							map_detail.put("evalevel", obj_data.optInt("evalevel", 0));
							map_detail.put("evacontext",
									obj_data.optString("evacontext", ""));

							// Called only after every key has been written, since setview reads
							// them all without checks.
							setview();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void setview() {
		// The cast holds because orderstate was stored from optInt and boxed to Integer.
		int int_state = (Integer) map_detail.get("orderstate");
		String str_state = "";
		// Codes 1 to 5 map to fixed state labels; any other code leaves the label empty.
		if (int_state == 1) {
			str_state = "待支付";
		} else if (int_state == 2) {
			str_state = "待发货";
		} else if (int_state == 3) {
			str_state = "待确认收货";
		}else if (int_state == 4) {
			str_state = "待评价";
		}else if (int_state == 5) {
			str_state = "完成";
		}
		textview_order_state.setText(str_state);
		textview_order_num.setText(map_detail.get("ordercode").toString());
		textview_order_takegoodsnum.setText(map_detail.get("orderbuyercode")
				.toString());

		textview_order_place_data.setText(map_detail.get("orderdate").toString());
		textview_order_collect_data.setText(map_detail.get("ordersenddate")
				.toString());
		int int_paystate = (Integer) map_detail.get("orderpaytype");
		String str_paystate = "";
		// Pay codes 1 to 5 map to fixed labels; any other code shows an empty label.
		if (int_paystate == 1) {
			str_paystate = "支付宝";
		} else if (int_paystate == 2) {
			str_paystate = "微信";
		} else if (int_paystate == 3) {
			str_paystate = "银联刷卡";
		} else if (int_paystate == 4) {
			str_paystate = "现金";
		} else if (int_paystate == 5) {
			str_paystate = "货到付款";
		}
		textview_order_pay_type.setText(str_paystate);
		// The amount is a boxed Double, so its text always has a decimal part: 12.5 shows as ¥12.5
		// and a whole 10 as ¥10.0.
		textview_order_realpay.setText("¥"
				+ map_detail.get("orderrealpay").toString());

		// The "" default means no consignee data, and the three contact views then keep their
		// layout text. Otherwise the stored JSON is parsed, and buyername, buyermobile and address
		// fill them, each defaulting to "".
		if (!map_detail.get("consigneemap").toString().equals("")) {
			try {
				JSONObject obj = new JSONObject(map_detail.get("consigneemap")
						.toString());
				String name = obj.optString("buyername", "");
				String address = obj.optString("address", "");
				String phone = obj.optString("buyermobile", "");
				textview_order_name.setText(name);
				textview_order_phone.setText(phone);
				textview_order_address.setText(address);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		String goodslist = map_detail.get("goodslist").toString();
		List<HashMap<String, Object>> l_goods = new ArrayList<HashMap<String, Object>>();
		// Builds one map per goods entry with the keys goodsname and goodsprice, the keys handed
		// to the adapter; if the text is empty or fails to parse, the list stays empty.
		if (!goodslist.equals("")) {
			try {
				JSONArray array = new JSONArray(goodslist);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("goodsname", obj.optString("goodsname", ""));
					map.put("goodsprice", obj.optDouble("goodsprice", 0));
					l_goods.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// A new adapter is set even for an empty list, replacing anything shown before.
		OrdergoodsDetailAdapter adapter = new OrdergoodsDetailAdapter(this, l_goods);
		list_order_list.setAdapter(adapter);
		// evalevel was stored as a boxed Integer; it goes through its text back to an int, and
		// setRating shows that value, 0 for an order without a rating.
		int evalevel = Integer.valueOf(map_detail.get("evalevel").toString());
		String evacontext = map_detail.get("evacontext").toString();

		evaluation_ratingBar.setRating(evalevel);
		textview_pingjia_myself.setText(evacontext);

	}

}
