/*
 * Supplies the OkHttpClient variant from HttpClientModule.provideUpperDeviceIdClient, whose only
 * interceptor is a HeaderInterceptor set up with ConfigHeader and the X-DEVICE-ID name.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.LicenseManager;

public final class UpperDeviceIdClientFactory implements Factory<OkHttpClient> {
    private final HttpClientModule module;
    private final Provider<LicenseManager> deviceIdProvider;

    public UpperDeviceIdClientFactory(HttpClientModule module, Provider<LicenseManager> deviceIdProvider) {
        // Active only when assertions are enabled; otherwise a null argument is stored and throws
        // when get runs.
        assert module != null;
        this.module = module;
        assert deviceIdProvider != null;
        this.deviceIdProvider = deviceIdProvider;
    }

    @Override
    public OkHttpClient get() {
        // The LicenseManager is fetched anew on each get and is captured in that call's newly
        // built client.
        OkHttpClient okHttpClient = module.provideUpperDeviceIdClient(deviceIdProvider.get());
        // A null client is rejected here.
        if (okHttpClient == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return okHttpClient;
    }

    public static Factory<OkHttpClient> create(
            HttpClientModule module, Provider<LicenseManager> deviceIdProvider) {
        return new UpperDeviceIdClientFactory(module, deviceIdProvider);
    }
}
