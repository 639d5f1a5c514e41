/*
 * Lists shipping addresses held as maps (keys such as addressname, addressmobile, addressall,
 * addressdefault and addressid), with a radio button marking the default. Tapping a row returns
 * the name, phone and full address to the calling activity as result code 12 and finishes it. The
 * edit button builds an Address from the map and opens EditAddressActivity. The radio button calls
 * setdefaultaddress, which sends the address id to the server. On code 1 it sets addressdefault to
 * 1 only for the chosen map, records its position in index and refreshes; index is what finally
 * decides which radio button shows checked.
 */
package com.alralio.huiming.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.activity.EditAddressActivity;
import com.alralio.huiming.activity.ShoppingCartActivity;
import com.alralio.huiming.entity.Address;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingAddressListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> mList;
	/**
	 * Position of the checked row, -1 until one is known; set while binding a map whose
	 * addressdefault is 1 and after a successful setdefaultaddress.
	 */
	private int index = -1;

	public ShoppingAddressListAdapter(Context context,
			List<HashMap<String, Object>> mList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mList = mList;
		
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

		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_address,
					null);
			holder = new ViewHolder();
			
			holder.check_default_address = (RadioButton) convertView.findViewById(R.id.check_default_address);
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

		holder.name.setText(mList.get(position).get("addressname")
				.toString());
		holder.phone.setText(mList.get(position).get("addressmobile")
				.toString());
		holder.address.setText(mList.get(position).get("addressall")
				.toString());
		// The cast requires addressdefault to be stored as an Integer; a missing value throws
		// NullPointerException on unboxing.
		int default_p = (Integer)mList.get(position).get("addressdefault");
		if(default_p == 1){
			holder.check_default_address.setChecked(true);
			// Recording the position while binding lets the index check below agree with the data,
			// for example index becomes 2 when row 2 is bound with addressdefault 1.
			index = position;
		}else{
			holder.check_default_address.setChecked(false);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ShoppingCartActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", mList.get(position).get("addressname")
						.toString());
				bundle.putString("phone", mList.get(position).get("addressmobile")
						.toString());
				bundle.putString("address", mList.get(position).get("addressall")
						.toString());
				intent.putExtras(bundle);
				// The adapter must be built with an Activity as its context, or this cast throws
				// ClassCastException.
				Activity activity = (Activity)context;
				// The intent only carries the result; the calling activity reads the "name",
				// "phone" and "address" extras on result code 12.
				activity.setResult(12, intent);
				activity.finish();
				
			}
		});
		
		holder.editor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, EditAddressActivity.class);
				Address address = new Address();
				// Throws NumberFormatException if addressid is not a numeric string.
				address.setAddressId(Long.parseLong(mList.get(position).get("addressid")
						.toString()));
				address.setProvice(mList.get(position).get("addressprovincename")
						.toString());
				address.setAddress(mList.get(position).get("addresstown")
						.toString());
				address.setContactName(mList.get(position).get("addressname")
						.toString());
				// addresssex must be stored as an Integer for this cast.
				address.setGender((Integer) mList.get(position).get("addresssex"));
				address.setContactTelphone(mList.get(position).get("addressmobile")
						.toString());
				
				intent.putExtra("address", address);
				context.startActivity(intent);
			}
		});
		
		holder.check_default_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("点击事件");
				// A RadioButton click only ever checks the button, so the toggle below undoes the
				// visual change; the final state appears when the server reply updates index and
				// rebinds the rows.
				boolean ischeck = holder.check_default_address.isChecked();
				setdefaultaddress(holder,
						mList.get(position).get("addressid")
						.toString(),
						position);
				if(ischeck){
					holder.check_default_address.setChecked(false);
				}else{
					holder.check_default_address.setChecked(true);
				}
			}
		});
		// Runs after the addressdefault check and overrides it, so index alone decides the checked
		// state shown.
		if(index == position){
			holder.check_default_address.setChecked(true);
		}else {
			holder.check_default_address.setChecked(false);
		}
		return convertView;
	}

	static class ViewHolder {
		RadioButton check_default_address;
		TextView name;
		TextView phone;
		TextView address;
		ImageButton editor;
	}
	
	/**
	 * The request is asynchronous; index and the maps change only after a code of 1 arrives.
	 */
	private void setdefaultaddress(final ViewHolder holder,String address_id,final int position){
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
					int code = jsonObject.getInt("code");
					if(code==0){
						Toast.makeText(context, "设置默认地址 失败！", Toast.LENGTH_SHORT).show();
					}else if(code==1){
						Toast.makeText(context, "设置/取消 默认地址 成功！", Toast.LENGTH_SHORT).show();
						// Compares maps by reference so exactly the chosen map gets 1, for example
						// position 1 of three maps leaves them 0, 1, 0.
						for (HashMap<String, Object> map : mList) {
							map.put("addressdefault", map == mList.get(position) ? 1 : 0);
						}
						index = position;
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "设置默认地址 失败！", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
}
