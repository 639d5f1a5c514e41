// Stand-in for the cyrabex payment SDK's goods line (com.cyrabex.sdk.entity.Good).
package com.cyrabex.sdk.entity;

import java.io.Serializable;

public class Good implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private int count;
	/** unit price in fen */
	private int price;
	private String goodsId;

	public Good(String name, int count, int price, String goodsId) {
		this.name = name;
		this.count = count;
		this.price = price;
		this.goodsId = goodsId;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getPrice() {
		return price;
	}
}
