/*
 * Sends a logged-in user's free-text feedback to the server. onCreate reads the user id from
 * SharePreferenceUtils and wires the back and submit buttons. Submitting trims the text,
 * form-encodes it and sends it with the user id in a GET request. When a reply arrives, the
 * server's "message" is toasted and the screen closes; when the request fails, a failure toast is
 * shown and the screen stays open.
 */
package com.alralio.huiming.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity{
    private final static String TAG = "FeedBackActivity";
    
    private ImageButton mBack;
    private EditText mContent;
    private Button mSubmit;
    private SharePreferenceUtils share;
    private boolean islogin = false;
    private User user;
    /**
     * Static, so every instance shares it. getdatafromshare sets it in onCreate, before any submit
     * can build a URL.
     */
    public static String user_id = ""; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        share=new SharePreferenceUtils(this);
        getdatafromshare();
        initInfo();
    }
    
    private void getdatafromshare() {
        islogin = share.getSucess();
        user = share.getuserUser();
        user_id = String.valueOf(user.getUserId());
    }
    private void initInfo() {
        mBack = (ImageButton) findViewById(R.id.feed_back_back);
        mContent = (EditText) findViewById(R.id.feed_back_message);
        mSubmit = (Button) findViewById(R.id.feed_back_submit);
        
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.feed_back_back:
            finish();
            break;
        case R.id.feed_back_submit:
            sumit();
            break;
        }
        // BaseActivity's handler runs after either case, so it also sees every click on this
        // screen.
        super.onClick(v);
    }
    
    private void sumit() {
    	// Blank input is not rejected; after trimming it is sent as an empty body parameter.
    	String contt = mContent.getText().toString().trim();
    	// the feedback text is free input, so it is encoded before going into the query
    	String body;
    	try {
    		// For example, "good app!" is sent as "good+app%21".
    		body = URLEncoder.encode(contt, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		body = contt;
    	}
    	HttpUtils util = new HttpUtils();
    	String url = "http://203.0.113.10:8080/hm/" + "user/feedback.html?user_id=" + user_id + "&body=" + body;
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String errorMsg) {
				Log.d(TAG, "失败原因==" + errorMsg.toString());
				Toast.makeText(FeedBackActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "成功获取" + responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// getString throws when the reply is not JSON or has no "message". The catch
					// then skips both the toast and finish, so the typed text stays for another
					// attempt.
					String message = obj.getString("message");
					Toast.makeText(FeedBackActivity.this, message, Toast.LENGTH_SHORT).show();
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
    }
}
