/*
 * Paging response for a verification step: an email code, a phone code and user details, all
 * strings, with plain setters and getters that store and return the values unchanged.
 */
package com.model.response;

public class VerifyInfoResponse extends PagingResponse {

    private String emailVerificationCode;
    private String phoneVerificationCode;
    /**
     * A single String, so any structure inside it must be parsed by the caller.
     */
    private String userDetails;

    public String getEmailVerificationCode() {
        return emailVerificationCode;
    }

    public String getPhoneVerificationCode() {
        return phoneVerificationCode;
    }

    public String getUserDetails() {
        return userDetails;
    }

    public void setEmailVerificationCode(String emailVerificationCode) {
        this.emailVerificationCode = emailVerificationCode;
    }

    public void setPhoneVerificationCode(String phoneVerificationCode) {
        this.phoneVerificationCode = phoneVerificationCode;
    }

    public void setUserDetails(String userDetails) {
        this.userDetails = userDetails;
    }
}
