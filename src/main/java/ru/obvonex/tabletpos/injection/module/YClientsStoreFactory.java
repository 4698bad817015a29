/*
 * Supplies ErrorFormatter by taking a Gson and a Context from their providers and handing them to
 * YClientsModule.provideYClientsStore, which builds a new RetrofitErrorFormatter each call.
 */
package ru.obvonex.tabletpos.injection.module;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.integration.api2.ErrorFormatter;

public final class YClientsStoreFactory implements Factory<ErrorFormatter> {
    private final YClientsModule module;
    private final Provider<Gson> gsonProvider;
    private final Provider<Context> contextProvider;

    public YClientsStoreFactory(
            YClientsModule module, Provider<Gson> gsonProvider, Provider<Context> contextProvider) {
        // Enforced only when assertions are enabled; otherwise a null module or provider is stored
        // and fails with a NullPointerException on the first get.
        assert module != null;
        this.module = module;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public ErrorFormatter get() {
        ErrorFormatter errorFormatter =
                module.provideYClientsStore(gsonProvider.get(), contextProvider.get());
        // A null formatter throws here rather than reaching dependents.
        if (errorFormatter == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return errorFormatter;
    }

    public static Factory<ErrorFormatter> create(
            YClientsModule module, Provider<Gson> gsonProvider, Provider<Context> contextProvider) {
        return new YClientsStoreFactory(module, gsonProvider, contextProvider);
    }
}
