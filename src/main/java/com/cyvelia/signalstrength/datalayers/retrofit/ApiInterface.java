/*
 * Retrofit endpoint declarations for ad lookup, consent text, consent button posting, and a
 * speed-test configuration fetched from an address the caller supplies.
 */
package com.cyvelia.signalstrength.datalayers.retrofit;

import com.common.module.model.AdDataResponse;
import com.common.module.model.Consent;
import com.common.module.model.ConsentResponse;
import com.cyvelia.signalstrength.datalayers.model.SpeedTest;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiInterface {
    @GET("/app/getAds")
    Call<AdDataResponse> getServerAdsUsingAppKey(@Query("appKey") String appKey);

    @GET
    Call<SpeedTest> getSpeedTestUrl(@Url String url);

    @GET("/consent/privacy-policy")
    Call<Consent> getConsent(@QueryMap HashMap<String, Object> map);

    /**
     * Without a leading slash this path is resolved relative to the base URL's own path, unlike
     * the other endpoints.
     */
    @POST("consent/policy-button")
    Call<ConsentResponse> postSelection(@Body HashMap<String, Object> map);
}
