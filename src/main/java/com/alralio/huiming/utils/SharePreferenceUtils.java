/*
 * Stores and reads a user profile, a login flag, one delivery address and a total price in a
 * private SharedPreferences file named shoppongcart. The constructor opens the file once and keeps
 * one editor. Every write method fills that editor and then commits it at once, so each call is
 * saved before it returns. The read methods use the same key strings as the writes. When a key is
 * absent they fall back to 0, an empty string, false or, for gender, 1.
 */
package com.alralio.huiming.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alralio.huiming.entity.Address;
import com.alralio.huiming.entity.User;

import java.util.HashMap;
import java.util.List;

public class SharePreferenceUtils {

	/**
	 * Used only by the constructor to open the preferences file.
	 */
	Context mcontext;
	/**
	 * One editor is shared by every setter, and each setter commits right after its puts, so no
	 * edit is left pending between calls.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences mSharedPreference;

	@SuppressWarnings("static-access")
	public SharePreferenceUtils(Context mcontext) {
		this.mcontext = mcontext;
		// MODE_PRIVATE keeps the file readable only by this app.
		mSharedPreference = this.mcontext.getSharedPreferences("shoppongcart",
				this.mcontext.MODE_PRIVATE);
		editor = mSharedPreference.edit();
	}

	/**
	 * 保存数据
	 * 
	 * @param l_map
	 */
	public void savedata(List<HashMap<String, Object>> l_map) {
		// Saves the list's toString text under a single key, so the maps are flattened into one
		// string rather than stored field by field.
		editor.putString("", l_map.toString());
		editor.commit();
	}

	/**
	 * 删除数据
	 * 
	 * @param key
	 */
	public void deldata(String key) {
		// The key must be one of the literal names the setters use, such as userId; an unknown key
		// changes nothing.
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 删除所有数据
	 * 
	 */
	public void delalldata() {
		// This also wipes the login flag and the address, so afterwards getSucess returns false
		// and getUserId returns 0.
		editor.clear();
		editor.commit();
	}

	public void setUser(User user) {
		editor.putLong("userId", user.getUserId());
		editor.putString("userName", user.getUserName());
		editor.putString("nativeName", user.getNativeName());
		editor.putString("headUrl", user.getHeadUrl());
		editor.putString("telphone", user.getTelphone());
		editor.commit();
	}

	public User getuserUser() {
		User muser = new User();
		// Missing values give a User with id 0 and empty strings, as happens right after
		// delalldata.
		muser.setUserId(mSharedPreference.getLong("userId", 0));
		muser.setUserName(mSharedPreference.getString("userName", ""));
		muser.setNativeName(mSharedPreference.getString("nativeName", ""));
		muser.setHeadUrl(mSharedPreference.getString("headUrl", ""));
		muser.setTelphone(mSharedPreference.getString("telphone", ""));

		return muser;
	}

	public long getUserId() {
		return mSharedPreference.getLong("userId", 0);
	}

	public String getUserName() {
		return mSharedPreference.getString("userName", "");

	}

	public String getNativeName() {
		return mSharedPreference.getString("nativeName", "");

	}

	public String getHeadUrl() {
		return mSharedPreference.getString("headUrl", "");

	}

	public String getTelPhone() {
		return mSharedPreference.getString("telphone", "");

	}

	public void setSuccess(boolean isSuccess) {
		editor.putBoolean("login", isSuccess);
		editor.commit();
	}

	public boolean getSucess() {
		return mSharedPreference.getBoolean("login", false);
	}

	public void setAddress(Address address) {
		editor.putLong("addressId", address.getAddressId());
		editor.putString("contactName", address.getContactName());
		// Stored under contactTelPhone, which is the same key getContactTelphone reads.
		editor.putString("contactTelPhone", address.getContactTelphone());
		editor.putString("provice", address.getProvice());
		editor.putString("address", address.getAddress());
		editor.putString("allAddress", address.getAllAddress());
		editor.putInt("gender", address.getGender());
		editor.commit();
	}

	public long getAddressId() {
		return mSharedPreference.getLong("addressId", 0);

	}

	public String getContactName() {
		return mSharedPreference.getString("contactName", "");

	}

	public String getContactTelphone() {
		return mSharedPreference.getString("contactTelPhone", "");

	}

	public String getProvice() {
		return mSharedPreference.getString("provice", "");

	}

	public String getaddress() {
		return mSharedPreference.getString("address", "");

	}

	public String getAllAddress() {
		return mSharedPreference.getString("allAddress", "");

	}

	public int getGender() {
		// Returns 1 when no address has been saved.
		return mSharedPreference.getInt("gender", 1);
	}
	
	/**
	 * The price is kept as text, so no number parsing happens here.
	 */
	public void setAllPrice(String allprice) {
		editor.putString("price", allprice);
		editor.commit();
	}
	public String getAllPrice() {
		return mSharedPreference.getString("price", "");

	}
}
