/*
 * Holds an image upload result together with an OkHttp RequestBody, so a caller can pass both as
 * one value. Unlike most classes here, it extends neither PagingResponse nor DataResponse.
 */
package com.model.response;

import okhttp3.RequestBody;

public class CompressedUploadImageResponse {

    private UploadImageResponse response;
    private RequestBody requestBody;

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public UploadImageResponse getResponse() {
        return response;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public void setResponse(UploadImageResponse response) {
        this.response = response;
    }
}
