/*
 * Describes one exchangeable item with its ID, name, bean value and picture path, all as strings
 * read from a JSON object and exposed through getters and setters. It shares the KingtouAmount and
 * MaterialName keys with JindouHistory.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 物品实体类
 * @key 物品ID
 * @key 物品名称
 * @key 价值
 * @key 图片路径
 *
 */
public class Material implements Serializable{

    //物品ID
    String MaterialID;
    //物品名称
    String MaterialName;
    //价值
    String KingtouAmount;
    //图片路径
    String MaterialPhoto;

    public String getMaterialID() {
        return MaterialID;
    }

    public void setMaterialID(String materialID) {
        MaterialID = materialID;
    }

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

    public String getMaterialPhoto() {
        return MaterialPhoto;
    }

    public void setMaterialPhoto(String materialPhoto) {
        MaterialPhoto = materialPhoto;
    }

    /**
     * Reads MaterialID, MaterialName, KingtouAmount and MaterialPhoto in that order, each only
     * when present. An exception stops at the failing key, prints its trace and leaves the rest
     * null. There is no no-argument constructor.
     */
    public Material(JSONObject object) {
        try {
            if (object.has("MaterialID"))
                this.MaterialID = object.getString("MaterialID");
            if (object.has("MaterialName"))
                this.MaterialName = object.getString("MaterialName");
            if (object.has("KingtouAmount"))
                this.KingtouAmount = object.getString("KingtouAmount");
            if (object.has("MaterialPhoto"))
                this.MaterialPhoto = object.getString("MaterialPhoto");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
