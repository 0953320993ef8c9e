/*
 * Represents one place result with its description, main text, place id, a saved flag and optional
 * coordinates, each of which can be set.
 */
package com.model;

public class GVPlaceItem {

    private String description;
    private String main_text;
    private String place_id;
    /**
     * False on a new item until setSaved(true) is called.
     */
    private boolean saved;
    /**
     * Boxed so that a missing coordinate stays null. Unboxing getLoc_lat() or getLoc_lng() into a
     * double before the setter has run throws a NullPointerException.
     */
    private Double loc_lat;
    private Double loc_lng;

    public String getDescription() {
        return description;
    }

    public Double getLoc_lat() {
        return loc_lat;
    }

    public Double getLoc_lng() {
        return loc_lng;
    }

    public String getMain_text() {
        return main_text;
    }

    public String getPlace_id() {
        return place_id;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setLoc_lat(Double loc_lat) {
        this.loc_lat = loc_lat;
    }

    public void setLoc_lng(Double loc_lng) {
        this.loc_lng = loc_lng;
    }

    public void setMain_text(String main_text) {
        this.main_text = main_text;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }
}
