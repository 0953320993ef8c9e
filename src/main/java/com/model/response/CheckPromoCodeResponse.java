/*
 * Paging response whose action getter and setter are overridden to read and write a field declared
 * in this class instead of the inherited one.
 */
package com.model.response;

public class CheckPromoCodeResponse extends PagingResponse {

    private String eType;
    private String fDiscount;
    private String action;

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }
}
