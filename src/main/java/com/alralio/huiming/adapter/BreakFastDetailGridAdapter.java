/*
 * Binds a list of goods maps to grid cells, each showing a round picture loaded through the
 * supplied ImageLoader and a name. getView inflates a cell once, keeps its child views in a
 * ViewHolder stored as the view tag, and on reuse only rebinds the text, the image and the add
 * icon's visibility.
 */
package com.alralio.huiming.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralio.huiming.R;
import com.alralio.huiming.custom.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**   
 * @Description: 早餐，零食的商品部分
 */
public class BreakFastDetailGridAdapter extends BaseAdapter {

	/**
	 * Rows are read by key in getView, so each map must hold detailsgoodspic and detailsgoodsname,
	 * because toString() is called on them directly.
	 */
	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader mimageloader;

	public BreakFastDetailGridAdapter(Context context,
			List<HashMap<String, Object>> data,ImageLoader imageloader) {
		this.context=context;
		this.mList = data;
		this.mInflater = LayoutInflater.from(context);
		this.mimageloader = imageloader;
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
			convertView = mInflater.inflate(R.layout.item_gridview_fast_detail,
					null);
			holder = new ViewHolder();
			holder.imageview_fast_add = (ImageView) convertView
					.findViewById(R.id.imageview_fast_add);
			holder.imageview_first = (CircleImageView) convertView
					.findViewById(R.id.imageview_first);
			holder.textview_first = (TextView) convertView
					.findViewById(R.id.textview_first);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The add icon is hidden only in the first cell. Both branches are needed because a
		// recycled view may still carry the other visibility.
		if(position==0){
			holder.imageview_fast_add.setVisibility(View.GONE);
		}else{
			holder.imageview_fast_add.setVisibility(View.VISIBLE);
		}
		// The full image address is the fixed host prefix followed by the stored detailsgoodspic
		// path.
		mimageloader.displayImage("http://203.0.113.10:8080"
				+ mList.get(position).get("detailsgoodspic").toString(),
				holder.imageview_first);
		holder.textview_first.setText(mList.get(position).get("detailsgoodsname").toString());

		return convertView;
	}

	static class ViewHolder {
		ImageView imageview_fast_add;
		CircleImageView imageview_first;
		TextView textview_first;
	}
}
