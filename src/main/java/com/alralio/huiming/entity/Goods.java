/*
 * A serializable bean that carries goods data, with a getter and setter for each field and no
 * other logic. It holds two separate sets of fields for similar data: one set with lower-case
 * names (goodsname, goodsprice, goodsid) and one with camel-case names (goodsName, goodsPrice,
 * goodsId), plus two counters. Each accessor reads or writes only its own field, so a value
 * written through one set never appears through the other.
 */
package com.alralio.huiming.entity;

import java.io.Serializable;

public class Goods implements Serializable{
	
	 private String goodsbarcode;
	 /**
	  * Fields with no access modifier are package-private, so any class in this package can read
	  * or write them directly without the accessors.
	  */
	 String goodsbrand;
	 String goodscode;
	 int goodsid;
	 String goodsname;
	 String goodsoutdate;
	 double goodsprice;
	 int goodsstate;
	 String goodstypespecifications;
	 String goodsunitname;
	 String hmgoodstype;
	 String hmpic;
	 /**
	  * Boxed Double, unlike the primitive goodsprice, so it stays null until set. Unboxing a null
	  * result of getGoodsactualprice into a double throws NullPointerException.
	  */
	 Double goodsactualprice;
	 /**
	  * Independent of goodsname, goodsprice and goodsid. For example, after setGoodsName("x"),
	  * getGoodsname still returns its own value. goodsId is also a long while goodsid is an int.
	  */
	 private String goodsName;
	 private double goodsPrice;
	 private long goodsId;
	 private int goodsCount;
	
	 /**
	  * count and goodsCount are two separate counters; setting one leaves the other unchanged.
	  */
	 int count;
	
	public String getGoodsbarcode() {
		return goodsbarcode;
	}
	public void setGoodsbarcode(String goodsbarcode) {
		this.goodsbarcode = goodsbarcode;
	}
	public String getGoodsbrand() {
		return goodsbrand;
	}
	public void setGoodsbrand(String goodsbrand) {
		this.goodsbrand = goodsbrand;
	}
	public String getGoodscode() {
		return goodscode;
	}
	public void setGoodscode(String goodscode) {
		this.goodscode = goodscode;
	}
	public int getGoodsid() {
		return goodsid;
	}
	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public String getGoodsoutdate() {
		return goodsoutdate;
	}
	public void setGoodsoutdate(String goodsoutdate) {
		this.goodsoutdate = goodsoutdate;
	}
	public double getGoodsprice() {
		return goodsprice;
	}
	public void setGoodsprice(double goodsprice) {
		this.goodsprice = goodsprice;
	}
	public int getGoodsstate() {
		return goodsstate;
	}
	public void setGoodsstate(int goodsstate) {
		this.goodsstate = goodsstate;
	}
	public String getGoodstypespecifications() {
		return goodstypespecifications;
	}
	public void setGoodstypespecifications(String goodstypespecifications) {
		this.goodstypespecifications = goodstypespecifications;
	}
	public String getGoodsunitname() {
		return goodsunitname;
	}
	public void setGoodsunitname(String goodsunitname) {
		this.goodsunitname = goodsunitname;
	}
	public String getHmgoodstype() {
		return hmgoodstype;
	}
	public void setHmgoodstype(String hmgoodstype) {
		this.hmgoodstype = hmgoodstype;
	}
	public String getHmpic() {
		return hmpic;
	}
	public void setHmpic(String hmpic) {
		this.hmpic = hmpic;
	}
	
	public Double getGoodsactualprice() {
		return goodsactualprice;
	}
	public void setGoodsactualprice(Double goodsactualprice) {
		this.goodsactualprice = goodsactualprice;
	}
	
	
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public double getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public long getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}
	public int getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
}
