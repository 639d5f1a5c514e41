// Stand-in for the cyrabex payment SDK's extra order line (com.cyrabex.sdk.entity.ExtraInfo), e.g. 地址/电话.
package com.cyrabex.sdk.entity;

import java.io.Serializable;

public class ExtraInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String value;

	public ExtraInfo(String title, String value) {
		this.title = title;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
