/*
 * Supplies the OkHttpClient variant built by HttpClientModule.provideDeviceIdClient, whose only
 * interceptor is a HeaderInterceptor set up with the X-Device-ID name, using a LicenseManager
 * taken from the provider.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.LicenseManager;

public final class DeviceIdClientFactory implements Factory<OkHttpClient> {
    private final HttpClientModule module;
    private final Provider<LicenseManager> deviceIdProvider;

    public DeviceIdClientFactory(HttpClientModule module, Provider<LicenseManager> deviceIdProvider) {
        // Active only when assertions are enabled; otherwise a null is stored and surfaces as a
        // NullPointerException on the first get.
        assert module != null;
        this.module = module;
        assert deviceIdProvider != null;
        this.deviceIdProvider = deviceIdProvider;
    }

    @Override
    public OkHttpClient get() {
        // A fresh client is built on every call, and each one captures the LicenseManager returned
        // by this call's provider.
        OkHttpClient okHttpClient = module.provideDeviceIdClient(deviceIdProvider.get());
        if (okHttpClient == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return okHttpClient;
    }

    public static Factory<OkHttpClient> create(
            HttpClientModule module, Provider<LicenseManager> deviceIdProvider) {
        return new DeviceIdClientFactory(module, deviceIdProvider);
    }
}
