/*
 * Retrofit declarations for looking up one alcohol product by alcohol code and scan code, and for
 * posting one as JSON. Both calls send no-cache headers, and Retrofit leaves out a query parameter
 * whose value is null.
 */
package ru.obvonex.tabletpos.engine.integration.cloud;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.obvonex.tabletpos.engine.integration.alcohol.AlcoholProduct;

public interface CommodityRetrofitApi {
    @Headers( {"Cache-Control: no-cache", "Content-type: application/json;charset=UTF-8"})
    @GET("/api/v1/commodities")
    Call<AlcoholProduct> getCommodity(@Query("alcCode") String alcoCode, @Query("scanCode") String scanCode);

    @Headers( {"Cache-Control: no-cache", "Content-type: application/json;charset=UTF-8"})
    @POST("/api/v1/commodities")
    Call<Void> saveCommodity(@Body AlcoholProduct alcoProduct);
}
