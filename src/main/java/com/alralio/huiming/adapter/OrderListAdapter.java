/*
 * Lists orders, each row showing the date, a status label, the item count, the paid price, a small
 * grid of goods pictures and an action button whose label depends on orderstate. The action
 * button's current text also decides what a tap does: pay opens SettlementActivity, remind calls
 * cuidan, confirm-receipt goes through a dialog into changeorderstate, and evaluate opens
 * EvaluationActivity. A separate cancel link also reaches changeorderstate through a dialog.
 * changeorderstate reports success by writing the new orderstate into the row map and calling
 * notifyDataSetChanged, so the next getView derives the labels from that state.
 */
package com.alralio.huiming.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.activity.EvaluationActivity;
import com.alralio.huiming.activity.OrderDetailsActivity;
import com.alralio.huiming.activity.SettlementActivity;
import com.alralio.huiming.custom.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 商品订单列表
 */
public class OrderListAdapter extends BaseAdapter {

	/**
	 * orderdate, orderstate, orderid and piclist must be present in each row map, with orderstate
	 * and orderid stored as Integer, because getView and the handlers call toString or cast them
	 * directly.
	 */
	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;
	private Context context;

	public OrderListAdapter(Context context,
			List<HashMap<String, Object>> data) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = data;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_order, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView
					.findViewById(R.id.order_listview_item_time);
			holder.state = (TextView) convertView
					.findViewById(R.id.order_listview_item_type);
			holder.number = (TextView) convertView
					.findViewById(R.id.order_listview_item_number);
			holder.price = (TextView) convertView
					.findViewById(R.id.order_listview_item_price);
			holder.style = (TextView) convertView
					.findViewById(R.id.order_listview_item_style);
			holder.gridview = (MyGridView) convertView
					.findViewById(R.id.order_listview_item_gridview);
			holder.textview_pay_way = (TextView) convertView
					.findViewById(R.id.textview_pay_way);
			holder.order_listview_item_cancle = (TextView) convertView
					.findViewById(R.id.order_listview_item_cancle);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.order_listview_item_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.time.setText(mList.get(position).get("orderdate").toString());
		int int_state = (Integer) mList.get(position).get("orderstate");
		// 未支付的时候 可以取消订单
		if (int_state == 1) {
			holder.order_listview_item_cancle
					.setVisibility(View.VISIBLE);
		} else {
			holder.order_listview_item_cancle.setVisibility(View.GONE);
		}
		// Codes 1 to 5 each get their own status and button label. Any other value, including the
		// 6 stored after a cancel, shows the cancelled text on both.
		String str_state;
		if (int_state == 1) {
			str_state = "未支付";
			holder.style.setText("支付");
		} else if (int_state == 2) {
			str_state = "待发货";
			holder.style.setText("催单");
		} else if (int_state == 3) {
			str_state = "已发货";
			holder.style.setText("确认收货");
		} else if (int_state == 4) {
			str_state = "待评价";
			holder.style.setText("评价");
		} else if (int_state == 5) {
			str_state = "完成";
			holder.style.setText("已完成");
		} else {
			str_state = "已取消";
			holder.style.setText("已取消");
		}
		holder.state.setText(str_state);
		// goodscount and payprice are concatenated as objects, so a missing key shows the text
		// null rather than throwing.
		holder.number.setText("共"+mList.get(position).get("goodscount")+"件商品");
		holder.price.setText("￥"+mList.get(position).get("payprice"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, OrderDetailsActivity.class);
				Bundle bundle = new Bundle();
				// OrderDetailsActivity and EvaluationActivity receive orderid as an int extra,
				// while SettlementActivity below receives it as a String.
				bundle.putInt("orderid",
						(Integer) (mList.get(position).get("orderid")));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// 好评、催货、确认收货
		holder.style.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button text, set during binding or by changeorderstate after a server reply,
				// is the only input here. The labels 已完成 and 已取消 match no branch, so tapping them
				// does nothing.
				if (holder.style.getText().toString().trim()
						.equals("催单")) {
					cuidan(mList.get(position).get("orderid").toString());
				} else if (holder.style.getText().toString().trim()
						.equals("评价")) {
					Intent intent = new Intent();
					intent.setClass(context, EvaluationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("orderid", (Integer) (mList.get(position)
							.get("orderid")));
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else if (holder.style.getText().toString().trim()
						.equals("确认收货")) {
					// Confirming receipt asks first; the dialog then sends state 4 with
					// pingjiacode 2.
					Showdialogforquerenshouhuo(holder, position);
				} else if (holder.style.getText().toString().trim()
						.equals("支付")) {
					Intent intent = new Intent();
					intent.setClass(context, SettlementActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderid",
							mList.get(position).get("orderid").toString());
					bundle.putString("orderCode",
							mList.get(position).get("ordercode").toString());
					bundle.putString("allprice",
							mList.get(position).get("payprice").toString());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});

		// 订单取消
		holder.order_listview_item_cancle
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Showdialog(holder, position);
					}
				});
		// 订单商品图片
		String str_pic = mList.get(position).get("piclist").toString();
		final List<HashMap<String, Object>> mlist_pic = new ArrayList<HashMap<String, Object>>();
		if (!str_pic.equals("")) {
			try {
				JSONArray array = new JSONArray(str_pic);
				for (int j = 0; j < array.length(); j++) {
					JSONObject object = array.optJSONObject(j);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("picurl", object.optString("image", ""));
					mlist_pic.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A new OrderGridAdapter is attached on every bind, so a recycled row never shows the
		// previous order's pictures.
		holder.gridview.setAdapter(new OrderGridAdapter(context, mlist_pic));
		return convertView;
	}

	static class ViewHolder {
		TextView time;
		TextView state;
		TextView number;
		TextView price;
		TextView textview_pay_way;
		TextView style;
		TextView order_listview_item_cancle;
		MyGridView gridview;
		ImageView arrow;
	}

	/**
	 * Asks before cancelling; on confirm it sends order state 6 with pingjiacode 1.
	 * setCancelable(false) means only the two buttons close the dialog.
	 */
	protected void Showdialog(final ViewHolder holder, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定取消订单吗？").setTitle("提示")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						changeorderstate(
								holder,
								mList.get(position).get("orderid").toString(),
								"6", "", 1, position);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Same dialog flow as Showdialog, but confirming sends order state 4 with pingjiacode 2,
	 * moving the order to awaiting evaluation.
	 */
	protected void Showdialogforquerenshouhuo(final ViewHolder holder,
			final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定已经收到货物").setTitle("提示")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						changeorderstate(
								holder,
								mList.get(position).get("orderid").toString(),
								"4", "", 2, position);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	// 催单
	private void cuidan(String orderid) {
		// Sends a reminder request for the order and shows the server's message as a toast; the
		// row itself is not changed.
		HttpUtils util = new HttpUtils();
		String url = "http://203.0.113.10:8080/hm/order/reminder.html?order_id=" + orderid;
		util.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("adapter", "失败原因==" + msg.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("adapter", "成功获取" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String message = jsonObject.getString("message");
							Toast.makeText(context, message,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// pingjiacode=1 取消订单 pingjiacode=2 确认收货
	private void changeorderstate(final ViewHolder holder, String orderid,
			final String orderstate, String orderbuyercode, final int pingjiacode,
			final int position) {
		// Sends the new state as a GET with an empty order_buyer_code and caching disabled. Only
		// code 1 changes anything. pingjiacode 1 shows a fixed toast, hides the cancel link and
		// sets both labels to cancelled; any other pingjiacode shows the server message and
		// switches to awaiting evaluation with the evaluate button. For orderid 42 and state "4"
		// the query is order_id=42&order_state=4&order_buyer_code=.
		HttpUtils util = new HttpUtils();
		util.configCurrentHttpCacheExpiry(0);
		String url = "http://203.0.113.10:8080/hm/order/notice_state.html?order_id=" + orderid
				+ "&order_state=" + orderstate + "&order_buyer_code="
				+ orderbuyercode;
		util.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("adapter", "失败原因==" + msg.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("adapter", "成功获取" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// message is read before code, so a reply without message throws
							// JSONException and is ignored even when code is 1.
							String message = jsonObject.getString("message");
							int code = jsonObject.optInt("code", 0);
							if (code == 1) {
								if (pingjiacode == 1) {
									Toast.makeText(context, "取消成功",
											Toast.LENGTH_SHORT).show();
									holder.order_listview_item_cancle
									.setVisibility(View.GONE);
									holder.style
									.setText("已取消");
									holder.state.setText("已取消");
								} else {
									Toast.makeText(context, message,
											Toast.LENGTH_SHORT).show();
									holder.state.setText("待评价");
									holder.style
											.setText("评价");
								}
								// Storing the new state as an Integer keeps the cast in getView
								// valid. notifyDataSetChanged then rebinds every row from mList,
								// reproducing the labels just set on the holder.
								mList.get(position).put("orderstate", Integer.valueOf(orderstate));
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
