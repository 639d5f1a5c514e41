/*
 * Two static checks: a pattern match for an 11-digit mainland mobile number, and whether external
 * storage is mounted.
 */
package com.alralio.huiming.utils;

import android.os.Environment;

public class Tools {

	/**
	 * 是否为大陆手机号：11位，以1开头，第二位为3-9
	 */
	public static boolean isCellphone(String str) {
		// matches requires the whole string to fit, so spaces or a +86 prefix fail. Example:
		// "13912345678" passes, "12912345678" fails on its second digit. A null argument throws.
		return str.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 是否有存储卡
	 */
	public static boolean hasSDCard() {
		// Only the fully mounted state counts; read-only or unmounted media return false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
