/*
 * Shows one product's details and lets the user change how many of it are in the shopping cart.
 * onCreate reads the goods id from the launching Intent and the login state and user id from
 * shared preferences. It then sends several independent asynchronous GET requests, for the cart
 * total, the cart item count, the goods detail and the cart contents, and each callback fills the
 * views found in initInfo. The detail response is stored in map_goodsdetail and drawn by setview,
 * which shows either one image or a looping pager with indicator dots. A Handler advances that
 * pager every AD_TIME ms between onResume and onPause.
 */
package com.alralio.huiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.custom.LoopViewPager;
import com.alralio.huiming.dialog.WLDialog;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailsActivity extends BaseActivity {

	private static final String TAG = "GoodsDetailsActivity";

	/** 选择商品数量 */
	private int buyNum = 0;

	/**
	 * Comes from the Intent extra "goodsid". It is sent as good_id in the detail URL and as
	 * goods_id when adjusting the cart, and it is compared as a string with each cart entry's
	 * goodsid.
	 */
	private int goods_id;

	/** 返回按钮 */
	private ImageButton mBack;

	/**
	 * These are alternative image containers. setview makes exactly one visible: RelativeLayout1
	 * holds the pager and RelativeLayout2 holds the single image.
	 */
	private RelativeLayout RelativeLayout1, RelativeLayout2;
	private ImageView imageView_one_pic;

	/** 进入购物车 */
	private RelativeLayout relative_shopping_cart;

	/** 购物车数量 */
	public static TextView mShopNumber;

	/** 商品名字 */
	private TextView mName;

	/** 商品单价 */
	private static TextView mPrice;

	/** 减少商品数量 */
	private static ImageButton mDelete;

	/** 增加商品数量 */
	private ImageButton mAdd;

	/** 显示添加数量 */
	private static TextView mNumber;

	/** 商品合计 */
	private static TextView mAllprice;

	/** 运费 */
	private static TextView mFreight;

	/** 去结算 */
	private Button mSettlement;
	/**
	 * Filled by the getgoodsdetail callback and read by setview. Most values are Strings, but
	 * goodid is an Integer and goodsprice is a Double.
	 */
	private HashMap<String, Object> map_goodsdetail = new HashMap<String, Object>();
	/** 是否登录 */
	private boolean islogin = false;
	/*************** 商品详情参数 **************/

	/** 条形码 */
	private TextView textview_goods_barcode;
	/** 品牌 */
	private TextView textviwe_goods_brand;
	/** 单位 */
	private TextView textview_goods_unitname;
	/** 规格 */
	private TextView textview_goods_speci;

	/**
	 * Static because the static getdatafronnetforshoppingnum builds its URL from it. The value "0"
	 * is treated as not logged in by onClick and addordelshoppingcart.
	 */
	public static String user_id = "";

	private SharePreferenceUtils share;

	private User user;

	/**
	 * Shared by getgoodsdetail and setAllPrice. Each shows it before its request and closes it in
	 * both the success and failure callbacks.
	 */
	private WLDialog dialog;

	/**
	 * The Intent and preference values are read before any request because every URL uses goods_id
	 * or user_id. initInfo runs before the requests because their callbacks write to the view
	 * fields it assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details_test);
		share = new SharePreferenceUtils(GoodsDetailsActivity.this);
		dialog = new WLDialog(GoodsDetailsActivity.this, "加载中...");
		getdatafromshare();
		setData();
		initInfo();
		setAllPrice();
		getdatafronnetforshoppingnum();
		getgoodsdetail();
		getdatafromnetforshoppingcart();
	}

	private void setData() {
		// getExtras() must not be null, so the caller has to supply the extras.
		this.goods_id = getIntent().getExtras().getInt("goodsid");
		this.buyNum = getIntent().getExtras().getInt("goodsnum");
	}

	// 从sharedpreference中获取数据
	private void getdatafromshare() {
		// 获取是否登录
		islogin = share.getSucess();
		// 获取登录得到的信息
		user = share.getuserUser();
		user_id = String.valueOf(user.getUserId());
	}

	private void initInfo() {
		RelativeLayout1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		RelativeLayout2 = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		imageView_one_pic = (ImageView) findViewById(R.id.imageView_one_pic);
		mBack = (ImageButton) findViewById(R.id.goods_details_back);
		relative_shopping_cart = (RelativeLayout) findViewById(R.id.relative_shopping_cart);
		mShopNumber = (TextView) findViewById(R.id.goods_details_shop_number);
		mName = (TextView) findViewById(R.id.goods_details_name);
		mPrice = (TextView) findViewById(R.id.goods_details_price);
		mDelete = (ImageButton) findViewById(R.id.goods_details_delete);
		mAdd = (ImageButton) findViewById(R.id.goods_details_add);
		mNumber = (TextView) findViewById(R.id.goods_details_number);
		mAllprice = (TextView) findViewById(R.id.goods_details_all_price);
		mFreight = (TextView) findViewById(R.id.goods_details_freight);
		mSettlement = (Button) findViewById(R.id.goods_details_settlement);

		textview_goods_barcode = (TextView) findViewById(R.id.textview_goods_barcode);
		textviwe_goods_brand = (TextView) findViewById(R.id.textviwe_goods_brand);
		textview_goods_unitname = (TextView) findViewById(R.id.textview_goods_unitname);
		textview_goods_speci = (TextView) findViewById(R.id.textview_goods_speci);

		viewPager = (LoopViewPager) findViewById(R.id.viewpager);
		pointGroup = (LinearLayout) findViewById(R.id.point_group);

		// Shows the total cached in preferences until the setAllPrice response replaces it.
		mAllprice.setText(share.getAllPrice());

		// Every listener is this activity, and onClick dispatches by view id.
		mBack.setOnClickListener(GoodsDetailsActivity.this);
		relative_shopping_cart.setOnClickListener(GoodsDetailsActivity.this);
		mSettlement.setOnClickListener(GoodsDetailsActivity.this);
		mDelete.setOnClickListener(GoodsDetailsActivity.this);
		mAdd.setOnClickListener(GoodsDetailsActivity.this);
	}

	private void setview() {

		// piclist is a JSON array string whose objects carry picurl. When it is empty, the
		// JSONArray constructor throws, the catch below logs it, and the text fields after the try
		// are still filled.
		String piclist = map_goodsdetail.get("piclist").toString();
		l_adv = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray array = new JSONArray(piclist);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("adimageurl", obj.optString("picurl", ""));
				l_adv.add(map);
			}
			System.out.println("l_adv.size()=============" + l_adv.size());
			// A single picture goes straight into one ImageView with the server host prefixed. Any
			// other count, including zero, builds the pager.
			if (l_adv.size() == 1) {
				RelativeLayout1.setVisibility(View.GONE);
				RelativeLayout2.setVisibility(View.VISIBLE);

				String url = "http://203.0.113.1:8080"
						+ l_adv.get(0).get("adimageurl").toString();
			    ImageLoader.getInstance().displayImage(url, imageView_one_pic);
				System.out.println("url=============" + url);

			} else {

				RelativeLayout1.setVisibility(View.VISIBLE);
				RelativeLayout2.setVisibility(View.GONE);
				initViewPager();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mName.setText(map_goodsdetail.get("goodsname").toString()); // 商品名称
		// Passing the price through Double normalises the text, for example "12" becomes "12.0".
		// The cart callbacks later parse mPrice back with Double.valueOf.
		mPrice.setText(""
				+ Double.valueOf(map_goodsdetail.get("goodsactualprice")
						.toString())); // 商品单价
		// Fetches the cart total again now that the price is shown.
		setAllPrice();
		textview_goods_barcode.setText(map_goodsdetail.get("goodsbarcode")
				.toString()); // 条形码
		textviwe_goods_brand.setText(map_goodsdetail.get("goodsbrand")
				.toString()); // 品牌
		textview_goods_unitname.setText(map_goodsdetail.get("goodsunitname")
				.toString()); // 单位
		textview_goods_speci.setText(map_goodsdetail.get("goodsspeci")
				.toString()); // 规格

	}

	/* 从网络获取购物车的个数，初始化购物车的显示信息 */
	public static void getdatafronnetforshoppingnum() {
		// /car/find_goodscount.html 获取购物车中商品个数
		String url = "http://203.0.113.1:8080/hm/car/find_goodscount.html?user_id="
				+ user_id;
		HttpUtils util = new HttpUtils();
		util.configCurrentHttpCacheExpiry(0);
		util.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {

						Log.d(TAG, "获取购物车数量 失败原因==" + msg.toString());

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(TAG, "获取购物车数量  成功获取"
								+ responseInfo.result);

						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// data is the number of items in the cart. A value of 0, or a missing
							// field, hides the quantity and minus controls and resets the total
							// and freight to zero.
							int int_data = obj.optInt("data", 0);
							if (int_data == 0) {
								mNumber.setVisibility(View.INVISIBLE);
								mDelete.setVisibility(View.INVISIBLE);
								mAllprice.setText("¥ 0.00");
								mFreight.setText("¥ 0.00");
								mNumber.setText("0");
								System.out.println("mFreight.setText()==========getdatafronnetforshoppingnum");
							}
							
							// mShopNumber is static and is assigned only in initInfo, so it is
							// checked before being written.
							if(mShopNumber != null) {
								
								mShopNumber.setText(String.valueOf(int_data));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.goods_details_back: // 返回值，放回上级界面
			backPage();
			break;
		case R.id.goods_details_delete: // 减少数量
			// The minus and plus buttons both send count "1". Type "0" removes one item and type
			// "1" adds one.
			addordelshoppingcart(String.valueOf(goods_id), "1", "0");
			break;
		case R.id.goods_details_add: // 添加商品数量
			addordelshoppingcart(String.valueOf(goods_id), "1", "1");
			break;
		case R.id.goods_details_settlement: // 点击去结算
			// The value "0" means not logged in, so the personal center opens instead of the cart.
			if (user_id.equals("0")) {
				intent.setClass(GoodsDetailsActivity.this,
						PersonlaCenterActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(GoodsDetailsActivity.this,
						ShoppingCartActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.relative_shopping_cart: // 进入购物车
			intent.setClass(GoodsDetailsActivity.this,
					ShoppingCartActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

		// The base class also receives every click after the switch has handled it.
		super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes with a result and then still passes the key on to the base class.
		case KeyEvent.KEYCODE_BACK:
			this.backPage();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backPage() {
		Intent intent = new Intent();
		// Returns RESULT_OK with an empty Intent, so the calling screen can tell the page was left
		// normally.
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	private void getgoodsdetail() {

		dialog.show();
		HttpUtils util = new HttpUtils();

		util.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.1:8080/hm/goods/goodsDetails.html?good_id="
						+ goods_id,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {

						Log.d(TAG, "失败原因==" + msg.toString());
						dialog.dismiss();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(TAG, "成功获取" + responseInfo.result);

						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// data holds a JSON string rather than an object, so it is parsed a
							// second time.
							String str_data = obj.getString("data");
							JSONObject data_obj = new JSONObject(str_data);

							if (data_obj != null) {

								map_goodsdetail.put("goodsspeci",
										data_obj.optString("goodsspeci", ""));
								map_goodsdetail.put("goodsname",
										data_obj.optString("goodsname", ""));
								map_goodsdetail.put("goodid",
										data_obj.optInt("goodid", 0));
								map_goodsdetail.put("goodsbarcode",
										data_obj.optString("goodsbarcode", ""));
								map_goodsdetail.put("goodsprice",
										data_obj.optDouble("goodsprice", 0.00));
								map_goodsdetail.put("picurl",
										data_obj.optString("picurl", ""));
								map_goodsdetail.put("piclist",
										data_obj.optString("piclist", ""));
								map_goodsdetail.put("goodsbrand",
										data_obj.optString("goodsbrand", ""));
								map_goodsdetail.put("goodsunitname",
										data_obj.optString("goodsunitname", ""));
								map_goodsdetail.put("goodsactualprice",
										data_obj.optString("goodsactualprice",
												""));
							}
							// setview needs map_goodsdetail to be filled, so it runs only after
							// every put above.
							setview();
							dialog.dismiss();

						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}

					}

				});
	}

	/** 添加或者减少购物车数量 **/
	private void addordelshoppingcart(String goodid, String goodnum,
			String goodtype) {
		String userid = user_id;
		System.out
				.println("share = new SharePreferenceUtils(PersonlaCenterActivity.this);======"
						+ userid);

		// When user_id is "0", the personal center opens instead of the adjust request being sent.
		if (userid.equals("0")) {
			Intent intent = new Intent();
			intent.setClass(GoodsDetailsActivity.this,
					PersonlaCenterActivity.class);
			startActivity(intent);

		} else {

			HttpUtils util = new HttpUtils();
			util.configCurrentHttpCacheExpiry(0);
			String url = "http://203.0.113.1:8080/hm/car/adjust_car.html?user_id="
					+ user_id + "&goods_id="
					+ goodid + "&count=" + goodnum + "&type=" + goodtype;

			util.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {

							Log.d("add", "失败原因==" + msg.toString());

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.d("add", "成功获取" + responseInfo.result);
							// Requests a fresh cart total whatever the result code is.
							setAllPrice();
							try {
								JSONObject obj = new JSONObject(
										responseInfo.result);
								int code = obj.optInt("code");
								// Throws if message is missing, and the catch then skips all of
								// the local updates below.
								obj.getString("message");
								if (code == 1) {

									// The displayed quantity and the cart count are the local
									// state. A successful call changes each by one and writes it
									// back.
									int current_num = Integer.valueOf(mNumber
											.getText().toString());
									System.out.println("current_num======"
											+ current_num);
									int num = Integer
											.valueOf(mShopNumber.getText()
													.toString());
									if (goodtype.equals("1")) {
										mNumber.setVisibility(View.VISIBLE);
										mDelete.setVisibility(View.VISIBLE);
										num = num + 1;
										current_num = current_num + 1;
										mShopNumber.setText(String.valueOf(num));
										mNumber.setText(String
												.valueOf(current_num));

										double single_p = Double.valueOf(mPrice
												.getText().toString());

										// Freight here uses only this item's subtotal. For
										// example, at price 12.0, quantity 2 gives 24 < 30, so ¥
										// 5.0 is shown, and quantity 3 gives 36, so ¥ 0.0.
										// setAllPrice applies the same threshold to the whole cart
										// total, and whichever response arrives last sets the
										// freight text.
										if (current_num * single_p < 30) {

											mFreight.setText("¥ 5.0");

										} else {

											mFreight.setText("¥ 0.0");
										}
										System.out
												.println("mFreight.setText()====addordelshoppingcart");
										mDelete.setVisibility(View.VISIBLE);
									} else {

										// A removal when either count is already zero or below
										// only hides the controls and changes no numbers.
										if (current_num <= 0) {

											mDelete.setVisibility(View.INVISIBLE);
											mNumber.setVisibility(View.INVISIBLE);

										} else {

											if (num <= 0) {
												mDelete.setVisibility(View.INVISIBLE);
												mNumber.setVisibility(View.INVISIBLE);

											} else {
												num = num - 1;
												current_num = current_num - 1;
											   mShopNumber.setText(String.valueOf(num));
												mNumber.setText(String
														.valueOf(current_num));
												double single_p = Double
														.valueOf(mPrice
																.getText()
																.toString());

												// After a decrement, a quantity of zero means no
												// freight, so ¥ 0.0 is shown even though 0 is below
												// 30.
												if (current_num * single_p < 30) {

													if (current_num == 0) {

														mFreight.setText("¥ 0.0");

													} else {

														mFreight.setText("¥ 5.0");

													}

												} else {
													mFreight.setText("¥ 0.0");
												}
												System.out
														.println("mFreight.setText()+addordelshoppingcart");

												// Hides the minus button and quantity once the last
												// item of this product is removed.
												if (current_num == 0) {

													mDelete.setVisibility(View.INVISIBLE);
													mNumber.setVisibility(View.INVISIBLE);
												}
											}
										}

									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

	}

	/**
	 * Reads the full cart to find this product's quantity. It relies on mPrice already showing the
	 * price from the detail response, because it computes freight as quantity times that price.
	 */
	private void getdatafromnetforshoppingcart() {

		HttpUtils util = new HttpUtils();
		util.configCurrentHttpCacheExpiry(0);
		String url = "http://203.0.113.1:8080/hm/car/find_car.html?user_id="
				+ user_id;
		util.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {

						Log.d("add", "失败原因==" + msg.toString());

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("add", "成功获取" + responseInfo.result);
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String data = obj.optString("data", "");
							// An empty data value resets the controls. The following new
							// JSONObject("") then throws into the catch, which ends the method.
							if (data.equals("")) {
								mNumber.setText("0");
								mNumber.setVisibility(View.INVISIBLE);
								mDelete.setVisibility(View.INVISIBLE);
							}

							String carlist = new JSONObject(data)
									.optString("carList", "");
							if (carlist != null) {

								JSONArray array = new JSONArray(carlist);
								for (int i = 0; i < array.length(); i++) {

									JSONObject obj_one = array.optJSONObject(i);
									// Only the cart entry whose goodsid matches goods_id is used,
									// and its goodscount becomes the shown quantity.
									if (obj_one.optString("goodsid", "")
											.equals(String.valueOf(goods_id))) {

										int buynum = obj_one.optInt("goodscount", 0);
										mNumber.setText(String.valueOf(buynum));
										System.out
												.println("current_num======"
														+ Integer
																.valueOf(mNumber
																		.getText()
																		.toString()));
										if (buynum > 0) {

											mNumber.setVisibility(View.VISIBLE);
											mDelete.setVisibility(View.VISIBLE);

										} else {
											mNumber.setVisibility(View.INVISIBLE);
											mDelete.setVisibility(View.INVISIBLE);
										}
										
										double single_p = Double
												.valueOf(mPrice.getText()
														.toString());

										if (buynum * single_p < 30) {

											mFreight.setText("¥ 5.0");

										} else {
											mFreight.setText("¥ 0.0");
										}
										System.out
												.println("mFreight.setText()+getdatafromnetforshoppingcart");
										

									}

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Both are assigned in initInfo and filled by initViewPager.
	 */
	private LoopViewPager viewPager;
	private LinearLayout pointGroup;

	/**
	 * 初始化ViewPager
	 * */
	private void initViewPager() {

		// Builds one square ImageView per l_adv entry, sized from the goods_detail_image_height
		// dimension, with one indicator dot for each.
		imageList = new ArrayList<ImageView>();

		for (int i = 0; i < l_adv.size(); i++) {
			ImageView image = new ImageView(GoodsDetailsActivity.this);
			int image_p = (int) getResources().getDimension(
					R.dimen.goods_detail_image_height);
			System.out.println("image_p====" + image_p);
			image.setLayoutParams(new ViewGroup.LayoutParams(image_p, image_p));
			// The default drawable stands in while an image loads, when its URL is empty, or when
			// it fails. Images are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.icon_goodsdetail_default)
			.showImageForEmptyUri(R.drawable.icon_goodsdetail_default).
			showImageOnFail(R.drawable.icon_goodsdetail_default).
			cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			ImageLoader.getInstance().displayImage("http://203.0.113.1:8080" + l_adv.get(i).get("adimageurl").toString(), image,options);
			imageList.add(image);

			ImageView point = new ImageView(GoodsDetailsActivity.this);

			// Each dot is 15×15 px with a 10 px right margin. The enabled state marks the current
			// page, and the first dot starts enabled.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			params.rightMargin = 10;
			point.setLayoutParams(params);
			point.setScaleType(ImageView.ScaleType.FIT_XY);

			point.setBackgroundResource(R.drawable.point_bg);

			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}

			pointGroup.addView(point);

		}

		MyPagerAdapter AdvAdapter = new MyPagerAdapter(imageList);
		viewPager.setAdapter(AdvAdapter);
		AdvAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0);

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

						// The modulo maps the pager position to a dot index. For example, with 3
						// images, position 4 selects dot 1. The new dot is enabled first and then
						// the previous one is disabled.
						int i = position % imageList.size();
						pointGroup.getChildAt(i).setEnabled(true);
						pointGroup.getChildAt(lastPosition).setEnabled(false);
						lastPosition = i;
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

	}

	/**
	 * Index of the currently enabled dot. It starts at 0, matching the dot enabled in
	 * initViewPager.
	 */
	protected int lastPosition;

	private ArrayList<ImageView> imageList;

	/**
	 * Serves the same ImageView objects for positions that map to the same index modulo the list
	 * size. The count is taken from imageList.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		ArrayList<ImageView> mlist;

		public MyPagerAdapter(ArrayList<ImageView> list) {
			mlist = list;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Nothing is removed, so each image stays in the container after it is first added.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// When the view is already in the container, addView throws and the exception is
			// logged. The same view is still returned as the page key, and isViewFromObject
			// compares against it.
			try {
				container
						.addView(imageList.get(position % imageList.size()));

			} catch (Exception e) {
				Log.d("error",
						"The specified child already has a parent. You must call removeView() on the child's parent first.");
			}

			return imageList.get(position % imageList.size());

		}

	}

	/**
	 * Delay in milliseconds between automatic page advances.
	 */
	private static final int AD_TIME = 5000;
	/**
	 * Set in onResume and cleared in onPause. The handler schedules the next advance only while it
	 * is true.
	 */
	private boolean isRunning = false;// 线程开关boolean 类型，意思是当前线程是否还在运行

	/**
	 * Reads data.totalprice from the cart. A total of 30 or more has no freight, a total above 0
	 * and below 30 costs ¥ 5.00, and 0 or less has none. For example, 25.5 shows ¥ 5.00.
	 */
	private void setAllPrice() {
		dialog.show();
		HttpUtils util = new HttpUtils();
		util.configCurrentHttpCacheExpiry(0);
		String url = "http://203.0.113.1:8080/hm/car/find_car.html?user_id="
				+ user_id;
		util.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {

						Log.d("add", "失败原因==" + msg.toString());
						dialog.cancel();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("add", "成功获取" + responseInfo.result);
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							JSONObject obj_data = obj.optJSONObject("data");
							mAllprice.setText("￥" + obj_data.optDouble("totalprice", 0.00));

							if (obj_data.optDouble("totalprice", 0.00) >= 30) {
								mFreight.setText("¥ 0.00");

							} else if (0 < obj_data.optDouble("totalprice",
									0.00)
									&& obj_data.optDouble("totalprice", 0.00) < 30) {
								mFreight.setText("¥ 5.00");
							} else {
								mFreight.setText("¥ 0.00");
							}
							System.out
									.println("mFreight.setText++======setAllPrice()");
                            dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
							dialog.cancel();
						}
					}
				});
	}

	/**
	 * Each message advances the pager by one page and wraps to 0 at l_adv.size(). For example,
	 * with 3 images, item 2 becomes 3 and then 0. With a single image, it stays on page 0 and
	 * schedules nothing more.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (l_adv.size() == 1) {
				viewPager.setCurrentItem(0);
			} else {
				int p = viewPager.getCurrentItem() + 1;
				System.out.println("p==" + p);
				if (p == l_adv.size()) {
					p = 0;
				}

				viewPager.setCurrentItem(p);

				if (isRunning) {
					handler.sendEmptyMessageDelayed(0, AD_TIME);
				}

			}
		}
	};

	/**
	 * Replaced with a new list each time setview parses the picture list.
	 */
	List<HashMap<String, Object>> l_adv = new ArrayList<HashMap<String, Object>>();

	/**
	 * Reloads the user and the cart state when the user returns from another screen. The goods
	 * detail is not requested again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getdatafromshare();
		getdatafronnetforshoppingnum();
		getdatafromnetforshoppingcart();
	}

	private ViewGroup anim_mask_layout;// 动画层
	private ImageView buyImg;// 要运动的对象

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		isRunning = true;
		// Starts the advance cycle, which onPause stops by removing any pending message 0.
		handler.sendEmptyMessageDelayed(0, AD_TIME);
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		isRunning = false;
		handler.removeMessages(0);
		super.onPause();
	}

}
