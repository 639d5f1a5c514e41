/*
 * Shows a list of goods with a picture, name, specification, price, a struck-through second price
 * and an editable count, and lets the user change the cart count of a row. Tapping a row opens
 * GoodsDetailsActivity. The plus and minus buttons call addordelshoppingcart, which sends a GET to
 * the cart-adjust endpoint. Only when the server answers code 1 does it change the count in both
 * the row map and its EditText, then call notifyDataSetChanged so getView rebinds from the map.
 * The row maps in mList are therefore mutable state shared between binding and the network
 * callbacks.
 */
package com.alralio.huiming.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.activity.GoodsDetailsActivity;
import com.alralio.huiming.activity.PersonlaCenterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 商品列表
 */
public class GoodstypeListAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * addordelshoppingcart calls equals on this value, so it must not be null. The value "0" sends
	 * the user to PersonlaCenterActivity instead of the server.
	 */
	private String userid = "";

	public GoodstypeListAdapter(Context context,
			List<HashMap<String, Object>> data, String user_id) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = data;
		this.userid = user_id;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.item_listview_goodstypedetail, null);
			holder = new ViewHolder();
			holder.imageview_goods_pic = (ImageView) convertView
					.findViewById(R.id.imageview_goods_pic);
			holder.textview_goods_name = (TextView) convertView
					.findViewById(R.id.textview_goods_name);
			holder.textview_goods_quality = (TextView) convertView
					.findViewById(R.id.textview_goods_quality);
			holder.textview_goods_price = (TextView) convertView
					.findViewById(R.id.textview_goods_price);
			holder.imagebutton_goods_minus = (ImageButton) convertView
					.findViewById(R.id.imagebutton_goods_minus);
			holder.imagebutton_goods_add = (ImageButton) convertView
					.findViewById(R.id.imagebutton_goods_add);
			holder.textview_goods_num = (EditText) convertView
					.findViewById(R.id.textview_goods_num);
			holder.textview_goods_cut_price = (TextView) convertView
					.findViewById(R.id.textview_goods_cut_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row map must contain hmpic, goodsname, goodstypespecifications, goodsprice,
		// goodsactualprice, goodsnum and goodsid. goodsnum must be an Integer because the click
		// handlers cast it.
		final HashMap<String, Object> map = mList.get(position);
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:8080"
						+ map.get("hmpic").toString(),
				holder.imageview_goods_pic);
		holder.textview_goods_name.setText(map.get("goodsname").toString());
		holder.textview_goods_quality.setText(map.get(
				"goodstypespecifications").toString());
		holder.textview_goods_price.setText("¥ "
				+ map.get("goodsprice").toString());
		// goodsactualprice is drawn with a line through it, beside goodsprice, which is shown
		// plainly.
		holder.textview_goods_cut_price
				.getPaint()
				.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.textview_goods_cut_price.setText("¥ "
				+ map.get("goodsactualprice").toString());
		holder.textview_goods_num.setText(map.get("goodsnum").toString());
		// A final copy of the holder, so the anonymous click listeners below can reach this row's
		// count field.
		final ViewHolder capturedHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// goodsid is parsed from its text form, so it may be stored as a String or a
				// number, while goodsnum goes through a direct Integer cast.
				bundle.putInt("goodsid",
						Integer.valueOf(map.get("goodsid").toString()));
				bundle.putInt("goodsnum", (Integer) map.get("goodsnum"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// 添加
		holder.imagebutton_goods_add
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both buttons request a count of one; the last argument picks the
						// direction, "1" to add and "0" to remove.
						addordelshoppingcart(capturedHolder, map, String.valueOf(map.get(
								"goodsid").toString()), "1", "1");
					}
				});
		// 减少
		holder.imagebutton_goods_minus
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addordelshoppingcart(capturedHolder, map, String.valueOf(map.get(
								"goodsid").toString()), "1", "0");
					}
				});

		return convertView;
	}

	static class ViewHolder {
		ImageView imageview_goods_pic;
		TextView textview_goods_name;
		TextView textview_goods_quality;
		TextView textview_goods_price;
		ImageButton imagebutton_goods_minus;
		ImageButton imagebutton_goods_add;
		EditText textview_goods_num;
		TextView textview_goods_cut_price;
	}

	/**
	 * Sends the cart change for one row and updates the count on success. goodnum is the step sent
	 * to the server; goodtype "1" adds and any other value removes. The local count always moves
	 * by exactly one, whatever goodnum is.
	 */
	public void addordelshoppingcart(final ViewHolder holder,
			final HashMap<String, Object> map, String goodid,
			String goodnum, final String goodtype) {
		System.out.println("share = new SharePreferenceUtils(PersonlaCenterActivity.this);======"
				+ userid);
		if (userid.equals("0")) {
			Intent intent = new Intent();
			intent.setClass(context, PersonlaCenterActivity.class);
			context.startActivity(intent);
		} else {
			HttpUtils util = new HttpUtils();
			// A zero cache expiry keeps xUtils from answering a repeated identical GET, such as
			// pressing plus twice, from its response cache.
			util.configCurrentHttpCacheExpiry(0);
			// For userid 12, goodid 5, goodnum "1" and goodtype "0", the query becomes
			// user_id=12&goods_id=5&count=1&type=0.
			String url = "http://203.0.113.10:8080/hm/car/adjust_car.html?user_id="
					+ userid + "&goods_id=" + goodid + "&count=" + goodnum
					+ "&type=" + goodtype;
			util.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Log.d("add", "失败原因==" + msg.toString());
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.d("add", "成功获取" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								int code = jsonObject.optInt("code");
								String message = jsonObject
										.getString("message");
								// Any code other than 1, or a body that is not JSON or lacks
								// message, leaves the row unchanged; getString throws
								// JSONException when message is missing.
								if (code == 1) {
									System.out.println("true");
									System.out.println("goodtype==================="
											+ goodtype);
									int current_num = (Integer) map.get("goodsnum");
									int num = (Integer) map.get("goodsnum");
									if (goodtype.equals("1")) {
										Log.d("+++++++++", "+++");
										num = num + 1;
										current_num += 1;
										holder.textview_goods_num
												.setText(String
														.valueOf(current_num));
									} else {
										Log.d("+++++++++",
												"----------------");
										// The local count never goes below zero. With goodsnum 2 a
										// minus gives 1; with goodsnum 0 it stays 0, even though
										// the server reported success.
										if (current_num > 0 && num > 0) {
											num = num - 1;
											current_num -= 1;
											holder.textview_goods_num
													.setText(String
															.valueOf(current_num));
										}
									}
									// Writing back to the map keeps the new count when
									// notifyDataSetChanged rebinds the row from mList.
									map.put("goodsnum", current_num);
									notifyDataSetChanged();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}
}
