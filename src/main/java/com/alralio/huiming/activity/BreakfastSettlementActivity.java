/*
 * Reuses the order settlement flow for a breakfast package, changing only the layout, where the
 * order id comes from and the heading line.
 */
package com.alralio.huiming.activity;

import android.widget.TextView;

import com.alralio.huiming.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 早餐包结算：显示套餐名、份数和金额，支付与订单结算相同
 */
public class BreakfastSettlementActivity extends SettlementActivity {

	@Override
	protected void initInfo() {
		// The layout must still contain settlement_back, settlement_submit and settlement_price,
		// because SettlementActivity.onCreate looks them up after this method returns.
		setContentView(R.layout.activity_break_fast_settlement);
		try {
			// A missing orderId gives "0"; unparsable JSON leaves orderid null.
			orderid = String.valueOf(new JSONObject(getIntent().getStringExtra("data")).optInt("orderId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextView mName = (TextView) findViewById(R.id.textView4);
		mName.setText(getIntent().getStringExtra("fastname") + "  ×" + getIntent().getStringExtra("buyCount") + "份");
	}
}
