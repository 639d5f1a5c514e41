/*
 * Confirmation screen shown after a breakfast extraction succeeds. The user either dismisses it or
 * opens the card list, and both paths close this screen.
 */
package com.alralio.huiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alralio.huiming.R;

/**
 * 早餐提取成功
 */
public class Breakfast_Extract_OkActivity extends BaseActivity {
	private Button btn_ikonw;
	private TextView textview_kankan_card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_breakfast_extract_ok);
		btn_ikonw = (Button) findViewById(R.id.btn_ikonw);
		textview_kankan_card = (TextView) findViewById(R.id.textview_kankan_card);

		btn_ikonw.setOnClickListener(this);
		textview_kankan_card.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ikonw:
			finish();
			break;
		case R.id.textview_kankan_card:
			Intent intent = new Intent();
			intent.setClass(this, BreakfastCardActivity.class);
			startActivity(intent);
			// Closed after the start so Back from the card list does not return to this
			// confirmation.
			finish();
			break;
		}
		super.onClick(v);
	}
}
