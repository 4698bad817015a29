/*
 * Supplies a RetrofitApi by passing an OkHttpClient from its provider to
 * MoySkladModule.provideMoySkladApi, which builds a Retrofit client against the URL from
 * AppSettings.getMsBaseUrl.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.integration.api.RetrofitApi;

public final class MoySkladApiFactory implements Factory<RetrofitApi> {
    private final MoySkladModule module;
    private final Provider<OkHttpClient> okHttpClientProvider;

    public MoySkladApiFactory(MoySkladModule module, Provider<OkHttpClient> okHttpClientProvider) {
        // These checks apply only when assertions are enabled; otherwise a null is stored and
        // fails later, in get.
        assert module != null;
        this.module = module;
        assert okHttpClientProvider != null;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public RetrofitApi get() {
        // The client from the provider sets the interceptors every RetrofitApi call goes through.
        RetrofitApi retrofitApi = module.provideMoySkladApi(okHttpClientProvider.get());
        // A null API throws here.
        if (retrofitApi == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return retrofitApi;
    }

    public static Factory<RetrofitApi> create(
            MoySkladModule module, Provider<OkHttpClient> okHttpClientProvider) {
        return new MoySkladApiFactory(module, okHttpClientProvider);
    }
}
