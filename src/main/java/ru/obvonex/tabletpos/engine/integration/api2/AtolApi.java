/*
 * Declares the Retrofit endpoints used to bind a device and exchange data with it. The two POST
 * calls bind cash/bank accounts or a storage to a company id. The remaining calls read or upload
 * taxes, products, employees, documents and alco records for a POS code. Each method passes its
 * token string into the Authorization header unchanged. The account and storage paths have no
 * leading slash, so Retrofit resolves them under the base URL's path. The other paths start with
 * "/", so they resolve from the host root.
 */
package ru.obvonex.tabletpos.engine.integration.api2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.obvonex.tabletpos.engine.integration.request.PosRegistration;
import ru.obvonex.tabletpos.engine.integration.request.StorageRequest;
import ru.obvonex.tabletpos.engine.integration.alcohol.creation.CreationResult;

public interface AtolApi {

    /**
     * Привязываем счета к устройству
     */
    @POST("api/atol/1.0/accounts/{company_id}")
    Call<String> postAccount(@Header("Authorization") String token, @Path("company_id") long companyId, @Body PosRegistration posRegistration);

    /**
     * Привязываем склад к устройству
     */
    @POST("api/atol/1.0/storages/{company_id}")
    Call<String> postStorage(@Header("Authorization") String token, @Path("company_id") long companyId, @Body StorageRequest posRegistration);

    /**
     * Получаем налоги из Atoms
     */
    @GET("/api/atoms/1.0/pos/{pos}/taxes")
    Call<String> getTaxes(@Header("Authorization") String token, @Path("pos") String posCode);

    /**
     * Получаем продукт из Atoms
     */
    @GET("/api/atoms/1.0/product")
    Call<String> getProducts(@Header("Authorization") String token, @Query("pos") String posCode, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Выгружаем продукты в Atoms
     */
    @PUT("/api/atoms/1.0/product/{pos}")
    Call<CreationResult> updateProduct(@Header("Authorization") String token, @Path("pos") String posCode, @Body String products);

    /**
     * Получаем сотрудников из Atoms
     */
    @GET("/api/atoms/1.0/employee")
    Call<String> getEmployees(@Header("Authorization") String token, @Query("pos") String posCode);


    /**
     * Загружаем документ в Atoms
     */
    @PUT("/api/atoms/1.0/document/{pos}")
    Call<String> putDocument(@Header("Authorization") String token, @Path("pos") String posCode, @Body String body);

    /**
     * Paged like getProducts: offset and limit go out as query parameters and the body comes back
     * as a raw String.
     */
    @GET("/api/atoms/1.0/alco")
    Call<String> getAlco(@Header("Authorization") String token, @Query("pos") String posCode, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Returns Call<Void>, so only the status of the upload can be checked.
     */
    @PUT("/api/atoms/1.0/alco/{pos}")
    Call<Void> updateAlco(@Header("Authorization") String token, @Path("pos") String posCode, @Body String body);
}
