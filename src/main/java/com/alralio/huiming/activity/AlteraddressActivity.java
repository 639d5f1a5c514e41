/*
 * Lets the user edit one address string and returns it to the starting screen. onCreate binds the
 * views before getdatafromintent fills the text box, since the box must exist first; the confirm
 * button sends the trimmed text back under "address" with result code 11, and the back icon closes
 * without setting a result.
 */
package com.alralio.huiming.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralio.huiming.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改地址
 *
 */
public class AlteraddressActivity extends Activity implements View.OnClickListener {

	private TextView textview_goodstypes_title;
	private ImageView imageview_back;
	private EditText edittext_alteraddress;
	private Button button_alter;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alteraddress_activity);
		init();
		getdatafromintent();
	}
	// 获取传过来的地址
	private void getdatafromintent() {
		// Expects the starting intent to carry extras; a missing "address" key leaves the box
		// empty.
		String address = getIntent().getExtras().getString("address", "");
		edittext_alteraddress.setText(address);
	}
	// 初始化控件
	private void init() {
		textview_goodstypes_title = (TextView) findViewById(R.id.textview_goodstypes_title);
		imageview_back = (ImageView) findViewById(R.id.imageview_back);
		edittext_alteraddress = (EditText) findViewById(R.id.edittext_alteraddress);
		button_alter = (Button) findViewById(R.id.button_alter);
		imageview_back.setOnClickListener(this);
		button_alter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		case R.id.button_alter:
			Intent intent = new Intent();
			intent.setClass(AlteraddressActivity.this, MainActivity.class);
			Bundle b = new Bundle();
			b.putString("address", edittext_alteraddress.getText().toString().trim());
			intent.putExtras(b);
			// The caller must check for result code 11, not RESULT_OK, to pick up the edited
			// address.
			setResult(11, intent);
			finish();

			break;
		default:
			break;
		}

	}
	public void onResume() {
		super.onResume();
		// Paired with onPause for Umeng analytics session timing.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
