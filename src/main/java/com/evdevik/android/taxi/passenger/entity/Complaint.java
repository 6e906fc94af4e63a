/*
 * Holds one complaint with its ID, content, handling state, time and any replies. It is built from
 * a JSON object whose ReplyList array becomes a list of Reply objects. Construction errors are not
 * caught, so a JSONException from a lookup propagates to the caller.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Complaint implements  Serializable {
	private static final long serialVersionUID = 1L;
	
	//投诉ID
	private String ComplaintID;
	//投诉内容
	private String ComplaintContent;
	//处理状态（0:未处理 1:已处理）
	private String HandlingState;
	//投诉时间
	private  String ComplaintTime;
	
	public String getComplaintID() {
		return ComplaintID;
	}
	/**
	 * Stays null when the JSON lacks ReplyList or the no-argument constructor is used, so callers
	 * must check for null before iterating; an empty array gives an empty list.
	 */
	private List<Reply> ReplyList;
	
	public List<Reply> getReplyList() {
		return ReplyList;
	}
	public void setReplyList(List<Reply> replyList) {
		ReplyList = replyList;
	}
	public void setComplaintID(String complaintID) {
		ComplaintID = complaintID;
	}
	public String getComplaintContent() {
		return ComplaintContent;
	}
	public void setComplaintContent(String complaintContent) {
		ComplaintContent = complaintContent;
	}
	public String getHandlingState() {
		return HandlingState;
	}
	public void setHandlingState(String handlingState) {
		HandlingState = handlingState;
	}
	
	public Complaint(){
	}
	
	public Complaint(JSONObject object) throws JSONException{
		if(object.has("ComplaintID")){
			String ComplaintID = object.getString("ComplaintID");
			this.ComplaintID = ComplaintID;
		}
		if(object.has("ComplaintContent")){
			String ComplaintContent  = object.getString("ComplaintContent");
			this.ComplaintContent = ComplaintContent;
		}
		if(object.has("HandlingState")){
			String HandlingState = object.getString("HandlingState");
			this.HandlingState = HandlingState;
		}
		if(object.has("ComplaintTime"))
			this.ComplaintTime   = object.getString("ComplaintTime"); 
		if(object.has("ReplyList")){
			ReplyList = new ArrayList<Reply>();
			// getJSONArray throws JSONException when the value is not an array. Each element is
			// cast to JSONObject and passed to Reply in array order, so a non-object element
			// throws ClassCastException.
			JSONArray jsonArray = object.getJSONArray("ReplyList");
			for(int i=0; jsonArray!=null && jsonArray.length()>0 && i<jsonArray.length(); i++){
				JSONObject object2 = (JSONObject)(jsonArray.opt(i));
				Reply reply = new Reply(object2);
				ReplyList.add(reply);
			}
		}
	}
	public String getComplaintTime() {
		return ComplaintTime;
	}
	public void setComplaintTime(String complaintTime) {
		ComplaintTime = complaintTime;
	}
	
	
}
