/*
 * Serializable result holder with availability and failure flags, a message, a next-page marker
 * and a list of string maps. Only the two flags have public accessors here; the protected fields
 * are reached directly by subclasses such as UploadImageResponse.
 */
package com.model.response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class DataResponse implements Serializable {

    /**
     * Both flags are false until their setters run.
     */
    protected boolean isDataAvailable;
    protected boolean isFailed;
    protected String message;
    protected String nextPage;
    private String originalResponse;
    protected List<HashMap<String, String>> dataList;

    public boolean getIsDataAvailable() {
        return isDataAvailable;
    }

    public boolean getIsFailed() {
        return isFailed;
    }

    public void setIsDataAvailable(boolean isDataAvailable) {
        this.isDataAvailable = isDataAvailable;
    }

    public void setIsFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }

}
