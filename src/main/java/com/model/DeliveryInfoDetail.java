/*
 * Holds one delivery stop's contact, parcel and position data as a mutable bean filled through
 * setters, with a status value and an index for ordering. Coordinates and weight are kept as text,
 * so callers must parse them before doing any arithmetic.
 */
package com.model;

public class DeliveryInfoDetail {
    private String name;
    private String phone;
    /**
     * Kept as a whole number, unlike the text weight, and written only through setCod.
     */
    private int cod;
    private String weight;
    private String type;
    private String detail;
    private String address;
    /**
     * Latitude and longitude are strings, so a value such as "10.5" must be parsed before use, and
     * an unset one is null rather than zero.
     */
    private String latitude;
    private String longitude;
    private int index;
    /**
     * Set to 0 for a new object, the same as the int default, until setStatus replaces it.
     */
    private int status=0;

    public String getAddress() {
        return address;
    }

    public String getDetail() {
        return detail;
    }

    public int getIndex() {
        return index;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getWeight() {
        return weight;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCod(int cod) {
        this.cod = cod;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
