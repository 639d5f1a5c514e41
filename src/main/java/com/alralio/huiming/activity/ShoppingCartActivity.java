/*
 * Shopping cart screen: loads the user's cart and delivery address from the server, shows the
 * items, subtotal and freight, and lets the user pick another address, clear the cart or place an
 * order. onCreate binds views, reads the user from shared preferences and the address from
 * HotActivityFragment, then fetches the cart; the success callback fills l_maos for the adapter
 * and works out freight. Settlement posts the order, and on success builds a QTHolder payment
 * payload from the adapter's rows and starts SettlementActivity for a result; an OK result, like
 * onRestart, fetches the cart again. user_id, totalprice, mPrice and mFreight are public static,
 * so other classes can reach them.
 */
package com.alralio.huiming.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.alralio.huiming.adapter.ShoppingCartListAdapter;
import com.alralio.huiming.custom.MyListView;
import com.alralio.huiming.dialog.WLDialog;
import com.alralio.huiming.entity.Address;
import com.alralio.huiming.entity.Goods;
import com.alralio.huiming.entity.User;
import com.alralio.huiming.fragment.HotActivityFragment;
import com.alralio.huiming.fragment.SupermarketFragment;
import com.alralio.huiming.utils.SharePreferenceUtils;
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
 * 购物车
 */
public class ShoppingCartActivity extends BaseActivity {
	public static final String TAG = "ShoppingCartActivity";
	private String username = "";
	private String userphone = "";
	private String useraddress = "";
	
	/**
	 * The value "0" is treated as a logged-out user: clear and settlement then open
	 * PersonlaCenterActivity instead.
	 */
	public static String user_id = "";
	private ImageButton mBack;
	private TextView mName;
	private TextView mPhone;
	private TextView mAddress;
	private TextView mTime;
	private EditText mNote;
	private LinearLayout mAddressLayout;
	private ScrollView mScollview;
	/**
	 * Static, so these point at the views of the most recently created instance.
	 */
	public static TextView mPrice;
	public static TextView mFreight;
	private Button mClear;
	private Button mSettlement;
	private MyListView mListview;
	private WLDialog dialog;
	private SharePreferenceUtils share;

	private User user;
	private boolean islogin = false;
	/**
	 * Set from the cart response; settlement raises it by 5 when it is under 30, and it stays that
	 * way until the next cart fetch.
	 */
	public static Double totalprice;
	private Double freightprice;
	private Double allprice;

	private ShoppingCartListAdapter mAdapter;
	private List<Goods> goodsList;

	/**
	 * Request codes that onActivityResult uses to tell an address pick from a return from
	 * settlement.
	 */
	private final static int SELECTOR_ADDRESS_CODE = 1;
	private final static int GET_SHOP_LIST_CODE = 2;
	
