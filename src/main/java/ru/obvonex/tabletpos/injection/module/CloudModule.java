/*
 * Builds the receipt-sending chain: a Retrofit ReceiptApi bound to the cloud base URL, wrapped by
 * RetrofitReceiptSender as the ReceiptSender.
 */
package ru.obvonex.tabletpos.injection.module;

import ru.obvonex.tabletpos.engine.AppSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.obvonex.tabletpos.engine.adapters.BigDecimalAdapter;
import ru.obvonex.tabletpos.engine.integration.evotor.RetrofitReceiptSender;
import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptApi;
import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptSender;

public class CloudModule {
    ReceiptSender provideCloudService(ReceiptApi cloudApi) {
        return new RetrofitReceiptSender(cloudApi);
    }

    ReceiptApi provideCloudApi(OkHttpClient client) {
        // This Gson writes null fields as JSON null instead of dropping them, and sends BigDecimal
        // values through BigDecimalAdapter; it is separate from GsonModule's plain Gson.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(BigDecimal.class, new BigDecimalAdapter())
                .serializeNulls()
                .create();
        return new Retrofit.Builder()
                .baseUrl(AppSettings.getInstance().getCloudBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(ReceiptApi.class);
    }
}
