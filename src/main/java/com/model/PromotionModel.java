/*
 * Plain holder for one promotion's title, description, expiry text and in-use flag, read and
 * written through accessors that do no checking.
 */
package com.model;

public class PromotionModel {
    private String title;
    private String description;
    private String expiredDate;
    private String promotionCode;
    private int minRequiredPoint;
    /**
     * Read with isUsing() and written with setUsing(boolean), and false until set.
     */
    private boolean isUsing;

    public String getDescription() {
        return description;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getTitle() {
        return title;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsing(boolean using) {
        isUsing = using;
    }
}
