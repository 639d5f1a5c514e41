/*
 * Shows a static about page whose only control, a back button, closes the screen.
 */
package com.alralio.huiming.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.alralio.huiming.R;

public class AboutUsActivity extends BaseActivity {
	private ImageButton mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		mBack = (ImageButton) findViewById(R.id.about_us_back);
		// This works because BaseActivity implements View.OnClickListener, so the activity itself
		// can be the listener.
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_us_back:
			finish();
			break;
		}
		super.onClick(v);
	}
}
