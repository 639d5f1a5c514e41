/*
 * Follow-up screen shown when no breakfast card can be used. The user either goes back to try
 * another extraction or jumps to the card list.
 */
package com.alralio.huiming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alralio.huiming.R;

/**
 * 早餐提取失败：没有可用的早餐卡
 */
public class Breakfast_Extract_No_OkActivity extends BaseActivity {
	private TextView textview_extract_more;
	private TextView textview_look_to_card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_breakfast_extract_no_ok);
		textview_extract_more = (TextView) findViewById(R.id.textview_extract_more);
		textview_look_to_card = (TextView) findViewById(R.id.textview_look_to_card);

		textview_extract_more.setOnClickListener(this);
		textview_look_to_card.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_extract_more:
			// Only this screen closes, so the screen underneath is shown again.
			finish();
			break;
		case R.id.textview_look_to_card:
			Intent intent = new Intent();
			intent.setClass(this, BreakfastCardActivity.class);
			startActivity(intent);
			// Finishing after the start means Back from the card list skips this failure screen.
			finish();
			break;
		}
		super.onClick(v);
	}
}
