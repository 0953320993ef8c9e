/*
 * Carries an image type code, a URL array and a result list, and @Keep stops it from being removed
 * when the code is shrunk.
 */
package com.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;

@Keep
public class ImgModel {
    private int type = 4;
    /**
     * Has three empty slots by default. The two-argument constructor and setUrl store the caller's
     * array itself, so later changes to that array show up here.
     */
    private String[] url = new String[]{"", "", ""};
    private ArrayList<String> mResults;

    public ImgModel() {
    }

    public ImgModel(int type, String[] url) {
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String[] getUrl() {
        return url;
    }

    public ArrayList<String> getmResults() {
        return mResults;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String[] url) {
        this.url = url;
    }

    public void setmResults(ArrayList<String> mResults) {
        this.mResults = mResults;
    }

    /**
     * Leaves mResults out, and prints "null" when the url array is null.
     */
    @Override
    public String toString() {
        return "ImgModel{" +
                "type=" + type +
                ", url=" + Arrays.toString(url) +
                '}';
    }
}
