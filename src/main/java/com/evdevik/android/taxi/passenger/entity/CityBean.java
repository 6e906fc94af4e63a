package com.evdevik.android.taxi.passenger.entity;

/**
 * 城市列表项
 * A city name of MBchangeCity's list with nameSort, the upper-case pinyin initial that the list
 * is grouped and indexed by (CityAdapter's letter index).
 */
public class CityBean {
	private String cityName;
	private String nameSort;

	public CityBean(String cityName, String nameSort) {
		this.cityName = cityName;
		this.nameSort = nameSort;
	}

	public String getCityName() {
		return cityName;
	}

	public String getNameSort() {
		return nameSort;
	}
}
