/*
 * Supplies ExchangeStorage by passing the Context from its provider to
 * AppModule.provideExchangeService, which returns a new ExchangeController on each call.
 */
package ru.obvonex.tabletpos.injection.module;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;

public final class ExchangeServiceFactory implements Factory<ExchangeStorage> {
    private final AppModule module;
    private final Provider<Context> contextProvider;

    public ExchangeServiceFactory(AppModule module, Provider<Context> contextProvider) {
        // Effective only when assertions are enabled; otherwise a null module or provider shows up
        // as a NullPointerException in get.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public ExchangeStorage get() {
        // Every get produces a separate ExchangeController, so any state it holds is not shared
        // between callers of this factory.
        ExchangeStorage exchangeStorage = module.provideExchangeService(contextProvider.get());
        if (exchangeStorage == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return exchangeStorage;
    }

    public static Factory<ExchangeStorage> create(AppModule module, Provider<Context> contextProvider) {
        return new ExchangeServiceFactory(module, contextProvider);
    }
}
