/*
 * Holds one user's VAT invoice details as a plain bean: each setter stores its value as given,
 * with no checks, so null or empty strings pass through unchanged.
 */
package com.model;

/**
 * VAT invoice details of a user: the saved invoice's id and the fields the invoice form edits.
 */
public class TaxInfo {

    /**
     * Stays null until setId is called, as the class declares no constructor that sets it.
     */
    private String id;
    private String fullName;
    private String companyName;
    private String companyAddress;
    private String taxCode;
    private String email;
    /**
     * Starts false; it is read through isDefault() and written through setDefault(), not through a
     * get/set pair named after the field.
     */
    private boolean isDefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
