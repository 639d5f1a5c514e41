/*
 * Shows an order to pay for: its id, total and item lines. Submit hands the QTHolder to
 * CashierActivity for a result. On a success code, it reports state 2 to the server and, if the
 * server answers code 1, returns RESULT_OK to its caller. onCreate reads allprice and any holder
 * from the intent before initInfo runs, and subclasses override initInfo to change the layout and
 * how orderid is obtained. The holder built or received here is the exact object sent to the
 * cashier.
 */
package com.alralio.huiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alralio.huiming.R;
import com.cyrabex.sdk.activity.CashierActivity;
import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.entity.ExtraInfo;
import com.cyrabex.sdk.entity.Good;
import com.cyrabex.sdk.entity.QTHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单结算：显示订单号、金额和商品，支付交给收银台
 */
public class SettlementActivity extends BaseActivity {
	private static final String TAG = "SettlementActivity";
	/**
	 * Request code that ties the cashier's result back to this screen in onActivityResult.
	 */
	private static final int PAY_CODE = 1;
	private ImageButton mBack;
	private Button mSubmit;
	private TextView mPrice;
	/**
	 * Filled by initInfo and sent to the server only after payment succeeds.
	 */
	protected String orderid;
	/**
	 * Total as a decimal string, as received in the intent extra.
	 */
	protected String allprice;
	/**
	 * The payment data sent to the cashier; it is either passed in by the caller or built in
	 * initInfo from the order total.
	 */
	protected QTHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These extras are read before initInfo because initInfo reads both allprice and holder.
		allprice = getIntent().getStringExtra("allprice");
		holder = (QTHolder) getIntent().getSerializableExtra(QTConst.EXTRO);
		// Must run before the findViewById calls below, since it is what sets the content view.
		initInfo();
		mBack = (ImageButton) findViewById(R.id.settlement_back);
		mSubmit = (Button) findViewById(R.id.settlement_submit);
		mPrice = (TextView) findViewById(R.id.settlement_price);
		mPrice.setText("￥" + allprice);

		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	/** 设置布局并显示要支付的内容 */
	protected void initInfo() {
		setContentView(R.layout.activity_settlement);
		orderid = getIntent().getStringExtra("orderid");
		String orderCode = getIntent().getStringExtra("orderCode");
		TextView mOrderCode = (TextView) findViewById(R.id.textView4);
		ListView mShopList = (ListView) findViewById(R.id.settlement_shop_listview);
		mOrderCode.setText("订单号：" + orderCode);

		// 订单列表的支付按钮不带收银信息，按订单金额生成
		if (holder == null) {
			// Converts yuan to fen with rounding rather than truncation; for example, 0.29 * 100
			// is 28.999… as a double, which a plain cast would turn into 28, while round gives 29.
			// A missing or non-numeric allprice throws here.
			int fen = (int) Math.round(Double.valueOf(allprice) * 100);
			List<Good> goods = new ArrayList<Good>();
			// A single line item for the whole order: count 1 and the full total in fen.
			goods.add(new Good("订单" + orderCode, 1, fen, ""));
			List<ExtraInfo> extraInfo = new ArrayList<ExtraInfo>();
			extraInfo.add(new ExtraInfo("订单号", orderCode));
			holder = new QTHolder(QTConst.ServerType_PAY, fen, goods, extraInfo, orderid);
		}
		List<String> lines = new ArrayList<String>();
		for (Good good : holder.getGoods()) {
			// Prices are stored in fen and shown in yuan with two decimals, so a price of 1250
			// shows as "￥12.50".
			lines.add(good.getName() + "  ×" + good.getCount() + "  ￥" + String.format("%.2f", good.getPrice() / 100.0));
		}
		mShopList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settlement_back:
			finish();
			break;
		case R.id.settlement_submit:
			Intent intent = new Intent();
			intent.setClass(this, CashierActivity.class);
			intent.putExtra(QTConst.EXTRO, holder);
			// Started for a result so the payment outcome comes back to onActivityResult under
			// PAY_CODE.
			startActivityForResult(intent, PAY_CODE);
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PAY_CODE) {
			// Any result other than the success constant, including the user backing out, only
			// shows a toast and keeps the screen open.
			if (resultCode == QTConst.PAYMENT_RETURN_SUCCESS) {
				noticestate();
			} else {
				Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 支付成功，通知后台订单已支付（状态2） */
	private void noticestate() {
		HttpUtils util = new HttpUtils();
		// A cache expiry of 0 means this GET goes to the server instead of being answered from
		// xUtils' cache.
		util.configCurrentHttpCacheExpiry(0);
		String url = "http://203.0.113.10:8080/hm/order/notice_state.html?order_id=" + orderid
				+ "&order_state=2&order_buyer_code=";
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure is only logged, and the screen stays open.
				Log.d(TAG, "失败原因==" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d(TAG, "成功获取" + responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// A missing code is read as 0 and treated as failure, so the server's message
					// is shown.
					if (obj.optInt("code", 0) == 1) {
						setResult(RESULT_OK);
						// Closes with RESULT_OK so the screen that opened this one can tell the
						// order was paid.
						finish();
					} else {
						Toast.makeText(SettlementActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
