/*
 * Holds one push-notification record as Gson maps it from JSON, plus a local int tag, typeItem,
 * that no key shown here supplies. Every JSON-backed field is a String, including the isRead flag
 * and the dDateTime timestamp, so callers compare or parse that text themselves. The constructor
 * sets only typeItem; every other field stays null until Gson fills it or a setter runs.
 */
package com.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class NotiModel {


    public NotiModel(int type) {
        typeItem = type;
    }

    @SerializedName("iPushnotificationId")
    @Expose
    private String iPushnotificationId;

    @SerializedName("iUserId")
    @Expose
    private String iUserId;

    @SerializedName("eUserType")
    @Expose
    private String eUserType;

    @SerializedName("tMessage")
    @Expose
    private String tMessage;

    @SerializedName("tDepscription")
    @Expose
    private String tDepscription;

    @SerializedName("tContent")
    @Expose
    private String tContent;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("dDateTime")
    @Expose
    private String dDateTime;

    @SerializedName("IP_ADDRESS")
    @Expose
    private String iPADDRESS;

    @SerializedName("isRead")
    @Expose
    private String isRead;

    private int typeItem;

    public String getIPushnotificationId() {
        return iPushnotificationId;
    }

    public void setIPushnotificationId(String iPushnotificationId) {
        this.iPushnotificationId = iPushnotificationId;
    }

    public String getIUserId() {
        return iUserId;
    }

    public void setIUserId(String iUserId) {
        this.iUserId = iUserId;
    }

    public String getEUserType() {
        return eUserType;
    }

    public void setEUserType(String eUserType) {
        this.eUserType = eUserType;
    }

    public String getTMessage() {
        return tMessage;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }


    public void setTMessage(String tMessage) {
        this.tMessage = tMessage;
    }

    public String getTDepscription() {
        return tDepscription;
    }

    public void setTDepscription(String tDepscription) {
        this.tDepscription = tDepscription;
    }

    public String getTContent() {
        return tContent;
    }

    public void setTContent(String tContent) {
        this.tContent = tContent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDDateTime() {
        return dDateTime;
    }

    public void setDDateTime(String dDateTime) {
        this.dDateTime = dDateTime;
    }

    public String getIPADDRESS() {
        return iPADDRESS;
    }

    public void setIPADDRESS(String iPADDRESS) {
        this.iPADDRESS = iPADDRESS;
    }


    public int getTypeItem() {
        return typeItem;
    }

    public void setTypeItem(int typeItem) {
        this.typeItem = typeItem;
    }

}
