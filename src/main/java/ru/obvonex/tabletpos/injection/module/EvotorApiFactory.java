/*
 * Supplies the CommodityRetrofitApi by handing an OkHttpClient from its provider to
 * EvotorModule.provideEvotorApi, which builds a Retrofit client for the commodity catalog base
 * URL.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.integration.cloud.CommodityRetrofitApi;

public final class EvotorApiFactory implements Factory<CommodityRetrofitApi> {
    private final EvotorModule module;
    private final Provider<OkHttpClient> okHttpClientProvider;

    public EvotorApiFactory(EvotorModule module, Provider<OkHttpClient> okHttpClientProvider) {
        // Enforced only when assertions are enabled; otherwise a null module or provider is stored
        // and fails later, in get.
        assert module != null;
        this.module = module;
        assert okHttpClientProvider != null;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public CommodityRetrofitApi get() {
        // Whichever OkHttpClient this provider supplies decides the interceptors that catalog
        // requests pass through.
        CommodityRetrofitApi commodityRetrofitApi = module.provideEvotorApi(okHttpClientProvider.get());
        // A null API from the module stops here with a NullPointerException.
        if (commodityRetrofitApi == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return commodityRetrofitApi;
    }

    public static Factory<CommodityRetrofitApi> create(
            EvotorModule module, Provider<OkHttpClient> okHttpClientProvider) {
        return new EvotorApiFactory(module, okHttpClientProvider);
    }
}
