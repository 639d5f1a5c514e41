/*
 * Single-choice list of breakfast types for extraction. The selected row is tracked as an index
 * that the screen reads back through getindex. Tapping either the radio button or the row moves
 * the selection and redraws the list.
 */
package com.alralio.huiming.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alralio.huiming.R;

import java.util.HashMap;
import java.util.List;

/**
 * @Description: 提取早餐，选择早餐类型（单选）
 */
public class ExtraBreakfastListAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;
	/**
	 * Starts at -1, so no row is checked until the user taps one.
	 */
	private int index = -1;

	public ExtraBreakfastListAdapter(Context context,
			List<HashMap<String, Object>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = data;
	}

	/** 选中的位置，-1 为未选择 */
	public int getindex() {
		return index;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_extras_breakfast, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.textview_name);
			holder.radio = (RadioButton) convertView
					.findViewById(R.id.radio_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mList.get(position).get("packagetypename").toString());
		// Set on every bind because a recycled row keeps the checked state of the row it showed
		// before.
		holder.radio.setChecked(position == index);

		View.OnClickListener choose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = position;
				// Redrawing unchecks the previous row, so at most one radio shows as checked.
				notifyDataSetChanged();
			}
		};
		holder.radio.setOnClickListener(choose);
		// The same listener is placed on the radio and the row, because a tap on the radio is
		// handled by the radio and never reaches the row.
		convertView.setOnClickListener(choose);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		RadioButton radio;
	}
}
