/*
 * Lets a logged-in user pick a breakfast package type after scanning a QR code, then submits that
 * choice. onCreate reads the user id from SharePreferenceUtils and parses the scanned JSON from
 * the "result" extra into bsType, bsAccountId and bsId. It then requests the package types for
 * bsType and fills l_b, which backs the ExtraBreakfastListAdapter. Pressing button_myselect sends
 * the QR fields together with the chosen row's packagetypeid. The reply opens either the failure
 * screen, leaving this one open, or the success screen, which receives the raw QR text and
 * replaces this one.
 */
package com.alralio.huiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.adapter.ExtraBreakfastListAdapter;
import com.alralio.huiming.dialog.WLDialog;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtractBreakfastActivity extends BaseActivity{
	private final static String TAG = "ExtractBreakfastActivity";
	
	private Button button_myselect;
	private ListView listview_extra;
	/**
	 * Each row is a map with "packagetypename" and "packagetypeid". The adapter is built from this
	 * same list, so the row index the adapter reports also indexes l_b.
	 */
	private List<HashMap<String, Object>> l_b = new ArrayList<HashMap<String, Object>>();
	private ExtraBreakfastListAdapter adapter;
	private SharePreferenceUtils share;
	private boolean islogin = false;
	private User user;
	public static String user_id = "";
	private WLDialog dialog;
	private String qr_code_data;
	private ImageButton mBack;
	/**
	 * Filled from the QR JSON. If the scanned text is not a JSON object, these stay empty and are
	 * sent as empty parameters.
	 */
	private String bsType = "";
	private String bsAccountId = "";
	private String bsId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extract_breakfast);
		share=new SharePreferenceUtils(this);
		getdatafromshare();
		getdatafromintent();
		// The dialog has to exist before getdatafromnet, because that method shows it immediately.
		// initInfo likewise binds listview_extra before any reply can use it.
		dialog = new WLDialog(ExtractBreakfastActivity.this, "加载中...");
		initInfo();
		getdatafromnet();
	}

	private void getdatafromintent() {
		Bundle b = getIntent().getExtras();
		// A missing extra yields "", which new JSONObject rejects. The exception is caught below,
		// and the three fields keep their empty defaults.
		qr_code_data = b.getString("result","");
		System.out.println("从二维码收到的数据==="+qr_code_data);
		try {
			JSONObject obj = new JSONObject(qr_code_data);
			bsType = obj.optString("bsType");
			bsAccountId = obj.optString("bsAccountId");
			bsId = obj.optString("bsId");
			System.out.println("从二维码收到的数据==="+bsType+"   "+bsAccountId+"   "+bsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getdatafromnet() {
		dialog.show();
		String url = "http://203.0.113.10:8080/hm/" + "package/getPackageAndGrouping.html?userId=" + user_id + "" + "&couponsType=1" + "&activityKindCode=" + encodeParam(bsType);
		System.out.println("url==========="+url);
		HttpUtils util = new HttpUtils();
		// A cache expiry of zero keeps xUtils from answering this GET with a stored response, so
		// each call reaches the server.
		util.configCurrentHttpCacheExpiry(0);
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String errorMsg) {
				Log.d(TAG, "選擇詳早餐情==" + errorMsg.toString());
				dialog.cancel();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "早餐包选择获取" + responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					int int_data = obj.optInt("code",0);
					String data = obj.optString("data","");
					// l_b is replaced before the code check. A reply whose code is not 1 therefore
					// leaves it empty, and subbreakfast then asks the user to choose a package,
					// while the list view keeps its earlier adapter.
					l_b = new ArrayList<HashMap<String, Object>>();
					if(int_data == 1){
						JSONArray array = new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject obj_one = array.optJSONObject(i);
							map.put("packagetypename",obj_one.optString("packagetypename",""));
							map.put("packagetypeid",obj_one.optString("packagetypeid",""));
							l_b.add(map);
						}
						adapter = new ExtraBreakfastListAdapter(ExtractBreakfastActivity.this, l_b);
						listview_extra.setAdapter(adapter);
					}
					dialog.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.cancel();
				}
			}

		});
		
	}

	private void initInfo() {
		mBack = (ImageButton) findViewById(R.id.about_us_back);
		listview_extra = (ListView) findViewById(R.id.listview_extra);
		button_myselect = (Button) findViewById(R.id.button_myselect);
		
		mBack.setOnClickListener(this);
		button_myselect.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_us_back:
			finish();
			break;
		case R.id.button_myselect:
			subbreakfast(); 
			break;
		}
		super.onClick(v);
	}
	private void getdatafromshare() {
		islogin = share.getSucess();
		user = share.getuserUser();
		user_id = String.valueOf(user.getUserId());
	}
	@Override
	protected void onRestart() {
		// When the user comes back here, for example from the failure screen that is opened
		// without finishing this one, the user and the package list are reloaded.
		getdatafromshare();
		getdatafromnet();
		super.onRestart();
	}
	private void subbreakfast() {
		if(l_b.size()<1){
			Toast.makeText(ExtractBreakfastActivity.this, "请选择套餐类型！", Toast.LENGTH_SHORT).show();
		}else{
			// A value of -1 means no row is chosen. Otherwise i indexes l_b; for example, i = 1
			// takes the second row's packagetypeid.
			int i = adapter.getindex();
			if(i == -1){
				Toast.makeText(this, "请选择早餐类型！", Toast.LENGTH_SHORT).show();
			}else{
				dialog.show();
				String activityKindId = bsType;
				String packageType = l_b.get(i).get("packagetypeid").toString();
				String packageShopId = bsId;
		String url = "http://203.0.113.10:8080/hm/"+"package/setZWHXJL.html?userId="+user_id+"&bsAccountId="+encodeParam(bsAccountId)+"&activityKindId="+encodeParam(activityKindId)+"&packageType="+encodeParam(packageType)+"&packageShopId="+encodeParam(packageShopId);
				System.out.println("url====="+url);
				HttpUtils util = new HttpUtils();
				util.configCurrentHttpCacheExpiry(0);
				util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String errorMsg) {
						Log.d(TAG, "選擇詳早餐情==" + errorMsg.toString());
						dialog.cancel();
					}
	
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(TAG, "选择获取" + responseInfo.result);
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							int code = obj.optInt("code",0);
							String data = obj.optString("data","");
							Intent intent = new Intent();
							// Code 0, which also covers a missing or non-numeric code, opens the
							// failure screen and keeps this activity. Any other code passes the
							// original QR text under "result" to the success screen and finishes
							// this one.
							if(code==0){
								intent.setClass(ExtractBreakfastActivity.this, Breakfast_Extract_No_OkActivity.class);
								startActivity(intent);
							}else{
								intent.setClass(ExtractBreakfastActivity.this, Breakfast_Extract_OkActivity.class);
								Bundle b = new Bundle();
								b.putString("result",qr_code_data);
								intent.putExtras(b);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.cancel();
						}
					}
	
				});
			}
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Form-encodes a query value as UTF-8, so "a b&c" becomes "a+b%26c". String.valueOf turns null
	 * into the text "null". UTF-8 must be supported on every Java platform, so the raw-text
	 * fallback is not reached in practice.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
