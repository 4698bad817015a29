/*
 * Supplies the ErrorTranslator by taking a Gson and a Context from their providers and passing
 * them to EvotorModule.provideEvotorStore, which builds a new CloudErrorTranslator.
 */
package ru.obvonex.tabletpos.injection.module;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.integration.cloud.ErrorTranslator;

public final class EvotorStoreFactory implements Factory<ErrorTranslator> {
    private final EvotorModule module;
    private final Provider<Gson> gsonProvider;
    private final Provider<Context> contextProvider;

    public EvotorStoreFactory(
            EvotorModule module, Provider<Gson> gsonProvider, Provider<Context> contextProvider) {
        // Checked only when assertions are enabled; otherwise a null argument is kept and produces
        // a NullPointerException when get first runs.
        assert module != null;
        this.module = module;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public ErrorTranslator get() {
        ErrorTranslator errorTranslator =
                module.provideEvotorStore(gsonProvider.get(), contextProvider.get());
        // A null result throws here, so dependents never receive a null ErrorTranslator from this
        // factory.
        if (errorTranslator == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return errorTranslator;
    }

    public static Factory<ErrorTranslator> create(
            EvotorModule module, Provider<Gson> gsonProvider, Provider<Context> contextProvider) {
        return new EvotorStoreFactory(module, gsonProvider, contextProvider);
    }
}
