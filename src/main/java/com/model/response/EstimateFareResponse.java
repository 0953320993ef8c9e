/*
 * Paging response for a fare estimate: a promo code and its error text, a ride-later flag, and
 * distance and duration strings, with separate distance and duration values for bikes. Values are
 * stored as the setters receive them and returned unchanged; no figure is computed or converted
 * here.
 */
package com.model.response;

public class EstimateFareResponse extends PagingResponse {

    /**
     * False until setRideLater(true) runs.
     */
    private boolean rideLater;
    private String promoCode;
    private String errorPromo;
    private String total_fare;
    private String durationBike;
    private String distanceBike;
    /**
     * Capitalised name; setDistance assigns it without this. because its parameter distance
     * differs in case and does not hide the field.
     */
    private String Distance;
    private String Time;
    private String duration;
    private String MinFareDiff;
    private String fPricePerMin;
    private String fPricePerKM;
    private String iBaseFare;


    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setRideLater(boolean rideLater) {
        this.rideLater = rideLater;
    }

    public String getDistance() {
        return Distance;
    }

    public String getDistanceBike() {
        return distanceBike;
    }

    public String getDuration() {
        return duration;
    }

    public String getDurationBike() {
        return durationBike;
    }

    public String getErrorPromo() {
        return errorPromo;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public boolean getRideLater() {
        return rideLater;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public void setDistanceBike(String distanceBike) {
        this.distanceBike = distanceBike;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDurationBike(String durationBike) {
        this.durationBike = durationBike;
    }

    public void setErrorPromo(String errorPromo) {
        this.errorPromo = errorPromo;
    }
}
