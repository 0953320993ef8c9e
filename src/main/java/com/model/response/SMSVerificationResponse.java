/*
 * Paging response for an SMS verification step, holding a status, a token and a useFAK value, all
 * strings.
 */
package com.model.response;

public class SMSVerificationResponse extends PagingResponse {


    /**
     * Both constants hold the String "1", so compare them with equals, not ==.
     */
    public static final String SUCCESS_STATUS="1";
    public static final String USE_FAK_CODE="1";


    private String status;
    private String token;
    private String useFAK;

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getUseFAK() {
        return useFAK;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUseFAK(String useFAK) {
        this.useFAK = useFAK;
    }
}
