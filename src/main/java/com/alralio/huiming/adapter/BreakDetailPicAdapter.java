/*
 * Lists the picture adverts for a breakfast package, with each row sized to the screen passed in
 * by the caller. Images load through the ImageLoader given to the constructor, using a path taken
 * from each map and appended to the server base.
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
 * @Description: 早餐包详情的图片广告
 */
public class BreakDetailPicAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;
	private ImageLoader mimageloader;
	/**
	 * Screen size in pixels, supplied by the caller and used only to size newly inflated rows.
	 */
	private int screenWidth;
	private int screenHeight;

	public BreakDetailPicAdapter(Context context,
			List<HashMap<String, Object>> data, ImageLoader imageloader,
			int screenWidth, int screenHeight) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = data;
		this.mimageloader = imageloader;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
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
			convertView = mInflater.inflate(R.layout.item_fast_detail_pic, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.imageview_pic);
			// 图片宽度为屏幕宽度，高度为屏幕高度的三分之一
			ViewGroup.LayoutParams params = holder.pic.getLayoutParams();
			// The size is set only when a row is inflated, because recycled rows keep these
			// params. Integer division applies, so a height of 1920 gives 640.
			params.width = screenWidth;
			params.height = screenHeight / 3;
			holder.pic.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The "pictextpic" value must be present, since toString is called on it; it is treated as
		// a path relative to the server.
		mimageloader.displayImage("http://203.0.113.10:8080"
				+ mList.get(position).get("pictextpic").toString(), holder.pic);
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
	}
}
