/*
 * Paging response for cab availability: the current city and country, a state-allowed value with
 * the message to show when it is not allowed, flags for session timeout and vehicle, and a list of
 * cab type names. Every field has a plain setter and getter that store and return the value
 * unchanged; nothing is checked or converted here.
 */
package com.model.response;

import java.util.ArrayList;

public class AvailableCabResponse extends PagingResponse {

    private String currentCity;
    private String currentCountry;
    /**
     * Held as a String, not a boolean, so callers compare its text; stateNotAllowMessage is its
     * companion text.
     */
    private String stateAllow;
    /**
     * Both flags start false, so a response whose setters never run reads as no session timeout
     * and no vehicle.
     */
    private boolean isSessionOut = false;
    private boolean hasVehicle = false;
    private String stateNotAllowMessage;
    /**
     * The setter keeps the caller's list itself, so later changes to that list show through the
     * getter.
     */
    private ArrayList<String> tempCabTypesArrList;

    public String getCurrentCity() {
        return currentCity;
    }

    public String getCurrentCountry() {
        return currentCountry;
    }

    public String getStateAllow() {
        return stateAllow;
    }

    public String getStateNotAllowMessage() {
        return stateNotAllowMessage;
    }

    public ArrayList<String> getTempCabTypesArrList() {
        return tempCabTypesArrList;
    }

    public boolean getHasVehicle() {
        return hasVehicle;
    }

    public boolean getIsSessionOut() {
        return isSessionOut;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public void setCurrentCountry(String currentCountry) {
        this.currentCountry = currentCountry;
    }

    public void setHasVehicle(boolean hasVehicle) {
        this.hasVehicle = hasVehicle;
    }

    public void setIsSessionOut(boolean sessionOut) {
        this.isSessionOut = sessionOut;
    }

    public void setStateAllow(String stateAllow) {
        this.stateAllow = stateAllow;
    }

    public void setStateNotAllowMessage(String stateNotAllowMessage) {
        this.stateNotAllowMessage = stateNotAllowMessage;
    }

    public void setTempCabTypesArrList(ArrayList<String> tempCabTypesArrList) {
        this.tempCabTypesArrList = tempCabTypesArrList;
    }
}
