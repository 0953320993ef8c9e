/*
 * Paging response that adds one string, enableTipModule, held as text rather than a boolean and
 * returned unchanged.
 */
package com.model.response;

public class SubmitRatingResponse extends PagingResponse {

    private String enableTipModule;

    public String getEnableTipModule() {
        return enableTipModule;
    }

    public void setEnableTipModule(String enableTipModule) {
        this.enableTipModule = enableTipModule;
    }
}
