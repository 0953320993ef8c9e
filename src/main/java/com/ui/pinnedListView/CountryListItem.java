package com.ui.pinnedListView;

/**
 * One row of the sectioned country list, with the section it belongs to and its position in the
 * whole list.
 */
public class CountryListItem {
    /** 0 for a country row. */
    public final int type;
    /** The text shown: the country's name. */
    public final String name;
    /** The country code; the list marks the row whose code is the selected one. */
    public String code = "";
    public int sectionPosition;
    public int listPosition;

    private String phoneCode = "";
    private String countryId = "";

    public CountryListItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getCountryCode() {
        return code;
    }

    public void setCountryCode(String countryCode) {
        this.code = countryCode == null ? "" : countryCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
