/*
 * Supplies ExchangeApi by fetching a RetrofitApi from its provider and handing it to
 * MoySkladModule.provideMoySkladService, which wraps it in a new ExchangeClient on every call.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.integration.api.ExchangeApi;
import ru.obvonex.tabletpos.engine.integration.api.RetrofitApi;

public final class MoySkladServiceFactory implements Factory<ExchangeApi> {
    private final MoySkladModule module;
    private final Provider<RetrofitApi> moySkladApiProvider;

    public MoySkladServiceFactory(
            MoySkladModule module,
            Provider<RetrofitApi> moySkladApiProvider) {
        // Only checked when assertions are enabled; with them off, a null module or provider fails
        // on the first get.
        assert module != null;
        this.module = module;
        assert moySkladApiProvider != null;
        this.moySkladApiProvider = moySkladApiProvider;
    }

    @Override
    public ExchangeApi get() {
        // Asks the provider on every call, so each ExchangeClient wraps whatever RetrofitApi the
        // provider returns at that moment.
        ExchangeApi exchangeApi = module.provideMoySkladService(moySkladApiProvider.get());
        // A null service fails here as a NullPointerException with the module-contract message.
        if (exchangeApi == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return exchangeApi;
    }

    public static Factory<ExchangeApi> create(
            MoySkladModule module,
            Provider<RetrofitApi> moySkladApiProvider) {
        return new MoySkladServiceFactory(module, moySkladApiProvider);
    }
}
