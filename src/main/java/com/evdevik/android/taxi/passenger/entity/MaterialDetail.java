/*
 * Holds one material record as five strings filled from a JSON object, with plain getters and
 * setters for later reads and edits. The only constructor takes the JSON, so every instance starts
 * from parsed data, and keys absent from the object leave their fields null.
 */
package com.evdevik.android.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class MaterialDetail implements Serializable {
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

    public String getMaterialDetails() {
        return MaterialDetails;
    }

    public void setMaterialDetails(String materialDetails) {
        MaterialDetails = materialDetails;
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

    String MaterialID;
    String MaterialName;
    String MaterialDetails;
    String KingtouAmount;
    String MaterialPhoto;


    /**
     * Copies each known key only when it is present, so an absent key keeps the field null instead
     * of throwing. Any exception, including a null obj failing at the first has call, is caught
     * and printed. The object is still built, keeping whatever fields were set before the failure.
     */
    public MaterialDetail(JSONObject obj) {
        try {

            if(obj.has("MaterialID")){
                MaterialID = obj.getString("MaterialID");
            }

            if(obj.has("MaterialName")){
                MaterialName = obj.getString("MaterialName");
            }


            if(obj.has("MaterialDetails")){
                MaterialDetails = obj.getString("MaterialDetails");
            }

            if(obj.has("KingtouAmount")){
                KingtouAmount = obj.getString("KingtouAmount");
            }

            if(obj.has("MaterialPhoto")) {
                MaterialPhoto = obj.getString("MaterialPhoto");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
