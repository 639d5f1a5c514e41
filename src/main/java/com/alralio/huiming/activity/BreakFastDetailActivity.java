/*
 * Shows one breakfast package's details and places its order. onCreate reads the login flag and
 * user id from shared preferences, measures the screen, reads packageId from the launching Intent,
 * binds the views, then requests the package detail as JSON. The reply fills the title, header
 * image, contents grid, picture list and price grid, and copies the first price entry into static
 * fields. Tapping the pay area either opens the personal centre when not logged in, or posts an
 * order and, on success, hands the order data, price and a payment holder to the settlement
 * screen. onRestart rereads the preferences so a login made meanwhile is seen.
 */
package com.alralio.huiming.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.adapter.BreakDetailPicAdapter;
import com.alralio.huiming.adapter.BreakFastDetailGridAdapter;
import com.alralio.huiming.adapter.YHGridAdapter;
import com.alralio.huiming.custom.MyGridView;
import com.alralio.huiming.dialog.WLDialog;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.entity.ExtraInfo;
import com.cyrabex.sdk.entity.Good;
import com.cyrabex.sdk.entity.QTHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 早餐包详情
 * 
 */
public class BreakFastDetailActivity extends Activity implements View.OnClickListener{
	/**
	 * 主标题
	 */
	private TextView textview_title_name;
	
	private static final String TAG = "BreakFastDetailActivity";
	
	/**
	 * 套餐小标题
	 */
	private TextView textview_tancan_price;
	
	/**
	 * 套餐名称
	 */
	private String packagename;
	/**
	 * 早餐包ID
	 */
	private int packageId;
	/**
	 * 屏幕的宽
	 */
	private int screenWidth;
	/**
	 * 屏幕的高
	 */
	private int screenHeigh;
	
	private ImageButton imagebutton_back;
	
	private LinearLayout linear_button_pay;
	
	/**
	 * 头部图片
	 */
	private ImageView imageview_headpic;
	
	/**
	 * 详情GridView
	 */
	private MyGridView mygridview_package_detail;
	/**
	 * 详情数据结合
	 */
	private List<HashMap<String, Object>> l_pack=new ArrayList<HashMap<String,Object>>();
	
	/**
	 * 详情适配器
	 */
	private BreakFastDetailGridAdapter adapter;
	
	/**
	 * 现价
	 */
	public static TextView textview_new_price;
	/**
	 * 原价
	 */
	public static TextView textview_old_price;
	
	/**
	 * 图片广告ListView
	 */
	private ListView listview_mypics;
	
	private MyGridView gridview_howhow;
		
	private BreakDetailPicAdapter pic_adapter;
	
	/**
	 * 图片url
	 */
	List<HashMap<String, Object>>l_adv=new ArrayList<HashMap<String,Object>>();
	
	/**
	 * 套餐的价格
	 */
	List<HashMap<String, Object>>l_price=new ArrayList<HashMap<String,Object>>();
	
	private YHGridAdapter yhadaAdapter;
	
	/**
	 * 价格
	 */
	public static String price;
	/**
	 * 套餐价格ID
	 */
	public static String packagepriceid;
	/**
	 * 套餐优惠价格
	 */
	public static String newPrice;
	
	/**
	 * Purchase count of the first price entry, kept as text; payfororderid parses it with
	 * Integer.valueOf, so it must hold digits when an order succeeds.
	 */
	public static String buyCount;
	
	private ImageLoader mImageloader;
	
	private WLDialog dialog;
	
	private SharePreferenceUtils share;
	
	private boolean islogin=false;//判断是否登录
	private String userId;
	
	/**
	 * Text form of the stored user's id, set in getdatafromshare and sent both as userId and as
	 * marketid inside goods_info when ordering.
	 */
	public static String user_id="";
	
	private User user;

