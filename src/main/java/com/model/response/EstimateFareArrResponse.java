/*
 * Paging response that adds one org.json JSONArray of fare details, stored and returned by
 * reference.
 */
package com.model.response;

import org.json.JSONArray;

public class EstimateFareArrResponse extends PagingResponse {

    private JSONArray fareDetailsArr;

    public JSONArray getFareDetailsArr() {
        return fareDetailsArr;
    }

    public void setFareDetailsArr(JSONArray fareDetailsArr) {
        this.fareDetailsArr = fareDetailsArr;
    }
}
