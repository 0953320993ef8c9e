/*
 * Paging response holding one NotiModel, read and written under the accessor name auctionModel.
 */
package com.model.response;

import com.model.NotiModel;

public class NotiDetailResponse extends PagingResponse {

    private NotiModel auctionModel;

    public NotiModel getAuctionModel() {
        return auctionModel;
    }

    public void setAuctionModel(NotiModel auctionModel) {
        this.auctionModel = auctionModel;
    }
}
