/*
 * Lists the breakfast packages. onCreate shows a loading dialog, binds the back button and list,
 * then requests the package list; each entry of the reply's data array becomes a map of goodsList,
 * packageName and packageId for BreakfastAdapter. The failure callback, the success path and the
 * catch each close the dialog.
 */
package com.alralio.huiming.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.adapter.BreakfastAdapter;
import com.alralio.huiming.dialog.WLDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 早餐包类表
 * 
 */
public class BreakfastActivity extends Activity implements View.OnClickListener{
	
	private ImageButton imagebutton_back;
	
	private ListView listview_breakfast;
	
	private WLDialog dialog;
	
	/**
	 * Only appended to and never cleared; one load runs per onCreate.
	 */
	private List<HashMap<String, Object>> l_fast=new ArrayList<HashMap<String,Object>>();
	
	private static final String TAG="BreakfastActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_breakfast);
		dialog = new WLDialog(this,"加载中...");
		init();
		getdatafromnet();
	}
	private void getdatafromnet() {
		dialog.show();
		String url = "http://203.0.113.10:8080/hm/package/getPackageList.html";
		HttpUtils util = new HttpUtils();
		// A cache expiry of 0 makes each GET reach the server.
		util.configCurrentHttpCacheExpiry(0);
		util.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.d (TAG, "获取购物车数量 失败原因=="+msg.toString());
				dialog.cancel();
			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				Log.d (TAG, "获取购物车数量  成功获取"+rs.result);
				try {
					JSONObject obj=new JSONObject(rs.result);
					int int_data=obj.optInt("code", 0);
					String data=obj.optString("data", "");
					
					// Any nonzero code counts as success here, unlike the detail screen's check
					// for 1.
					if(int_data!=0){
						JSONArray array_data = new JSONArray(data);
						for (int i = 0; i < array_data.length(); i++) {
							HashMap<String, Object>map=new HashMap<String, Object>();
							JSONObject obj_d=array_data.optJSONObject(i);
							map.put("goodsList", obj_d.optString("goodsList", ""));
							map.put("packageName", obj_d.optString("packageName", ""));
							map.put("packageId", obj_d.optInt("packageId", 0));
							l_fast.add(map);
						}
					}
					// Set even when the code was 0, in which case the list stays empty.
					BreakfastAdapter adapter=new BreakfastAdapter(BreakfastActivity.this, l_fast);
					listview_breakfast.setAdapter(adapter);
					
					dialog.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.cancel();
				}

			}
		});
	}
	private void init() {
		imagebutton_back=(ImageButton) findViewById(R.id.imagebutton_back);
		listview_breakfast=(ListView) findViewById(R.id.listview_breakfast);
		
		imagebutton_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imagebutton_back:
			finish();
			break;
		}
	}
}
