/*
 * Carries the details of one trip for a fare display: trip and ride identifiers, type and cancel
 * status, pickup and drop addresses, fare and discount figures, the fare breakdown, driver name
 * and photo, currency symbol, request date and the delivery sender and receivers. Each value is
 * set field by field through its setter, and the getters return what was stored; nothing is
 * computed, parsed or checked here. Most values are strings, the breakdown is an org.json
 * JSONArray, and the delivery parties are DeliveryInfoDetail objects.
 */
package com.model.response;

import com.model.DeliveryInfoDetail;

import java.util.List;

import org.json.JSONArray;

public class DisplayFareResponse extends PagingResponse {

    private String iTripId;
    private String vRideNo;
    private String eType;
    /**
     * Held as a String, not a boolean, so callers compare the text themselves.
     */
    private String eCancelled;
    private String appDestinationMode;
    private String tDaddress;
    private String tSaddress;
    private String carTypeName;
    private String fDiscount;
    /**
     * Capitalised name; setTotalFare assigns it without this. because its parameter totalFare
     * differs in case and so does not hide the field.
     */
    private String TotalFare;
    /**
     * The JSONArray reference itself is stored and returned, so changes made through the getter's
     * result alter this response's data.
     */
    private JSONArray fareDetailsArrNewObj;
    private String vCancelReason;
    private String driverImageUrl;
    private String driverName;
    /**
     * A list of receivers next to a single sender, so the model holds one sender and any number of
     * receivers.
     */
    private List<DeliveryInfoDetail> deliveryInfoReceivers;
    private DeliveryInfoDetail deliveryInfoSender;
    /**
     * Capitalised like TotalFare; setCurrencySymbol assigns it without this. because the
     * lower-case parameter does not hide it.
     */
    private String CurrencySymbol;
    /**
     * Kept as the raw date text; no parsing or formatting happens in this class.
     */
    private String tTripRequestDateOrig;

    public String getTDaddress() {
        return tDaddress;
    }

    public String getTSaddress() {
        return tSaddress;
    }

    public String getTTripRequestDateOrig() {
        return tTripRequestDateOrig;
    }

    public String getVCancelReason() {
        return vCancelReason;
    }

    public void setAppDestinationMode(String appDestinationMode) {
        this.appDestinationMode = appDestinationMode;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public void setCurrencySymbol(String currencySymbol) {
        CurrencySymbol = currencySymbol;
    }

    public void setDeliveryInfoReceivers(List<DeliveryInfoDetail> deliveryInfoReceivers) {
        this.deliveryInfoReceivers = deliveryInfoReceivers;
    }

    public void setDeliveryInfoSender(DeliveryInfoDetail deliveryInfoSender) {
        this.deliveryInfoSender = deliveryInfoSender;
    }

    public void setDriverImageUrl(String driverImageUrl) {
        this.driverImageUrl = driverImageUrl;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setFareDetailsArrNewObj(JSONArray fareDetailsArrNewObj) {
        this.fareDetailsArrNewObj = fareDetailsArrNewObj;
    }

    public void setVRideNo(String vRideNo) {
        this.vRideNo = vRideNo;
    }

    public void setTotalFare(String totalFare) {
        TotalFare = totalFare;
    }

    public void setECancelled(String eCancelled) {
        this.eCancelled = eCancelled;
    }

    public void setEType(String eType) {
        this.eType = eType;
    }

    public void setFDiscount(String fDiscount) {
        this.fDiscount = fDiscount;
    }

    public void setITripId(String iTripId) {
        this.iTripId = iTripId;
    }

    public void setTDaddress(String tDaddress) {
        this.tDaddress = tDaddress;
    }

    public void setTSaddress(String tSaddress) {
        this.tSaddress = tSaddress;
    }

    public void setTTripRequestDateOrig(String tTripRequestDateOrig) {
        this.tTripRequestDateOrig = tTripRequestDateOrig;
    }

    public void setVCancelReason(String vCancelReason) {
        this.vCancelReason = vCancelReason;
    }

    public String getAppDestinationMode() {
        return appDestinationMode;
    }

    public String getCurrencySymbol() {
        return CurrencySymbol;
    }

    public List<DeliveryInfoDetail> getDeliveryInfoReceivers() {
        return deliveryInfoReceivers;
    }

    public String getDriverImageUrl() {
        return driverImageUrl;
    }

    public String getDriverName() {
        return driverName;
    }

    public JSONArray getFareDetailsArrNewObj() {
        return fareDetailsArrNewObj;
    }

    public String getVRideNo() {
        return vRideNo;
    }

    public String getTotalFare() {
        return TotalFare;
    }

    public String getECancelled() {
        return eCancelled;
    }

    public String getEType() {
        return eType;
    }

    public String getFDiscount() {
        return fDiscount;
    }

    public String getITripId() {
        return iTripId;
    }
}
