/*
 * Order goods picture grid, reusing HomeGridAdapter with the order layout and image id.
 */
package com.alralio.huiming.adapter;

import android.content.Context;

import com.alralio.huiming.R;

import java.util.HashMap;
import java.util.List;

/**
 * @Description: 订单商品图片
 */
public class OrderGridAdapter extends HomeGridAdapter {

	public OrderGridAdapter(Context context, List<HashMap<String, Object>> data) {
		super(context, data, R.layout.item_gridview_order, R.id.imageview_order_pic);
	}
}
