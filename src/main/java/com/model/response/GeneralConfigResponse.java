/*
 * Paging response that carries app-wide settings: an update prompt with its message and new app
 * id, feature switches, site type, third-party ids, language and currency defaults and lists,
 * language labels and a password-reset page link. Each field has a plain setter and getter that
 * store and return the value unchanged, and GetDetailResponse extends this class with a
 * session-timeout flag. Only the update flag is a boolean; every other value, on/off switches
 * included, is a String.
 */
package com.model.response;

public class GeneralConfigResponse extends PagingResponse {

    /**
     * False until setIsAppUpdate(true) runs, so a response whose parser never sets it asks for no
     * update.
     */
    private boolean isAppUpdate;
    private String messageUpdate;
    private String newAppId;
    /**
     * Switches such as this one and MOBILE_VERIFICATION_ENABLE are Strings, so callers must
     * compare their text. The getter names copy the upper-case field names exactly, such as
     * getREFERRAL_SCHEME_ENABLE, so renaming a field means renaming its accessors and their
     * callers too.
     */
    private String REFERRAL_SCHEME_ENABLE;
    private String SITE_TYPE;
    private String MOBILE_VERIFICATION_ENABLE;
    private String GOOGLE_SENDER_ID;
    private String FACEBOOK_APP_ID;
    private String GOOGLE_MAP_LANGUAGE_CODE_KEY;
    private String DEFAULT_LANGUAGE_VALUE;
    /**
     * Also a String, so any right-to-left check is a text comparison done by the caller.
     */
    private String LANGUAGE_IS_RTL_KEY;
    private String LANGUAGE_CODE_KEY;
    /**
     * Capitalised name; setLanguageLabels assigns it without this. because its parameter
     * languageLabels differs in case and does not hide the field.
     */
    private String LanguageLabels;
    private String DEFAULT_CURRENCY_VALUE;
    /**
     * Each list is held as a single String, so splitting or parsing it is left to the caller.
     */
    private String LIST_LANGUAGES;
    private String LIST_CURRENCY;
    private String LINK_FORGET_PASS_PAGE_PASSENGER;

    public String getMessageUpdate() {
        return messageUpdate;
    }

    public String getNewAppId() {
        return newAppId;
    }

    public String getREFERRAL_SCHEME_ENABLE() {
        return REFERRAL_SCHEME_ENABLE;
    }

    public String getSITE_TYPE() {
        return SITE_TYPE;
    }

    public boolean getIsAppUpdate() {
        return isAppUpdate;
    }

    public void setIsAppUpdate(boolean appUpdate) {
        this.isAppUpdate = appUpdate;
    }

    public void setDEFAULT_CURRENCY_VALUE(String DEFAULT_CURRENCY_VALUE) {
        this.DEFAULT_CURRENCY_VALUE = DEFAULT_CURRENCY_VALUE;
    }

    public void setDEFAULT_LANGUAGE_VALUE(String DEFAULT_LANGUAGE_VALUE) {
        this.DEFAULT_LANGUAGE_VALUE = DEFAULT_LANGUAGE_VALUE;
    }

    public void setFACEBOOK_APP_ID(String FACEBOOK_APP_ID) {
        this.FACEBOOK_APP_ID = FACEBOOK_APP_ID;
    }

    public void setGOOGLE_MAP_LANGUAGE_CODE_KEY(String GOOGLE_MAP_LANGUAGE_CODE_KEY) {
        this.GOOGLE_MAP_LANGUAGE_CODE_KEY = GOOGLE_MAP_LANGUAGE_CODE_KEY;
    }

    public void setGOOGLE_SENDER_ID(String GOOGLE_SENDER_ID) {
        this.GOOGLE_SENDER_ID = GOOGLE_SENDER_ID;
    }

    public void setLANGUAGE_CODE_KEY(String LANGUAGE_CODE_KEY) {
        this.LANGUAGE_CODE_KEY = LANGUAGE_CODE_KEY;
    }

    public void setLANGUAGE_IS_RTL_KEY(String LANGUAGE_IS_RTL_KEY) {
        this.LANGUAGE_IS_RTL_KEY = LANGUAGE_IS_RTL_KEY;
    }

    public void setLINK_FORGET_PASS_PAGE_PASSENGER(String LINK_FORGET_PASS_PAGE_PASSENGER) {
        this.LINK_FORGET_PASS_PAGE_PASSENGER = LINK_FORGET_PASS_PAGE_PASSENGER;
    }

    public void setLIST_CURRENCY(String LIST_CURRENCY) {
        this.LIST_CURRENCY = LIST_CURRENCY;
    }

    public void setLIST_LANGUAGES(String LIST_LANGUAGES) {
        this.LIST_LANGUAGES = LIST_LANGUAGES;
    }

    public void setLanguageLabels(String languageLabels) {
        LanguageLabels = languageLabels;
    }

    public void setMOBILE_VERIFICATION_ENABLE(String MOBILE_VERIFICATION_ENABLE) {
        this.MOBILE_VERIFICATION_ENABLE = MOBILE_VERIFICATION_ENABLE;
    }

    public void setMessageUpdate(String messageUpdate) {
        this.messageUpdate = messageUpdate;
    }

    public void setNewAppId(String newAppId) {
        this.newAppId = newAppId;
    }

    public void setREFERRAL_SCHEME_ENABLE(String REFERRAL_SCHEME_ENABLE) {
        this.REFERRAL_SCHEME_ENABLE = REFERRAL_SCHEME_ENABLE;
    }

    public void setSITE_TYPE(String SITE_TYPE) {
        this.SITE_TYPE = SITE_TYPE;
    }

    public String getDEFAULT_CURRENCY_VALUE() {
        return DEFAULT_CURRENCY_VALUE;
    }

    public String getDEFAULT_LANGUAGE_VALUE() {
        return DEFAULT_LANGUAGE_VALUE;
    }

    public String getFACEBOOK_APP_ID() {
        return FACEBOOK_APP_ID;
    }

    public String getGOOGLE_MAP_LANGUAGE_CODE_KEY() {
        return GOOGLE_MAP_LANGUAGE_CODE_KEY;
    }

    public String getGOOGLE_SENDER_ID() {
        return GOOGLE_SENDER_ID;
    }

    public String getLANGUAGE_CODE_KEY() {
        return LANGUAGE_CODE_KEY;
    }

    public String getLANGUAGE_IS_RTL_KEY() {
        return LANGUAGE_IS_RTL_KEY;
    }

    public String getLINK_FORGET_PASS_PAGE_PASSENGER() {
        return LINK_FORGET_PASS_PAGE_PASSENGER;
    }

    public String getLIST_CURRENCY() {
        return LIST_CURRENCY;
    }

    public String getLIST_LANGUAGES() {
        return LIST_LANGUAGES;
    }

    public String getLanguageLabels() {
        return LanguageLabels;
    }

    public String getMOBILE_VERIFICATION_ENABLE() {
        return MOBILE_VERIFICATION_ENABLE;
    }
}
