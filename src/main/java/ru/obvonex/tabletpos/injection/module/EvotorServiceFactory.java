/*
 * Supplies the CommodityService by pulling a CommodityRetrofitApi and an ErrorTranslator from
 * their providers and passing both to EvotorModule.provideEvotorService, which wraps them in a new
 * RetrofitCommodityService.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.integration.cloud.CommodityRetrofitApi;
import ru.obvonex.tabletpos.engine.integration.cloud.CommodityService;
import ru.obvonex.tabletpos.engine.integration.cloud.ErrorTranslator;

public final class EvotorServiceFactory implements Factory<CommodityService> {
    private final EvotorModule module;
    private final Provider<CommodityRetrofitApi> evotorApiProvider;
    private final Provider<ErrorTranslator> evotorStoreProvider;

    public EvotorServiceFactory(
            EvotorModule module,
            Provider<CommodityRetrofitApi> evotorApiProvider,
            Provider<ErrorTranslator> evotorStoreProvider) {
        // Asserts run only when assertions are enabled; with them off, a null module or provider
        // is stored and fails only on the first get.
        assert module != null;
        this.module = module;
        assert evotorApiProvider != null;
        this.evotorApiProvider = evotorApiProvider;
        assert evotorStoreProvider != null;
        this.evotorStoreProvider = evotorStoreProvider;
    }

    @Override
    public CommodityService get() {
        CommodityService commodityService =
                module.provideEvotorService(evotorApiProvider.get(), evotorStoreProvider.get());
        // Throws at once on a null service, so no dependent receives null from this factory.
        if (commodityService == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return commodityService;
    }

    public static Factory<CommodityService> create(
            EvotorModule module,
            Provider<CommodityRetrofitApi> evotorApiProvider,
            Provider<ErrorTranslator> evotorStoreProvider) {
        return new EvotorServiceFactory(module, evotorApiProvider, evotorStoreProvider);
    }
}
