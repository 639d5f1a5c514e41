/*
 * Initialises the shared ImageLoader once, when the process starts, with default settings, so
 * every adapter that calls ImageLoader.getInstance() finds it ready.
 */
package com.alralio.huiming;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：每个页面都用 ImageLoader.getInstance()，这里先初始化一次。
 */
public class HuiMingApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
