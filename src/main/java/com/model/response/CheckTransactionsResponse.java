/*
 * Paging response that adds a promo wallet value and a balance label, both strings, each stored
 * and returned unchanged through its setter and getter.
 */
package com.model.response;

public class CheckTransactionsResponse extends PagingResponse{

    private String promoWallet;
    private String lblBalance;

    public void setLblBalance(String lblBalance) {
        this.lblBalance = lblBalance;
    }

    public String getLblBalance() {
        return lblBalance;
    }

    public void setPromoWallet(String promoWallet) {
        this.promoWallet = promoWallet;
    }

    public String getPromoWallet() {
        return promoWallet;
    }
}
