package ru.obvonex.tabletpos.engine;

import android.content.Context;

import ru.obvonex.tabletpos.engine.device.service.DeviceService;

/**
 * Provider that builds a new EngineFacade on every call. Nothing is cached.
 */
public final class EngineFactory implements a.a.a_2 {

    private final javax.a.a_2<Context> contextProvider;
    private final javax.a.a_2<SessionState> stateProvider;
    private final javax.a.a_2<LicenseManager> licenseProvider;
    private final javax.a.a_2<DeviceService> deviceProvider;

    /**
     * Interface entry point; the same as provide().
     */
    @Override
    public Object a() {
        return provide();
    }

    public EngineFactory(
            javax.a.a_2<Context> contextProvider,
            javax.a.a_2<SessionState> stateProvider,
            javax.a.a_2<LicenseManager> licenseProvider,
            javax.a.a_2<DeviceService> deviceProvider
    ) {
        // These checks run only when assertions are enabled. Without them a null provider is
        // stored and fails later, in provide().
        assert contextProvider != null;
        this.contextProvider = contextProvider;

        assert stateProvider != null;
        this.stateProvider = stateProvider;

        assert licenseProvider != null;
        this.licenseProvider = licenseProvider;

        assert deviceProvider != null;
        this.deviceProvider = deviceProvider;
    }

    /**
     * All four providers are asked for a value in argument order, left to right. Whether instances
     * are shared depends on those providers.
     */
    public EngineFacade provide() {
        return new EngineFacade(contextProvider.a(), stateProvider.a(), licenseProvider.a(), deviceProvider.a());
    }

    /**
     * Static factory with the same effect as the constructor.
     */
    public static a.a.a_2<EngineFacade> create(
            javax.a.a_2<Context> contextProvider,
            javax.a.a_2<SessionState> stateProvider,
            javax.a.a_2<LicenseManager> licenseProvider,
            javax.a.a_2<DeviceService> deviceProvider
    ) {
        return new EngineFactory(contextProvider, stateProvider, licenseProvider, deviceProvider);
    }


}
