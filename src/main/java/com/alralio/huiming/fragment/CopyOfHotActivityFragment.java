/*
 * Home-screen fragment. Once its activity is created it looks up its views, starts location
 * updates and fires three GET requests. The requests fill the looping ad banner with its dot
 * indicators, the goods-type grid and the activity grid; their callbacks can arrive in any order.
 * Clicking a goods type stores its id in MainActivity and posts it to MainActivity's handler.
 * Location fixes and the address picker both write into the static mAddress button, which
 * getaddress exposes to other classes. onResume and onPause start and stop a handler loop that
 * advances the banner every few seconds, and onDestroyView stops location updates and clears
 * mAddress.
 */
package com.alralio.huiming.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.activity.AddressListActivity;
import com.alralio.huiming.activity.MainActivity;
import com.alralio.huiming.adapter.HomeGoodsTypeGridAdapter;
import com.alralio.huiming.adapter.HomeGridAdapter;
import com.alralio.huiming.custom.LoopViewPager;
import com.alralio.huiming.custom.MyGridView;
import com.alralio.huiming.dialog.WLDialog;
import com.alralio.huiming.entity.Address;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfHotActivityFragment extends BaseFragment implements AMapLocationListener{

	private static final String TAG = "HotActivityFragment";

	/**
	 * Request code passed to startActivityForResult in onClick and matched again in
	 * onActivityResult.
	 */
	private static final int UPDATE_ADDRESS_CODE = 1;
	private Integer[] images = { R.drawable.icon_01, R.drawable.icon_02,
			R.drawable.icon_03, R.drawable.icon_04, R.drawable.icon_05,
			R.drawable.icon_06 };
	/**
	 * 定位的管理器
	 */
	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Static so getaddress() can read it without an instance. It is null until initInfo runs, and
	 * afterwards it points at the button of the most recently created view until that view is
	 * destroyed.
	 */
	private static Button mAddress;
	private TextView mShopNumber;
	private MyGridView mGridview;
	private ScrollView mScrollview;
	private ImageButton mShopCar;
	
	private ImageView imageview_saoyisao;
	
	private MyGridView hot_goods_type_gridview;
	//选中的商品类型位置
	public static int default_position=0;
	
	/**
	 * 滚动条目的数据
	 */
	List<HashMap<String, Object>> l_adv = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * 滚动条目图片集合
	 */
	private ArrayList<ImageView> imageList ;
	private LoopViewPager viewPager;
	/**
	 * 存放小圆点的线性布局
	 */
	private LinearLayout pointGroup;

	/**
	 *商品类型网络数据
	 */
	List<HashMap<String, Object>> l_goodstype = new ArrayList<HashMap<String, Object>>();
	/**
	 * 活动
	 */
	List<HashMap<String, Object>> l_activity = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Index of the dot that is currently enabled. It starts at 0 to match the first dot enabled in
	 * initViewPager, and onPageSelected disables the dot at this index before storing the new one.
	 */
	protected int lastPosition;
	/**
	 * Milliseconds between automatic banner advances, so one page every 5 seconds.
	 */
	private static final int AD_TIME = 5000;
	/**
	 * Set in onResume and cleared in onPause. handleMessage reschedules itself only while this is
	 * true, so a tick that is already running when the fragment pauses does not queue another.
	 */
	private boolean isRunning = false;

	/**
	 * 加载中提示
	 */
	private WLDialog dialog;

	/**
	 * Starts as an empty Address and is replaced by the Address returned from the address list.
	 */
	private Address address = new Address();

	private List<HashMap<String, Object>> mList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout is not attached to the container here.
		return inflater.inflate(R.layout.fragment_hot_activity_view, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("====================="+MainActivity.goods_id_main);
		dialog = new WLDialog(getActivity(), "加载中...");
		// Must run before the location request and the network calls below, because their
		// callbacks write into the views it looks up: mAddress, the grids, viewPager and
		// pointGroup.
		initInfo();
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		// Requests AMap location updates on the "lbs" provider, at most every 60*1000 = 60 000 ms
		// or after 15 units of movement, delivered to onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
		getdatafromnet();
		getdatafromnetforgoodstype();
		getdatafromnetforgactivity();
	}


	//取出页面上的地址
	public static String getaddress(){
		// Returns null before initInfo has run and after onDestroyView. Otherwise it returns the
		// trimmed button text, so "  Beijing " becomes "Beijing".
		if(mAddress!=null){
			String textString = mAddress.getText().toString().trim();
			return textString;
		}else{
			return null;
		}
	}
	
	
	private void initInfo() {
		// getView() is non-null here because initInfo is called only from onActivityCreated, after
		// onCreateView has returned the layout.
		imageview_saoyisao = (ImageView) getView().findViewById(R.id.imageview_saoyisao);
		mAddress = (Button) getView().findViewById(R.id.hot_activity_address);
		mScrollview = (ScrollView) getView().findViewById(R.id.hot_activity_scrollView1);
		mGridview = (MyGridView) getView().findViewById(R.id.hot_activity_gridview);
		
		// Both clicks go to this fragment's onClick, which dispatches by view id.
		imageview_saoyisao.setOnClickListener(this);
		mAddress.setOnClickListener(this);
		mScrollview.smoothScrollTo(0, 0);
		//轮播图控件
		viewPager = (LoopViewPager)getView().findViewById(R.id.viewpager);
		pointGroup = (LinearLayout)getView().findViewById(R.id.point_group);
		//商品类型控件
		hot_goods_type_gridview = (MyGridView)getView().findViewById(R.id.hot_goods_type_gridview);
		//商品类型的gridview条目监听
		hot_goods_type_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// position indexes l_goodstype, the same list the grid's adapter was built from.
				// The id was stored as an Integer by getInt, so toString and valueOf turn it back
				// into an int.
				int goodstypeid=Integer.valueOf(l_goodstype.get(position).get("goodstypeid").toString());
				MainActivity.goods_id_main=goodstypeid;
				// Stored in a static field, so the selected index outlives this fragment instance.
				default_position=position;
				Log.d("hotposition","hotfragment改变了吗====="+String.valueOf(default_position));
				
				Message msg = new Message();
				// INT_SUPER carries the chosen type id to MainActivity's handler. The id is also
				// stored in goods_id_main.
				msg.what=MainActivity.INT_SUPER;
				msg.obj=goodstypeid;
				MainActivity.mhandler.sendMessage(msg );
			}
			
		});
	}
	
	private void initViewPager() {
		// Creates one full-size image and one dot per ad in l_adv, in the same order, so page
		// index i and dot child i always refer to the same ad.
		imageList = new ArrayList<ImageView>();
		for (int i = 0; i < l_adv.size(); i++) {
			ImageView image = new ImageView(getActivity());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			image.setLayoutParams(layout);
			image.getScaleType();
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// The ad's image path is appended to a fixed server base, and Universal Image Loader
			// loads it into the view asynchronously.
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080"+l_adv.get(i).get("adimageurl").toString(), image);
			imageList.add(image);

			// 在viewpager的每一页创建一个小圆点View,并设置图片
			ImageView point = new ImageView(getActivity());
			// 因为小圆点出现在线性布局中，所以我们需要设置线性布局参数
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			// Each dot is 15 by 15 pixels, with a 10-pixel gap to its right.
			params.rightMargin = 10;
			point.setLayoutParams(params);
			point.setScaleType(ImageView.ScaleType.FIT_XY);
			point.setBackgroundResource(R.drawable.point_bg);
			if (i == 0) {
				// 当index为0时让其小红点可用，很好理解，因为第一页显示时，第一个小圆点是红色的
				point.setEnabled(true);
			} else {
				// 当index不为0时让其小圆点不可用（红色特效消失），因为只有一页的背景色是红色
				point.setEnabled(false);
			}

			// 将小圆点View添加到线性布局中
			pointGroup.addView(point);
		}
		
		MyPagerAdapter AdvAdapter = new MyPagerAdapter(imageList);
		viewPager.setAdapter(AdvAdapter);
		AdvAdapter.notifyDataSetChanged();
		// Starts on page 0, which matches lastPosition's initial value and the dot enabled in the
		// loop above.
		viewPager.setCurrentItem(0);
		/**
		 * 页面切换时同步更新对应的小圆点
		 */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The modulo maps the page position to an image and dot index. For example, with 3
				// ads, position 4 gives index 1, so dot 1 is enabled and the dot at lastPosition
				// is disabled.
				int i = position % imageList.size();
				// 当viewpager的某一页被选中时调用（注意：跟小圆点无关）
				// 将当前这一页对应的小圆点选中
				pointGroup.getChildAt(i).setEnabled(true);
				// 将之前选中的小圆点取消
				pointGroup.getChildAt(lastPosition).setEnabled(false);

				// 将最新的索引值记录，其实就是当前页对应的小圆点索引
				lastPosition = i;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}
	
	/**
	 * Pager over the ad images. getCount is the list size. instantiateItem attaches the image at
	 * position modulo size and returns that same view as the page key, which isViewFromObject
	 * compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		ArrayList<ImageView> mlist;
		
		public MyPagerAdapter(ArrayList<ImageView> list) {
                 mlist = list;
		}
		
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		/**
		 * Pages are never removed from the container, so an image can still have a parent when
		 * instantiateItem adds it again. The catch there absorbs the exception that addView throws
		 * in that case.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// Reads the outer imageList, which is the same list that was passed to the
				// constructor as mlist.
				container.addView(imageList.get(position % imageList.size()));
			} catch (Exception e) {
				Log.d("error",
						"The specified child already has a parent. You must call removeView() on the child's parent first.");
			}
			return imageList.get(position % imageList.size());
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.hot_activity_address:
			intent.setClass(getActivity(), AddressListActivity.class);
			startActivityForResult(intent, UPDATE_ADDRESS_CODE);
			break;
		case R.id.imageview_saoyisao://扫一扫事件
			intent.setClass(getActivity(), CaptureActivity.class);
			startActivity(intent);
			break;
		}
		// Runs after the switch, so the base class's click handling gets every click, including
		// the two handled above.
		super.onClick(v);
	}

	
	/**
	 * Callbacks of the platform location listener interface, left empty. Fixes arrive through the
	 * AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	 /**
	 *高德地图定位完成接口
	 */
	 @Override
     public void onLocationChanged(AMapLocation amapLocation) {
     	// The button shows the fix's "desc" extra, trimmed. Only a fix with no extras bundle falls
     	// back to the fixed city name.
     	Double geoLat = amapLocation.getLatitude();
     	Double geoLng = amapLocation.getLongitude();
     	System.out.println("===我是高德=="+geoLat+geoLng);
     	Log.d(TAG,"经纬度=="+geoLat+"-"+geoLng);
     	String desc = "";
     	Bundle locBundle = amapLocation.getExtras();
     	if (locBundle != null) {
 			// An absent "desc" key yields "", which leaves the button blank.
 			desc = locBundle.getString("desc", "");
 			mAddress.setText(desc.trim());
 			System.out.println("===当前位置=="+desc.toString());
     	}else {
     		mAddress.setText("北京");
		}
     }
	 
	/**
	 * 网络请求数据方法
	 */
	private void getdatafromnet(){
			// The dialog is cancelled once the ads have been read, or when the request fails or its
			// reply is bad JSON.
			dialog.show();
			HttpUtils util = new HttpUtils();
			util.send(HttpRequest.HttpMethod.GET,
					"http://203.0.113.10:8080/hm/welcome/ad.html",
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.d(TAG, "失败原因==" + arg1.toString());
							dialog.cancel();
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.d(TAG, "成功获取" + arg0.result);
							// Skips the reply once the fragment is detached, since getActivity()
							// would be null when the views are built.
							if (getActivity() == null) {
								return;
							}
							try {
								JSONObject ob = new JSONObject(arg0.result);
								// "data" is read as a string and parsed again as an array. A
								// missing field or a non-array value throws JSONException, and the
								// catch below still cancels the dialog.
								String str_data = ob.getString("data");
								JSONArray array = new JSONArray(str_data);
								l_adv = new ArrayList<HashMap<String, Object>>();
								for (int i = 0; i < array.length(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									JSONObject objj = array.optJSONObject(i);
									// The optX calls with defaults make absent keys yield "" or 0
									// instead of failing the whole list.
									map.put("adcontext", objj.optString("adcontext", ""));
									map.put("addate", objj.optString("addate", ""));
									map.put("adid", objj.optInt("adid", 0));
									map.put("adimageurl", objj
											.optString("adimageurl", ""));
									map.put("adsate", objj.optInt("adsate", 0));
									map.put("adtitle", objj.optString("adtitle", ""));
									l_adv.add(map);
								}
								// The banner is built only after l_adv has been fully replaced, so
								// the images, the dots and the handler's page count all use the
								// same list.
								initViewPager();
								dialog.cancel();
							} catch (JSONException e) {
								e.printStackTrace();
								dialog.cancel();
							}
						}
					});
	};
	
	/**
	 * 获取商品类型网络数据数据方法
	 */
	private void getdatafromnetforgoodstype(){
		HttpUtils util = new HttpUtils();
		util.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:8080/hm/welcome/goods_type.html",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d(TAG, "失败原因==" + arg1.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d(TAG, "成功获取" + arg0.result);
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject ob = new JSONObject(arg0.result);
							String str_data = ob.getString("data");
							JSONArray array = new JSONArray(str_data);
							// Unlike the ads request, getString and getInt here throw on a missing
							// key. One incomplete entry therefore aborts the loop, and no new
							// adapter is set on the grid.
							l_goodstype = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject objj = array.optJSONObject(i);
								map.put("goodstypedescribe", objj.getString("goodstypedescribe"));
								map.put("goodstypeid", objj.getInt("goodstypeid"));
								map.put("goodstypepicurl", objj.getString("goodstypepicurl"));
								map.put("goodstypetypecode", objj.getString("goodstypetypecode"));
								map.put("goodstypetypename", objj.getString("goodstypetypename"));
								// The goods list is kept as its raw JSON string, not parsed here.
								map.put("hmgoodsList",objj.getString("hmgoodsList"));//商品集合
								l_goodstype.add(map);
							}
							HomeGoodsTypeGridAdapter adapter = new HomeGoodsTypeGridAdapter(getActivity(),l_goodstype);
							hot_goods_type_gridview.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
};
	
	

