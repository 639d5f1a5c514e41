/*
 * Gives every fragment an empty click handler and ties the root view's visibility to the
 * fragment's menu visibility. Hosts such as FragmentPagerAdapter switch that flag when the current
 * page changes.
 */
package com.alralio.huiming.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有Fragment的基类，子类在自己的 onClick 末尾调用 super.onClick(v)。
 * 主页的三个标签页共用一个容器：不在当前标签的页面隐藏起来。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Before onCreateView has returned there is no root view, so only the menu flag is updated
		// then.
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}
}