	/**
	 * Cart rows shown by the adapter; settlement is allowed only when this is not empty.
	 */
	private List<HashMap<String, Object>> l_maos = new ArrayList<HashMap<String, Object>>();
	private Address address = new Address();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		dialog = new WLDialog(this, "加载中...");
		share = new SharePreferenceUtils(this);
		// initInfo must come first because every later step writes to views; getdatafromshare must
		// come before getdatafromnet, which uses user_id.
		initInfo();
		getdatafromshare();
		getdatafromf();
		getdatafromnet();
		// The cart request is asynchronous, so the profile values set here show first and are
		// overwritten later if the response carries addMap.
		setview();

	}
	/**
	 * Resets the shown and sent name and phone to the profile values, and shows the fragment's
	 * address without changing useraddress.
	 */
	private void setview() {
		mName.setText(user.getUserName());
		mPhone.setText(user.getTelphone());
		mAddress.setText(HotActivityFragment.getaddress());
		username = user.getUserName();
		userphone = user.getTelphone();
	}
	private void getdatafromshare() {
		islogin = share.getSucess();
		user = share.getuserUser();
		user_id = String.valueOf(user.getUserId());
		System.out.println("user_id===========================" + user_id);
	}
	private void getdatafromf(){
		useraddress=HotActivityFragment.getaddress();
	}
	private void getdatafromnet() {
		// The dialog is cancelled in both callbacks, so it never outlives the request.
		dialog.show();
		HttpUtils util = new HttpUtils();
		util.configCurrentHttpCacheExpiry(0);
		String url = "http://203.0.113.10:8080/hm/car/find_car.html?user_id="
				+ user_id;
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.cancel();
				Log.d("add", "失败原因==" + arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d("add", "成功获取" + arg0.result);
				dialog.cancel();
				JSONObject obj;
				try {
					obj = new JSONObject(arg0.result);
					// optJSONObject gives null when data is missing or not an object; the cart is
					// then shown as empty with both prices at zero.
					JSONObject obj_data = obj.optJSONObject("data");
					if(obj_data==null) {
						l_maos.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						mPrice.setText("¥ " + "0.00");
						mFreight.setText("¥ " + "0.00");
					}else {
						
						totalprice = obj_data.optDouble("totalprice", 0);
						String carlist=obj_data.optString("carList", "");
						
						// A non-empty addMap overrides the name, phone and address with the
						// server's values; otherwise the profile values are restored through
						// setview.
						String addMap=obj_data.optString("addMap", "");
						if(!addMap.equals("")) {
							JSONObject obj_ma = new JSONObject(addMap);
							mName.setText(obj_ma.optString("consignee", ""));
							mPhone.setText(obj_ma.optString("phone", ""));
							mAddress.setText(obj_ma.optString("address", ""));
							username=obj_ma.optString("consignee", "");
							userphone=obj_ma.optString("phone", "");
							useraddress=obj_ma.optString("address", "");
						}else {
							setview();
						}
						
						// Both lists are rebuilt for every response, one Goods and one map per
						// cart entry.
						l_maos = new ArrayList<HashMap<String, Object>>();
						goodsList = new ArrayList<Goods>();
					
						 if(!carlist.equals("")) {
							 JSONArray array = new JSONArray(carlist);
						
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj_one = array.optJSONObject(i);
							Goods goods = new Goods();
							goods.setGoodsName(obj_one.optString("goodsname",
									""));
							goods.setGoodsPrice(obj_one.optDouble("price", 0));
							goods.setGoodsId(obj_one.optLong("goodsid", 0));
							goods.setGoodsCount(obj_one.optInt("goodscount", 0));
							goodsList.add(goods);

							HashMap<String, Object> map = new HashMap<String, Object>();
							// goodsid goes into the map as a string, while the Goods object gets
							// it as a long.
							map.put("goodsid",
									obj_one.optString("goodsid", ""));
							map.put("goodsname",
									obj_one.optString("goodsname", ""));
							map.put("price", obj_one.optDouble("price", 0));
							map.put("goodscount",
									obj_one.optInt("goodscount", 0));
							l_maos.add(map);
						}
						 }
						
						
						System.out
								.println("getdatafromnet()===user_id==========================="
										+ user_id);

						mAdapter = new ShoppingCartListAdapter(
								ShoppingCartActivity.this, l_maos, user_id);
						mListview.setAdapter(mAdapter);
						
						mPrice.setText("¥ " + totalprice);
						// Freight rule: a subtotal of 30 or more ships free, an empty cart (0) has
						// no freight, and anything else costs 5. For example, 25.5 gives freight
						// 5.00 and allprice 30.5; 30 gives freight 0.
						if (totalprice >= 30) {
							mFreight.setText("¥ " + "0.00");
							freightprice = 0.0;
						} else {
							if(totalprice==0) {
								mFreight.setText("¥ " + "0.00");
								freightprice = 0.0;
							}else {
								mFreight.setText("¥ " + "5.00");
								freightprice = 5.0;
							}
						}

						allprice = totalprice + freightprice;
						
						
						// The total is saved as text; clearing the cart or placing an order later
						// resets it to "".
						share.setAllPrice("" + String.valueOf(allprice));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initInfo() {
		mBack = (ImageButton) findViewById(R.id.shopping_car_back);
		mName = (TextView) findViewById(R.id.shopping_car_name);
		mPhone = (TextView) findViewById(R.id.shopping_car_phone);
		mAddress = (TextView) findViewById(R.id.shopping_car_address);
		mTime = (TextView) findViewById(R.id.shopping_car_time);
		mNote = (EditText) findViewById(R.id.shopping_car_note);
		mAddressLayout = (LinearLayout) findViewById(R.id.shopping_car_address_layout);
		mScollview = (ScrollView) findViewById(R.id.shopping_car_scrollView);
		mPrice = (TextView) findViewById(R.id.shopping_car_price);
		mFreight = (TextView) findViewById(R.id.shopping_car_freight);

		mClear = (Button) findViewById(R.id.shopping_car_clear);
		mSettlement = (Button) findViewById(R.id.shopping_car_settlement);
		mListview = (MyListView) findViewById(R.id.shopping_car_listview);

		mBack.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);

		mClear.setOnClickListener(this);
		mSettlement.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.shopping_car_back:
			finish();
			break;
		case R.id.shopping_car_address_layout:
			intent.setClass(this, AddressListTestActivity.class);
			startActivityForResult(intent, SELECTOR_ADDRESS_CODE);
			break;
		case R.id.shopping_car_clear:
			if(user_id.equals("0")){
				intent.setClass(ShoppingCartActivity.this, PersonlaCenterActivity.class);
				startActivity(intent);
			}else{
				Showdialogforquerenshouhuo();
			}
			break;
		case R.id.shopping_car_settlement:
			if(user_id.equals("0")){
				intent.setClass(ShoppingCartActivity.this, PersonlaCenterActivity.class);
				startActivity(intent);
			}else{
				// Placing an order needs at least one row from the last cart fetch.
				if(l_maos.size()>0){
					generatedatafromnet();
				}else{
					Toast.makeText(ShoppingCartActivity.this, "检测到购物车数量为0，请添加商品！", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	/**
	 * 清除购物车弹出框
	 */
	protected void Showdialogforquerenshouhuo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons close the dialog.
		builder.setMessage("确定清空购物车？").setTitle("提示")
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cleardatafromnet();
			}
			
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}		
		});
		builder.show();
	}
	/**
	 * 清空购物车的接口
	 */
	private void cleardatafromnet() {
		HttpUtils util = new HttpUtils();
		util.configCurrentHttpCacheExpiry(0);
		String url = "http://203.0.113.10:8080/hm/car/empty_car.html?user_id="+ user_id;
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.d("add", "失败原因==" + arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d("add", "成功获取" + arg0.result);
				try {
					JSONObject obj = new JSONObject(arg0.result);
					int code = obj.optInt("code");
					// getString throws when message is missing, so the catch runs and neither
					// toast is shown.
					obj.getString("message");
					if(code==1){
						Toast.makeText(ShoppingCartActivity.this, "清除购物车成功", Toast.LENGTH_SHORT).show();
						// On success the cart badges on the supermarket and goods detail screens
						// go to 0; the detail one is null-checked before use.
						SupermarketFragment.supermarket_shop_number.setText("0");
						if (GoodsDetailsActivity.mShopNumber != null) {
							GoodsDetailsActivity.mShopNumber.setText("0");
						}
						l_maos.clear();
						mAdapter.notifyDataSetChanged();
						mPrice.setText("¥ " + "0.00");
						mFreight.setText("¥ " + "0.00");
						share.setAllPrice("");
					}else{
						Toast.makeText(ShoppingCartActivity.this, "清除购物车失败", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	private void generatedatafromnet() {
		// The trimmed note is sent as the "special" field.
		String specital=mNote.getText().toString().trim();
		HttpUtils util = new HttpUtils();
		util.configCurrentHttpCacheExpiry(0);
		String url = "http://203.0.113.10:8080/hm/order/save_order.html";
		RequestParams params = new RequestParams();
		System.out.println("userphone==="+userphone);
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("consignee",username);
		params.addBodyParameter("phone", userphone);
		params.addBodyParameter("address", useraddress);
		// The coordinates are fixed strings, not read from the device.
		params.addBodyParameter("longitude", "116.3");
		params.addBodyParameter("latitude", "39.9");
		params.addBodyParameter("special", specital);
		// goods_info is hand-built JSON text whose marketid is the raw user_id.
		params.addBodyParameter(
				"goods_info",
				"{\"callerId\" : \"c-app\", \"edition\" : \"1\",\"marketid\":"+user_id+"}");
		util.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.d("add", "失败原因==" + arg1.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("add", "成功获取" + arg0.result);
						try {
							JSONObject obj = new JSONObject(arg0.result);
							int code = obj.optInt("code");
							String data = obj.optString("data", "");
							// Order lines come from the adapter's list, not from l_maos directly.
							List<HashMap<String, Object>> l_qianfang=mAdapter.getmlist();
							// This throws before the code check when data is empty or not an
							// object, so the catch runs and no error toast appears.
							JSONObject obj_data = new JSONObject(data);
							String message = obj.getString("message");
							if (code == 1) {
								Intent intent = new Intent();
								intent.setClass(ShoppingCartActivity.this,
										SettlementActivity.class);
								Bundle b = new Bundle();
								// orderId falls back to 1 when the response has none.
								b.putString("orderid", String.valueOf(obj_data
										.optInt("orderId", 1)));
								b.putString("orderCode",
										obj_data.optString("orderCode", ""));
								
								List<Good> goods = new ArrayList<Good>();
								for(int i=0;i<l_qianfang.size();i++){
									// Prices are turned into whole cents: 12.34 becomes 1234.
									// Math.round keeps a product such as 1233.9999 from being cut
									// to 1233.
									double d_price = Double.valueOf(l_qianfang.get(i).get("price").toString());
									int i_price = (int) Math.round(d_price * 100);
									goods.add(new Good(l_qianfang.get(i).get("goodsname").toString(), 
											Integer.valueOf(l_qianfang.get(i).get("goodscount").toString()), 
											i_price, ""));
								}
								List<ExtraInfo> extraInfo = new ArrayList<ExtraInfo>();
								// Phone and address are read from the shown text views, which may
								// hold a picked address; address is added before phone.
								ExtraInfo mobile = new ExtraInfo("电话",mPhone.getText().toString().trim());
								ExtraInfo address = new ExtraInfo("地址",
										mAddress.getText().toString().trim());
								System.out.println("手机号========="+mPhone.getText().toString().trim());
								extraInfo.add(address);
								extraInfo.add(mobile);
								
								// 不满30元时加收5元运费
								if(totalprice<30){
									// This changes the static field itself. Example: a subtotal of
									// 25 becomes 30, so allprice is "30.0" and int_price is 3000.
									totalprice= totalprice+5;
								}
								b.putString("allprice", String.valueOf(totalprice));
								int int_price = (int) Math.round(totalprice * 100);
								QTHolder holder = new QTHolder(
										QTConst.ServerType_PAY, int_price, 
										goods, extraInfo, "");
								intent.putExtras(b);
								intent.putExtra("qt", holder);
								// Started for a result so that an OK return reloads the cart
								// through onActivityResult.
								startActivityForResult(intent,
										GET_SHOP_LIST_CODE);
								share.setAllPrice("");
							} else {
								Toast.makeText(ShoppingCartActivity.this,message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled pick, are ignored.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case SELECTOR_ADDRESS_CODE:
				// The picked address replaces both the shown text and the values sent with the
				// order.
				address = (Address) data.getSerializableExtra("address");
				 mName.setText(address.getContactName());
				 mPhone.setText(address.getContactTelphone());
				 mAddress.setText(address.getAllAddress());
				 username = address.getContactName();
				 userphone = address.getContactTelphone();
				 useraddress = address.getAllAddress();
				System.out.println("useraddressuseraddressuseraddress=="+useraddress);
				break;
			case GET_SHOP_LIST_CODE:
				System.out.println("serad呃呃呃ress==");
				getdatafromnet();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Finishes on back, then still passes the key to the base class.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Empties the shown list before the new request, so old rows do not stay visible while it
		// loads.
		l_maos.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		getdatafromnet();
	}

	

}
