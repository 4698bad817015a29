/*
 * Supplies the LicenseManager by passing the Context from its provider to
 * AppModule.provideDeviceIdProvider, which constructs a new EmulatorEngine each time.
 */
package ru.obvonex.tabletpos.injection.module;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.LicenseManager;

public final class DeviceIdProviderFactory implements Factory<LicenseManager> {
    private final AppModule module;
    private final Provider<Context> contextProvider;

    public DeviceIdProviderFactory(AppModule module, Provider<Context> contextProvider) {
        // Runs only when assertions are enabled; without them a null module fails on the first get
        // instead.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public LicenseManager get() {
        // The module makes a fresh EmulatorEngine on each call, so every get here returns a
        // distinct LicenseManager instance.
        LicenseManager licenseManager = module.provideDeviceIdProvider(contextProvider.get());
        if (licenseManager == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return licenseManager;
    }

    public static Factory<LicenseManager> create(AppModule module, Provider<Context> contextProvider) {
        return new DeviceIdProviderFactory(module, contextProvider);
    }
}
