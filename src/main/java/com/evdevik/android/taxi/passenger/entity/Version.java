/*
 * Carries app update info (version number, release notes, download address and file size) parsed
 * from a server JSONObject. All four values are kept as strings, with no parsing or comparison.
 * Each getter returns null for a key the JSON lacked.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Version implements Serializable {
	private String versionNo;

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public String getIntroductions() {
		return introductions;
	}

	public void setIntroductions(String introductions) {
		this.introductions = introductions;
	}

	public String getDownloadHttp() {
		return downloadHttp;
	}

	public void setDownloadHttp(String downloadHttp) {
		this.downloadHttp = downloadHttp;
	}

	private String introductions;
	private String downloadHttp;
	private String fileSize;

	/**
	 * Only JSONException is caught, so a null obj throws NullPointerException out of the
	 * constructor. A type error stops the reads that follow it.
	 */
	public Version(JSONObject obj) {
		try {
			if (obj.has("VersionNo"))
				this.versionNo = obj.getString("VersionNo");
			if (obj.has("Introductions"))
				this.introductions = obj.getString("Introductions");
			if (obj.has("DownloadHttp"))
				this.downloadHttp = obj.getString("DownloadHttp");
			if (obj.has("FileSize"))
				this.fileSize = obj.getString("FileSize");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
