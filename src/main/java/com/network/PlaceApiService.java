/*
 * Queries a place service with GET requests for geocoding, routing and keyword search. Every call
 * sends the API key as the "key" query parameter and returns an Observable of the matching
 * response model.
 */
package com.network;

import com.model.response.GVGeocodeResponse;
import com.model.response.GVPlaceResponse;
import com.model.response.GVRouteResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface PlaceApiService {


    /**
     * Null query values are omitted, so callers can pass only the one of address, placeId or
     * textSearch they have.
     */
    @GET("geocode")
    Observable<GVGeocodeResponse> getGeocodeLocationByName(@Query("key") String key,
                                                    @Query("address") String address,
                                                    @Query("place_id") String placeId,
                                                    @Query(value = "textSearch") String textSearch);
    /**
     * Doubles are written with String.valueOf, so a latitude of 0.0001 is sent as "1.0E-4"; this
     * overload shares the "geocode" path with the name-based one.
     */
    @GET("geocode")
    Observable<GVGeocodeResponse> getGeocodeLocationByLatlng(@Query("key") String key,
                                                      @Query("latitude") double latitude,
                                                      @Query("longitude") double longitude,
                                                      @Query(value = "textSearch") String textSearch);

    @GET("route")
    Observable<GVRouteResponse> route(@Query("key") String key,
                               @Query("start_lat") String startLat,
                               @Query("start_lon") String startLon,
                               @Query("end_lat") String endLat,
                               @Query("end_lon") String endLon,
                               @Query("mode") String mode,
                               @Query("waypoints") String waypoints);

    /**
     * Because of encoded = true, Retrofit inserts keyword unchanged, so the caller must
     * percent-encode it first, e.g. a space as %20; an unencoded & would split the query.
     */
    @GET("search")
    Observable<GVPlaceResponse> search(@Query("key") String key,
                                @Query(encoded = true, value = "keyword") String keyword,
                                @Query("user_lat") String userLat,
                                @Query("user_lon") String userLon);
}
