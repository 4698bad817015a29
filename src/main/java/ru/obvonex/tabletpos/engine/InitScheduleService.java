/*
 * Runs engine start-up on an IntentService worker thread, queued through start(context). It
 * initialises the engine with a ForbiddenUpgradeHandler and makes sure AppSettings has a storage
 * source. It then gives EventJournal the service's resources, resets the exchange schedule and,
 * when alcohol control is set to use UTM, starts the UTM endpoints.
 */
package ru.obvonex.tabletpos.engine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.db.upgrade.ForbiddenUpgradeHandler;
import ru.obvonex.tabletpos.engine.db.upgrade.UpgradeForbiddenException;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;

/**
 Инициализация движка
 */
public class InitScheduleService extends IntentService{
	public InitScheduleService(){
		super(InitScheduleService.class.getName());
	}

	public static void start(Context context) {
		final Intent intent = new Intent(context, InitScheduleService.class);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// An UpgradeForbiddenException ends the handler here, so settings, journal, exchange
			// and UTM are all left untouched for this run.
			EngineProvider.getEngine().initialize(this,new ForbiddenUpgradeHandler(this, null));
		}
		catch (UpgradeForbiddenException e) {
			// Ignore
			return;
		}

		AppSettings settings = AppSettings.getInstance();

		if (!settings.hasStorage())
			AppSettings.getInstance().attachStorage(EngineProvider.getEngine().getSettingsSource());

		EventJournal.setResources(getResources());

		// Exchange is stopped unconditionally and scheduled again only when auto-exchange is
		// enabled, so a disabled setting leaves none scheduled.
		ExchangeController.stopExchange(this);
		// Включение автоматического обмена
		if (settings.isAutoExchangeEnabled()){
			ExchangeController.scheduleExchange(this);
		}

		// Если используется УТМ
		if(settings.getAlcoholControlType()==AlcoholControlType.USE_UTM){
			// Инициализация УТМ
			UtmExchange.endpoints.start(InitScheduleService.this);
		}
	}
}
