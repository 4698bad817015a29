/*
 * Dagger factory that builds a DeviceManager. It keeps the two providers and asks each of them for
 * a value on every get(), so each call yields a new manager.
 */
package ru.obvonex.tabletpos.engine.device.manager;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.SessionState;

/**
 * Provider that builds a new DeviceManager for the Context and the session state on every call.
 */
public final class DeviceManagerFactory implements Factory<DeviceManager> {

    private final Provider<Context> contextProvider;
    private final Provider<SessionState> sessionProvider;

    public DeviceManagerFactory(Provider<Context> contextProvider, Provider<SessionState> sessionProvider) {
        this.contextProvider = contextProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public DeviceManager get() {
        // The providers are read here rather than in the constructor, so each manager gets the
        // values they return at build time.
        return new DeviceManager(contextProvider.get(), sessionProvider.get());
    }

    /**
     * Static entry point with the same arguments as the constructor, returned as the Factory type.
     */
    public static Factory<DeviceManager> create(Provider<Context> contextProvider, Provider<SessionState> sessionProvider) {
        return new DeviceManagerFactory(contextProvider, sessionProvider);
    }
}
