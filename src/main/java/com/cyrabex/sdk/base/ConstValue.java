/*
 * Holds shared constants for a payment SDK: folder names, result codes, Android resource type
 * names, payment type codes, endpoint paths, server base URLs and share parameter keys. It has
 * only static fields and no methods.
 */
package com.cyrabex.sdk.base;

public class ConstValue {
	public final static String ROOT_DIR = "qiantai";
	public final static String PIC_DIR = "pictures";
	/** 支付成功 */
	public final static int JSON_SUCCESS = 1;
	/** 支付失败 */
	public final static int JSON_FAILED = -1;

	public static final String JSON_RETURN = "json_return";

	/**
	 * These values equal Android resource type names, such as layout or drawable.
	 */
	public final static String ID = "id";
	public final static String STRING = "string";
	public final static String LAYOUT = "layout";
	public final static String COLOR = "color";
	public final static String STYLE = "style";
	public final static String STYLEABLE = "styleable";
	public final static String DRAWABLE = "drawable";
	public final static String DIMEN = "dimen";
	public final static String ANIM = "anim";

	/**
	 * The integer pay types match the string codes below: 2 pairs with WECHAT, 1 with ALIPAY, 4
	 * with QPOS, 5 with MONEY and 6 with BACKCARD, while code 3 exists only as a string.
	 */
	public static final int WECHAT_PAY = 2;

	public static final int ALI_PAY = 1;

	public static final int MONEY_PAY = 5;

	public static final int QPOS_PAY = 4;

	public static final int BANKCARD_PAY = 6;

	/** 支付类型标识码 */
	public static final String ALIPAY = "1";

	public static final String WECHAT = "2";

	public static final String NOCARD = "3";

	public static final String QPOS = "4";

	public static final String MONEY = "5";

	public static final String BACKCARD = "6";

	/**
	 * Endpoint paths start with a slash and carry no host. The base URLs below end without a
	 * slash, so appending a path to a base gives exactly one slash between them.
	 */
	public static final String QUERY_BALANCE = "/balance/v1/query";

	public static final String BALANCE = "balance";

	public static final String COUPON = "coupon";

	public static final String QUERY_BIND = "/coupon/v1/query_bind";

	public static final String CREATE_ORDER = "/order/v1/create";

	public static final String SET_RESULT = "/order/v1/set_result";

	public static final String CUSTOMERS_INFOR = "/customer/v1/info";

	public static final String RECHARGE = "/order/v1/recharge";


	public static final String sandbox = "https://qtsandbox.cyrabex.com";

	public static final String QA = "https://qtapi.qa.cyrabex.net";

	public static final String DEV = "http://203.0.113.151:10006";

	public static final String api = "https://qtapi.cyrabex.com";

	/**
	 * This is a key name, not an address.
	 */
	public static final String API_URL = "API_URL";

	/**
	 * Not final, so any code can change this value for the whole process.
	 */
	public static int offlineTimeOut = 60;

	//微信分享相关参数
	public static final String WECHAT_PAGE_DESCRIPTION = "description";
	public static final String WECHAT_WEB_PAGE_TITLE = "title";
	public static final String WECHAT_WEB_PAGE_URL = "webPageUrl";
	public static final String WECHAT_THUMB_ID = "thumbId";
	public static final String WECHAT_CORNER_ID = "thumbCornerID";
	public static final String SHARE_PIC_NAME = "shareIcon";
	public static final String SHARE = "/coupon/v1/activity/share";
	public static final String PRE_CREATE_ORDER="/order/v1/pre_create";
	public static final String ORDER_CLOSE="/order/v1/close";
	public static final String QUERY_ORDER = "/order/v1/query";
	public static final String PAY_SETTINGS = "/setting/v1/get";
	public static final String QUERY_RULE = "/balance/v1/query_rule";
	public static final String MATCH_RULE = "/balance/v1/match_rule";
}
