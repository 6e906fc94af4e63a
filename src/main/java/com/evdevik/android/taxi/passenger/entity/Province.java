/*
 * A province id and name, filled only through setters; both start null until set.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

/**
 * 省份
 */
public class Province implements Serializable {
	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
