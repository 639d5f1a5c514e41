/*
 * Left-hand category list for the supermarket screen that highlights one row. The caller moves the
 * highlight with setCurrentItem, which redraws the list. The row title comes from each Category's
 * name.
 */
package com.alralio.huiming.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralio.huiming.R;
import com.alralio.huiming.entity.Category;

import java.util.List;

/**
 * @Description: 超市左侧分类列表
 */
public class LeftListAdapter extends BaseAdapter {

	private List<Category> mList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Starts at 0, so the first category is highlighted before any selection.
	 */
	private int mCurrentItem = 0;

	public LeftListAdapter(Context context, List<Category> data) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = data;
	}

	public void setCurrentItem(int currentItem) {
		this.mCurrentItem = currentItem;
		// Redraws so the old row loses the highlight and the new one gains it.
		notifyDataSetChanged();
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
			convertView = mInflater.inflate(R.layout.item_listview_left, null);
			holder = new ViewHolder();
			holder.view_item = convertView.findViewById(R.id.view_item);
			holder.title = (TextView) convertView
					.findViewById(R.id.left_listview_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mList.get(position).getCategoryName());
		// 与SupermarketFragment中的选中样式一致
		if (position == mCurrentItem) {
			// Selected row: white background, the indicator bar shown in red, and the title
			// colour.
			convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			holder.view_item.setVisibility(View.VISIBLE);
			holder.view_item.setBackgroundColor(context.getResources()
					.getColor(R.color.red_word));
			holder.title.setTextColor(context.getResources().getColor(
					R.color.msg_title_color));
		} else {
			// Every property set in the selected branch is reset here too, because a recycled row
			// would otherwise keep the highlight of the row it showed before.
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.view_item.setVisibility(View.GONE);
			holder.view_item.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
			holder.title.setTextColor(context.getResources().getColor(
					R.color.msg_message_color));
		}
		return convertView;
	}

	static class ViewHolder {
		View view_item;
		TextView title;
	}
}
