/*
 * Posts a JSON object to the relative "send" path, passing the Authorization header value exactly
 * as given.
 */
package com.network;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import io.reactivex.Observable;

public interface FcmAPIService {

    @POST("send")
    Observable<JsonObject> send(@Header("Authorization") String key, @Body JsonObject jsonObject);

}
