/*
 * Supplies an OkHttpClient by passing the LicenseManager from its provider to
 * HttpClientModule.provideDeviceClient, the variant with a Device-ID HeaderInterceptor followed by
 * an AuthInterceptor.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.LicenseManager;

public final class DeviceClientFactory implements Factory<OkHttpClient> {
    private final HttpClientModule module;
    private final Provider<LicenseManager> deviceIdProvider;

    public DeviceClientFactory(HttpClientModule module, Provider<LicenseManager> deviceIdProvider) {
        // Checked only when assertions are enabled; with them off, a null slips through until get
        // is called.
        assert module != null;
        this.module = module;
        assert deviceIdProvider != null;
        this.deviceIdProvider = deviceIdProvider;
    }

    @Override
    public OkHttpClient get() {
        // Each call asks the provider again and builds a separate client, so no client is cached
        // or shared here.
        OkHttpClient okHttpClient = module.provideDeviceClient(deviceIdProvider.get());
        // A null client fails fast rather than reaching callers.
        if (okHttpClient == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return okHttpClient;
    }

    public static Factory<OkHttpClient> create(
            HttpClientModule module, Provider<LicenseManager> deviceIdProvider) {
        return new DeviceClientFactory(module, deviceIdProvider);
    }
}
