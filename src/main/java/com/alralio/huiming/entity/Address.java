/*
 * Serializable address record carried between screens in an Intent extra. Every field is a long,
 * int or String, so the whole object serializes with default Java serialization. The two int flags
 * are stored exactly as given, since no setter checks its value.
 */
package com.alralio.huiming.entity;

import java.io.Serializable;

/**
 * 收货地址，放进 Intent 的 "address" 里传递。addressDefault 为 1 表示默认地址，gender 1 男 2 女。
 */
public class Address implements Serializable {

	private long addressId;
	private String address;
	private String contactName;
	private String contactTelphone;
	private String allAddress;
	/**
	 * Meant to be 1 or 2 per the class comment; the setter stores any int unchanged.
	 */
	private int gender;
	private String createDate;
	/**
	 * Only the value 1 means default; keeping a single default across a user's addresses is left
	 * to whoever sets these.
	 */
	private int addressDefault;
	private String provice;

	public long getAddressId() {
		return addressId;
	}

	public void setAddressId(long addressId) {
		this.addressId = addressId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactTelphone() {
		return contactTelphone;
	}

	public void setContactTelphone(String contactTelphone) {
		this.contactTelphone = contactTelphone;
	}

	public String getAllAddress() {
		return allAddress;
	}

	public void setAllAddress(String allAddress) {
		this.allAddress = allAddress;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getAddressDefault() {
		return addressDefault;
	}

	public void setAddressDefault(int addressDefault) {
		this.addressDefault = addressDefault;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}
}