/**
 * 获取活动网络数据数据方法
 */
private void getdatafromnetforgactivity(){
	HttpUtils util = new HttpUtils();
	util.send(HttpRequest.HttpMethod.GET,
			"http://203.0.113.10:8080/hm/welcome/activity.html",
			new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.d(TAG, "失败原因==" + arg1.toString());
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.d(TAG, "成功获取" + arg0.result);
					if (getActivity() == null) {
						return;
					}
					try {
							JSONObject obj=new JSONObject(arg0.result);
							int code=obj.getInt("code");
							String str_data = obj.getString("data");
							// A nonzero code is treated as success. For code 0, the "data" string
							// is shown as the toast text instead of being parsed.
							if (code!=0) {
								JSONArray array = new JSONArray(str_data);
								l_activity = new ArrayList<HashMap<String, Object>>();
								for (int i = 0; i < array.length(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									JSONObject objj = array.optJSONObject(i);
									map.put("activityid", objj.optInt("activityid", 0));
									// picurl is required; a missing value throws and skips setting
									// the grid adapter, while activityid and type default to 0.
									map.put("picurl", objj.getString("picurl"));
									map.put("type", objj.optInt("type", 0));
									l_activity.add(map);
								}
								HomeGridAdapter adapter = new HomeGridAdapter(getActivity(),l_activity);
								mGridview.setAdapter(adapter);
							}else {
								Log.d(TAG, "获取信息失败" + arg0.result);
								Toast.makeText(	getActivity(), str_data, Toast.LENGTH_SHORT).show();
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			});
	};
	
	//设置轮播图循环
	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		isRunning = true;
		// Queues the first banner tick for AD_TIME after each resume. handleMessage then keeps the
		// loop going while isRunning is true.
		handler.sendEmptyMessageDelayed(0, AD_TIME);
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		isRunning = false;
		// Drops any tick still queued, so the banner does not advance while the fragment is
		// paused.
		handler.removeMessages(0);
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// Stops location callbacks before mAddress is cleared, so onLocationChanged no longer
		// writes to the released button.
		mLocationManagerProxy.removeUpdates(this);
		// From here until the next initInfo, getaddress returns null.
		mAddress = null;
		super.onDestroyView();
	}
	
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that constructs the
	 * fragment. Every message uses what = 0, which is what onPause removes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Advances one page and wraps to 0 when the next index equals the ad count. With 3 ads
			// the pages go 0, 1, 2, 0. Each change fires onPageSelected, which moves the dot.
			int p = viewPager.getCurrentItem() + 1;
			System.out.println("p=="+p);
			if (p == l_adv.size()) {
				p = 0;// 滚动到开始位置
			}
			viewPager.setCurrentItem(p);
			if (isRunning) {
				handler.sendEmptyMessageDelayed(0, AD_TIME);
			}
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply is handled, and super.onActivityResult is called only on this
		// path. A cancelled pick leaves the button text unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UPDATE_ADDRESS_CODE:
				// The returned intent must carry a Serializable Address under "address". Its full
				// address becomes the button text, which getaddress then returns.
				address = (Address) data.getSerializableExtra("address");
				mAddress.setText(address.getAllAddress());
				System.out.println("====我来啦");
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
