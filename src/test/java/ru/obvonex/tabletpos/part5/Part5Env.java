package ru.obvonex.tabletpos.part5;

import android.content.Context;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.db.upgrade.DemoDbUpgradeHandler;
import ru.obvonex.tabletpos.engine.session.SessionManager;

/** Opens the app's database the way the start (Application.onCreate, EngineFacade.start) does. */
final class Part5Env {
    private Part5Env() {}

    static DaoProvider open(Context context) {
        ru.obvonex.tabletpos.engine.egais.UtmFileStorage.getInstance().init(context);
        DaoProvider engine = EngineProvider.getEngine();
        engine.initialize(context, new DemoDbUpgradeHandler(context, null, false));
        AppSettings.getInstance().attachStorage(engine.getSettingsSource());
        SessionManager.getInstance().init(engine, AppSettings.getInstance());
        ru.obvonex.tabletpos.engine.EventJournal.setResources(context.getResources());
        return engine;
    }
}
