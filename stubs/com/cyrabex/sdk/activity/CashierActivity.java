// Stand-in for the cyrabex payment SDK's cashier screen (com.cyrabex.sdk.activity.CashierActivity).
// It shows what the QTHolder asks for but never takes money: "支付", the back button and the back key
// all finish with QTConst.PAYMENT_RETURN_FAIL (unpaid).
package com.cyrabex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrabex.sdk.common.QTConst;
import com.cyrabex.sdk.entity.ExtraInfo;
import com.cyrabex.sdk.entity.Good;
import com.cyrabex.sdk.entity.QTHolder;

public class CashierActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QTHolder holder = (QTHolder) getIntent().getSerializableExtra(QTConst.EXTRO);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(this);
		layout.addView(back);

		TextView amount = new TextView(this);
		amount.setText("应付金额：" + yuan(holder.getAmount()) + "元");
		layout.addView(amount);
		for (Good good : holder.getGoods()) {
			TextView line = new TextView(this);
			line.setText(good.getName() + "  ×" + good.getCount() + "  " + yuan(good.getPrice()) + "元");
			layout.addView(line);
		}
		for (ExtraInfo info : holder.getExtraInfos()) {
			TextView line = new TextView(this);
			line.setText(info.getTitle() + "：" + info.getValue());
			layout.addView(line);
		}

		Button pay = new Button(this);
		pay.setText("支付");
		pay.setOnClickListener(this);
		layout.addView(pay);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		finishUnpaid();
	}

	@Override
	public void onBackPressed() {
		finishUnpaid();
	}

	private void finishUnpaid() {
		Intent data = new Intent();
		data.putExtra(QTConst.PAY_RESULT, QTConst.PAYMENT_RETURN_FAIL);
		setResult(QTConst.PAYMENT_RETURN_FAIL, data);
		finish();
	}

	private static String yuan(int fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}
}
