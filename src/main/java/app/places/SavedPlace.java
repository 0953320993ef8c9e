/*
 * Holds one saved place, with name, address, phone number, coordinates, notes, an id and a
 * creation time, which PlaceRepository stores as JSON under short keys.
 */
package app.places;

import com.google.gson.annotations.SerializedName;

// The serialized names are the JSON keys of the places already stored.
public class SavedPlace {
    @SerializedName("b")
    long createdAt;
    @SerializedName("d")
    String address;
    @SerializedName("e")
    String notes = "";
    @SerializedName("g")
    Double lat;
    @SerializedName("h")
    Double lng;
    @SerializedName("c")
    String name;
    /**
     * -1 means the place is not stored yet; savePlace replaces it with the next free id.
     */
    @SerializedName("a")
    int placeId = -1;
    @SerializedName("f")
    String phoneNumber;

    /**
     * Leaves placeId at -1 and createdAt at 0, so savePlace treats the result as a new place.
     */
    public SavedPlace(String name, String address, String phoneNumber, Double lat, Double lng) {
        this.name = name;
        this.address = address;
        this.phoneNumber = phoneNumber;
        this.lat = lat;
        this.lng = lng;
    }

    public String getAddress() {
        return this.address;
    }

    public String getNotes() {
        return this.notes;
    }

    public Double getLat() {
        return this.lat;
    }

    /**
     * Returns the lng field; this getter and setLong use Long in their names.
     */
    public Double getLong() {
        return this.lng;
    }

    public String getName() {
        return this.name;
    }

    public String getPhoneNumber() {
        // A null phone number is returned as an empty string.
        return this.phoneNumber == null ? "" : this.phoneNumber;
    }

    public int getPlaceId() {
        return this.placeId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLong(Double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
