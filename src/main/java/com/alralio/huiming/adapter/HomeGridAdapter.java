/*
 * Grid of images loaded from each map's "picurl" path. The row layout and image id default to the
 * home grid, and subclasses can supply others through the protected constructor.
 */
package com.alralio.huiming.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alralio.huiming.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * @Description: 首页活动图片
 */
public class HomeGridAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;
	/**
	 * Defaults for the home grid; a subclass replaces them after the public constructor runs.
	 */
	private int layout = R.layout.item_gridview_home;
	private int imageId = R.id.home_gridview_item_image;

	public HomeGridAdapter(Context context, List<HashMap<String, Object>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = data;
	}

	/** 同样的图片格子，用另一种行布局 */
	protected HomeGridAdapter(Context context, List<HashMap<String, Object>> data, int layout, int imageId) {
		// Chaining first stores the context and data, and then the given layout and image id
		// overwrite the defaults.
		this(context, data);
		this.layout = layout;
		this.imageId = imageId;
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
			// Inflates whichever layout was chosen, so the image view is looked up by the matching
			// imageId.
			convertView = mInflater.inflate(layout, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(imageId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:8080"
						+ mList.get(position).get("picurl").toString(),
				holder.image);
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
	}
}
