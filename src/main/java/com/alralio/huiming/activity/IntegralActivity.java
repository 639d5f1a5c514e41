/*
 * Shows the logged-in user's points. onCreate reads the user id from SharePreferenceUtils, binds
 * the back button and the number view, and requests the points for that id. The "integral" value
 * from the reply's "data" object is written into the view.
 */
package com.alralio.huiming.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralActivity extends BaseActivity{
	private final static String TAG = "IntegralActivity";
	
	private ImageButton mBack;
	private TextView mIntegral;
	private SharePreferenceUtils share;
	private boolean islogin = false;
	private User user;
	/**
	 * Static, so every instance shares it. It is set before the request URL is built.
	 */
	public static String user_id = ""; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		share=new SharePreferenceUtils(this);
		getdatafromshare();
		initInfo();
		getdatafromnet();
	}
	
	private void getdatafromshare() {
		islogin = share.getSucess();
		user = share.getuserUser();
		user_id = String.valueOf(user.getUserId());
	}
	private void getdatafromnet() {
		HttpUtils util = new HttpUtils();
		String url = "http://203.0.113.10:8080/hm/" + "user/find_integral.html?user_id=" + user_id;
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String errorMsg) {
				Log.d(TAG, "失败原因==" + errorMsg.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "成功获取" + responseInfo.result);
				try {
					// "data" is read as text and parsed again as an object. For example,
					// {"data":{"integral":120}} shows 120. A missing "integral" shows 0, and a
					// missing "data" leaves the view unchanged.
					String data = new JSONObject(responseInfo.result).getString("data");
					int integral = new JSONObject(data).optInt("integral", 0);
					mIntegral.setText(String.valueOf(integral));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void initInfo() {
		mBack = (ImageButton) findViewById(R.id.integral_back);
		mIntegral = (TextView) findViewById(R.id.integral_integral_number);
		
		mBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.integral_back:
			finish();
			break;
		}
		super.onClick(v);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only the user is re-read here. The points are not requested again, so the number shown
		// stays as it was first loaded.
		getdatafromshare();
	}
}
