/*
 * Holds one reply's content, sender and time as strings read from a JSON object, with getters and
 * setters. The JSON constructor is the only way to build a Reply.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply implements Serializable{
	private static final long serialVersionUID = 1L;
	private String ReplyContent;
    private String ReplyFrom;
    private String ReplyTime;
	public String getReplyContent() {
		return ReplyContent;
	}
	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}
	public String getReplyFrom() {
		return ReplyFrom;
	}
	public void setReplyFrom(String replyFrom) {
		ReplyFrom = replyFrom;
	}
	public String getReplyTime() {
		return ReplyTime;
	}
	public void setReplyTime(String replyTime) {
		ReplyTime = replyTime;
	}
	
	/**
	 * Unlike the other parsers, it catches nothing, so a JSONException from getString reaches the
	 * caller and no half-built Reply is returned. Absent keys leave their fields null, and each
	 * local shadows its field, which is why this is needed.
	 */
	public Reply(JSONObject zObject) throws JSONException{
    	if(zObject.has("ReplyContent"))
    	{
    		String ReplyContent=zObject.getString("ReplyContent");
    		this.ReplyContent=ReplyContent;	
    	}
    	if(zObject.has("ReplyFrom"))
    	{
    		String ReplyFrom=zObject.getString("ReplyFrom");
    		this.ReplyFrom=ReplyFrom;	
    	}
    	if(zObject.has("ReplyTime"))
    	{
    		String ReplyTime=zObject.getString("ReplyTime");
    		this.ReplyTime=ReplyTime;	
    	}
    }
}
