/*
 * Binds a list of Address entities to rows that show the contact name, phone and full address. The
 * default address (addressDefault == 1) gets a red strip and every other row a white one. Tapping
 * either the row or its edit button opens EditAddressActivity with the tapped Address as the
 * "address" extra. setdefaultaddress sends a GET with the address id to the server's
 * default-address endpoint. On a response code of 1 it posts a message with what = 1 and the row
 * position to the Handler given at construction, so the owning screen decides how to refresh.
 */
package com.alralio.huiming.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.activity.EditAddressActivity;
import com.alralio.huiming.entity.Address;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAddressListTestAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference and read on every getView call, so a caller that changes this list must
	 * call notifyDataSetChanged for the rows to follow.
	 */
	private List<Address> mList;
	private int index = -1;
	private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	/**
	 * Target of the what = 1 message from setdefaultaddress; the message is handled on this
	 * Handler's own thread.
	 */
	private Handler mHandler;

	public PersonalAddressListTestAdapter(Context context,List<Address> mList, Handler handler) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.mHandler = handler;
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
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Inflates only when no recycled view is offered; the holder is cached in the view's tag
		// so later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_test_address,
					null);
			holder = new ViewHolder();
			holder.view_reditem = convertView.findViewById(R.id.view_reditem);
			holder.name = (TextView) convertView
					.findViewById(R.id.address_listview_item_name);
			holder.phone = (TextView) convertView
					.findViewById(R.id.address_listview_item_phone);
			holder.address = (TextView) convertView
					.findViewById(R.id.address_listview_item_address);
			holder.editor = (ImageButton) convertView
					.findViewById(R.id.imagebutton_address_editor);
			convertView.setTag(holder); 
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		holder.name.setText(mList.get(position).getContactName());
		holder.phone.setText(mList.get(position).getContactTelphone());
		holder.address.setText(mList.get(position).getAllAddress());
		
		// Both branches set a colour because a recycled row keeps its old background; without the
		// else, a row reused from the default address would stay red.
		if(mList.get(position).getAddressDefault()==1){
			holder.view_reditem.setBackgroundColor(context.getResources().getColor(R.color.red_word));
		}else{
			holder.view_reditem.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		 
		// Listeners are reassigned on every bind so the captured position is the row now shown,
		// not the one the view was first inflated for.
		holder.editor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, EditAddressActivity.class);
				// putExtra accepts the Address object only because Address is Serializable or
				// Parcelable; the edit screen reads it back under the "address" key.
				intent.putExtra("address", mList.get(position));
				context.startActivity(intent);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, EditAddressActivity.class);
				intent.putExtra("address", mList.get(position));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		View view_reditem;
		TextView name;
		TextView phone;
		TextView address;
		ImageButton editor;
	}

	/**
	 * The request is asynchronous, so this returns before either callback runs; the result reaches
	 * the caller only through the toast and the handler message.
	 */
	void setdefaultaddress(final ViewHolder holder,long address_id,final int position){
		HttpUtils util = new HttpUtils();
		String url = "http://203.0.113.10:8080/hm/user/default_address.html?address_id="+address_id;
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String arg1) {
				Log.d("TAG", "失败原因=="+arg1.toString());

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("TAG", "成功获取"+responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// getInt throws JSONException when "code" is missing or not numeric, which
					// ends in the catch with only a stack trace; codes other than 0 and 1 do
					// nothing.
					int code = jsonObject.getInt("code");
					if(code==0){
						Toast.makeText(context, "设置默认地址 失败！", Toast.LENGTH_SHORT).show();
					}else if(code==1){
						// The position goes in the Bundle under "position" so the handler knows
						// which row became the default.
						Message msg = new Message();
						msg.what=1;
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
						Toast.makeText(context, "成功！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
