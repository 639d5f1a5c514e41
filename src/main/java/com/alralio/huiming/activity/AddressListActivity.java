/*
 * Shows the saved addresses of the user held in preferences and hands the one tapped back to
 * whoever started this screen for a result. On creation it reads the user from
 * SharePreferenceUtils into the static user_id, binds the back and add controls, then fetches the
 * address list over HTTP with xUtils and parses it into Address objects for
 * AddressListMainAdapter. The adapter is given mHandler, and a what-1 message with a position
 * picks that entry from addressList, sets it as the RESULT_OK extra and closes the screen.
 * onRestart repeats the preference read and the fetch so the list is rebuilt when the screen comes
 * back.
 */
package com.alralio.huiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lidroid.xutils.http.client.RetryHandler;
import com.alralio.huiming.R;
import com.alralio.huiming.adapter.AddressListMainAdapter;
import com.alralio.huiming.custom.MyListView;
import com.alralio.huiming.entity.Address;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  AddressListActivity extends BaseActivity {
    private static final String TAG = "AddressListActivity";
    public static final int ADDRESS_CODE = 1;
    /**
     * Static, so one value is shared by every instance; it is rewritten on each getdatafromshare
     * call and read both when building the request URL and when the add button is tapped.
     */
    public static String user_id = "";
    private List<String> mList;
    private ImageButton mBack;
    private TextView mAdd;
    private MyListView mListview;
    private AddressListMainAdapter mAdapter;
    // 是否登录
    private boolean islogin = false;
    private SharePreferenceUtils share;
    private User user;
    private List<HashMap<String, Object>> l_myaddresses = new ArrayList<HashMap<String, Object>>();
    private HttpUtils util = new HttpUtils();
	/**
	 * Stays null until the first response is parsed; the item handler reads positions from it.
	 */
	private List<Address> addressList;

    @SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        // Zero cache expiry keeps xUtils from answering a repeated GET of the same URL from its
        // cache, so each reload reflects the server's current list.
        util.configCurrentHttpCacheExpiry(0);
        // 缓存
        share = new SharePreferenceUtils(this);
        // Order matters: user_id must be set before getdatafromnet builds its URL, and initInfo
        // must find mListview before the response callback sets an adapter on it.
        getdatafromshare();
        initInfo();
        getdatafromnet();
    }

    /**
     * 从SharePreference获取信息
     */
    private void getdatafromshare() {

        islogin = share.getSucess();
        user = share.getuserUser();
        // The numeric id is kept as text; onClick compares it with "0" to choose between
        // PersonlaCenterActivity and NewAddressActivity.
        user_id = String.valueOf(user.getUserId());
        System.out.println("user_id====" + user_id);

    }

    /**
     * Messages with what 1 carry an int "position" in their data bundle; other what values fall
     * through to the base handler only.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent i = new Intent();
            switch (msg.what) {
                case 1://点击ITEM
                    // A missing position falls back to index 0; the chosen Address travels under
                    // the key "address", which the caller reads from the result intent.
                    i.putExtra("address", addressList.get(msg.getData().getInt("position", 0)));
                    System.out.println(msg.getData().getInt("position", 0)+"w我得到了"+addressList.get(msg.getData().getInt("position", 0)).getAddress());
                    setResult(RESULT_OK, i);
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };



    private void initInfo() {
        mBack = (ImageButton) findViewById(R.id.address_list_back);
        mAdd = (TextView) findViewById(R.id.address_list_add);
        mListview = (MyListView) findViewById(R.id.address_list_listview);
        // Both controls use this activity as listener, so their taps reach onClick below.
        mBack.setOnClickListener(this);
        mAdd.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_list_add:
                Intent mIntent1 = new Intent();
                System.out.println("user_iduser_iduser_iduser_id=="+user_id);
			// An id of "0" opens PersonlaCenterActivity instead of the address form; any other
			// value opens NewAddressActivity.
			if (user_id.equals("0")) {
				mIntent1.setClass(this, PersonlaCenterActivity.class);
				startActivity(mIntent1);
			} else {
				mIntent1.setClass(this, NewAddressActivity.class);
				startActivity(mIntent1);
			}
                break;
            case R.id.address_list_back:
                finish();
                break;
        }
        // After the local cases, the click is passed on to BaseActivity's onClick.
        super.onClick(v);
    }
    protected void onRestart() {
    	super.onRestart();
        // Runs when the stopped screen returns, for example after NewAddressActivity, so the user
        // id and the list are read again.
        getdatafromshare();
    	getdatafromnet();
     
    }



    public void getdatafromnet() {
    	String url = "http://203.0.113.10:8080/hm/user/find_address.html?user_id=" +user_id;
    	  util.send(HttpRequest.HttpMethod.GET, url,
                  new RequestCallBack<String>() {

                      @Override
                      public void onFailure(HttpException arg0, String arg1) {
                          Log.d(TAG, "失败原因==" + arg1.toString());
                      }

                      @Override
                      public void onSuccess(ResponseInfo<String> arg0) {
                          Log.d(TAG, "成功获取" + arg0.result);
                          try {
                        	  // The body must be a JSON object with an int "code" and a "data"
                        	  // field; a missing field or non-JSON body throws JSONException,
                        	  // which is only printed, leaving the current list and adapter as
                        	  // they were.
                        	  JSONObject obj = new JSONObject(arg0.result);
                              int code = obj.getInt("code");
                              String str_data = obj.getString("data");
                              // A non-zero code means data holds an address array; a zero code
                              // means data holds a message, shown as a toast.
                              if (code != 0) {
                                  JSONArray array = new JSONArray(str_data);
                                  // A fresh list replaces the old one on each load, so a reload
                                  // after onRestart does not append duplicates.
                                  addressList = new ArrayList<>();
                                  for (int i = 0; i < array.length(); i++) {
                                      HashMap<String, Object> map = new HashMap<String, Object>();
                                      JSONObject objj = array.optJSONObject(i);
                                      Address address = new Address();
                                      // Absent keys fall back to defaults: an element holding only
                                      // addressid 5 yields id 5, empty text fields, gender 1 and
                                      // default flag 0.
                                      address.setAddressId(objj.optLong("addressid", 0));
                                      address.setAddress(objj.optString("addresstown", ""));
                                      address.setContactName(objj.optString("addressname", ""));
                                      address.setContactTelphone(objj.optString("addressmobile", ""));
                                      address.setAllAddress(objj.optString("addressall", ""));
                                      address.setGender(objj.optInt("addresssex", 1));
                                      address.setCreateDate(objj.optString("addressdate", ""));
                                      address.setAddressDefault(objj.optInt("addressdefault", 0));
                                      address.setProvice(objj.optString("addressprovincename", ""));
                                      addressList.add(address);
                                  }
                                  // A new adapter is built on every load and receives mHandler,
                                  // the route by which item taps come back here.
                                  mAdapter = new AddressListMainAdapter(AddressListActivity.this, addressList, mHandler);
                                  mListview.setAdapter(mAdapter);
                              } else {
                                  Log.d(TAG, "获取信息失败" + arg0.result);
                                  Toast.makeText(AddressListActivity.this, str_data, Toast.LENGTH_SHORT).show();
                                  RetryHandler retry =  new RetryHandler(2);
                              }


                          } catch (JSONException e) {
                              e.printStackTrace();
                          }

                      }
                  });
    }

    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so Umeng analytics can track when this screen is
        // visible.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
