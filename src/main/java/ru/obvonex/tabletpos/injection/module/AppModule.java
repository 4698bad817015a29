/*
 * Supplies application-wide objects: the Application itself as a Context, plus LicenseManager and
 * ExchangeStorage implementations built from that Context.
 */
package ru.obvonex.tabletpos.injection.module;

import android.app.Application;
import android.content.Context;

import ru.obvonex.tabletpos.engine.EmulatorEngine;
import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;

public class AppModule {

    protected final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /**
     * Handing out the Application rather than an Activity gives dependents a Context that lives as
     * long as the process.
     */
    Context provideContext() {
        return application;
    }

    LicenseManager provideDeviceIdProvider(Context context) {
        return new EmulatorEngine(context);
    }

    ExchangeStorage provideExchangeService(Context context) {
        return new ExchangeController(context);
    }
}
