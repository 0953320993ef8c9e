/*
 * Collects one party's delivery entry as a Serializable bean: contact and parcel fields, a nested
 * LocationInput, and flags for receiver role and editability. Text fields start empty rather than
 * null, and each instance carries its own random id.
 */
package com.model;

import java.io.Serializable;
import java.util.UUID;

public class DeliveryInfoInput implements Serializable {
    private String name = "";
    private String phone = "";
    private int cod;
    private String weight = "";
    private String category = "";
    private String description = "";
    /**
     * Null until setLocationInput is called; it is the only reference field with no default.
     */
    private LocationInput locationInput;
    private boolean isReceiver;
    /**
     * Drawn once per construction, so two new objects get two different UUID strings. No setter
     * exists, and Java deserialization does not rerun this initializer, so a deserialized copy
     * keeps the original id.
     */
    private String id = UUID.randomUUID().toString();
    /**
     * New entries start editable until setCanEdit(false) is called.
     */
    private boolean canEdit =true;
    private int sortedIndex;

    public String getCategory() {
        return category;
    }

    public int getCod() {
        return cod;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public LocationInput getLocationInput() {
        return locationInput;
    }

    public String getPhone() {
        return phone;
    }

    public int getSortedIndex() {
        return sortedIndex;
    }

    public String getName() {
        return name;
    }

    public String getWeight() {
        return weight;
    }


    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isReceiver() {
        return isReceiver;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCod(int cod) {
        this.cod = cod;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public void setLocationInput(LocationInput locationInput) {
        this.locationInput = locationInput;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReceiver(boolean receiver) {
        isReceiver = receiver;
    }

    public void setSortedIndex(int sortedIndex) {
        this.sortedIndex = sortedIndex;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
