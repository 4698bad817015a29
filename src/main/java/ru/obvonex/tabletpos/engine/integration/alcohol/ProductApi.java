/*
 * Lists the exchange operations as synchronous calls that each return a Retrofit Response. The
 * getProducts and getAlcos calls page with offset and limit.
 */
package ru.obvonex.tabletpos.engine.integration.alcohol;

import retrofit2.Response;

import ru.obvonex.tabletpos.engine.integration.alcohol.creation.CreationResult;

public interface ProductApi {

	public Response<String> uploadDocument(String documents);

	/**
	 * The uploadProducts response is parsed into CreationResult, while the other uploads return a
	 * raw String or Void body.
	 */
	public Response<CreationResult> uploadProducts(String products);

	public Response<String> getTaxes();

	public Response<String> getEmployees();

	public Response<String> getProducts(int offset, int limit);

	public Response<Void> uploadAlco(String alcoCodes);

	public Response<String> getAlcos(int offset, int limit);

}
