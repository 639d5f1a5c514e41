/*
 * Shows a two-pane goods catalog: a left list of categories and a right pinned-header list of each
 * category's goods, plus a cart count badge. On activity creation it fetches the categories with
 * their goods. It then fetches the user's cart and, in getData, merges each goods' cart count into
 * the Goods objects before building both adapters. Tapping a left row scrolls the right list to
 * that section, and scrolling the right list highlights the matching left row. Static fields
 * (user_id, the badge view, the last visible right item) are shared with other screens and with
 * the static cart-count request.
 */
package com.alralio.huiming.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.activity.GoodsDetailsActivity;
import com.alralio.huiming.activity.MainActivity;
import com.alralio.huiming.activity.PersonlaCenterActivity;
import com.alralio.huiming.activity.ShoppingCartActivity;
import com.alralio.huiming.adapter.LeftListAdapter;
import com.alralio.huiming.adapter.ProductListAdapter;
import com.alralio.huiming.custom.PinnedHeaderListView;
import com.alralio.huiming.dialog.WLDialog;
import com.alralio.huiming.entity.Category;
import com.alralio.huiming.entity.Goods;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupermarketFragment extends BaseFragment
{
    /**
     * Message code sent through mhandler, which is passed to ProductListAdapter; it refetches the
     * cart so counts are rebuilt.
     */
    public static final int INT_SUPER = 1;
    /**
     * Used both as a handler message code and as the request code that onActivityResult checks
     * before reloading the catalog.
     */
    public static final int INT_JUMP = 10;
    public static List<HashMap<String, Object>> l_shop = new ArrayList<HashMap<String,Object>>();
    private static final String TAG = "SupermarketFragment";
    private ListView mLeftListview;
    private PinnedHeaderListView mContentListview;
    private RelativeLayout relative_shopping_cart;
    private ProductListAdapter mAdapter;
    private LeftListAdapter mLeftAdapter;
    /**
     * Static so the static count request and getdatafromthis can reach it; it holds the cart count
     * as text.
     */
    public static TextView supermarket_shop_number;
    /**
     * A left-list tap clears this so the onScroll caused by its setSelection skips recoloring
     * once; that onScroll sets it back to true.
     */
    private boolean isScroll = true;
    private List<Category> mList = new ArrayList<Category>();
    /**
     * One map per category from the catalog response; hmgoodsList keeps the goods array as raw
     * JSON text, parsed later in getData.
     */
    private List<HashMap<String,Object>> l_data = new ArrayList<HashMap<String,Object>>();
    /**
     * goodsid/goodscount pairs from the cart response; getData gives goods missing here a count of
     * 0.
     */
    private List<HashMap<String,Object>> l_cart=new ArrayList<HashMap<String,Object>>();        
    private boolean islogin=false;
    private User user;
    private SharePreferenceUtils share;
    private  int goods_id=0;
    /**
     * Static so the static count request can build its URL; set from the saved user in
     * getdatafromshare.
     */
    public static String user_id="";
    private int super_default_position=0;
    private WLDialog dialog;
    public TextView supermarket_address;
    /**
     * Flat right-list position of the default category's header, computed in getData and reset to
     * 0 on return from details.
     */
    private int rightSection=0;
    /**
     * Stays 0 until the first OK return from goods details, then 1, which makes getData restore
     * the last scroll position instead of jumping to rightSection.
     */
    private int index=0;
    /**
     * Last first-visible right item reported by onScroll; getData reapplies it after replacing the
     * adapters.
     */
    private static int firstVisiblerightItem=0;
    /**
     * Lets the first onResume keep HotActivityFragment.default_position; later resumes set it to
     * -1, which getData's range check ignores.
     */
    private boolean isfirst=true;
    /**
     * Counts getData calls for logging only.
     */
    private int is_int=0;
    private HashMap<String, Boolean> states=new HashMap<String, Boolean>();
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_supermarket_view,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {    	
        super.onActivityCreated(savedInstanceState);
    	Log.d(TAG, "onActivityCreated");
        // Order matters: initInfo binds the views that checkListener and the address text use, and
        // share must exist before getdatafromshare sets user_id, which both requests put in their
        // URLs.
        getdatafromarg();
        dialog=new WLDialog(getActivity(), "加载中...");
        initInfo();
        checkListener();
        share=new SharePreferenceUtils(getActivity());
        getdatafromshare();
        supermarket_address.setText(HotActivityFragment.getaddress());
        // The catalog request chains into the cart request, which calls getData; the count request
        // runs alongside and only updates the badges.
        getdatafromnetforsuermarket();
        getdatafronnetforshoppingnum();
    }

	/**
	 * 获取goods_id
	 */
	private void getdatafromarg() {
		goods_id=MainActivity.goods_id_main;
		System.out.println("goods_id=====================" + goods_id);
	}

	/**
	 * 从sharepreference 中获取用户信息
	 */
	private void getdatafromshare() {
		islogin=share.getSucess();
		user=share.getuserUser();
		// Kept in the static user_id so static code can build cart URLs without this instance.
		user_id=String.valueOf(user.getUserId());	
	}

	private void initInfo() {
    	supermarket_shop_number=(TextView) getView().findViewById(R.id.supermarket_shop_number);
        mLeftListview = (ListView) getView().findViewById(R.id.supermarket_left_listview);
        mContentListview = (PinnedHeaderListView) getView().findViewById(R.id.supermarket_left_pinndeListview);
        relative_shopping_cart=(RelativeLayout) getView().findViewById(R.id.relative_shopping_cart);
        supermarket_address=(TextView) getView().findViewById(R.id.supermarket_address);
        relative_shopping_cart.setOnClickListener(this);
    }
    /**
     * Rebuilds mList from l_data and l_cart, then replaces both adapters with new ones and sets
     * the right-list selection again, since new adapters drop the previous scroll state.
     */
    private void getData() {
		Log.d("hotposition", "开头getdata()"+String.valueOf(HotActivityFragment.default_position));
		is_int++;
		System.out.println("getData()============================" + is_int);
		mList = new ArrayList<Category>();
		for (int i = 0; i < l_data.size(); i++) {
			Category category = new Category();
			category.setCategoryName(l_data.get(i).get("goodstypetypename")
					.toString());
			category.setGoodstypeid(l_data.get(i).get("goodstypeid")
					.toString());
			List<Goods> goodsList = new ArrayList<Goods>();
			String hmgoodsList = l_data.get(i).get("hmgoodsList").toString();
			int gooodstypeid = Integer.valueOf(
					l_data.get(i).get("goodstypeid").toString());
			// An empty hmgoodsList, the default stored when the field is absent, is parsed as an
			// empty array, so the category still appears with no goods.
			if (hmgoodsList.equals("")) {
				hmgoodsList = "[]";
			}

			// If parsing fails partway, the goods parsed so far are kept and the category is still
			// added.
			try {
				JSONArray array = new JSONArray(hmgoodsList);
				for (int k = 0; k < array.length(); k++) {
					Goods goods = new Goods();
					JSONObject goodObj = (JSONObject) array.get(k);
					goods.setGoodsbarcode(goodObj.optString("goodsbarcode",""));
					goods.setGoodsbrand(goodObj.optString("goodsbrand",""));
					goods.setGoodscode(goodObj.optString("goodscode",""));
					goods.setGoodsid(goodObj.optInt("goodsid",0));
					goods.setGoodsname(goodObj.optString("goodsname",""));
					goods.setGoodsoutdate(goodObj.optString("goodsoutdate",""));
					goods.setGoodsprice(goodObj.optDouble("goodsprice",0));
					goods.setGoodsactualprice(goodObj.optDouble("goodsactualprice",0.00));
					goods.setGoodsstate(goodObj.optInt("goodsstate",0));
					goods.setGoodstypespecifications(goodObj.optString("goodstypespecifications",""));
					goods.setGoodsunitname(goodObj.optString("goodsunitname",""));
					goods.setHmgoodstype(goodObj.optString("hmgoodstype",""));
					goods.setHmpic(goodObj.optString("hmpic", ""));
					// Linear search of the cart, first match wins. E.g. a cart of [{goodsid 7,
					// goodscount 3}] gives goods 7 a count of 3 and every other goods 0.
					int count_c = 0;
					for (int j = 0; j < l_cart.size(); j++) {
						if (goodObj.optInt("goodsid",0) == Integer
								.valueOf(l_cart.get(j).get("goodsid").toString())) {
							count_c = Integer.valueOf(l_cart.get(j)
									.get("goodscount").toString());
							break;
						}
					}
					goods.setCount(count_c);
					goodsList.add(goods);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			category.setGoodsList(goodsList);
			mList.add(category);
		}
		System.out.println("设置adapter");
		System.out.println("getData()===isfirst=========================" + isfirst);
		
			mAdapter = new ProductListAdapter(getActivity(), mList,mhandler);
			mContentListview.setAdapter(mAdapter);
			mLeftAdapter = new LeftListAdapter(getActivity(), mList);
			mLeftListview.setAdapter(mLeftAdapter);	
		
		
		Log.d("hotposition", "中间getdata()"+String.valueOf(HotActivityFragment.default_position));
		super_default_position=HotActivityFragment.default_position;
				// int_all[i] is the number of goods in category i, used to turn a category index
				// into a flat right-list position.
				int [] int_all=new int[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			int_all[i] = mList.get(i).getGoodsList().size();
		}

		// Only default positions 0 to 3 that name an existing category are used; -1 from onResume
		// skips this block, so the last scrolled item is reapplied instead.
		if (super_default_position >= 0 && super_default_position <4 && super_default_position < int_all.length) {
			rightSection=	getdefaultposititon(int_all, super_default_position);	
			Log.d("firstVisiblerightItem", "我来过了"+rightSection);	
			// On a load before any return from details, a non-zero header position is selected;
			// for category 0, or after returning, the last scrolled item is selected.
			// firstVisiblerightItem is then overwritten with the header position.
			if (rightSection!=0&&index==0) {
				mContentListview.setSelection(rightSection);		
			}else {
				mContentListview.setSelection(firstVisiblerightItem);
			}	
			firstVisiblerightItem=0;
			firstVisiblerightItem=getdefaultposititon(int_all, super_default_position);
		} 
		// Runs in every case, so the final selection is firstVisiblerightItem, which is the
		// default header position whenever the block above ran.
		mContentListview.setSelection(firstVisiblerightItem);
	}

	/**
	 * Adds, for each category before the target, its goods count plus one header row, giving the
	 * target header's flat position. E.g. counts [3, 5, 2] with target 2 give (3+1)+(5+1)=10;
	 * target 0 or an empty array gives 0. The caller's range check keeps i-1 inside the array.
	 */
	private int getdefaultposititon(int[] int_all,int super_default_position) 
	{
		int ms=0;
		if (int_all.length==0) {
			return 0;
		}else {
			if (super_default_position!=0) {
				for (int i = 1; i <=super_default_position; i++) 
				{
					System.out.println(i);
					ms+=int_all[i-1]+1;
				}
			}
		}
		return ms;
	}

    private void checkListener() 
    {
        mLeftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                mLeftAdapter.setCurrentItem(position);
                // Cleared so the onScroll fired by setSelection below leaves the left-row colors
                // set here.
                isScroll = false;

                // Only rendered rows are children, so a child's adapter position is
                // getFirstVisiblePosition() plus its index. The tapped row turns white with the
                // title color, and its position becomes the shared default position.
                for (int i = 0; i < mLeftListview.getChildCount(); i++) 
                {
                	TextView mlefttext=(TextView) mLeftListview.getChildAt(i).findViewById(R.id.left_listview_item_title);
                    if (mLeftListview.getFirstVisiblePosition() + i == position) {
						mLeftListview.getChildAt(i).setBackgroundColor(
								Color.rgb(255, 255, 255));
						mlefttext.setTextColor(getResources().getColor(
								R.color.msg_title_color));
						HotActivityFragment.default_position = position;
					} else {
						mLeftListview.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
						mlefttext.setTextColor(getResources().getColor(
								R.color.msg_message_color));

					}
                }

                // Same header arithmetic as getdefaultposititon, using the adapter's per-section
                // counts.
                int rightSection = 0;
                for (int i = 0; i < position; i++) {
					rightSection += mAdapter.getCountForSection(i) + 1;
				}
                mContentListview.setSelection(rightSection);
            }
        });

		mContentListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Recorded on every scroll, including programmatic ones, so getData can restore it
				// after rebuilding.
				firstVisiblerightItem=firstVisibleItem;
				Log.d("firstVisiblerightItem", "onScroll改变了==整的="+firstVisiblerightItem);
				Log.d(TAG, "firstVisibleItem===" + firstVisibleItem);
				Log.d(TAG, "visibleItemCount===" + visibleItemCount);
				Log.d(TAG, "totalItemCount===" + totalItemCount);
				
					if (isScroll) {
						for (int i = 0; i < mLeftListview.getChildCount(); i++) {
							View view_item = mLeftListview.getChildAt(i)
									.findViewById(R.id.view_item);
							TextView view_text = (TextView) mLeftListview.getChildAt(
									i).findViewById(R.id.left_listview_item_title);
							Log.d(TAG, "iiiiiiiiiiiii===" + i);
							// The left row whose position equals the section of the top visible
							// right item gets a white background and a red marker. Every other
							// rendered left row is reset.
							if (mLeftListview.getFirstVisiblePosition() + i == (mAdapter.getSectionForPosition(firstVisibleItem))) {
								mLeftListview.getChildAt(i).setBackgroundColor(
										Color.rgb(255, 255, 255));
								view_item.setVisibility(View.VISIBLE);
								view_item.setBackgroundColor(getResources().getColor(
										R.color.red_word));
								view_text.setTextColor(getResources().getColor(
										R.color.msg_title_color));
								
							} else {
								mLeftListview.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
								view_item.setVisibility(View.GONE);
								view_item.setBackgroundColor(getResources().getColor(
										R.color.white));
								view_text.setTextColor(getResources().getColor(
										R.color.msg_message_color));
								
							}
						}
					} else {
						isScroll = true;
					}
				
			}
		});
	}

    
    /**
     * 处理消息 
     */
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler(){
		// INT_SUPER refetches the cart. INT_JUMP opens goods details with the goodsid and goodsnum
		// from the message bundle, each defaulting to 0.
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case INT_SUPER:
				System.out.println("dedatongzhila");
				getdatafromnetforshoppingcart();
				break;
			case INT_JUMP:
				Log.d("firstVisiblerightItem", "跳======"+rightSection);
				Intent intent = new Intent();
				int goods_id2 = msg.getData().getInt("goodsid", 0);
				int goods_num = msg.getData().getInt("goodsnum", 0);
				intent.putExtra("goodsid", goods_id2);
				intent.putExtra("goodsnum", goods_num);
				intent.setClass(getActivity(), GoodsDetailsActivity.class);
				// Started for a result so onActivityResult can reload the catalog when details
				// finishes with RESULT_OK.
				startActivityForResult(intent, INT_JUMP);
				break;

			default:
				break;
			}
			
		};
	};
    

	/**
	 * 点击跳转
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_shopping_cart:
			Intent intent = new Intent();
			// Without a saved login the cart icon opens the personal center instead of the cart.
			if (!islogin) {
				intent.setClass(getActivity(), PersonlaCenterActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), ShoppingCartActivity.class);
				startActivity(intent);
			}
			break;
		}
		super.onClick(v);
	}

	/**
	 * 从网络获取自营超市信息
	 */
	private void getdatafromnetforsuermarket() {
		// This dialog is dismissed on failure, on a parse error, or by the chained cart request
		// once it has parsed the cart and called getData.
		dialog.show();
		HttpUtils util = new HttpUtils();
		// A cache expiry of 0 makes each GET reach the server instead of reusing an earlier
		// response.
		util.configCurrentHttpCacheExpiry(0L);
		String getdatafromnetforhot = "http://203.0.113.10:8080/hm/goods/goodsByType.html";
		util.send(HttpRequest.HttpMethod.GET, getdatafromnetforhot,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, "失败原因==" + msg.toString());
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(TAG, "成功获取" + responseInfo.result);
						String str_data;
						try {
							str_data = new JSONObject(responseInfo.result)
									.getString("data");
							JSONArray array = new JSONArray(str_data);

							// Replaced rather than appended, so repeated loads don't duplicate
							// categories; goodstypeid is stored as an Integer, and getData reads
							// it back through toString.
							l_data= new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject objj = array.optJSONObject(i);
								map.put("goodstypedescribe", objj.optString("goodstypedescribe",""));
								map.put("goodstypeid",objj.optInt("goodstypeid",0));
								map.put("goodstypepicurl",objj.optString("goodstypepicurl",""));
								map.put("goodstypetypecode",objj.optString("goodstypetypecode",""));
								map.put("goodstypetypename",objj.optString("goodstypetypename",""));
								map.put("hmgoodsList",objj.optString("hmgoodsList",""));
								map.put("goodsactualprice",objj.optString("goodsactualprice",""));
								l_data.add(map);
							}

							// The cart is fetched only after the categories are parsed, so the
							// getData call it triggers sees the new l_data.
							getdatafromnetforshoppingcart();
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}

					}
				});
	}



	/**
	 * 从网络获取购物车中数量
	 */
	public static void getdatafronnetforshoppingnum() {

		// Static so other screens can refresh the count; it reads the static user_id and updates
		// each of the two static badge views that is not null.
		String str_url = "http://203.0.113.10:8080/hm/car/find_goodscount.html?user_id="
				+ SupermarketFragment.user_id;
		HttpUtils util = new HttpUtils();
		util.configCurrentHttpCacheExpiry(0L);
		util.send(HttpRequest.HttpMethod.GET, str_url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, "获取购物车数量 失败原因==" + msg.toString());

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(TAG,
								"获取购物车数量  成功获取" + responseInfo.result);
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							// A missing data field shows as 0.
							int int_data = obj.optInt("data",0);
							if (supermarket_shop_number!=null) {
								supermarket_shop_number
										.setText(String.valueOf(int_data));
							}
							if (GoodsDetailsActivity.mShopNumber!=null) {
								GoodsDetailsActivity.mShopNumber
										.setText(String.valueOf(int_data));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 从当前界面获取购物车中数量 传输给其他界面 有购物车数量的界面可以使用
	 */
	public static int getdatafromthis()
    {
    	// Parses the badge text; Integer.valueOf throws NumberFormatException if the text is not
    	// an integer.
    	int shopNumber = Integer.valueOf(supermarket_shop_number
				.getText().toString());
    	return shopNumber;
    }
    
	
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// The first resume after creation keeps the default category chosen elsewhere; later
		// resumes set -1 so getData keeps the user's scroll position.
		if (isfirst) {
			isfirst=false;
		}else {
			HotActivityFragment.default_position=-1;
		}
		
		Log.d("SupermarketFragment", "onResume()");
		// Reloads the login state and user_id in case they changed while away, then refreshes cart
		// counts and the badge.
		getdatafromshare();
		getdatafromnetforshoppingcart();
		getdatafronnetforshoppingnum();
	}
	
    @Override
	public void setMenuVisibility(boolean menuVisible) 
	{
		// Refetches the cart on every visibility change, shown or hidden.
		getdatafromnetforshoppingcart();
		if (menuVisible) 
		{
			Log.d("firstVisiblerightItem", "看到你啦！");
		}
		Log.d("firstVisiblerightItem", "setMenuVisibility改变了==www="+firstVisiblerightItem);
		System.out.println("setmenuvisibility===1");
		Log.d(TAG, "setMenuVisibility");
		if (this.getView() != null) 
		{
			// Hides the root view while the page is not the visible menu page.
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
		super.setMenuVisibility(menuVisible);
	}
    
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
    {
    	super.setUserVisibleHint(isVisibleToUser);
    	Log.d(TAG, "setUserVisibleHint()");
    }
    
    @SuppressWarnings("deprecation")
	private  void getdatafromnetforshoppingcart()
	{	
    	System.out.println("getdatafromnetforshoppingcart()");
		HttpUtils util=new HttpUtils();
		util.configCurrentHttpCacheExpiry(0L);
		String url="http://203.0.113.10:8080/hm/car/find_car.html?user_id="+user_id;
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d(TAG, "失败原因=="+arg1.toString());
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d(TAG, "成功获取"+arg0.result);
				// The response can arrive after the fragment is detached; getData needs the
				// activity for adapters and resources, so it stops here.
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject obj=new JSONObject(arg0.result);
					int code=obj.optInt("code");
					String data=obj.optString("data","");
					// With empty data, l_cart is left as it was, so getData rebuilds with the
					// previous cart counts.
					if (data.equals("")) {
						getData();
						dialog.dismiss();
					}else {	
						JSONObject obj_data=new JSONObject(data);
						// A missing carList defaults to an empty array, so l_cart becomes empty
						// and every count is 0 after getData.
						String carlist=obj_data.optString("carList", "[]");
						l_cart = new ArrayList<HashMap<String, Object>>();
						if (carlist!=null) {
							JSONArray array=new JSONArray(carlist);
							for (int i = 0; i < array.length(); i++) 
							{
								JSONObject obj_one=array.optJSONObject(i);
								HashMap<String, Object> map=new HashMap<String, Object>();
								map.put("goodsid", obj_one.optInt("goodsid", 0));
								map.put("goodscount",obj_one.optInt("goodscount", 0));
								l_cart.add(map);
							}
							getData();
							dialog.cancel();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}); 	
	}
	
    
   
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	Activity context=this.getActivity();
    	// Only RESULT_OK is handled, and super.onActivityResult is called only in that branch.
    	if (resultCode==context.RESULT_OK) 
    	{
			switch (requestCode) {
			case INT_JUMP:
				System.out.println("跳转回来啦");
				Log.d("firstVisiblerightItem", "跳转回来啦"+rightSection);
				// Setting index to 1 makes getData, when its default-position block runs, restore
				// the last scrolled item instead of the header; the catalog and cart are then
				// fully reloaded.
				rightSection=0;
				index=1;
				getdatafromnetforsuermarket();
				break;

			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
