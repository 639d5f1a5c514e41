/*
 * Callback contract with hooks for pull-down refresh and for loading more.
 */
package com.alralio.huiming.view;

public interface OnRefreshListener {

	/**
	 * 下拉刷新
	 */
	public void onDownPullRefresh();

	/**
	 * 加载更多
	 */
	public void onLoadingMore();
}
