/*
 * Home-page grid of goods types, showing a name, a description and a picture per cell. The picture
 * comes from the shared ImageLoader, which is set up by HuiMingApplication. Each map must hold
 * "goodstypetypename", "goodstypedescribe" and "goodstypepicurl", since toString is called on
 * every value.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * @Description: 首页商品类型
 */
public class HomeGoodsTypeGridAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;

	public HomeGoodsTypeGridAdapter(Context context,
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
			convertView = mInflater.inflate(R.layout.gridview_item_goods_type,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.textview_type_name);
			holder.describe = (TextView) convertView
					.findViewById(R.id.textview_type_descripe);
			holder.image = (ImageView) convertView
					.findViewById(R.id.imageview_goods_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = mList.get(position);
		holder.name.setText(map.get("goodstypetypename").toString());
		holder.describe.setText(map.get("goodstypedescribe").toString());
		// The stored URL is a path, so it is appended to the server base before loading.
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10:8080" + map.get("goodstypepicurl").toString(),
				holder.image);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView describe;
		ImageView image;
	}
}
