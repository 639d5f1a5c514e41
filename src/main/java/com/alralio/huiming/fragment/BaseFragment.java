package com.alralio.huiming.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有Fragment的基类，子类在自己的 onClick 末尾调用 super.onClick(v)。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
