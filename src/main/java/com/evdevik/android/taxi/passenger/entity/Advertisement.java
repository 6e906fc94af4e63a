/*
 * Carries one advertisement's name, content, version, type and link as strings. It is built only
 * from a JSON object, since no no-argument constructor exists, and the setters let callers change
 * fields afterwards.
 */
package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 广告实体类<br>
 * 广告标题<br>
 * 广告内容<br>
 * 版本号<br>
 * 广告类型<br>
 * 链接<br>
 */
public class Advertisement {
	private String AdName;
	private String AdContent;
	//版本号
	private String AdVersion;
	//广告类型
	private String AdType;	
	private String AdHttp;
	
	public String getAdName() {
		return AdName;
	}
	public void setAdName(String adName) {
		AdName = adName;
	}
	public String getAdContent() {
		return AdContent;
	}
	public void setAdContent(String adContent) {
		AdContent = adContent;
	}
	public String getAdVersion() {
		return AdVersion;
	}
	public void setAdVersion(String adVersion) {
		AdVersion = adVersion;
	}
	public String getAdType() {
		return AdType;
	}
	public void setAdType(String adType) {
		AdType = adType;
	}
	public String getAdHttp() {
		return AdHttp;
	}
	public void setAdHttp(String adHttp) {
		AdHttp = adHttp;
	}
	/**
	 * Each of the five keys is copied only when present, so absent keys leave null. Any exception
	 * stops reading at that key, prints its trace and leaves the remaining fields null.
	 */
	public Advertisement(JSONObject object){
		try {
			if(object.has("AdName"))
				this.AdName  = object.getString("AdName");
			if(object.has("AdContent"))
				this.AdContent  = object.getString("AdContent");
			if(object.has("AdVersion"))
				this.AdVersion  = object.getString("AdVersion");
			if(object.has("AdType"))
				this.AdType  = object.getString("AdType");
			if(object.has("AdHttp"))
				this.AdHttp  = object.getString("AdHttp");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
