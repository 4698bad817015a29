/*
 * Retrofit declaration of the single POST endpoint, which uploads a Receipt as the JSON request
 * body.
 */
package ru.obvonex.tabletpos.engine.integration.evotor;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReceiptApi {

    @POST("producers/sm1/operations/kass/")
    Call<Object> postReceipt(@Body Receipt receipt);
}
