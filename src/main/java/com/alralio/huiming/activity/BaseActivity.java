/*
 * Base screen that lets every subclass pass itself as a click listener; its own onClick has no
 * behaviour.
 */
package com.alralio.huiming.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有界面的基类，子类在自己的 onClick 末尾调用 super.onClick(v)。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