	/**
	 * The order of steps matters: share must exist before getdatafromshare, the dialog before
	 * getdatafromnet shows it, and init must bind the views before the network callback writes to
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_breakfast_details);
		share=new SharePreferenceUtils(this);
		getdatafromshare();
		getwidthandheight();
		mImageloader=ImageLoader.getInstance();
		dialog = new WLDialog(this,"加载中...");
		getdatafromintent();
		init();
		getdatafromnet();
	}
	/**
	 * 获取屏幕的宽高
	 */
	private void getwidthandheight() {
		// Fills dm with the default display's size in pixels; both values are later handed to
		// BreakDetailPicAdapter.
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		System.out.println("screenWidth======="+screenWidth);
		System.out.println("screenHeigh======="+screenHeigh);
	}
	/**
	 * Called from onCreate and again from onRestart. user_id becomes the text of getUserId(), so
	 * the stored user must be non-null here.
	 */
	private void getdatafromshare() {
		islogin=share.getSucess();	
		user=share.getuserUser();
		user_id=String.valueOf(user.getUserId());
	}
	
	private void init() {
		imagebutton_back=(ImageButton) findViewById(R.id.imagebutton_back);
		linear_button_pay=(LinearLayout) findViewById(R.id.linear_button_pay);
		imageview_headpic=(ImageView) findViewById(R.id.imageview_headpic);
		mygridview_package_detail=(MyGridView) findViewById(R.id.mygridview_package_detail);
		textview_new_price=(TextView) findViewById(R.id.textview_new_price);
		textview_old_price=(TextView) findViewById(R.id.textview_old_price);
		listview_mypics=(ListView) findViewById(R.id.listview_mypics);
		gridview_howhow=(MyGridView) findViewById(R.id.gridview_howhow);
		textview_title_name=(TextView) findViewById(R.id.textview_title_name);
		textview_tancan_price=(TextView) findViewById(R.id.textview_tancan_price);
		
		//中划线
		textview_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		
		imagebutton_back.setOnClickListener(this);
		linear_button_pay.setOnClickListener(this);
	}
	/**
	 * 获取数据
	 */
	private void getdatafromintent() {
		// getExtras() is used directly, so the starting Intent must carry extras; a missing
		// packageId key gives 0, which is still sent to the server.
		packageId = getIntent().getExtras().getInt("packageId",0);
		System.out.println("packageId==="+packageId);
	}
	private void getdatafromnet() {
		// The dialog is closed in the failure callback, after parsing, and in the catch.
		dialog.show();
		String url = "http://203.0.113.10:8080/hm/package/getPackageDetails.html?packageId="+packageId;
		HttpUtils util = new HttpUtils();
		// A cache expiry of 0 makes each GET go to the server instead of returning a cached reply.
		util.configCurrentHttpCacheExpiry(0);
		util.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.d(TAG, "早餐包詳情=="+msg.toString());
				dialog.cancel();
			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				Log.d(TAG, "早餐包成功获取"+rs.result);
				try {
					// Only code 1 fills the screen; any other code just closes the dialog. data is
					// read as text and parsed again into obj_data.
					JSONObject obj=new JSONObject(rs.result);
					int int_data=obj.optInt("code",0);
					String data=obj.optString("data","");
					if(int_data==1){
						JSONObject obj_data=new JSONObject(data);
						String hmpackagedetailsList=obj_data.optString("hmpackagedetailsList","");
						String hmpackagepictextList=obj_data.optString("hmpackagepictextList","");
						String hmpackagepriceList=obj_data.optString("hmpackagepriceList","");
						String packageNote=obj_data.optString("packageNote","");
						
						String packagedelflag=obj_data.optString("packagedelflag","");
						String packagegoodscount=obj_data.optString("packagegoodscount","");
						String packageid=obj_data.optString("packageid","");
						
						packagename=obj_data.optString("packagename","");
						String packageofflinedate=obj_data.optString("packageofflinedate","");
						
						String packageonlinedate=obj_data.optString("packageonlinedate","");
						String packagepic=obj_data.optString("packagepic","");
						String packagesort=obj_data.optString("packagesort","");
						
						String packagestate=obj_data.optString("packagestate","");
						String packageprice=obj_data.optString("packageprice","");
						// packagepic is a path appended to the server root to form the header
						// image URL.
						String url_head_pic="http://203.0.113.10:8080"+packagepic;
						
						textview_title_name.setText(packagename);
						textview_tancan_price.setText(packageprice);
						
						ImageLoader.getInstance().displayImage(url_head_pic, imageview_headpic);
						
						// Each list field was read as text and is parsed again as a JSONArray; an
						// empty or absent field makes the constructor throw, which lands in the
						// catch, so views set above stay filled while the later grids stay unset.
						JSONArray package_obj=new JSONArray(hmpackagedetailsList);
						l_pack=new ArrayList<HashMap<String,Object>>();
						for(int i=0;i<package_obj.length();i++){
							JSONObject obj_pack=package_obj.optJSONObject(i);
							HashMap<String, Object>map=new HashMap<String, Object>();
							map.put("detailsgoodscount", obj_pack.optInt("detailsgoodscount", 0));
							map.put("detailsgoodsid", obj_pack.optInt("detailsgoodsid", 0));
							map.put("detailsgoodsname", obj_pack.optString("detailsgoodsname", ""));
							map.put("detailsgoodspic", obj_pack.optString("detailsgoodspic", ""));
							map.put("detailsid", obj_pack.optInt("detailsid", 0));
							l_pack.add(map);
						}
						
						adapter=new BreakFastDetailGridAdapter(BreakFastDetailActivity.this,l_pack,mImageloader);
						mygridview_package_detail.setAdapter(adapter);
						
						JSONArray packagepic_obj=new JSONArray(hmpackagepictextList);
						l_adv=new ArrayList<HashMap<String,Object>>();
						for(int i=0;i<packagepic_obj.length();i++){
							JSONObject obj_pack_pic=packagepic_obj.optJSONObject(i);
							HashMap<String, Object>map=new HashMap<String, Object>();
							map.put("pictextid", obj_pack_pic.optInt("pictextid", 0));
							map.put("pictextpic", obj_pack_pic.optString("pictextpic", ""));
							l_adv.add(map);
						}
						System.out.println("l_adv.size()=================================="+l_adv.size());
						pic_adapter=new BreakDetailPicAdapter(BreakFastDetailActivity.this,l_adv,mImageloader,screenWidth,screenHeigh);
						listview_mypics.setAdapter(pic_adapter);
						
						// optDouble values are stored boxed as Double, so toString later gives
						// text such as "12.5", or "12.0" for a whole price of 12.
						JSONArray price_obj=new JSONArray(hmpackagepriceList);
						l_price=new ArrayList<HashMap<String,Object>>();
						for(int i=0;i<price_obj.length();i++){
							JSONObject obj_price=price_obj.optJSONObject(i);
							HashMap<String, Object>map=new HashMap<String, Object>();
							map.put("packagePriceDefault", obj_price.optInt("packagePriceDefault", 0));
							map.put("packagepricecount", obj_price.optInt("packagepricecount", 0));
							map.put("packagepriceid", obj_price.optInt("packagepriceid", 0));
							map.put("packagepricenewprice", obj_price.optDouble("packagepricenewprice", 0));
							map.put("packagepriceprice", obj_price.optDouble("packagepriceprice", 0));
							l_price.add(map);
						}
						// Only the first price entry is used as the default: its id, count and new
						// price go into the static fields payfororderid reads. On an empty list
						// the statics keep whatever an earlier instance set, or null if none did.
						// Example: packagepricenewprice 12.5 and packagepriceprice 15 show
						// "¥12.5/" and "原价：15.0元".
						if(!l_price.isEmpty()){
							packagepriceid=l_price.get(0).get("packagepriceid").toString();
							
							buyCount=l_price.get(0).get("packagepricecount").toString();
							// price and newPrice both take the new, discounted price; price is the
							// one the order and the cents amount use.
							price=l_price.get(0).get("packagepricenewprice").toString();
							
							newPrice=l_price.get(0).get("packagepricenewprice").toString();
							
							textview_new_price.setText("¥"+l_price.get(0).get("packagepricenewprice").toString()+"/");
							textview_old_price.setText("原价："+l_price.get(0).get("packagepriceprice").toString()+"元");
						}
						//价格
						yhadaAdapter=new YHGridAdapter(BreakFastDetailActivity.this,l_price);
						// The grid receives the whole price list, not just the first entry.
						gridview_howhow.setAdapter(yhadaAdapter);
					}
					// Reached for any code value, so the dialog closes even when nothing was
					// shown.
					dialog.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.cancel();
				}

			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imagebutton_back:
			finish();
			break;
		case R.id.linear_button_pay:
			payfororderid();
			break;
		}
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		Log.d (TAG, "onPause()");
		super.onPause();
	}
	
	private void payfororderid() {
		// Without login no order is placed and the user is sent to the personal centre; on return,
		// onRestart refreshes islogin.
		if (!islogin) {
			Intent intent=new Intent();
			intent.setClass(BreakFastDetailActivity.this, PersonlaCenterActivity.class);
			startActivity(intent);
		}else {
			RequestParams params=new RequestParams();
			System.out.println("packageId==="+packageId);
			params.addBodyParameter("userId", user_id);
			params.addBodyParameter("packagePriceId", packagepriceid+"");
			// goods_info is built by concatenation, with user_id inserted unquoted, so it is a
			// JSON number only while user_id holds digits.
			params.addBodyParameter("goods_info","{\"callerId\" : \"c-app\", \"edition\" : \"1\",\"marketid\":"+user_id+"}");
			HttpUtils util=new HttpUtils();
			util.configCurrentHttpCacheExpiry(0);
			// Sent as a POST with body parameters; this request shows no dialog.
			util.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/hm/package/saveOrder.html",params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String msg) {
					Log.d(TAG, "失败原因=="+msg.toString());
				}

				@Override
				public void onSuccess(ResponseInfo<String> rs) {
					Log.d(TAG, "成功获取"+rs.result);
					try {
						JSONObject obj=new JSONObject(rs.result);
						// getInt and getString throw when a key is absent, so a reply lacking
						// code, data or message ends in the catch and shows nothing.
						int code=obj.getInt("code");
						String data=obj.getString("data");
						String message=obj.getString("message");
						if(code==1){
							Intent intent=new Intent();
							System.out.println("price-==============="+price);
							Bundle b=new Bundle();
							b.putString("data", data);
							b.putString("allprice", price);
							b.putString("buyCount", buyCount);
							b.putString("fastname", textview_title_name.getText().toString().trim());
							
							List<Good>goods=new ArrayList<Good>();
							
							// Converts the price in yuan to whole cents: 12.5 gives 100*12.5 =
							// 1250. Math.round absorbs floating error, as 19.99*100 is
							// 1998.9999999999998 and rounds to 1999.
							double d_price=Double.valueOf(price);
							Integer i_price=Integer.valueOf((int)Math.round(100*d_price));
							
							System.out.println("buyCount==="+buyCount);
							System.out.println("i_price========="+i_price);
							
							// A single Good: package name, count parsed from buyCount, and the
							// cents value i_price.
							goods.add(new Good(packagename, Integer.valueOf(buyCount), i_price, ""));
							
							List<ExtraInfo> extraInfo = new ArrayList<ExtraInfo>();
							// Phone and address entries are created with empty values and added
							// address first.
							ExtraInfo mobile = new ExtraInfo("电话", "");
							ExtraInfo address = new ExtraInfo("地址", "");
							extraInfo.add(address);
							extraInfo.add(mobile);
							
							// The holder goes to the settlement screen as extra "qt", next to the
							// Bundle carrying data, allprice, buyCount and fastname.
							QTHolder holder=new QTHolder(QTConst.ServerType_PAY, i_price, goods, extraInfo, "");
							
							intent.putExtra("qt", holder);
							
							intent.putExtras(b);
							intent.setClass(BreakFastDetailActivity.this, BreakfastSettlementActivity.class);
							startActivity(intent);
						}else{
							Toast.makeText(BreakFastDetailActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rereads login state and user id after the activity comes back to the front, such as
		// after the personal centre.
		getdatafromshare();
	}
}
