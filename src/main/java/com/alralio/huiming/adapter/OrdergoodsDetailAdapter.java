/*
 * Lists an order's goods, showing a name and a price with a "¥" prefix. Each map must hold
 * "goodsname" for the name.
 */
package com.alralio.huiming.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralio.huiming.R;

import java.util.HashMap;
import java.util.List;

/**
 * @Description: 订单详情中的商品
 */
public class OrdergoodsDetailAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;

	public OrdergoodsDetailAdapter(Context context,
			List<HashMap<String, Object>> data) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_listview_order_goods_detail, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.textview_order_goods_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.textview_order_goods_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// toString is called on this value, so a missing "goodsname" throws.
		holder.name.setText(mList.get(position).get("goodsname").toString());
		// Concatenation uses the string form of the value as stored, so a number such as 3.5 shows
		// as "¥3.5" and is not padded to two decimals.
		holder.price.setText("¥" + mList.get(position).get("goodsprice"));
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView price;
	}
}
