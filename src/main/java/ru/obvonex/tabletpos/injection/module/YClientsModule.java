/*
 * Wires the YClients integration: two Retrofit APIs, YClientsApi and AtolApi, each bound to its
 * own AppSettings URL, plus a RetrofitErrorFormatter built from Gson and a Context.
 * provideYClientsService combines both APIs, the formatter and the LicenseManager into a
 * YClientsRepository returned as IntegrationClient.
 */
package ru.obvonex.tabletpos.injection.module;

import ru.obvonex.tabletpos.engine.AppSettings;
import android.content.Context;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.converter.StringConverterFactory;
import ru.obvonex.tabletpos.engine.integration.api2.AtolApi;
import ru.obvonex.tabletpos.engine.integration.api2.ErrorFormatter;
import ru.obvonex.tabletpos.engine.integration.api2.RetrofitErrorFormatter;
import ru.obvonex.tabletpos.engine.integration.api2.YClientsApi;
import ru.obvonex.tabletpos.engine.integration.api2.YClientsRepository;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;

public class YClientsModule {
    IntegrationClient provideYClientsService(
            YClientsApi yClientsApi, final AtolApi gatewayApi, ErrorFormatter parser, LicenseManager deviceIdProvider) {
        return new YClientsRepository(yClientsApi, gatewayApi, parser, deviceIdProvider);
    }

    YClientsApi provideYClientsApi(OkHttpClient client) {
        // Converter order matters: Retrofit asks StringConverterFactory first and falls back to
        // the Gson converter, which accepts any type.
        return new Retrofit.Builder()
                .baseUrl(AppSettings.getInstance().getYclientsBaseUrl())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(YClientsApi.class);
    }

    AtolApi provideYClientsGatewayApi(OkHttpClient client) {
        // Identical to provideYClientsApi except for the base URL, which is read from
        // getYclientsGatewayUrl when this Retrofit is built, so later settings changes need a
        // rebuilt AtolApi.
        return new Retrofit.Builder()
                .baseUrl(AppSettings.getInstance().getYclientsGatewayUrl())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(AtolApi.class);
    }

    ErrorFormatter provideYClientsStore(Gson gson, Context context) {
        // The Gson passed in here is separate from the default Gson inside each
        // GsonConverterFactory.create() above.
        return new RetrofitErrorFormatter(gson, context);
    }
}
