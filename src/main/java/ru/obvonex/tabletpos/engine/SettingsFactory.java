/*
 * Dagger factory that creates a new SessionState from the injected Context on every get or provide
 * call. The constructor's assert runs only when assertions are enabled; create simply wraps the
 * constructor.
 */
package ru.obvonex.tabletpos.engine;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsFactory implements Factory<SessionState> {

    private final Provider<Context> contextProvider;

    @Override
    public SessionState get() {
        return provide();
    }

    public SettingsFactory(Provider<Context> contextProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public SessionState provide() {
        return new SessionState(contextProvider.get());
    }

    public static Factory<SessionState> create(Provider<Context> contextProvider) {
        return new SettingsFactory(contextProvider);
    }

}
