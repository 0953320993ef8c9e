/*
 * Paging response with a has-data flag that starts false and a CharSequence array of currencies.
 * The array is stored by reference, so changes to it are shared.
 */
package com.model.response;

public class LoadPackageResponse extends PagingResponse {

    private boolean hasData = false;
    private CharSequence[] currencies;

    public CharSequence[] getCurrencies() {
        return currencies;
    }

    public boolean getHasData() {
        return hasData;
    }

    public void setCurrencies(CharSequence[] currencies) {
        this.currencies = currencies;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
}
