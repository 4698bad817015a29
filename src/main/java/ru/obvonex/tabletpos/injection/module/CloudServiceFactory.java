/*
 * Produces a ReceiptSender on each get call: it asks the ReceiptApi provider for an API and passes
 * it to CloudModule.provideCloudService, which wraps it in a new RetrofitReceiptSender.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptApi;
import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptSender;

public final class CloudServiceFactory implements Factory<ReceiptSender> {
    private final CloudModule module;
    private final Provider<ReceiptApi> cloudApiProvider;

    public CloudServiceFactory(CloudModule module, Provider<ReceiptApi> cloudApiProvider) {
        // These checks run only when assertions are enabled, so a null module or provider would
        // otherwise show up later as a NullPointerException in get.
        assert module != null;
        this.module = module;
        assert cloudApiProvider != null;
        this.cloudApiProvider = cloudApiProvider;
    }

    @Override
    public ReceiptSender get() {
        ReceiptSender receiptSender = module.provideCloudService(cloudApiProvider.get());
        // Fails fast on a null sender rather than handing it on.
        if (receiptSender == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return receiptSender;
    }

    public static Factory<ReceiptSender> create(
            CloudModule module, Provider<ReceiptApi> cloudApiProvider) {
        return new CloudServiceFactory(module, cloudApiProvider);
    }
}
