/*
 * PUTs a raw body to a full caller-supplied URL that bypasses the base URL; non-2xx replies arrive
 * as a Response to check, not as errors.
 */
package com.network;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import okhttp3.RequestBody;

import retrofit2.Response;

import io.reactivex.Observable;

public interface AWSService {
    @PUT
    Observable<Response<Void>> uploadBinaryFile(@Url String url,
                                         @Header("Content-Type") String contentType,
                                         @Body RequestBody requestBody);

}
