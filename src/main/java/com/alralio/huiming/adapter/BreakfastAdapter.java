/*
 * Lists breakfast packages, showing each name and its goods joined with " + ". A row tap opens
 * BreakFastDetailActivity for that package's id. Each map must hold "packageName", "goodsList" (a
 * JSON array as text) and "packageId" as an Integer.
 */
package com.alralio.huiming.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralio.huiming.R;
import com.alralio.huiming.activity.BreakFastDetailActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description: 早餐包列表
 */
public class BreakfastAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;
	private Context context;

	public BreakfastAdapter(Context context, List<HashMap<String, Object>> data) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_break_fast,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.textview_item_name);
			holder.goods = (TextView) convertView
					.findViewById(R.id.textview_two);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mList.get(position).get("packageName").toString());

		// 套餐里的商品名称
		StringBuilder goods = new StringBuilder();
		String str_goods = mList.get(position).get("goodsList").toString();
		// An empty string skips parsing, so the goods line is blank.
		if (!str_goods.equals("")) {
			try {
				JSONArray array = new JSONArray(str_goods);
				for (int i = 0; i < array.length(); i++) {
					if (i > 0) {
						goods.append(" + ");
					}
					goods.append(array.optJSONObject(i).optString("detailsgoodsname", ""));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		holder.goods.setText(goods.toString());

		// The listener is set on every bind so that a recycled row opens the package currently
		// shown, not the one it was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, BreakFastDetailActivity.class);
				intent.putExtra("packageId",
						(Integer) mList.get(position).get("packageId"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView goods;
	}
}
