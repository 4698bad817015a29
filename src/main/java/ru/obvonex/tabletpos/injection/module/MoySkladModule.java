/*
 * Builds the RetrofitApi for the URL returned by AppSettings.getMsBaseUrl and wraps it in an
 * ExchangeClient exposed as ExchangeApi.
 */
package ru.obvonex.tabletpos.injection.module;

import ru.obvonex.tabletpos.engine.AppSettings;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.obvonex.tabletpos.engine.converter.StringConverterFactory;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeApi;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeClient;
import ru.obvonex.tabletpos.engine.integration.api.RetrofitApi;

public class MoySkladModule {
    ExchangeApi provideMoySkladService(RetrofitApi moySkladApi) {
        return new ExchangeClient(moySkladApi);
    }

    RetrofitApi provideMoySkladApi(OkHttpClient client) {
        // The base URL is fixed when this Retrofit is built; later settings changes need a new
        // RetrofitApi.
        return new Retrofit.Builder()
                .baseUrl(AppSettings.getInstance().getMsBaseUrl())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(RetrofitApi.class);
    }
}
