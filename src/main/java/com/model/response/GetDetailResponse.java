/*
 * Adds to the general config response a session-timeout flag, which is false until its setter
 * runs.
 */
package com.model.response;

public class GetDetailResponse extends GeneralConfigResponse {

    private boolean isSessionOut;

    public boolean getIsSessionOut() {
        return isSessionOut;
    }

    public void setIsSessionOut(boolean sessionOut) {
        this.isSessionOut = sessionOut;
    }
}
