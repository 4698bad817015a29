package ru.obvonex.tabletpos.engine.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Фабрика для {@link TabletApi клиента} API.
 */
public class ApiClient {

    /**
     * Built once when the class loads and shared by all callers. The base URL is the system property
     * "tabletpos.api.url" when set (the start command points it at the loopback sign-in stand-in).
     */
    public static TabletApi service;

    static {
        // Connect and read each time out after 10 seconds.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        final Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("tabletpos.api.url", "https://ota.updates.example/api/"))
                .client(builder.build())
                .build();
        // Any failure in the builders above surfaces when the class loads.
        service = retrofit.create(TabletApi.class);
    }

}
