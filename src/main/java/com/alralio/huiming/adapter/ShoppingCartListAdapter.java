/*
 * Shows the shopping cart rows and sends each plus or minus tap to the server, then updates the
 * row and the cart totals. getView binds name, price and count from each row map and wires both
 * buttons to addordelshoppingcart, passing type "1" for add and "0" for delete. When the server
 * answers with code 1, the adapter changes the row's goodscount in the shared list and updates
 * ShoppingCartActivity's static totalprice, price label and freight label. A user_id of "0" opens
 * PersonlaCenterActivity instead of sending a request.
 */
package com.alralio.huiming.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.activity.PersonlaCenterActivity;
import com.alralio.huiming.activity.ShoppingCartActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Row maps read here use the keys goodsname, price (a Double), goodscount and goodsid; this
	 * list is mutated in place and getmlist returns it.
	 */
	private List<HashMap<String, Object>> mList;
	private Context context;
	private String user_id;

	public ShoppingCartListAdapter(Context mcontext,
			List<HashMap<String, Object>> mList, String user_id) {
		this.context = mcontext;
		this.mList = mList;
		mInflater = LayoutInflater.from(context);
		this.user_id = user_id;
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
			convertView = mInflater.inflate(R.layout.item_listview_shopping_cart, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.shopping_cart_listview_item_name);
			holder.price = (TextView) convertView.findViewById(R.id.shopping_cart_listview_item_price);
			holder.number = (TextView) convertView.findViewById(R.id.shopping_cart_listview_item_number);
			holder.delete = (ImageButton) convertView.findViewById(R.id.shopping_cart_listview_item_delete);
			holder.add = (ImageButton) convertView.findViewById(R.id.shopping_cart_listview_item_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listeners below keep this map and position from bind time, so a click on a recycled
		// view acts on the row it was last bound to.
		final HashMap<String, Object> map_o=mList.get(position);
		
		System.out.println("positn=========" +position+"名字========"+map_o.get("goodsname").toString());		
		// The cast needs price stored as a Double; any other type throws ClassCastException here.
		Double d_price = (Double) map_o.get("price");

		holder.name.setText(map_o.get("goodsname").toString());
		holder.price.setText(String.valueOf(d_price));
		holder.number.setText(map_o.get("goodscount").toString());
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
							
					// Every tap asks the server to change the count by one, and type "0" means
					// decrease.
					addordelshoppingcart(holder, map_o.get("goodsid").toString(), "1", "0",position);						
			}
		});
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					addordelshoppingcart(holder, map_o.get("goodsid").toString(), "1", "1",position);											
			}
		});
		return convertView;
	}
	/**
	 * 加减购物车
	 */
	public void addordelshoppingcart(final ViewHolder holder,final String  goodid,String goodnum,final String goodtype,final int clickedposition){	
		final HashMap<String, Object> item = mList.get(clickedposition);
		String userid = user_id;
		 
		System.out.println("share = new SharePreferenceUtils(PersonlaCenterActivity.this);======"+userid);
		// With user_id "0" no request is sent and nothing in the list changes.
		if(userid.equals("0")){
			Intent intent = new Intent();intent.setClass(context, PersonlaCenterActivity.class);context.startActivity(intent);
		}else{
			HttpUtils util = new HttpUtils();
			// An expiry of 0 keeps xUtils from answering a repeated identical GET from its cache,
			// so each tap reaches the server.
			util.configCurrentHttpCacheExpiry(0L);
			String url = "http://203.0.113.10:8080/hm/car/adjust_car.html?user_id=" +user_id + "&goods_id=" + goodid +"&count="+goodnum+"&type="+goodtype;
			
			util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String err) {
					Log.d("add", "失败原因==" + err.toString());
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.d("add", "成功获取" + responseInfo.result);
					// 分析返回json
					JSONObject obj;
					try {
						obj = new JSONObject(responseInfo.result);
	
						int code = obj.optInt("code");					
						// The row is looked up again by equals, because rows may have been removed
						// before the response arrived; -1 means it is gone and nothing is updated.
						int position = mList.indexOf(item);
						if (code == 1 && position >= 0) {			
							System.out.println("true");							
							System.out.println("goodtype==================="+goodtype);
							int current_num = Integer.valueOf(item.get("goodscount").toString());							
							if (goodtype.equals("1")) {
								current_num++;
								holder.number.setText(String.valueOf(current_num));	
								// Rounding to cents keeps double sums tidy: 12.30 + 4.56 gives
								// 16.86 through Math.round(1686.0000001) / 100.0.
								ShoppingCartActivity.totalprice = Math.round((ShoppingCartActivity.totalprice	+ Double.valueOf(mList.get(position).get("price").toString())) * 100) / 100.0;
								ShoppingCartActivity.mPrice.setText("¥ " + ShoppingCartActivity.totalprice);

								HashMap<String, Object> map = mList.get(position);
								map.put("goodscount", current_num);
								mList.set(position, map);

								// Freight is 0 for an empty cart or a total of 30 or more, and 5
								// otherwise; 28.50 + 2.00 = 30.50 gives 0.
								if (ShoppingCartActivity.totalprice < 30) {
									if (ShoppingCartActivity.totalprice == 0.0) {
										ShoppingCartActivity.mFreight.setText("¥ " + 0.0);
									} else {
										ShoppingCartActivity.mFreight.setText("¥ " + 5.0);
									}
								} else {
									ShoppingCartActivity.mFreight.setText("¥ " + 0.0);
								}
							} else {
								// A row whose stored count is already 0 is removed without
								// changing the total.
								if (current_num == 0) {
									
									mList.remove(position);
									notifyDataSetChanged();
								} else {
									current_num--;
									holder.number.setText(String.valueOf(current_num));
									ShoppingCartActivity.totalprice = Math.round((ShoppingCartActivity.totalprice - Double.valueOf(mList.get(position).get("price").toString())) * 100) / 100.0;
									ShoppingCartActivity.mPrice.setText("¥ " + ShoppingCartActivity.totalprice);
									if (ShoppingCartActivity.totalprice >= 30) {
										ShoppingCartActivity.mFreight.setText("¥ " + 0.0);
									}else{
										if (ShoppingCartActivity.totalprice == 0.0) {
											ShoppingCartActivity.mFreight.setText("¥ " + 0.0);
										} else {
											ShoppingCartActivity.mFreight.setText("¥ " + 5.0);
										}
									}
									// Taking the count from 1 to 0 removes the row after its price
									// has already been subtracted.
									if (current_num == 0) {
										mList.remove(position);
										notifyDataSetChanged();
									} else {
										HashMap<String, Object> map = mList.get(position);
										map.put("goodscount", current_num);
										mList.set(position, map);
									}
								}
							}
							notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}	
	}
	/**
	 * Returns the live list, so callers see every change the click handlers make.
	 */
	public List<HashMap<String, Object>> getmlist() {
		return mList;
	}

	/**
	 * Caches the row's child views in the view tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView name;
		TextView price;
		TextView number;
		ImageButton delete;
		ImageButton add;
	}
}
