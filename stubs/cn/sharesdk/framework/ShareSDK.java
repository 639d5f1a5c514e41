// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): there is nothing to initialise.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
