/*
 * Extends DataResponse with an image URL and an upload URL, both strings, each stored exactly as
 * its setter receives it.
 */
package com.model.response;

public class UploadImageResponse extends DataResponse {

    private String url_image;
    private String url_upload;

    public String getUrl_upload() {
        return url_upload;
    }

    public void setUrl_upload(String url) {
        this.url_upload = url;
    }

    public void setUrl_image(String url) {
        this.url_image = url;
    }

}
