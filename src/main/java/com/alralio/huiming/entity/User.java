/*
 * Plain holder for a user's id, names, avatar URL and phone number. A new User starts with userId
 * 0, which the class comment treats as not logged in.
 */
package com.alralio.huiming.entity;

/**
 * 登录用户，由 SharePreferenceUtils 保存和读取；userId 为 0 表示未登录。
 */
public class User {

	/**
	 * The 0 default doubles as the not-logged-in marker, so an id of 0 cannot stand for a real
	 * user.
	 */
	private long userId;
	private String userName;
	private String nativeName;
	private String headUrl;
	private String telphone;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNativeName() {
		return nativeName;
	}

	public void setNativeName(String nativeName) {
		this.nativeName = nativeName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
}
