/*
 * Dagger factory that builds an EngineFacade from four injected providers: context, session state,
 * license manager and device manager. Both get and provide build a new facade on every call and
 * pull a value from each provider each time, so any sharing of instances depends on what the
 * providers return. The static create method only wraps the constructor.
 */
package ru.obvonex.tabletpos.engine;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.obvonex.tabletpos.engine.device.manager.DeviceManager;

public final class EngineFactory implements Factory<EngineFacade> {

    private final Provider<Context> contextProvider;
    private final Provider<SessionState> stateProvider;
    private final Provider<LicenseManager> licenseProvider;
    private final Provider<DeviceManager> deviceProvider;

    @Override
    public EngineFacade get() {
        return provide();
    }

    public EngineFactory(
            Provider<Context> contextProvider,
            Provider<SessionState> stateProvider,
            Provider<LicenseManager> licenseProvider,
            Provider<DeviceManager> deviceProvider
    ) {
        // These asserts run only when Java assertions are enabled; otherwise a null provider is
        // stored and fails with NullPointerException when provide calls get on it.
        assert contextProvider != null;
        this.contextProvider = contextProvider;

        assert stateProvider != null;
        this.stateProvider = stateProvider;

        assert licenseProvider != null;
        this.licenseProvider = licenseProvider;

        assert deviceProvider != null;
        this.deviceProvider = deviceProvider;
    }

    public EngineFacade provide() {
        // Arguments go in the order context, session state, license manager, device manager,
        // matching the EngineFacade constructor.
        return new EngineFacade(contextProvider.get(), stateProvider.get(), licenseProvider.get(), deviceProvider.get());
    }

    public static Factory<EngineFacade> create(
            Provider<Context> contextProvider,
            Provider<SessionState> stateProvider,
            Provider<LicenseManager> licenseProvider,
            Provider<DeviceManager> deviceProvider
    ) {
        return new EngineFactory(contextProvider, stateProvider, licenseProvider, deviceProvider);
    }


}
