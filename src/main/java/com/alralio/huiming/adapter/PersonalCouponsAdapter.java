/*
 * Lists the user's coupons with the code, a used or unused label, and a date. Which date is shown
 * depends on the coupon state. Each map must hold "couponscode", an Integer "usercouponsstate",
 * and the date key for that state.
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
 * @Description: 我的优惠券
 */
public class PersonalCouponsAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;

	public PersonalCouponsAdapter(Context context,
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
					R.layout.item_listview_personal_coupons, null);
			holder = new ViewHolder();
			holder.num = (TextView) convertView
					.findViewById(R.id.textview_personal_coupons_num);
			holder.state = (TextView) convertView
					.findViewById(R.id.textview_personal_coupons_state);
			holder.time = (TextView) convertView
					.findViewById(R.id.textview_personal_coupons_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = mList.get(position);
		holder.num.setText(map.get("couponscode").toString());
		// Unboxing needs an Integer here; a missing value or one of another type throws.
		int state = (Integer) map.get("usercouponsstate");
		// 1 可用 2 已用完
		if (state == 2) {
			holder.state.setText("已使用");
			holder.time.setText("使用时间：" + map.get("usercouponsusedate").toString());
		} else {
			holder.state.setText("未使用");
			holder.time.setText("领取时间：" + map.get("usercouponsgetdate").toString());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView num;
		TextView state;
		TextView time;
	}
}
