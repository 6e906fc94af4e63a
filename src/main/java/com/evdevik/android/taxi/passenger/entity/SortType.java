package com.evdevik.android.taxi.passenger.entity;

/**
 * 商家排序方式
 * enName is the sortType value sent to getShopListForCategory.faces, cnName the text shown.
 */
public class SortType {
	private String enName;
	private String cnName;

	public SortType(String enName, String cnName) {
		this.enName = enName;
		this.cnName = cnName;
	}

	public String getEnName() {
		return enName;
	}

	public String getCnName() {
		return cnName;
	}
}
