/*
 * Records one gold-bean exchange: the time, the item name and the bean amount, all kept as strings
 * from a JSON object.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 金豆兑换历史实体
 * @key 兑换时间
 * @key 物品名称
 * @key 金豆数量
 */
public class JindouHistory implements Serializable {

    //兑换时间
    String ExchangeTime;
    //物品名称
    String MaterialName;
    //金豆数量
    String KingtouAmount;

    public String getMaterialName() {
        return MaterialName;
    }

    public void setMaterialName(String materialName) {
        MaterialName = materialName;
    }

    public String getKingtouAmount() {
        return KingtouAmount;
    }

    public void setKingtouAmount(String kingtouAmount) {
        KingtouAmount = kingtouAmount;
    }

    public String getExchangeTime() {
        return ExchangeTime;
    }

    public void setExchangeTime(String exchangeTime) {
        ExchangeTime = exchangeTime;
    }

    /**
     * Each key is copied only when present, and a missing key leaves null. Any exception stops
     * reading at that key, prints its trace and keeps earlier fields. Callers must parse the
     * amount before using it as a number.
     */
    public JindouHistory(JSONObject object) {
        try {
            if (object.has("ExchangeTime"))
                this.ExchangeTime = object.getString("ExchangeTime");
            if (object.has("MaterialName"))
                this.MaterialName = object.getString("MaterialName");
            if (object.has("KingtouAmount"))
                this.KingtouAmount = object.getString("KingtouAmount");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
