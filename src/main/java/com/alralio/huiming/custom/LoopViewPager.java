/*
 * Adds nothing to ViewPager beyond its two constructors, so callers must map endless positions
 * onto real pages themselves.
 */
package com.alralio.huiming.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图用的 ViewPager；页码的循环由调用者自己取模。
 */
public class LoopViewPager extends ViewPager {

	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
