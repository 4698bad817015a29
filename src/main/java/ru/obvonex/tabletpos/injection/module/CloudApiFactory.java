/*
 * Produces a ReceiptApi on each get call by taking an OkHttpClient from the provider and passing
 * it to CloudModule.provideCloudApi, which builds a new Retrofit client each time.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptApi;

public final class CloudApiFactory implements Factory<ReceiptApi> {
    private final CloudModule module;
    private final Provider<OkHttpClient> okHttpClientProvider;

    public CloudApiFactory(CloudModule module, Provider<OkHttpClient> okHttpClientProvider) {
        // These asserts only run when assertions are enabled; otherwise a null argument is stored
        // and fails later, in get.
        assert module != null;
        this.module = module;
        assert okHttpClientProvider != null;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public ReceiptApi get() {
        ReceiptApi receiptApi = module.provideCloudApi(okHttpClientProvider.get());
        // Turns a null module result into an immediate NullPointerException, so null never reaches
        // dependents.
        if (receiptApi == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return receiptApi;
    }

    public static Factory<ReceiptApi> create(
            CloudModule module, Provider<OkHttpClient> okHttpClientProvider) {
        return new CloudApiFactory(module, okHttpClientProvider);
    }
}
