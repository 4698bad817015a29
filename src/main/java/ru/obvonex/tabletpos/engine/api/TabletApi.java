/*
 * Retrofit interface for three POST calls relative to the base URL, each sent with Cache-Control:
 * no-cache. register and confirm discard the reply body, while check maps it to CheckResponse.
 */
package ru.obvonex.tabletpos.engine.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * API сервера обновлений.
 */
public interface TabletApi {

    @Headers("Cache-Control: no-cache")
    @POST("tabletpos/register")
    Call<Void> register(@Body RegisterRequest request);

    @Headers("Cache-Control: no-cache")
    @POST("tabletpos/confirm")
    Call<Void> confirm(@Body ConfirmRequest request);

    @Headers("Cache-Control: no-cache")
    @POST("tabletpos/check")
    Call<CheckRequest.CheckResponse> check(@Body CheckRequest request);

}
