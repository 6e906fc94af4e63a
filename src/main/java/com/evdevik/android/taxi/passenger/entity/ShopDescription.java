package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 商家图片说明
 * A picture (picPath, appended to api_http_url) with its text. selected is the tick on the
 * merchant's own list, used to pick descriptions to delete; it is not sent.
 */
public class ShopDescription {
	private Integer id;
	private String picPath;
	private String descContent;
	private boolean selected;

	public ShopDescription(JSONObject obj) {
		// Sent by getShopDescriptionList.faces (a JSON array) and getShopFirstPic.faces (one object).
		try {
			if (obj.has("id"))
				this.id = obj.getInt("id");
			if (obj.has("picPath"))
				this.picPath = obj.getString("picPath");
			if (obj.has("descContent"))
				this.descContent = obj.getString("descContent");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Integer getId() {
		return id;
	}

	public String getPicPath() {
		return picPath;
	}

	public String getDescContent() {
		return descContent;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
