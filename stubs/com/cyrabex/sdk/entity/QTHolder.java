// Stand-in for the cyrabex payment SDK's cashier request (com.cyrabex.sdk.entity.QTHolder), passed
// to the cashier under QTConst.EXTRO.
package com.cyrabex.sdk.entity;

import java.io.Serializable;
import java.util.List;

public class QTHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	/** QTConst.ServerType_PAY or ServerType_RECHARGE */
	private int serverType;
	/** amount to pay in fen */
	private int amount;
	private List<Good> goods;
	private List<ExtraInfo> extraInfos;
	private String orderId;

	public QTHolder(int serverType, int amount, List<Good> goods, List<ExtraInfo> extraInfos, String orderId) {
		this.serverType = serverType;
		this.amount = amount;
		this.goods = goods;
		this.extraInfos = extraInfos;
		this.orderId = orderId;
	}

	public int getAmount() {
		return amount;
	}

	public List<Good> getGoods() {
		return goods;
	}

	public List<ExtraInfo> getExtraInfos() {
		return extraInfos;
	}
}
