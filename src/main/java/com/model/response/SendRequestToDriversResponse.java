/*
 * Paging response that adds one message-code string with a plain getter and setter.
 */
package com.model.response;

public class SendRequestToDriversResponse extends PagingResponse {

    private String msgCode;

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }
}
