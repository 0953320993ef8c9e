/*
 * Models one chat message as sender and receiver ids, time, content, type, trip id, read flag and
 * attachment list, mapped to JSON by Gson and kept from shrinking by @Keep. The six-argument
 * constructor fills the core fields, and the read flag and attachments are set afterwards through
 * setters.
 */
package com.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class MesDetailModel implements Serializable {

    /**
     * The JSON key stays isRead, while the Java accessors are isRead() and setRead().
     */
    @SerializedName("isRead")
    private boolean isRead;

    @SerializedName("fromID")
    private String fromID;

    @SerializedName("toID")
    private String toID;

    /**
     * Boxed, so a message built with the no-argument constructor, or parsed from JSON without this
     * key, has a null timestamp.
     */
    @SerializedName("timestamp")
    private Long timestamp;

    @SerializedName("content")
    private String content;

    @SerializedName("tripId")
    private String tripId;

    @SerializedName("type")
    private String type;
    @SerializedName("attachments")
    private ArrayList<String> attachments;

    /**
     * Takes type before tripId, the reverse of the field order. isRead stays false and attachments
     * stays null.
     */
    public MesDetailModel(String fromID, String toID, Long timestamp, String content, String type, String tripId) {

        this.fromID = fromID;
        this.toID = toID;
        this.timestamp = timestamp;
        this.content = content;
        this.tripId = tripId;
        this.type = type;
    }

    /**
     * Leaves every field at its default, so tools such as Gson can create an instance first and
     * fill its fields afterwards.
     */
    public MesDetailModel() {

    }

    public ArrayList<String> getAttachments() {
        return attachments;
    }

    public String getContent() {
        return content;
    }

    public String getFromID() {
        return fromID;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getToID() {
        return toID;
    }

    public String getTripId() {
        return tripId;
    }

    public String getType() {
        return type;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setAttachments(ArrayList<String> attachments) {
        this.attachments = attachments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToID(String toID) {
        this.toID = toID;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Omits tripId and quotes the numeric timestamp, so a null timestamp prints as 'null'.
     */
    @Override
    public String toString() {
        return "MesDetailModel{" +
                "isRead=" + isRead +
                ", fromID='" + fromID + '\'' +
                ", toID='" + toID + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", attachments=" + attachments +
                '}';
    }
}
