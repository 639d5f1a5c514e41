// Stand-in for the zbar QR scanner screen (com.zbar.lib.CaptureActivity): a text field takes the
// place of the camera; "确定" hands the text, as a scan result, to ExtractBreakfastActivity.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alralio.huiming.activity.ExtractBreakfastActivity;

public class CaptureActivity extends Activity implements View.OnClickListener {
	private EditText mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tips = new TextView(this);
		tips.setText("请输入二维码内容");
		layout.addView(tips);
		mResult = new EditText(this);
		layout.addView(mResult);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(this);
		layout.addView(ok);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ExtractBreakfastActivity.class);
		intent.putExtra("result", mResult.getText().toString());
		startActivity(intent);
		finish();
	}
}
