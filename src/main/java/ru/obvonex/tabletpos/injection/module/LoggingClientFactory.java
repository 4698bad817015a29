/*
 * Supplies the OkHttpClient variant from HttpClientModule.provideLoggingClient, whose only
 * interceptor is a UserAgentInterceptor, passing along a LicenseManager taken from the provider.
 */
package ru.obvonex.tabletpos.injection.module;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.LicenseManager;

public final class LoggingClientFactory implements Factory<OkHttpClient> {
    private final HttpClientModule module;
    private final Provider<LicenseManager> deviceIdProvider;

    public LoggingClientFactory(HttpClientModule module, Provider<LicenseManager> deviceIdProvider) {
        // Evaluated only when assertions are enabled; a null otherwise surfaces on the first get.
        assert module != null;
        this.module = module;
        assert deviceIdProvider != null;
        this.deviceIdProvider = deviceIdProvider;
    }

    @Override
    public OkHttpClient get() {
        // Each call yields a newly built client.
        OkHttpClient okHttpClient = module.provideLoggingClient(deviceIdProvider.get());
        // Rejects a null client immediately instead of passing it on.
        if (okHttpClient == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return okHttpClient;
    }

    public static Factory<OkHttpClient> create(
            HttpClientModule module, Provider<LicenseManager> deviceIdProvider) {
        return new LoggingClientFactory(module, deviceIdProvider);
    }
}
