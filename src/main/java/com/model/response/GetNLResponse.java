/*
 * Paging response carrying a URL and a member balance, both strings, each stored and returned
 * unchanged through its setter and getter.
 */
package com.model.response;

public class GetNLResponse extends PagingResponse {

    private String url;
    private String memberBalance;

    public String getMemberBalance() {
        return memberBalance;
    }

    public String getUrl() {
        return url;
    }

    public void setMemberBalance(String memberBalance) {
        this.memberBalance = memberBalance;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
