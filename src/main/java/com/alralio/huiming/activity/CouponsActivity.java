/*
 * Shows a two-page pager of a user's codes and coupons, with two radio buttons as page tabs.
 * onCreate must first load the login flag and user from shared preferences, because the coupon
 * request built later puts user_id into its query string. InitViewPager inflates both pages, fills
 * the code list locally, then starts the coupon download; the callback parses the JSON "data"
 * array into maps and attaches the coupon adapter. The radio click listeners move the pager, and
 * the page-change listener checks the matching radio, so either control keeps the other in step.
 */
package com.alralio.huiming.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.adapter.MyPagerAdapter;
import com.alralio.huiming.adapter.PersonalCodeAdapter;
import com.alralio.huiming.adapter.PersonalCouponsAdapter;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsActivity extends BaseActivity {
    private boolean islogin = false;
    private RadioGroup radioGroup1;
    private ViewPager mPager;
    private List<View> listViews;
    private View view_code;
    private View view_coupons;

    /**
     * Static, so the value is shared by every instance and outlives the activity; getdatafromshare
     * overwrites it on create and on restart.
     */
    public static String user_id = "";
    private ListView listview_code;
    private ListView listview_coupons;
    private EditText edit_coupons_code;
    private Button button_add;
    private int offset = 0;
    private ImageView cursor;
    private RadioButton radio0, radio1;
    private ImageButton mBack;
    private int currIndex = 0;
    private int bmpW;
    /**
     * Rows for the first page; setdataandlist adds five empty maps, so its adapter gets no per-row
     * data from here.
     */
    private List<HashMap<String, Object>> l_code = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows for the second page, filled only by the coupon response; each map holds the six keys
     * written in getdatafromnet.
     */
    private List<HashMap<String, Object>> l_coupons = new ArrayList<HashMap<String, Object>>();
    private User user;
    private SharePreferenceUtils share;
    private static final String TAG = "CouponsActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_new);
        share = new SharePreferenceUtils(this);
        // Must come before InitViewPager, whose network call reads user_id set here.
        getdatafromshare();
        initInfo();
        InitViewPager();
    }

    private void getdatafromshare() {
        islogin = share.getSucess();
        user = share.getuserUser();
        // The numeric id is turned into text so it can be appended to the request URL; for id 42
        // the query becomes user_id=42.
        user_id = String.valueOf(user.getUserId());
    }


    private void initInfo() {
        mBack = (ImageButton) findViewById(R.id.coupons_back);
        mBack.setOnClickListener(this);
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radio0 = (RadioButton) findViewById(R.id.radio0);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        // Tab 0 maps to the code page and tab 1 to the coupon page, matching the order pages are
        // added in InitViewPager.
        radio0.setOnClickListener(new MyOnClickListener(0));
        radio1.setOnClickListener(new MyOnClickListener(1));

    }

    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vpager);
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        view_code = mInflater.inflate(R.layout.lay1, null);
        view_coupons = mInflater.inflate(R.layout.lay2, null);

        // Insertion order fixes page positions: code page at 0, coupon page at 1, which the tab
        // listeners and onPageSelected rely on.
        listViews.add(view_code);
        listViews.add(view_coupons);

        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // These lists live inside the inflated page layouts, so they are looked up on those views
        // rather than on the activity.
        listview_code = (ListView) view_code.findViewById(R.id.listview_code);
        listview_coupons = (ListView) view_coupons.findViewById(R.id.listview_coupons);
        edit_coupons_code = (EditText) view_coupons.findViewById(R.id.edit_coupons_code);
        button_add = (Button) view_coupons.findViewById(R.id.button_add);
        // The add button reports to this activity's onClick, which has no case for it, so clicks
        // reach only BaseActivity's handler.
        button_add.setOnClickListener(this);
        setdataandlist();
        // Runs after the adapters' list views are found, since the success callback sets an
        // adapter on listview_coupons.
        getdatafromnet();
    }

    private void getdatafromnet() {

        HttpUtils util = new HttpUtils();
        String url = "http://203.0.113.1:8080/hm/user/find_coupons.html?user_id=" + user_id;

        util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d(TAG, "失败原因==" + msg.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.d(TAG, "成功获取" + response.result);
                try {
                    JSONObject jsonObject = new JSONObject(response.result);
                    // "data" holds the array as a string; a missing key yields "", which skips
                    // parsing and leaves the coupon page without an adapter.
                    String data = jsonObject.optString("data", "");
                    if (!data.equals("")) {
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            JSONObject obj_data = jsonArray.optJSONObject(i);
                            map.put("couponscode", obj_data.optString("couponscode", ""));
                            map.put("hmcoupons", obj_data.optString("hmcoupons", ""));
                            map.put("usercouponsgetdate", obj_data.optString("usercouponsgetdate", ""));
                            // Numeric fields fall back to 0 when absent, text fields to "", so
                            // every map always carries all six keys.
                            map.put("usercouponsid", obj_data.optInt("usercouponsid", 0));
                            map.put("usercouponsstate", obj_data.optInt("usercouponsstate", 0));
                            map.put("usercouponsusedate", obj_data.optString("usercouponsusedate", ""));
                            // Rows are appended, not replaced, so a second call would list each
                            // coupon twice.
                            l_coupons.add(map);

                        }
                        Log.d(TAG, "适配数据");
                        // The adapter is built once after the loop, so the list shows either all
                        // parsed rows or none.
                        PersonalCouponsAdapter couponsadapter = new PersonalCouponsAdapter(CouponsActivity.this, l_coupons);
                        listview_coupons.setAdapter(couponsadapter);
                        Log.d(TAG, "适配数据结束");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


    }

    private void setdataandlist() {
        // Five rows, each an empty map, give the code page a fixed length independent of any
        // server data.
        for (int i = 0; i < 5; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            l_code.add(map);
        }
        PersonalCodeAdapter codeadapter = new PersonalCodeAdapter(this, l_code);
        listview_code.setAdapter(codeadapter);
    }

    /**
     * 页卡标题点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            // The page index is fixed at construction; clicking the tab only moves the pager, and
            // the page-change listener then checks the radio.
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * 若用户左右滑动mPager时 改变滑动顶部的标题
     * MyOnPageChangeListener
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {

            // Only positions 0 and 1 exist, matching the two pages; checking a radio inside a
            // RadioGroup unchecks the other.
            switch (arg0) {
                case 0:
                    radio0.setChecked(true);
                    break;
                case 1:
                    radio1.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }


    @Override
    public void onClick(View v) {
        // Only the back button is handled here; every click, handled or not, is then passed on to
        // BaseActivity.
        switch (v.getId()) {
            case R.id.coupons_back:
                finish();
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the login flag and user id when the activity returns to the foreground; the
        // coupon list itself is fetched only in InitViewPager.
        getdatafromshare();
    }
}
