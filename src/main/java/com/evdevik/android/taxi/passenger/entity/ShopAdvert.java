package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 商城广告
 * adType 1 is a big banner, any other value a small one. A click opens the shop shopId within
 * productCategory.
 */
public class ShopAdvert {
	private int adType;
	// 图片路径，接在 api_http_url 之后
	private String picPath;
	private Integer shopId;
	private ProductCategory productCategory;

	public ShopAdvert(JSONObject obj) {
		// Sent by getShopAdvertList.faces (a JSON array).
		try {
			if (obj.has("adType"))
				this.adType = obj.getInt("adType");
			if (obj.has("picPath"))
				this.picPath = obj.getString("picPath");
			if (obj.has("shopId"))
				this.shopId = obj.getInt("shopId");
			if (obj.has("productCategory"))
				this.productCategory = new ProductCategory(obj.getJSONObject("productCategory"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getAdType() {
		return adType;
	}

	public String getPicPath() {
		return picPath;
	}

	public Integer getShopId() {
		return shopId;
	}

	public ProductCategory getProductCategory() {
		return productCategory;
	}
}
