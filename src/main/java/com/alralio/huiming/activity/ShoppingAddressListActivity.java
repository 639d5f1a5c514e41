/*
 * Shows the user's saved delivery addresses in a list, fetched from the server each time the
 * screen is created or restarted. onCreate reads the login flag and user from shared preferences,
 * puts the user id in the static user_id, wires the back and add controls, then requests the list.
 * The success callback turns each JSON entry into a map and hands all maps to a new adapter. The
 * add control opens NewAddressActivity; when this screen comes back after being stopped, onRestart
 * requests the list again so changes show up.
 */
package com.alralio.huiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.adapter.ShoppingAddressListAdapter;
import com.alralio.huiming.custom.MyListView;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址列表
 */
public class ShoppingAddressListActivity extends BaseActivity {
	private ImageButton mBack;
	/**
	 * Static, so one value is shared by every instance; getdatafromshare overwrites it on each
	 * create with the stored user's id as text.
	 */
	public static String user_id = "";

	
	private TextView mAdd;
	private MyListView mListview;
	private static final String TAG = "AddressListActivity";

	private ShoppingAddressListAdapter mAdapter;
	private List<String> mList;
	private SharePreferenceUtils share;

	private User user;
	private boolean islogin = false;
	
	/**
	 * Replaced by a new list on every successful fetch rather than cleared in place.
	 */
	private List<HashMap<String, Object>> l_myaddresses = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		share = new SharePreferenceUtils(this);
		// Must run before getdatafromnet, which builds its URL from user_id.
		getdatafromshare();
		// Views must be bound before the request, because the success callback sets the adapter on
		// mListview.
		initInfo();


		getdatafromnet();
	}
	private void getdatafromshare() {
		islogin=share.getSucess();
		user = share.getuserUser();
		user_id = String.valueOf(user.getUserId());
	}
	private void initInfo() {
		mBack = (ImageButton) findViewById(R.id.address_list_back);
		mAdd = (TextView) findViewById(R.id.address_list_add);
		mListview = (MyListView) findViewById(R.id.address_list_listview);

		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_list_back:
			finish();
			break;
		case R.id.address_list_add:
			Intent intent = new Intent();
			intent.setClass(this, NewAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		// The base class also gets every click after this screen's own handling.
		super.onClick(v);
	}
	private void getdatafromnet(){
		HttpUtils util = new HttpUtils();
		// A cache expiry of 0 makes each GET go to the server instead of reusing an earlier reply.
		util.configCurrentHttpCacheExpiry(0);
		String url = "http://203.0.113.10:8080/hm/user/find_address.html?user_id="+user_id;
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d(TAG, "失败原因=="
						+ arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d(TAG, "成功获取" + arg0.result);
				JSONObject obj;
				try {
					obj = new JSONObject(arg0.result);
					// getInt and getString throw JSONException when a key is missing, and the
					// catch below only prints it, so the list stays unchanged.
					int code = obj.getInt("code");
					String str_data=obj.getString("data");
					// Code 0 means failure, and data then holds the text shown in the toast; any
					// other code means data holds a JSON array of addresses.
					if(code==0){
						Log.d(TAG, "获取信息失败"+ arg0.result);
						Toast.makeText(ShoppingAddressListActivity.this, str_data, Toast.LENGTH_SHORT).show();
					}else{
						JSONArray array = new JSONArray(str_data);
						// A new list and a new adapter are built each time instead of notifying
						// the old adapter.
						l_myaddresses = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject objj=array.optJSONObject(i);
							map.put("addressall",objj.optString("addressall", ""));
							map.put("addresscityname",objj.optString("addresscityname", ""));
							map.put("addresscountyname",objj.optString("addresscountyname", ""));
							// addressdefault and addresssex are stored as ints with default 0; the
							// other fields are strings with default "".
							map.put("addressdefault",objj.optInt("addressdefault", 0));
							map.put("addressid",objj.optString("addressid", ""));
							map.put("addressmobile",objj.optString("addressmobile", ""));
							map.put("addressname",objj.optString("addressname", ""));
							map.put("addressprovincename",objj.optString("addressprovincename", ""));
							map.put("addresssex",objj.optInt("addresssex", 0));
							map.put("addresstown",objj.optString("addresstown", ""));
							l_myaddresses.add(map);
						}
						mAdapter = new ShoppingAddressListAdapter(ShoppingAddressListActivity.this, l_myaddresses);
						mListview.setAdapter(mAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the list when the screen is shown again, for example after an address was added.
		getdatafromnet();
	}
	
	
}
