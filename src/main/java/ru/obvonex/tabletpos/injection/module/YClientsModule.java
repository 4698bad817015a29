package ru.obvonex.tabletpos.injection.module;

import android.content.Context;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.converter.StringConverterFactory;
import ru.obvonex.tabletpos.engine.integration.api2.GatewayApi;
import ru.obvonex.tabletpos.engine.integration.api2.ErrorFormatter;
import ru.obvonex.tabletpos.engine.integration.api2.RetrofitErrorFormatter;
import ru.obvonex.tabletpos.engine.integration.api2.YClientsApi;
import ru.obvonex.tabletpos.engine.integration.api2.YClientsRepository;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;

public class YClientsModule {
    /**
     * The repository receives both Retrofit APIs, the error formatter and the license manager, all
     * supplied through the graph.
     */
    IntegrationClient provideYClientsService(
            YClientsApi yClientsApi, final GatewayApi gatewayApi, ErrorFormatter parser, LicenseManager deviceIdProvider) {
        return new YClientsRepository(yClientsApi, gatewayApi, parser, deviceIdProvider);
    }

    /**
     * StringConverterFactory is added before the Gson factory, which accepts any type and would
     * otherwise take every body.
     */
    YClientsApi provideYClientsApi(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl("https://api.yclients.com")
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(YClientsApi.class);
    }

    /**
     * Same client and converter order as the main API, but a separate Retrofit with its own base
     * URL, so each API resolves paths against its own host.
     */
    GatewayApi provideYClientsGatewayApi(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl("https://gatewayapi.yclients.com")
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(GatewayApi.class);
    }

    ErrorFormatter provideYClientsStore(Gson gson, Context context) {
        return new RetrofitErrorFormatter(gson, context);
    }
}
