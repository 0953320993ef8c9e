/*
 * Paging response describing one receiver location: a temporary receiver id, a confirm flag, an
 * address, and a latitude and longitude kept as strings. Values pass through plain setters and
 * getters unchanged.
 */
package com.model.response;

public class ReceiverLocationResponse extends PagingResponse {

    /**
     * An int, so an unset id reads as 0 rather than null.
     */
    private int iTempReceiverId;
    /**
     * False until setIsConfirm(true) runs.
     */
    private boolean isConfirm;
    private String tAddress;
    private String vLatitude;
    private String vLongitude;

    public int getITempReceiverId() {
        return iTempReceiverId;
    }

    public String getTAddress() {
        return tAddress;
    }

    public String getVLatitude() {
        return vLatitude;
    }

    public String getVLongitude() {
        return vLongitude;
    }

    public boolean getIsConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(boolean confirm) {
        this.isConfirm = confirm;
    }

    public void setITempReceiverId(int iTempReceiverId) {
        this.iTempReceiverId = iTempReceiverId;
    }

    public void setTAddress(String tAddress) {
        this.tAddress = tAddress;
    }

    public void setVLatitude(String vLatitude) {
        this.vLatitude = vLatitude;
    }

    public void setVLongitude(String vLongitude) {
        this.vLongitude = vLongitude;
    }
}
