/*
 * Collects a contact name, phone, gender, region and detail address and posts them as a new
 * address for the stored user. The region comes back asynchronously. Tapping the city field hides
 * the keyboard and opens AddressPopView with mHandler, which later receives a what=1 message whose
 * province, city and address fill the label and fields. Gender starts as "1" and then follows the
 * radio group. On save, the typed fields and the handler-filled fields go out in one POST, and
 * only a reply code of 1 closes the screen.
 */
package com.alralio.huiming.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.fragment.HotActivityFragment;
import com.alralio.huiming.pop.AddressPopView;
import com.alralio.huiming.utils.SharePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends BaseActivity {
	private ImageButton mBack;
	private TextView mSave;
	private EditText mContactName;
	private EditText mContactPhone;
	private TextView mCity;
	private EditText mStreet;
	private EditText mAddress;
	private RadioGroup mGender;
	private RadioButton mMale;
	private RadioButton mFemale;
	private Button mDelete;
	/**
	 * Set by mHandler from the region picker and empty until one is chosen, so a save without a
	 * pick sends an empty region.
	 */
	private String city = "";
	private String provice = "";
	private String address;
	private String addressname;
	private String addressmobile;
	/**
	 * Gender code sent to the server: "1" by default and for the male button, "2" for the female
	 * one.
	 */
	private String addresssex = "1";
	private String addressprovincename;
	private String addresscityname;
	private String addresscountyname;
	private String addresstown;
	private static final String TAG="NewAddressActivity";
	/**
	 * Static text form of the logged-in user's id, set in getdatafromshare and posted with every
	 * save.
	 */
	public static String user_id = "";
	private boolean islogin = false;
	private User user;
	private SharePreferenceUtils share;
	private AddressPopView addressPopView ;
	private Button address_list_submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_address);
		share = new SharePreferenceUtils(this);
		initInfo();
		getdatafromshare();
		
	}
	/**
	 * Receives the region chosen in AddressPopView, which gets this handler when the city field is
	 * tapped. For what=1 the bundle keys "city", "province" and "address" each default to "" when
	 * absent, and the label shows province followed by city.
	 */
	private Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				city =msg.getData().getString("city","");
				provice = msg.getData().getString("province","");
				address =msg.getData().getString("address","");
				mCity.setText(provice+city);
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void getdatafromshare() {
		islogin = share.getSucess();
		user = share.getuserUser();
		// Turns the stored user's id into the text posted as user_id; getuserUser must return a
		// user here, or this line throws.
		user_id=String.valueOf(user.getUserId());
		System.out.println("user_iduser_iduser_id===="+user_id);
	}

	private void initInfo() {
		mBack = (ImageButton) findViewById(R.id.new_address_back);
		mSave = (TextView) findViewById(R.id.new_address_save);
		mContactName = (EditText) findViewById(R.id.new_address_contact_name);
		mContactPhone =(EditText) findViewById(R.id.new_address_contact_phone);
		mCity = (TextView) findViewById(R.id.new_address_city);
		mStreet = (EditText) findViewById(R.id.new_address_street);
		mAddress = (EditText) findViewById(R.id.new_address_address);
		mGender = (RadioGroup) findViewById(R.id.new_address_gender);
		mMale = (RadioButton) findViewById(R.id.new_address_male);
		mFemale = (RadioButton) findViewById(R.id.new_address_female);
		mDelete = (Button) findViewById(R.id.new_address_delete);
		address_list_submit = (Button) findViewById(R.id.address_list_submit);
		
		address_list_submit.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mCity.setOnClickListener(this);
		
		// Keeps addresssex in step with the radio group; the initial "1" stands until the user
		// picks another button.
		mGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.new_address_male:
					addresssex="1";
					break;
				case R.id.new_address_female:
					addresssex="2";
					break;
				}
			}
		});
		
		System.out.println("当前地址====="+HotActivityFragment.getaddress());
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_address_back:
			finish();
			break;
		case R.id.new_address_save:
			savenewaddress();
			break;
		case R.id.new_address_city:
          // The keyboard is hidden first so the picker shown at the bottom of the screen is not
          // covered.
          closeInputMethod();
          // A new picker is built on each tap and handed mHandler, which is how the chosen region
          // comes back.
          addressPopView = new AddressPopView(NewAddressActivity.this, mHandler);
		  addressPopView.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.address_list_submit:
			  // Copies the detail address exposed by HotActivityFragment into the detail field,
			  // replacing anything typed there.
			  mAddress.setText(HotActivityFragment.getdetailaddress());
			break;
		}
		// Every click is also passed on to BaseActivity after the local handling.
		super.onClick(v);
	}
	
	private void savenewaddress() {
		addressname = mContactName.getText().toString().trim();
		addressmobile = mContactPhone.getText().toString().trim();
		// city goes into addressprovincename and provice into addresscityname, so the posted
		// addresscity below is provice followed by city, the same order as the label. For example,
		// province "A" and city "B" send "AB".
		addressprovincename = city;
		addresscityname = provice;
		addresscountyname = address;
		addresstown = mAddress.getText().toString().trim();
		
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// All values go as body parameters; addresscity carries the combined region and
		// addressdetail the trimmed text of mAddress.
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("addressname", addressname);
		params.addBodyParameter("addressmobile", addressmobile);
		params.addBodyParameter("addresssex", addresssex);
		params.addBodyParameter("addresscity", addresscityname+addressprovincename);
		params.addBodyParameter("addressdetail", addresstown);
		System.out.println("paramsparamsparams====================="+params.toString());
		// The callback judges success by the JSON code in the body, not only by the request
		// completing.
		util.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/hm/user/save_address.html",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						Log.d(TAG, "失败原因=="+message);
						Toast.makeText(NewAddressActivity.this, "新增失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(TAG, "成功获取"+responseInfo.result);
						try {
							JSONObject obj_result = new JSONObject(responseInfo.result);
							int code = obj_result.getInt("code");
							// Code 0 is a failure and keeps the screen open; code 1 shows success
							// and closes it. Any other code gives no message and leaves the screen
							// as it is.
							if(code == 0){
								Log.d(TAG, "获取信息失败"+responseInfo.result);
								Toast.makeText(NewAddressActivity.this, "新增失败", Toast.LENGTH_SHORT).show();
							}else if(code == 1){
								Log.d(TAG, "获取信息成功"+responseInfo.result);
								Toast.makeText(NewAddressActivity.this, "新增成功！", Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(NewAddressActivity.this, "新增失败", Toast.LENGTH_SHORT).show();
						}
					}
		});
		
	}
	
	
	/**
	 * 键盘如果显示就直接隐藏掉
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
		// isActive() with no view reports whether the input method is in use at all. Only then is
		// it told to hide, through mCity's window token; HIDE_NOT_ALWAYS leaves a keyboard the
		// user forced open.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(mCity.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
