/*
 * Shows package options in a grid as radio buttons and acts as a single-choice picker. index holds
 * the selected position and doubles as the radio button's view id, which lets the previous choice
 * be found in the activity and unchecked. Choosing an option copies its count, price and id into
 * static fields of BreakFastDetailActivity and rewrites that activity's price labels.
 */
package com.alralio.huiming.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alralio.huiming.R;
import com.alralio.huiming.activity.BreakFastDetailActivity;

import java.util.HashMap;
import java.util.List;

public class YHGridAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mlist;
	private LayoutInflater mInflater;
	/**
	 * Not read or written by the code here.
	 */
	private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	/**
	 * Starts at 0, so the first option is checked on first bind.
	 */
	private int index = 0;
	private Context context;

	public YHGridAdapter(Context mcontext, List<HashMap<String, Object>> mlist) {
		context = mcontext;
		mInflater = LayoutInflater.from(mcontext);
		this.mlist = mlist;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must do that.
	 */
	public void setList(List<HashMap<String, Object>> mlist) {
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gridview_breakfast_details, null);
			holder = new ViewHolder();
			holder.nuimber = (TextView) convertView.findViewById(R.id.yh_gridview_item_number);
			holder.mRadio = (RadioButton) convertView.findViewById(R.id.yh_gridview_item_radio);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.mRadio.setChecked(false);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first cell hides imageView1.
		if (position == 0) {
			holder.imageView1.setVisibility(View.GONE);
		} else {
			holder.imageView1.setVisibility(View.VISIBLE);
		}
		holder.nuimber.setText(mlist.get(position).get("packagepricecount").toString() + "份");
		// Using the position as the view id lets a later check find this button through the
		// activity's findViewById.
		holder.mRadio.setId(position);

		holder.mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				if (isChecked) {
					if (index != -1) {
						// Looks up the previously selected button by its position id and unchecks
						// it, which gives radio behaviour across cells.
						RadioButton tempButton = (RadioButton) ((Activity) context).findViewById(index);
						holder.mRadio.setChecked(true);
						if (tempButton != null) {
							tempButton.setChecked(false);
						}
					}
					index = buttonView.getId();
					BreakFastDetailActivity.buyCount = mlist.get(position).get("packagepricecount").toString();
					BreakFastDetailActivity.price = mlist.get(position).get("packagepricenewprice").toString();
					// price and newPrice both take packagepricenewprice.
					BreakFastDetailActivity.newPrice = mlist.get(position).get("packagepricenewprice").toString();
					BreakFastDetailActivity.packagepriceid = mlist.get(position).get("packagepriceid").toString();
					BreakFastDetailActivity.textview_new_price.setText( "¥"+mlist.get(position).get("packagepricenewprice").toString() + "/");
					BreakFastDetailActivity.textview_old_price.setText("原价："+mlist.get(position).get("packagepriceprice").toString()+"元");
				}
			}
		});

		// The listener is attached before this line, so checking position index here also fires it
		// and pushes that option into BreakFastDetailActivity whenever the checked state changes.
		if (position == index) {
			holder.mRadio.setChecked(true);
		} else {
			holder.mRadio.setChecked(false);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView nuimber;
		RadioButton mRadio;
		ImageView imageView1;
	}
}
