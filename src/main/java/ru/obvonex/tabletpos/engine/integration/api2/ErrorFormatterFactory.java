/*
 * Dagger factory for RetrofitErrorFormatter. Both get and newFormatter build a new formatter from
 * the current Gson and Context providers, so each call can yield a distinct object. The static
 * create method only wraps the constructor.
 */
package ru.obvonex.tabletpos.engine.integration.api2;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ErrorFormatterFactory implements Factory<RetrofitErrorFormatter> {

    private final Provider<Gson> gsonProvider;
    private final Provider<Context> contextProvider;

    @Override public RetrofitErrorFormatter get() {
        return newFormatter();
    }

    public ErrorFormatterFactory(Provider<Gson> gsonProvider, Provider<Context> contextProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider is stored
        // and is not detected until newFormatter calls it.
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public RetrofitErrorFormatter newFormatter() {
        return new RetrofitErrorFormatter(gsonProvider.get(), contextProvider.get());
    }

    public static Factory<RetrofitErrorFormatter> create(Provider<Gson> gsonProvider, Provider<Context> contextProvider) {
        return new ErrorFormatterFactory(gsonProvider, contextProvider);
    }

}
