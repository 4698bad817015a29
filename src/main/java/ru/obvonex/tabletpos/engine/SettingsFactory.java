package ru.obvonex.tabletpos.engine;

import android.content.Context;

/**
 * Provider that creates a new SessionState from the current Context on every call. Nothing is
 * cached.
 */
public final class SettingsFactory implements a.a.a_2 {

    private final javax.a.a_2<Context> contextProvider;

    @Override
    public Object a() {
        return provide();
    }

    public SettingsFactory(javax.a.a_2<Context> contextProvider) {
        // Checked only when assertions are enabled.
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public SessionState provide() {
        return new SessionState(contextProvider.a());
    }

    public static a.a.a_2<SessionState> create(javax.a.a_2<Context> contextProvider) {
        return new SettingsFactory(contextProvider);
    }

}
