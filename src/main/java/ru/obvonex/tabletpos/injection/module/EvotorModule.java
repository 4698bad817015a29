/*
 * Wires the commodity catalog stack: a Retrofit CommodityRetrofitApi, a CloudErrorTranslator built
 * from Gson and a Context, and a RetrofitCommodityService that combines the two. The API and the
 * translator must both exist before the service can be built.
 */
package ru.obvonex.tabletpos.injection.module;

import ru.obvonex.tabletpos.engine.AppSettings;
import android.content.Context;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.obvonex.tabletpos.engine.converter.StringConverterFactory;
import ru.obvonex.tabletpos.engine.integration.cloud.CloudErrorTranslator;
import ru.obvonex.tabletpos.engine.integration.cloud.CommodityRetrofitApi;
import ru.obvonex.tabletpos.engine.integration.cloud.CommodityService;
import ru.obvonex.tabletpos.engine.integration.cloud.ErrorTranslator;
import ru.obvonex.tabletpos.engine.integration.cloud.RetrofitCommodityService;

public class EvotorModule {
    CommodityService provideEvotorService(CommodityRetrofitApi commodityApi, ErrorTranslator errorTranslator) {
        return new RetrofitCommodityService(commodityApi, errorTranslator);
    }

    /**
     * GsonConverterFactory.create() here uses its own default Gson, not the Gson passed to
     * provideEvotorStore.
     */
    CommodityRetrofitApi provideEvotorApi(OkHttpClient client) {
        // Converter factories are tried in the order they are added, so StringConverterFactory
        // gets the first chance at each type, and the Gson converter, which accepts any type,
        // handles only what it declines.
        return new Retrofit.Builder()
                .baseUrl(AppSettings.getInstance().getCommodityCatalogBaseUrl())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(CommodityRetrofitApi.class);
    }

    ErrorTranslator provideEvotorStore(Gson gson, Context context) {
        return new CloudErrorTranslator(gson, context);
    }
}
