/*
 * Builds the home hot-activity screen. On activity creation it binds the views, starts periodic
 * location updates and sends three independent GET requests, for banner ads, goods types and
 * activities. Each response is parsed into a list of string-keyed maps, and each list feeds the
 * banner pager or one of the two grids; every success callback returns early once the fragment has
 * no activity. The banner advances on a single-thread scheduled executor, which updates
 * currentItem under a lock on the pager and posts to a handler that moves the page. The address
 * button's text comes from location fixes or from the address list screen, and other classes read
 * it through static getters; goods-type clicks are passed on through MainActivity's static fields
 * and handler.
 */
package com.alralio.huiming.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import com.alralio.huiming.custom.MyGridView;
import com.alralio.huiming.dialog.WLDialog;
import com.alralio.huiming.entity.Address;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 热门活动界面
 */
public class HotActivityFragment extends BaseFragment  implements AMapLocationListener {
	
	private static final String TAG = "HotActivityFragment";
	
	/**
	 * Stays -1 until a goods type is clicked, then holds that grid position; public static so
	 * other classes can read it.
	 */
	public  static int   default_position=-1;//选中项
	
	public  static int   home_index=1;//首页选中位置
	
	/**
	 * Request code for the address list started in onClick; onActivityResult matches it to update
	 * the button.
	 */
	private static final int UPDATE_ADDRESS_CODE = 1;
	
	private ViewPager mBannerView;
	
	private  WLDialog  dialog;
	
	private  LinearLayout   dotLayout;
	
	private  ImageView      imageview_saoyisao;
	
	/**
	 * Static so the static getters can reach it; null means no view exists.
	 */
	private  static Button mAddress;
	
	private  MyGridView   mGridview;
	
	private  MyGridView   hot_goods_type_gridview;
	
	private  ImageButton       mShopCar;
	
	private  TextView          mShopNumber;
	
	private  ScrollView        mScrollview;
	
	/**
	 * Replaced with a new list by the ad callback; ImageAdapter indexes it by page position, so it
	 * must stay aligned with imageViews.
	 */
	List<HashMap<String, Object>> l_adv=new ArrayList<HashMap<String,Object>>();

	/**
	 * Replaced by the goods-type callback; the grid's click handler indexes it by position.
	 */
	List<HashMap<String, Object>> l_goodstype=new ArrayList<HashMap<String,Object>>();
	
	List<HashMap<String, Object>> l_activity=new ArrayList<HashMap<String,Object>>();
	
	private Address            address = new Address();
	
	/**
	 * Location description with the province and city removed, set only by fixes that carry
	 * extras.
	 */
	private   static  String   mmmadress;
	
	// 显示的图片集合
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	
	// viewpager下方指示点的集合
	private List<View> dotViewsList = new ArrayList<View>();
	
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hot_activity_view_test, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("====================="+MainActivity.goods_id_main);
		
		dialog=new WLDialog(getActivity(), "加载中...");
		
		// Must run before the location request and the three requests, because their callbacks
		// write to the views bound here.
		initInfo();
		
