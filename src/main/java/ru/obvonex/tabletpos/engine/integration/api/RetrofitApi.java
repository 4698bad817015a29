/*
 * Declares the HTTP endpoints that Retrofit turns into Call objects. Admin and registration
 * endpoints use the Authorization header or no auth, and point-scoped endpoints take a separate
 * auth header plus the point id. Every path starts with "/", so Retrofit resolves it from the host
 * root of the base URL.
 */
package ru.obvonex.tabletpos.engine.integration.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.obvonex.tabletpos.engine.integration.alcohol.creation.CreationResult;
import ru.obvonex.tabletpos.engine.integration.api.model.PosRef;
import ru.obvonex.tabletpos.engine.integration.api.model.Pos;
import ru.obvonex.tabletpos.engine.integration.api.model.Registration;
import ru.obvonex.tabletpos.engine.integration.api.model.KeyResponse;

public interface RetrofitApi {

	/**
	 * Admin key endpoints send the key in the Authorization header. POST creates the key and GET
	 * fetches it.
	 */
	@POST("/api/atoms/1.0/admin/key/")
	Call<KeyResponse> createAdminKey(@Header("Authorization") String authKey);

	@GET("/api/atoms/1.0/admin/key")
	Call<KeyResponse> getAdminKey(@Header("Authorization") String authKey);

	/**
	 * Form-encoded, so the point UUID travels as the uuid field in the request body.
	 */
	@FormUrlEncoded
	@PUT("/api/atoms/1.0/admin/assign/")
	Call<PosRef> assignAdmin(@Header("Authorization") String authKey, @Field("uuid") String posUUID);

	/**
	 * Sends no auth header, only the email and reseller form fields.
	 */
	@FormUrlEncoded
	@POST("/api/atoms/1.0/register/")
	Call<Registration> register(@Field("email") String email, @Field("reseller") String reseller);

	@GET("/api/atoms/1.0/admin/pos")
	Call<List<Pos>> getPositions(@Header("Authorization") String authKey);

	/**
	 * Taxes and the three PUT endpoints put the point id in the path. The employee, product and
	 * alco lists pass it as the pos query parameter.
	 */
	@GET("/api/atoms/1.0/pos/{pos}/taxes")
	Call<String> getTaxes(@Header("Lognex-Atoms-Auth") String authKey, @Path("pos") String posId);

	@GET("/api/atoms/1.0/employee")
	Call<String> getEmployees(@Header("Lognex-Atoms-Auth") String authKey, @Query("pos") String posId);

	/**
	 * ExchangeClient passes offset and limit through unchanged to page the list.
	 */
	@GET("/api/atoms/1.0/product")
	Call<String> getProducts(@Header("Lognex-Atoms-Auth") String authKey, @Query("pos") String posId, @Query("offset") int offset, @Query("limit") int limit);

	@GET("/api/atoms/1.0/alco")
	Call<String> getAlco(@Header("Lognex-Atoms-Auth") String authKey, @Query("pos") String posId, @Query("offset") int offset, @Query("limit") int limit);

	/**
	 * The caller prepares the body String, and Retrofit's converters encode it as the request
	 * body.
	 */
	@PUT("/api/atoms/1.0/document/{pos}")
	Call<String> updateDocument(@Header("Lognex-Atoms-Auth") String authKey, @Path("pos") String posId, @Body String documents);

	@PUT("/api/atoms/1.0/product/{pos}")
	Call<CreationResult> updateProducts(@Header("Lognex-Atoms-Auth") String authKey, @Path("pos") String posId, @Body String products);

	@PUT("/api/atoms/1.0/alco/{pos}")
	Call<Void> updateAlco(@Header("Lognex-Atoms-Auth") String authKey, @Path("pos") String posId, @Body String alcoCodes);

}
