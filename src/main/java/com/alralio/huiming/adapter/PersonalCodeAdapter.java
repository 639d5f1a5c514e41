/*
 * Lists the user's redemption codes, showing a name, a type and a code value per row, each read
 * from a map entry.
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
 * @Description: 我的兑换码
 */
public class PersonalCodeAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;

	public PersonalCodeAdapter(Context context,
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
			convertView = mInflater.inflate(R.layout.item_listview_personal_code,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.textview_code_name);
			holder.type = (TextView) convertView
					.findViewById(R.id.textview_code_type);
			holder.num = (TextView) convertView
					.findViewById(R.id.textview_code_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = mList.get(position);
		// These values are cast to String, not converted, so a non-string value in "codename",
		// "codetype" or "codenum" throws ClassCastException.
		holder.name.setText((String) map.get("codename"));
		holder.type.setText((String) map.get("codetype"));
		holder.num.setText((String) map.get("codenum"));
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView type;
		TextView num;
	}
}
