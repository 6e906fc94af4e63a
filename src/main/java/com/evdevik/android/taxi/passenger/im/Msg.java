/*
 * Holds one chat message as a plain bean: an id, a user id, the text, date and sender as strings,
 * voice and unread flags, a time string and an optional status. Every field is a boxed value or a
 * reference, so any of them may be null.
 */
package com.evdevik.android.taxi.passenger.im;

public class Msg {

    private  Integer id  ;
    private  String userid ;
    private  String msg;
    private  String date;
    private  String from;
    private  Boolean  isVoice;       //是否语音消息
    private  Boolean  isUnRead;      //是否未读
    private  String strTimeLong;

    /**
     * The status field is declared below these accessors. Only the nine-argument constructor sets
     * it, so a message built with the eight-argument constructor reports null until setStatus is
     * called.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    private  String status;

    public Boolean getIsVoice() {
        return isVoice;
    }

    public void setIsVoice(Boolean isVoice) {
        this.isVoice = isVoice;
    }

    public Boolean getIsUnRead() {
        return isUnRead;
    }

    public void setIsUnRead(Boolean isUnRead) {
        this.isUnRead = isUnRead;
    }

    public String getStrTimeLong() {
        return strTimeLong;
    }

    public void setStrTimeLong(String strTimeLong) {
        this.strTimeLong = strTimeLong;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Reads the same field as getIsVoice, and setVoice writes the same field as setIsVoice, so the
     * two pairs can be used interchangeably. The result is a Boolean, so unboxing it in a
     * condition throws NullPointerException when the flag was never set.
     */
    public Boolean isVoice() {
        return isVoice;
    }

    public void setVoice(Boolean voice) {
        isVoice = voice;
    }

    /**
     * Reads the same field as getIsUnRead, and setUnRead matches setIsUnRead.
     */
    public Boolean isUnRead() {
        return isUnRead;
    }

    public void setUnRead(Boolean unRead) {
        isUnRead = unRead;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Leaves status null.
     */
    public Msg(Integer id, String userid, String msg, String date, String from, Boolean isVoice, Boolean isUnRead, String strTimeLong) {
        this.id = id;
        this.userid = userid;
        this.msg = msg;
        this.date = date;
        this.from = from;
        this.isVoice = isVoice;
        this.isUnRead = isUnRead;
        this.strTimeLong = strTimeLong;
    }

    public Msg(Integer id, String userid, String msg, String date, String from, Boolean isVoice, Boolean isUnRead, String strTimeLong,String status) {
        this.id = id;
        this.userid = userid;
        this.msg = msg;
        this.date = date;
        this.from = from;
        this.isVoice = isVoice;
        this.isUnRead = isUnRead;
        this.strTimeLong = strTimeLong;
        this.status=status;
    }

}
