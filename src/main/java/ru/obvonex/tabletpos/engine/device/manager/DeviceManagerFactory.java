package ru.obvonex.tabletpos.engine.device.manager;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Provider that builds a new DeviceManager for the Context on every call.
 */
public final class DeviceManagerFactory implements Factory<DeviceManager> {

    private final Provider<Context> contextProvider;

    public DeviceManagerFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public DeviceManager get() {
        return new DeviceManager(contextProvider.get());
    }

    public static Factory<DeviceManager> create(Provider<Context> contextProvider) {
        return new DeviceManagerFactory(contextProvider);
    }
}
