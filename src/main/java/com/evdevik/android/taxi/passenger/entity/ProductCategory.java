package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品大类（喵币商城首页的四个分类，id 1 到 4）
 */
public class ProductCategory implements Serializable {
	private int id;
	private String name;

	public ProductCategory(JSONObject obj) {
		// Sent by getProductCategoryList.faces (a JSON array) and as "productCategory" in getShopAdvertList.faces adverts.
		try {
			if (obj.has("id"))
				this.id = obj.getInt("id");
			if (obj.has("name"))
				this.name = obj.getString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
