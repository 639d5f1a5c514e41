/*
 * Lists the goods of one goods type, whose id and name arrive as intent extras, and offers a share
 * sheet. onCreate reads the user id, reads the extras, binds the views, sets the title and then
 * requests the goods for that type id. Only the first element of the reply's "data" array is read;
 * its "hmgoodsList" array becomes one map per good, and these maps back GoodstypeListAdapter
 * together with the user id. The share button opens a OnekeyShare dialog with fixed content, and
 * onRestart clears the list and fetches it again.
 */
package com.alralio.huiming.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.adapter.GoodstypeListAdapter;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Activity directly and acts as its own click listener, so no superclass click handling
 * runs after onClick.
 */
public class GoodstypeDetailActivity extends Activity implements View.OnClickListener{
	private final static String TAG = "GoodstypeDetailActivity";
	
	
	private SharePreferenceUtils share;
	private User user;
	private ImageView imageview_back;
	private Button btn_share;
	private ListView listview_goodstype;
	private GoodstypeListAdapter adapter;
	/**
	 * Holds the rows for the adapter. It is replaced with a new list on each reply that contains
	 * goods.
	 */
	private List<HashMap<String, Object>> l_goodstype = new ArrayList<HashMap<String, Object>>();
	private String goods_name;
	/**
	 * Sent as type_id in the request; it is 0 when the "goodstypeid" extra is absent.
	 */
	private int goods_id;
	private boolean islogin = false;
	public static String user_id = "";
	private TextView textview_goodstypes_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodstypedetail);
		share=new SharePreferenceUtils(this);
		getdatafromshare();
		getdatafromintent();
		init();
		getdatafromnet();
	}

	private void getdatafromshare() {
		islogin = share.getSucess();
		user = share.getuserUser();
		user_id = String.valueOf(user.getUserId());
	}
	
	private void getdatafromnet() {
		// The adapter is detached first, so the list shows nothing until a reply with goods
		// arrives. A failed request, or a reply without goods, leaves the list empty.
		listview_goodstype.setAdapter(null);
		HttpUtils util = new HttpUtils();
		util.configCurrentHttpCacheExpiry(0);
		String url = "http://203.0.113.10:8080/hm/" + "goods/goodsByType.html?type_id=" + goods_id;
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String errorMsg) {
				Log.d(TAG, "失败原因==" + errorMsg.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "成功获取" + responseInfo.result);
				try {
					// getString throws if "data" is missing, and the catch then leaves the list
					// empty.
					String str_data = new JSONObject(responseInfo.result).getString("data");
						JSONArray array = new JSONArray(str_data);
						// Only the first element counts. For example, data
						// [{"hmgoodsList":[{...},{...}]}] yields two rows. An empty array or a
						// missing hmgoodsList gives "", and no adapter is set. optString returns
						// the nested array as JSON text, which is parsed again below.
						String hmgoodsList = array.length() == 0 ? "" : array.optJSONObject(0).optString("hmgoodsList","");
						if(!hmgoodsList.equals("")){
							JSONArray array1 = new JSONArray(hmgoodsList);
							l_goodstype = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < array1.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject objj = array1.optJSONObject(i);
								map.put("goodsbarcode", objj.optString("goodsbarcode",""));
								map.put("goodsbrand", objj.optString("goodsbrand",""));
								map.put("goodscode", objj.optString("goodscode",""));
								// Missing numeric fields default to 0. goodsid and goodsstate are
								// stored as Integer values, while both prices are stored as Double
								// values.
								map.put("goodsid", objj.optInt("goodsid",0));
								map.put("goodsname", objj.optString("goodsname",""));
								map.put("goodsoutdate", objj.optString("goodsoutdate",""));
								map.put("goodsprice", objj.optDouble("goodsprice",0));
								map.put("goodsstate", objj.optInt("goodsstate",0));
								map.put("goodstypespecifications", objj.optString("goodstypespecifications",""));
								map.put("goodsunitname", objj.optString("goodsunitname",""));
								map.put("hmgoodstype", objj.optString("hmgoodstype",""));
								map.put("hmpic", objj.optString("hmpic",""));
								map.put("goodsactualprice", objj.optDouble("goodsactualprice",0));
								// Every row starts with a goodsnum of 0, whatever the server sent.
								map.put("goodsnum", 0);
								l_goodstype.add(map);
							}
							adapter = new GoodstypeListAdapter(GoodstypeDetailActivity.this, l_goodstype, String.valueOf(user_id));
							listview_goodstype.setAdapter(adapter);
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		
	}

	private void getdatafromintent() {
		Bundle b = getIntent().getExtras();
		goods_name = b.getString("goodstypetypename","");
		goods_id = b.getInt("goodstypeid",0);
		
	}

	private void init() {
		listview_goodstype = (ListView) findViewById(R.id.listview_goodstype);
		textview_goodstypes_title = (TextView) findViewById(R.id.textview_goodstypes_title);
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		btn_share = (Button) findViewById(R.id.btn_share);
		
		imageview_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		
		setview();
		
	}
	private void setview() {
		textview_goodstypes_title.setText(goods_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		case R.id.btn_share:
			showShare();
			break;
		}
	}

	private void showShare() {
		// The SDK is initialised on each press, before the share dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://sharesdk.cn");

		// text是分享文本，所有平台都需要这个字段
		oks.setText("姐妹们，浪起来，让我们美到底儿吧！！！");
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		oks.setImagePath("/sdcard/test.jpg");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Empties the current rows, re-reads the user and starts a new request. Because the
		// request is asynchronous, the notify below only refreshes the old adapter, which
		// getdatafromnet has already detached from the list view.
		l_goodstype.clear();
		getdatafromshare();
		getdatafromnet();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
