/*
 * Builds four OkHttpClient variants that differ only in their application interceptors. Three
 * attach a HeaderInterceptor that pairs a device-ID header name with the LicenseManager, and one
 * of those adds an AuthInterceptor after it. The fourth attaches a UserAgentInterceptor. Every
 * variant passes through configure before build.
 */
package ru.obvonex.tabletpos.injection.module;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.header.ConfigHeader;
import ru.obvonex.tabletpos.engine.header.HeaderInterceptor;
import ru.obvonex.tabletpos.engine.integration.api.UserAgentInterceptor;
import ru.obvonex.tabletpos.engine.integration.api2.AuthInterceptor;
import ru.obvonex.tabletpos.engine.integration.api2.DeviceIdPreference;
import ru.obvonex.tabletpos.engine.integration.cloud.CloudEntityAdapter;

public class HttpClientModule {
    OkHttpClient provideDeviceIdClient(LicenseManager deviceIdProvider) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HeaderInterceptor headerInterceptor =
                new HeaderInterceptor(new CloudEntityAdapter("X-Device-ID", deviceIdProvider));

        // A fresh builder has no interceptors yet, so clearing just guarantees the list holds only
        // what is added next.
        builder.interceptors().clear();
        builder.interceptors().add(headerInterceptor);

        // Called after the interceptors are set and before build, since an OkHttpClient cannot be
        // reconfigured once built.
        configure(builder);

        return builder.build();
    }

    OkHttpClient provideLoggingClient(LicenseManager deviceIdProvider) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        UserAgentInterceptor userAgentInterceptor =
                new UserAgentInterceptor();

        builder.interceptors().clear();
        builder.interceptors().add(userAgentInterceptor);

        configure(builder);

        return builder.build();
    }

    OkHttpClient provideDeviceClient(LicenseManager deviceIdProvider) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HeaderInterceptor headerInterceptor =
                new HeaderInterceptor(new DeviceIdPreference("Device-ID", deviceIdProvider));
        AuthInterceptor authInterceptor = new AuthInterceptor();

        builder.interceptors().clear();
        // OkHttp runs application interceptors in list order, so HeaderInterceptor handles each
        // request before AuthInterceptor; swapping these adds changes what AuthInterceptor sees.
        builder.interceptors().add(headerInterceptor);
        builder.interceptors().add(authInterceptor);

        configure(builder);

        return builder.build();
    }

    OkHttpClient provideUpperDeviceIdClient(LicenseManager deviceIdProvider) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // HTTP header names are case-insensitive, so X-DEVICE-ID names the same header as
        // X-Device-ID; the difference from provideDeviceIdClient is the ConfigHeader wrapper.
        HeaderInterceptor headerInterceptor =
                new HeaderInterceptor(new ConfigHeader("X-DEVICE-ID", deviceIdProvider));

        builder.interceptors().clear();
        builder.interceptors().add(headerInterceptor);

        configure(builder);

        return builder.build();
    }

    // Shared hook for common client settings; currently applies none.
    private void configure(OkHttpClient.Builder builder) {
    }
}
