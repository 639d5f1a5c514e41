/*
 * Signs a user in with a phone number and an SMS-style code. Tapping get-code checks the phone
 * with Tools.isCellphone and, when no countdown is running, shows a dialog asking for the sum of
 * two random digits; the right sum calls sendphonenum, which POSTs the phone and, on success,
 * starts a one-second Timer. Each tick posts message 1 to mhandler on the main thread, which
 * decrements times_num and relabels the button until it reaches zero. Confirm validates the phone
 * and code, then login GETs the server; response code "1" stores a User and the logged-in flag in
 * SharePreferenceUtils, asks SupermarketFragment to refresh, and closes the screen. onDestroy
 * cancels any running timer.
 */
package com.alralio.huiming.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.fragment.SupermarketFragment;
import com.alralio.huiming.utils.SharePreferenceUtils;
import com.alralio.huiming.utils.Tools;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonlaCenterActivity extends Activity implements View.OnClickListener{
	
	private ImageButton about_us_back;
	private static final String TAG = "PersonlaCenterActivity";  
	private EditText edittext_telephone_num,edittext_verification_code;
	private Button button_getchecknum,button_confirm_sumit;
	private RelativeLayout relative_getchecknum;
	private Timer timer;
	private TimerTask task;
	private SharePreferenceUtils share;
	private User user = new User();
	/**
	 * 60 doubles as the idle state: the get-code branch runs only when it equals 60, so taps
	 * during a countdown are ignored.
	 */
	private int times_num = 60;
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				times_num--;
				// Starting from 60, ticks show 59 down to 1; the tick that reaches 0 restores the
				// plain label, stops the timer and resets to 60, making get-code usable again.
				if(times_num!=0){
					button_getchecknum.setText(String.valueOf(times_num)+"s获取验证码");

				}else{
					button_getchecknum.setText("获取验证码");
					timer.cancel();
					times_num=60;
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		share = new SharePreferenceUtils(this);		
		init();
	}
	/**初始化组件**/
	private void init() {
		about_us_back = (ImageButton) findViewById(R.id.about_us_back);
		edittext_telephone_num = (EditText) findViewById(R.id.edittext_telephone_num);
		button_getchecknum = (Button) findViewById(R.id.button_getchecknum);
		edittext_verification_code = (EditText) findViewById(R.id.edittext_verification_code);
		button_confirm_sumit = (Button) findViewById(R.id.button_confirm_sumit);
		relative_getchecknum = (RelativeLayout) findViewById(R.id.relative_getchecknum);
		relative_getchecknum.setOnClickListener(this);
		about_us_back.setOnClickListener(this);
		button_getchecknum.setOnClickListener(this);
		button_confirm_sumit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_us_back:
			finish();
			break;
		case R.id.button_getchecknum:
			if(times_num==60){
				String phone = edittext_telephone_num.getText().toString().trim();
				boolean isphonetwo = Tools.isCellphone(phone);
				if(!isphonetwo){
					Toast.makeText(PersonlaCenterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					break;
				}
				//生成随机数
				Random random = new Random();
				// Each digit is in 0..9, so the expected answer is 0..18; for example 3 and 7
				// expect the typed text "10".
				int one = Math.abs(random.nextInt())%10;
				int two = Math.abs(random.nextInt())%10;
				int result_r = one+two;
				System.out.println(one+"=="+two+"===="+result_r);
				//设置验证码Dialog
				showdialog(one,two,result_r);

			}
			break;
		case R.id.button_confirm_sumit:
			String phone = edittext_telephone_num.getText().toString().trim();
			boolean isphonetwo = Tools.isCellphone(phone);
			if(!isphonetwo){
				Toast.makeText(PersonlaCenterActivity.this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			// Only reached after the phone passed Tools.isCellphone, so in practice this blocks an
			// empty verification code before login runs.
			if(TextUtils.isEmpty(edittext_telephone_num.getText().toString())||TextUtils.isEmpty(edittext_verification_code.getText().toString())){
				if(edittext_telephone_num.getText().toString().equals("")){
					Toast.makeText(this, "手机号为空！", Toast.LENGTH_LONG).show();	
				}
				if(edittext_verification_code.getText().toString().equals("")){
					Toast.makeText(this, "验证码为空！", Toast.LENGTH_LONG).show();	
				}
				
				break;
			}else {
				login();
				break;
			}
		}
	}
	/**
	 * 发送手机号到服务端
	 */
	private void sendphonenum(){
		// Resets the count and label at once, before the network reply; the countdown itself
		// starts only when the POST succeeds.
		times_num = 60;
		button_getchecknum.setText(String.valueOf(times_num)+"s获取验证码");
		String phone = edittext_telephone_num.getText().toString().trim();
		HttpUtils util = new HttpUtils();
		String url = "http://203.0.113.1:8080/hm/user/send_verify.html?phone="+phone;
		util.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d(TAG, "失败"+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d(TAG, "成功"+arg0.result);
				try {
					JSONObject obj = new JSONObject(arg0.result);
					String message = obj.optString("message","");
					Toast.makeText(PersonlaCenterActivity.this, message, Toast.LENGTH_LONG).show();
					//开启定时器
					if(timer!=null){
						timer.cancel();
					}
					// A daemon Timer thread, so it does not keep the process alive by itself.
					timer =new Timer(true);
					task = new TimerTask() {
						@Override
						public void run() {
							Message  message = new Message();
							message.what = 1;
							mhandler.sendMessage(message);
						}
					};
					// First tick after one second, then one per second, matching the one-second
					// steps of the label.
					timer.schedule(task, 1000,1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * 设置验证窗
	 * */
	private void showdialog(int one,int two,final int result_r){
		// The dialog is shown first and its window content then replaced with the validation
		// layout, on a transparent background.
		final  Dialog alertDialog =new Dialog(this);
		alertDialog.show();
		Window  window = alertDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(R.layout.dialog_login_validation);
		TextView textview_validation_context_one = (TextView) window.findViewById(R.id.textview_validation_context_one);
		TextView textview_validation_context_two = (TextView) window.findViewById(R.id.textview_validation_context_two);
		final EditText edittext_validation_result = (EditText) window.findViewById(R.id.edittext_validation_result);
		TextView textview_submit = (TextView) window.findViewById(R.id.textview_submit);
		textview_validation_context_one.setText(String.valueOf(one));
		textview_validation_context_two.setText(String.valueOf(two));
		textview_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str_r = edittext_validation_result.getText().toString().trim();
				System.out.println(str_r+"================="+result_r);
				// The typed text must equal the sum's decimal form exactly after trimming; a wrong
				// answer keeps the dialog open for another try.
				if(str_r.equals(String.valueOf(result_r))){
					Toast.makeText(PersonlaCenterActivity.this, "回答正确！进行下一步验证",  Toast.LENGTH_SHORT).show();
					alertDialog.dismiss();
					sendphonenum();
				}else {
					Toast.makeText(PersonlaCenterActivity.this, "回答错误！",  Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void login(){
		String phone = edittext_telephone_num.getText().toString().trim();
		String vcode = edittext_verification_code.getText().toString().trim();
		HttpUtils util = new HttpUtils();
		String url = "http://203.0.113.1:8080/hm/user/verify.html?phone="+phone+"&vcode="+vcode;
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d(TAG, "失败"+arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d(TAG, "成功"+arg0.result);
				try {
					JSONObject obj = new JSONObject(arg0.result);
					String code = obj.optString("code");
					// Compared as a string, and optString also turns a numeric 1 into "1", so
					// either JSON form counts as success.
					if("1".equals(code)){
						String data = obj.optString("data","");
						JSONObject obj_data = new JSONObject(data);
						// A missing userid is stored as 0, which PersonAddressListTestActivity
						// treats as not logged in.
						int userid = obj_data.optInt("userid",0);
						String userpic = obj_data.optString("userpic","");
						user.setUserId(Long.valueOf(userid));
						user.setTelphone(edittext_telephone_num.getText().toString().trim());
						user.setHeadUrl(userpic);
						user.setUserName("");
						// The user is stored before the success flag, and both before the fragment
						// refresh, which may read them.
						share.setUser(user);
						share.setSuccess(true);
						SupermarketFragment.getdatafronnetforshoppingnum();
						finish();

					}else{
						String message = obj.optString("message","");
						Toast.makeText(PersonlaCenterActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so it no longer posts ticks to mhandler once the activity is gone.
		if(timer!=null){
			timer.cancel();
		}
	}

}