		//进行定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(this.getActivity());
		//每隔固定时间发起一次定位请求
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);
		// With GPS off, fixes come only from the "lbs" provider requested above.
		mLocationManagerProxy.setGpsEnable(false);
		
		// The three requests finish in any order; only the ad request shows and cancels the
		// dialog.
		getdatafromnet();
		
		getdatafromnetforgoodstype();
		
		getdatafromnetforgactivity();
	}
	
	
	//对外提供现在地址
   public static String  getaddress(){
	   
	   // Static so other screens can read the current address. It is null before initInfo has
	   // bound the button and after the view is destroyed.
	   if(mAddress!=null){
		   return mAddress.getText().toString().trim();
	   }else{
		   return null;
	   }
	   
   }
   
   /**
    * Returns null while no view exists. While it does, it still returns null until the first
    * location fix with extras has set mmmadress.
    */
   public static String  getdetailaddress(){
	   
	   if(mAddress!=null){
		   return mmmadress;
	   }else{
		   return null;
	   }
   }
	
	
	private void initInfo() {
		// getView() is non-null here because onActivityCreated runs after onCreateView returned
		// the inflated layout.
		mBannerView = (ViewPager)getView().findViewById(R.id.slide_show_viewpager);
		dotLayout = (LinearLayout)getView().findViewById(R.id.slide_show_layout);
		imageview_saoyisao = (ImageView)getView().findViewById(R.id.imageview_saoyisao);
		mAddress = (Button)getView().findViewById(R.id.hot_activity_address);
		mScrollview = (ScrollView)getView().findViewById(R.id.hot_activity_scrollView1);
		mGridview = (MyGridView)getView().findViewById(R.id.hot_activity_gridview);
		
		
		//进入扫一扫界面
		imageview_saoyisao.setOnClickListener(this);
		// The fragment itself is the listener for both views; onClick tells them apart by view id.
		mAddress.setOnClickListener(this);
		mScrollview.smoothScrollTo(0, 0);
		
		//热门货类型
		hot_goods_type_gridview=(MyGridView) getView().findViewById(R.id.hot_goods_type_gridview);
		hot_goods_type_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				   
				    // position indexes l_goodstype, the same list handed to this grid's adapter,
				    // so the row matches the tapped cell; the Integer stored there is reparsed
				    // from its text.
				    int goodstypeid=Integer.valueOf(l_goodstype.get(position).get("goodstypeid").toString());
				    
				    // Example: tapping position 2 whose goodstypeid is 7 sets goods_id_main to 7
				    // and default_position to 2, then sends INT_SUPER with obj 7.
				    MainActivity.goods_id_main=goodstypeid;
				    default_position=position;
				    
				    Log.d("hotposition", "hotfragment改变了吗====="+String.valueOf(default_position));
					
					// Hands the chosen goods type id to MainActivity's handler.
					Message msg =new Message();
					msg.what=MainActivity.INT_SUPER;
					msg.obj=goodstypeid;
					MainActivity.mhandler.sendMessage(msg);
				   
			}
		});
		
		mBannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// True when the pager last entered settling, false after a drag; the idle case uses it
			// to tell a drag that moved nothing from a finished page change.
			private boolean isAutoPlay = false;
			
			@Override
			public void onPageSelected(int position) {
				// Locks on the pager like SlideShowTask, so the UI thread and the executor thread
				// never update currentItem at the same time.
				synchronized (mBannerView) {
					currentItem = position;
				}
				// dotViewsList holds one dot per banner page, so the selected position lights
				// exactly one dot and dims the rest.
				for (int i = 0; i < dotViewsList.size(); i++) {
					if (i == position) {
						dotViewsList.get(position)
								.setBackgroundResource(R.drawable.point_focured);
					} else {
						dotViewsList.get(i)
								.setBackgroundResource(R.drawable.point_nomal);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
					isAutoPlay = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
					isAutoPlay = true;
					break;
				// When idle follows a drag with no settling in between, a swipe past either end
				// wraps around. Example with 3 pages: dragging forward on page 2 jumps to page 0,
				// and dragging back on page 0 jumps to page 2.
				case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
					// 当前为最后一张，此时从右向左滑，则切换到第一张
					if (mBannerView.getCurrentItem() == mBannerView.getAdapter().getCount() - 1 && !isAutoPlay) {
						mBannerView.setCurrentItem(0);
					}
					// 当前为第一张，此时从左向右滑，则切换到最后一张
					else if (mBannerView.getCurrentItem() == 0 && !isAutoPlay) {
						mBannerView.setCurrentItem(mBannerView.getAdapter().getCount() - 1);
					}
					break;
				}
			}
		});
	}
	
	//初始化viewpager
	private void initViewPager() {
		// Each ad gets one page image and one dot, so imageViews, dotViewsList and l_adv share
		// their indexes.
		for (int i = 0; i < l_adv.size(); i++) {
			//滚动图
			ImageView imageview = new ImageView(getActivity());
			imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(imageview);
			
			//点的集合
			ImageView dotView = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, as LinearLayout.LayoutParams takes them.
			params.leftMargin = 4;
			params.rightMargin = 4;
			dotLayout.addView(dotView, params);
			dotViewsList.add(dotView);
		}
		
		mBannerView.setFocusable(true);
		mBannerView.setAdapter(new ImageAdapter());
		// Auto-play starts only when there is at least one image, which keeps SlideShowTask's
		// modulo away from a zero divisor.
		if (!imageViews.isEmpty()) {
			startPlay();
		}
	}
	
	private ScheduledExecutorService scheduledExecutorService;

	private int currentItem = 0;

	private void startPlay() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First advance after 1 second, then one every 4 seconds at a fixed rate; each call
		// creates a new executor.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
	}
	
	private void stopPlay() {
		// Shutdown stops further periodic runs, but the field keeps the executor.
		scheduledExecutorService.shutdown();
	}

	/**
	 * 轮播图切换任务
	 */
	private class SlideShowTask implements Runnable {
		@Override 
		public void run() {
			synchronized (mBannerView) {
				// Wraps around the image count; with 3 images currentItem goes 0, 1, 2, 0.
				currentItem = (currentItem + 1) % imageViews.size();
				Message msg = new Message();
				// what 1 matches the handler's only active case, so setCurrentItem runs on the
				// handler's thread rather than on the executor's.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				mBannerView.setCurrentItem(currentItem);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 填充ViewPager页面的适配器
	 */
	private class ImageAdapter extends PagerAdapter {

		/**
		 * Only detaches the page view; the ImageView stays in imageViews and is added again by
		 * instantiateItem.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			ImageView image = imageViews.get(position);
			// Prefixes a fixed server base to the ad's relative adimageurl; ImageLoader fills the
			// view asynchronously, every time the page is instantiated.
			ImageLoader.getInstance().displayImage("http://203.0.113.1:8080"+l_adv.get(position).get("adimageurl").toString(), image);
			return imageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state across saves.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}


	@Override
	public void onClick(View v) {
		// One intent is shared, and each case sets its target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.hot_activity_address:
			//进入地址列表界面
			intent.setClass(this.getActivity(), AddressListActivity.class);
			HotActivityFragment.this.startActivityForResult(intent, UPDATE_ADDRESS_CODE);
			break;
		case R.id.imageview_saoyisao:
			
			intent.setClass(getActivity(), CaptureActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		// super.onClick runs for every view id, including ids not handled here.
		super.onClick(v);
	}

	/**
	 * The platform LocationListener callbacks are left empty; only the AMapLocation overload acts
	 * on fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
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
	 * 此方法为高德定位返回数据
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// The coordinates are only logged; the screen uses the text description from the extras.
		Double     geoLat = amapLocation.getLatitude();
        Double     geoLng = amapLocation.getLongitude();
        System.out.println("===我是高德=="+geoLat+geoLng);
        
        Log.d(TAG, "经纬度=="+geoLat+"-"+geoLng);
        
        // Without extras the button shows a fixed city name, and mmmadress keeps its previous
        // value.
        Bundle locBundle = amapLocation.getExtras();
        if (locBundle != null) {
        	String desc = locBundle.getString("desc", "");
        	mAddress.setText(desc.trim());
        	System.out.println("===当前位置=="+desc.toString());
        	System.out.println("===当前位置==省"+amapLocation.getProvince());
        	System.out.println("===当前位置==市"+amapLocation.getCity());
        	System.out.println("===当前位置==区"+amapLocation.getDistrict());
        	System.out.println("===当前位置==街道"+amapLocation.getRoad());
        	
        	// Removes the province and then the city from the description. Example: "广东省深圳市南山区X路"
        	// with province "广东省" and city "深圳市" becomes "南山区X路".
        	mmmadress=desc.replace(amapLocation.getProvince(), "");
        	mmmadress=mmmadress.replace(amapLocation.getCity(), "");
        	mmmadress=mmmadress.trim();
        } else {
        	mAddress.setText("北京");
        }
	}
	
	private void getdatafromnet(){
		// Shown before the ad request. It is cancelled once the banner has been built, or when the
		// request fails or its reply cannot be read.
		dialog.show();
		HttpUtils util=new HttpUtils();
		util.send(HttpRequest.HttpMethod.GET, "http://203.0.113.1:8080/hm/welcome/ad.html",new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d(TAG, "失败原因=="+arg1.toString());
				dialog.cancel();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "成功获取"+responseInfo.result);
				// A detached fragment has no context for views or adapters, so parsing is skipped.
				if (getActivity() == null) {
					return;
				}
				
				String str_data=null;
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					
					// "data" is read as text and reparsed as a JSONArray.
					str_data=json.getString("data");
					
					JSONArray array=new JSONArray(str_data);
					
					HashMap<String, Object> map;
					
					l_adv=new ArrayList<HashMap<String,Object>>();
					
					for(int i=0;i<array.length();i++){
						map=new HashMap<String, Object>();
						JSONObject objj =array.optJSONObject(i); 
						map.put("adcontext", objj.optString("adcontext",""));
						map.put("addate", objj.optString("addate",""));
						// The opt getters fill defaults, "" for strings and 0 for ints, so a
						// missing key does not abort the list.
						map.put("adid", objj.optInt("adid",0));
						map.put("adimageurl", objj.optString("adimageurl",""));
						map.put("adsate", objj.optInt("adsate",0));
						map.put("adtitle", objj.optString("adtitle",""));
						l_adv.add(map);
					}
					
					//开始展示
					initViewPager();
					
					dialog.cancel();
					
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.cancel();
				}
			}
			
		});
	}	
	
	private  void  getdatafromnetforgoodstype(){
		HttpUtils util=new HttpUtils();
		util.send(HttpRequest.HttpMethod.GET, "http://203.0.113.1:8080/hm/welcome/goods_type.html", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d(TAG, "失败原因=="+arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "成功获取"+responseInfo.result);
				if (getActivity() == null) {
					return;
				}
				
				String str_data=null;
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					
					str_data=json.getString("data");
					
					JSONArray array=new JSONArray(str_data);
					
					HashMap<String, Object> map;
					
					l_goodstype=new ArrayList<HashMap<String,Object>>();
					
					for(int i=0;i<array.length();i++){
						map=new HashMap<String, Object>();
						JSONObject objj =array.optJSONObject(i); 
						// Strict getters: any missing key throws JSONException, which skips the
						// whole list and leaves the grid without a new adapter.
						map.put("goodstypedescribe", objj.getString("goodstypedescribe"));
						map.put("goodstypeid", objj.getInt("goodstypeid"));
						map.put("goodstypepicurl", objj.getString("goodstypepicurl"));
						map.put("goodstypetypecode", objj.getString("goodstypetypecode"));
						map.put("goodstypetypename", objj.getString("goodstypetypename"));
						// The nested goods list is kept as raw JSON text.
						map.put("hmgoodsList", objj.getString("hmgoodsList"));
						l_goodstype.add(map);
					}
					
				    //开始展示
				    HomeGoodsTypeGridAdapter adapter=new HomeGoodsTypeGridAdapter(getActivity(), l_goodstype);
				    hot_goods_type_gridview.setAdapter(adapter);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	

	private  void  getdatafromnetforgactivity(){
		HttpUtils util=new HttpUtils();
		util.send(HttpRequest.HttpMethod.GET, "http://203.0.113.1:8080/hm/welcome/activity.html", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d(TAG, "失败原因=="+arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "成功获取"+responseInfo.result);
				
				if (getActivity() == null) {
					return;
				}
				
				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					
					int code=obj.getInt("code");
					
					String str_data=obj.getString("data");
					
					// A nonzero code is handled as success and zero as failure; on failure the
					// "data" text is shown to the user as a toast.
					if(code!=0){
						JSONArray array=new JSONArray(str_data);
						
						HashMap<String, Object> map;
						
						l_activity=new ArrayList<HashMap<String,Object>>();
						
						for(int i=0;i<array.length();i++){
							map=new HashMap<String, Object>();
							JSONObject objj =array.optJSONObject(i);
							map.put("activityid", objj.optInt("activityid",0));
							// picurl is required, while activityid and type default to 0.
							map.put("picurl", objj.getString("picurl"));
							map.put("type", objj.optInt("type", 0));
							l_activity.add(map);
						}
						
						//开始展示
						HomeGridAdapter adapter=new HomeGridAdapter(getActivity(),l_activity);
						mGridview.setAdapter(adapter);
					}else{
						Log.d(TAG, "获取信息失败"+responseInfo.result);
						Toast.makeText(getActivity(), str_data, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	

	/**
	 * 销毁imageviews里面的bitmap
	 */
	private void destoryBitmaps() {
		// Clears each page drawable's callback so the drawables no longer hold their views; pages
		// with no image yet are skipped.
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView imageView = imageViews.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}
	}
	

	@Override
	public void onDestroyView() {
		// Stops location updates before the view goes, so no fix writes to a destroyed button.
		mLocationManagerProxy.removeUpdates(this);
		// The executor exists only if a non-empty banner was built.
		if (scheduledExecutorService != null) {
			stopPlay();
		}
		// Once mAddress is null, both static getters return null.
		mAddress = null;
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, and super is called only for OK results.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UPDATE_ADDRESS_CODE:
				// The returned Address replaces the field, and its full address text goes on the
				// button.
				address = (Address) data.getSerializableExtra("address");
				mAddress.setText(address.getAllAddress());
				System.out.println("====我来啦");
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
}
