/*
 * Groups a category's display name, a type id string and its goods. getGoodsList returns the same
 * list object that was set, so changes made through it show up in the category.
 */
package com.alralio.huiming.entity;

import java.util.List;

/**
 * 超市的一个商品分类及其商品。
 */
public class Category {

	private String categoryName;
	private String goodstypeid;
	private List<Goods> goodsList;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setGoodstypeid(String goodstypeid) {
		this.goodstypeid = goodstypeid;
	}

	public List<Goods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<Goods> goodsList) {
		this.goodsList = goodsList;
	}
}
