/*
 * Base class for most responses here. It holds an action string, availability and failure flags, a
 * message, a next-page marker, the original response text and a list of string-to-string maps.
 * Subclasses add their own fields, and CheckPromoCodeResponse overrides the action accessors. All
 * state is set through setters after the empty constructor, and nothing is validated.
 */
package com.model.response;

import java.util.ArrayList;
import java.util.HashMap;

public class PagingResponse {

    private String action;
    /**
     * Both flags start false, so a response that is never marked reads as having no data and as
     * not failed.
     */
    private boolean isDataAvailable = false;
    private boolean isFailed = false;
    private String message;
    private String nextPage;
    private String originalResponse;
    /**
     * Holds whatever list setDataMap receives, by reference, and stays null until then.
     */
    private ArrayList<HashMap<String, String>> dataMap;

    public PagingResponse() {
    }

    public String getAction() {
        return action;
    }

    public ArrayList<HashMap<String, String>> getDataMap() {
        return dataMap;
    }

    public String getMessage() {
        return message;
    }

    public String getNextPage() {
        return nextPage;
    }

    public String getOriginalResponse() {
        return originalResponse;
    }

    public boolean getIsDataAvailable() {
        return isDataAvailable;
    }

    public boolean getIsFailed() {
        return isFailed;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDataMap(ArrayList<HashMap<String, String>> dataMap) {
        this.dataMap = dataMap;
    }

    public void setIsDataAvailable(boolean dataAvailable) {
        this.isDataAvailable = dataAvailable;
    }

    public void setIsFailed(boolean failed) {
        this.isFailed = failed;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public void setOriginalResponse(String originalResponse) {
        this.originalResponse = originalResponse;
    }
}
