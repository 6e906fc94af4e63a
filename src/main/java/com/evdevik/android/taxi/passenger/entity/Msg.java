package com.evdevik.android.taxi.passenger.entity;

import org.json.JSONObject;

/**
 * 系统消息
 * A message of the passenger's message list (not a chat message, which is im.Msg). Its body is
 * the page msgShow.faces?msgId=id; createTime is for AdapterMessage's rows.
 */
public class Msg {
	private Integer id;
	private String title;
	private String createTime;

	public Msg(JSONObject obj) {
		// Sent by getMessageList.faces (a JSON array).
		try {
			if (obj.has("id"))
				this.id = obj.getInt("id");
			if (obj.has("title"))
				this.title = obj.getString("title");
			if (obj.has("createTime"))
				this.createTime = obj.getString("createTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCreateTime() {
		return createTime;
	}
}
