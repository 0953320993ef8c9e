/*
 * Serializable holder for one suggestion item with a description, action text, image, title and
 * URL, all strings. It does not extend PagingResponse, and its values are set one at a time
 * through setters.
 */
package com.model.response;

import java.io.Serializable;

public class SuggestionData implements Serializable {

    /**
     * Every field stays null until its setter runs; nothing is checked or trimmed.
     */
    private String tDescription;
    private String vActionText;
    private String vImage;
    private String vTitle;
    private String vUrl;

    public String getVImage() {
        return vImage;
    }

    public String getVTitle() {
        return vTitle;
    }

    public String getVUrl() {
        return vUrl;
    }

    public void setTDescription(String tDescription) {
        this.tDescription = tDescription;
    }

    public void setVActionText(String vActionText) {
        this.vActionText = vActionText;
    }

    public void setVImage(String vImage) {
        this.vImage = vImage;
    }

    public void setVTitle(String vTitle) {
        this.vTitle = vTitle;
    }

    public void setVUrl(String vUrl) {
        this.vUrl = vUrl;
    }
}
