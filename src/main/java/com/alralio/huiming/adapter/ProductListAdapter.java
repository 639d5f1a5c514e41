/*
 * Shows goods grouped by category in a sectioned list: each Category is a section whose header
 * shows its name, and each of its goods is a row. A row shows the picture, name, specification,
 * actual price, struck-through original price and cart count. The plus and minus buttons call
 * addordelshoppingcart. When SupermarketFragment.user_id is "0" it opens PersonlaCenterActivity;
 * otherwise it sends a cart-adjust GET with type 1 to add or 0 to remove one unit. On a response
 * code of 1 it updates the Goods count in mList, the row's count text and the shared total in
 * SupermarketFragment.supermarket_shop_number, then calls notifyDataSetChanged. Tapping a row
 * posts a SupermarketFragment.INT_JUMP message with the goods id and the displayed count.
 */
package com.alralio.huiming.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.activity.PersonlaCenterActivity;
import com.alralio.huiming.entity.Category;
import com.alralio.huiming.entity.Goods;
import com.alralio.huiming.fragment.SupermarketFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListAdapter extends SectionedBaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Each Category's goods list is both the source of row contents and where addordelshoppingcart
	 * stores updated counts.
	 */
	private List<Category> mList;
	private HashMap<String,Object> map_goods = new HashMap<String,Object>();
	private Handler mhandler;
	/**
	 * One HttpUtils shared by all cart requests from this adapter.
	 */
	HttpUtils util;
	public ProductListAdapter(Context context,List<Category> mList,Handler mHandler) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.mhandler = mHandler;
		util = new HttpUtils();
		// A cache expiry of 0 keeps a repeated identical GET, such as adding the same goods twice,
		// from being answered out of xUtils' HTTP cache.
		util.configCurrentHttpCacheExpiry(0);
	} 

	@Override
	public Object getItem(int section, int position) {
		return mList.get(section).getGoodsList().get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Returns the position within the section, so rows in different sections share ids.
		return position;
	}

	@Override
	public int getSectionCount() {
		return mList.size();
	}

	@Override
	public int getCountForSection(int section) {
		return mList.get(section).getGoodsList().size();
	}

	@SuppressLint("NewApi")
	@Override
	public View getItemView(final int section, final int position, View convertView,
			ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_product,
					null);
			holder = new ViewHolder();

			holder.imageview_goods_pic = (ImageView) convertView
					.findViewById(R.id.imageview_goods_pic);
			holder.textview_goods_name = (TextView) convertView
					.findViewById(R.id.textview_goods_name);
			holder.textview_goods_quality = (TextView) convertView
					.findViewById(R.id.textview_goods_quality);
			holder.textview_goods_price = (TextView) convertView
					.findViewById(R.id.textview_goods_price);
			holder.imagebutton_goods_minus = (ImageButton) convertView
					.findViewById(R.id.imagebutton_goods_minus);
			holder.imagebutton_goods_add = (ImageButton) convertView
					.findViewById(R.id.imagebutton_goods_add);
			holder.textview_goods_num = (TextView) convertView
					.findViewById(R.id.textview_goods_num);
			holder.textview_goods_cut_price = (TextView) convertView
					.findViewById(R.id.textview_goods_cut_price);
			holder.textview_second_kill = (TextView) convertView
					.findViewById(R.id.textview_second_kill);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below capture this row's Goods.
		final Goods goods = mList.get(section).getGoodsList().get(position);
		// The default icon stands in while loading, for an empty URI and when loading fails;
		// images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()      
		.showStubImage(R.drawable.icon_default)          
		.showImageForEmptyUri(R.drawable.icon_default)  
		.showImageOnFail(R.drawable.icon_default)     
		.cacheInMemory(true)                       
		.cacheOnDisc(true)                      
		.build();

		ImageLoader.getInstance()     
		.displayImage("http://203.0.113.10:8080" + goods.getHmpic(), holder.imageview_goods_pic, options);
		
		holder.textview_goods_name.setText(goods.getGoodsname());
		holder.textview_goods_quality.setText(goods.getGoodstypespecifications());
		// The strike-through marks the original price as replaced by the actual price shown above
		// it.
		holder.textview_goods_cut_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.textview_goods_price.setText("¥ "+goods.getGoodsactualprice());
		holder.textview_goods_cut_price.setText("¥ "+goods.getGoodsprice());
		// The count text is still set to "0" while hidden because the row click parses this text
		// as an integer; a recycled row would otherwise show the previous goods' count.
		if(goods.getCount() == 0){
			holder.textview_goods_num.setVisibility(View.INVISIBLE);
			holder.imagebutton_goods_minus.setVisibility(View.INVISIBLE);
			holder.textview_goods_num.setText("0");
		}else{
			holder.textview_goods_num.setVisibility(View.VISIBLE);
			holder.imagebutton_goods_minus.setVisibility(View.VISIBLE);
			holder.textview_goods_num.setText(String.valueOf(goods.getCount()));
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what=SupermarketFragment.INT_JUMP;
				Bundle bundle = new Bundle();
				bundle.putInt("goodsid", goods.getGoodsid());
				// The count comes from the displayed text, which this method and
				// addordelshoppingcart keep in step with Goods.count.
				bundle.putInt("goodsnum", Integer.valueOf(holder.textview_goods_num.getText().toString()));
				msg.setData(bundle);
				mhandler.sendMessage(msg);
			}
		});
		
		holder.imagebutton_goods_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests one unit (count "1") with type "1", the add path in
				// addordelshoppingcart.
				addordelshoppingcart(
						holder,
						String.valueOf(goods.getGoodsid()),
						"1",
						"1",
						section,
						position);
			}
		});


		holder.imagebutton_goods_minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same request with type "0", which takes the removal branch in
				// addordelshoppingcart.
				addordelshoppingcart(
						holder,
						String.valueOf(goods.getGoodsid()),
						"1",
						"0",
						section,
						position);
			}
		});
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		final CategoryViewHolder categoryholder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.header_item,
					null);
			categoryholder = new CategoryViewHolder();

			categoryholder.catrgory = (TextView) convertView.findViewById(R.id.header_item_title);
			convertView.setTag(categoryholder);
		} else {
			categoryholder = (CategoryViewHolder) convertView.getTag();
		}

		// Headers are recycled like rows, so the title is set on every bind.
		categoryholder.catrgory.setText(mList.get(section).getCategoryName().toString());//标题栏

		return convertView;
	}

	class ViewHolder {
		TextView textview_goods_name;
		TextView textview_goods_price;
		TextView textview_goods_quality;
		ImageButton imagebutton_goods_minus;
		ImageButton imagebutton_goods_add;
		TextView textview_goods_cut_price;
		TextView textview_goods_num;
		TextView textview_second_kill;
		ImageView imageview_goods_pic;
	}


	static class CategoryViewHolder{
		TextView catrgory;

	}

	/**
	 * No request is sent when SupermarketFragment.user_id equals "0"; the personal center screen
	 * opens instead. Otherwise the UI changes only after the server answers, in onSuccess.
	 */
	public void addordelshoppingcart(
			final ViewHolder holder,
			String goodid,
			String goodnum,
			final String goodtype,
			final int section,
			final int position
			) {
		if(SupermarketFragment.user_id.equals("0")){
			Intent intent = new Intent();
			intent.setClass(context, PersonlaCenterActivity.class);
			context.startActivity(intent);
		}else{
			String url = "http://203.0.113.10:8080/hm/car/adjust_car.html?user_id="+SupermarketFragment.user_id
					+"&goods_id="+goodid
					+"&count="+goodnum
					+"&type="+goodtype;
			util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String arg1) {
					Log.d("add", "失败原因=="+arg1.toString());

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.d("add", "成功获取"+responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// optInt yields 0 when "code" is absent, so nothing is updated; a body
						// that is not JSON throws and ends in the catch.
						int code = jsonObject.optInt("code");
						if(code == 1){
							holder.textview_goods_num.setVisibility(View.VISIBLE);
							// current_num is this goods' stored count, and num is the value from
							// SupermarketFragment.getdatafromthis(), which is changed here and
							// written back into supermarket_shop_number.
							int current_num = mList.get(section).getGoodsList().get(position).getCount();
							int num = SupermarketFragment.getdatafromthis();
							// Add path, for example stored count 2 and total 5: both become 3 and
							// 6, the minus button is shown and the new count is stored into the
							// Goods in mList.
							if(goodtype.equals("1")){//向购物车添加
								num = num+1;
								current_num = current_num+1;
								SupermarketFragment.supermarket_shop_number.setText(String.valueOf(num));
								holder.textview_goods_num.setText(String.valueOf(current_num));
								holder.imagebutton_goods_minus.setVisibility(View.VISIBLE);
								Goods goods = mList.get(section).getGoodsList().get(position);
								goods.setCount(current_num);
								mList.get(section).getGoodsList().set(position, goods);
							}else{
								// Remove path when the stored count or the total is already 0:
								// neither is decremented, the count text is hidden and the minus
								// button is left visible.
								if(current_num<=0){
									holder.imagebutton_goods_minus.setVisibility(View.VISIBLE);
									holder.textview_goods_num.setVisibility(View.INVISIBLE);
								}else if(num<=0){
									holder.imagebutton_goods_minus.setVisibility(View.VISIBLE);
									holder.textview_goods_num.setVisibility(View.INVISIBLE);
								}
								else{
									// Remove path, for example stored count 1 and total 4: they
									// become 0 and 3, the model is updated, and because the count
									// reached 0 both the number and the minus button are hidden.
									num = num-1;
									current_num = current_num-1;
									SupermarketFragment.supermarket_shop_number.setText(String.valueOf(num));
									holder.textview_goods_num.setText(String.valueOf(current_num));

									Goods goods = mList.get(section).getGoodsList().get(position);
									goods.setCount(current_num);
									mList.get(section).getGoodsList().set(position, goods);
									if(current_num == 0){
										holder.imagebutton_goods_minus.setVisibility(View.INVISIBLE);
										holder.textview_goods_num.setVisibility(View.INVISIBLE);
									}
								}
							}
							// Rebinding visible rows from mList makes every row that shows this
							// goods reflect the stored count.
							notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}
}
