/*
 * Paging response that adds two strings, a type and a map language code, each stored and returned
 * unchanged by its own setter and getter.
 */
package com.model.response;

public class ChangeLanguageResponse extends PagingResponse {

    private String eType;
    private String vGMapLangCode;

    public void setEType(String eType) {
        this.eType = eType;
    }

    public String getEType() {
        return this.eType;
    }

    public void setVGMapLangCode(String vGMapLangCode) {
        this.vGMapLangCode = vGMapLangCode;
    }

    public String getVGMapLangCode() {
        return this.vGMapLangCode;
    }

}
