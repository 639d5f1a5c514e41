/*
 * Loads the signed-in user's id from SharePreferenceUtils, then fetches that user's order list
 * with an HTTP GET and shows it in a MyListView through OrderListAdapter. A loading WLDialog is
 * shown before the request and cancelled in every callback path. Each JSON element of the
 * response's "data" array becomes a HashMap of eight named fields, and the adapter reads these
 * maps. onRestart repeats the read-then-fetch pair, so coming back to this screen reloads the list
 * from the server.
 */
package com.alralio.huiming.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.adapter.OrderListAdapter;
import com.alralio.huiming.custom.MyListView;
import com.alralio.huiming.dialog.WLDialog;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends  BaseActivity{
    private static final String TAG = "OrderListActivity";
    private ImageButton mBack;
    private MyListView mListview;
    private List<String> mList;
    private OrderListAdapter mAdapter;
    private SharePreferenceUtils share;
    private boolean islogin = false;
    /**
     * Static, so every instance shares it and each getdatafromshare call overwrites it; it holds
     * the stored user id as a decimal string and is appended to the request URL.
     */
    public static String user_id = "";
    private User user;
    private WLDialog dialog;
    /**
     * Replaced with a fresh list on each successful response rather than appended to, so a refetch
     * from onRestart never shows orders twice.
     */
    private List<HashMap<String,Object>> l_order = new ArrayList<HashMap<String,Object>>() ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        dialog  = new WLDialog(this,"加载中...");
        share = new SharePreferenceUtils(this);
        // Order matters: user_id must be read before getdatafromnet builds the URL, and initInfo
        // must find mListview before the success callback sets its adapter.
        getdatafromshare();
        initInfo();
        getdatafromnet();
    }
    private void getdatafromshare(){
        islogin = share.getSucess();
        user = share.getuserUser();
        user_id = String.valueOf(user.getUserId());
    }

    private void initInfo(){
        mBack = (ImageButton)findViewById(R.id.order_list_back);
        mListview = (MyListView)findViewById(R.id.order_list_listview);

        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.order_list_back:
                finish();
                break;
        }
        // Ids not handled in the switch still reach BaseActivity's click handling.
        super.onClick(v);
    }

    private void getdatafromnet(){
        dialog.show();
        HttpUtils util = new HttpUtils();
        // Zero cache expiry makes the repeated GET from onRestart reach the server instead of
        // returning xUtils' cached response for the same URL.
        util.configCurrentHttpCacheExpiry(0);
        String url = "http://203.0.113.1:8080/hm/order/find_list.html?user_id="+user_id;
        util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d(TAG, "失败原因==" + msg.toString());
                // On failure the dialog is still dismissed, and the list keeps whatever adapter it
                // had before.
                dialog.cancel();

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.d(TAG, "成功获取" + arg0.result);
                try {
                    JSONObject ob = new JSONObject(arg0.result);
                    // getString returns the text of "data" even when it is an array, so it is
                    // parsed again as a JSONArray; a missing "data" key throws and lands in the
                    // catch below.
                    String str_data = ob.getString("data");
                    JSONArray array = new JSONArray(str_data);
                    l_order = new ArrayList<HashMap<String, Object>>();
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject objj = array.optJSONObject(i);

                        // Each opt call supplies a default, so an order missing a key still
                        // produces a map entry; for example an absent payprice is stored as 0.0
                        // and an absent ordercode as "".
                        map.put("payprice", objj.optDouble("payprice",0));
                        map.put("orderpaytype", objj.optInt("orderpaytype",0));
                        map.put("orderstate", objj.optInt("orderstate",0));
                        map.put("orderdate", objj.optString("orderdate", ""));
                        map.put("piclist", objj.optString("piclist", ""));
                        map.put("orderid", objj.optInt("orderid", 0));
                        map.put("ordercode", objj.optString("ordercode", ""));
                        map.put("goodscount", objj.optInt("goodscount", 0));
                        l_order.add(map);
                    }
                    // A new adapter is built over the new list on each success instead of
                    // refreshing the old one.
                    mAdapter = new OrderListAdapter(OrderListActivity.this, l_order);
                    mListview.setAdapter(mAdapter);
                    dialog.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON still dismisses the dialog, leaving the previously shown
                    // orders in place.
                    dialog.cancel();
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getdatafromshare();
        // Re-reads the user first, because the stored user may have changed while another screen
        // was on top.
        getdatafromnet();
    }
}
