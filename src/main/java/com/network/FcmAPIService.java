package com.network;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import t4.f_2;

public interface FcmAPIService {

    /**
     * The key goes into Authorization verbatim; a null value omits the header.
     */
    @POST("send")
    f_2<JsonObject> send(@Header("Authorization") String key, @Body JsonObject jsonObject);

}
