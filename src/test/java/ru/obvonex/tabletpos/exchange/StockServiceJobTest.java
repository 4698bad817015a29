/*
 * Runs the stock-service exchange end to end against a local StockServiceServer, started inside
 * the test and stopped after it. A goods file is imported first, then the access settings screen
 * registers an account and picks a second point; the exchange built for ExchangeSystemType.MS
 * uploads the catalogue and imports back, and an AutoExchangeService started for a registered
 * document sends it. Assertions read the server's store: uploaded products, request counts,
 * received documents and the last point. Order matters: the base URL is set before anything
 * contacts the service, and the point chosen in the picker is the one the document must reach.
 */
package ru.obvonex.tabletpos.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import hosts.StockServiceServer;
import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.exchange.document.AbstractExchange;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.settings.MSExchangeSettingsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock-keeping service: the shop registers on the service's access settings tab, chooses
 * its point from the picker, the goods are uploaded (each gets the service's code), an import brings
 * back what the service holds, and a registered document is exported to the point automatically.
 */
@RunWith(RobolectricTestRunner.class)
public class StockServiceJobTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server object.
     */
    private final StockServiceServer service = new StockServiceServer();

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @After
    public void stop() {
        // @After runs after a failing test as well, so the server is stopped either way.
        service.stop();
    }

    @Test
    public void registerChoosePointUploadImportAndExport() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance();
        // start() returns the server's base URL, stored under "msBaseUrl" before the screen or the
        // exchange talks to the service.
        settings.setServiceBaseUrl("msBaseUrl", service.start());
        // One good with a barcode plus sixty generated goods, codes 200 to 259, so the file holds
        // 61 goods after its header line.
        StringBuilder goods = new StringBuilder("$$$REPLACEQUANTITYWITHOUTSALE\r\n"
                + "101;4600000000012;Хлеб белый;;45,50;20;;;;;;;;;шт;0;1\r\n");
        for (int i = 200; i < 260; i++)
            goods.append(i).append(";;Товар ").append(i).append(";;10,00;1;;;;;;;;;шт;0;1\r\n");
        ExchangeEnv.importText(context, goods.toString());

        Activity screen = StartChain.launch(MSExchangeSettingsActivity.class, new Intent(context, MSExchangeSettingsActivity.class)).get();
        screen.findViewById(R.id.button_has_not_account).performClick();
        // Registration is taken as done once a point id above zero is stored; the e-mail handed to
        // the dialogs must then be the stored login.
        ExchangeEnv.answerDialogs(() -> settings.getMsPointId() > 0, 30000, "shop@example.org");
        assertEquals("shop@example.org", settings.getMsLogin());

        // another point of the account is chosen from the picker: password, the account's points, the chosen one assigned
        long shop = service.addPoint("shop@example.org", "Магазин на Ленина");
        // The click goes to the point row's inner root view, which opens the picker.
        screen.findViewById(R.id.point).findViewById(R.id.root).performClick();
        // The answers go in order: the password the server keeps for the account, then the new
        // point's name; the wait ends when the stored point id equals the id addPoint returned.
        ExchangeEnv.answerDialogs(() -> settings.getMsPointId() == shop, 30000, service.passwordOf("shop@example.org"), "Магазин на Ленина");
        assertEquals("Магазин на Ленина", settings.getMsPointName());

        // The cast to AbstractExchange gives access to syncReferences, prepareImport and
        // importData used below.
        AbstractExchange exchange = (AbstractExchange) Application.from(context).getComponent().exchangeManager()
                .createExchange(ExchangeSystemType.MS);
        EngineFacade engine = ExchangeEnv.engine(menu.get());
        engine.unlockPayments();
        exchange.syncReferences();
        // every good of the catalog went up once, in batches of at most 50 lines
        assertEquals(service.store.products().size(), CommodityManager.count());
        assertTrue(String.join("\n", service.store.products()).contains(";Хлеб белый;"));
        // Ceiling division by the batch size of 50: for example 61 goods give (61 + 49) / 50 = 2
        // PUT product requests.
        assertEquals((CommodityManager.count() + 49) / 50, (int) service.store.requests.get("PUT product"));

        // The server's employee list is set to one line before the import reads it.
        service.store.employees = "1;1;;1;1\n";
        // One manual-exchange logger is shared by prepareImport and importData, which run in that
        // order.
        ScopedLogger logger = new ScopedLogger(OperationType.MANUAL_EXCHANGE, true);
        exchange.prepareImport(context, false, logger);
        exchange.importData(context, logger, null);
        assertNotNull(CommodityManager.findByCode("1", false));

        // a registered document starts the automatic exchange, which sends it to the chosen point
        settings.setExchangeSystemType(ExchangeSystemType.MS);
        // Auto exchange is switched on only after the manual steps, with the exchange type already
        // set to MS.
        settings.setAutoExchangeEnabled(true);
        engine.openSoftwareSession();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Earlier recorded service starts are cleared so getNextStartedService returns the one
        // startDocumentRegistered requests.
        app.clearStartedServices();
        AutoExchangeService.startDocumentRegistered(context);
        // Robolectric records a service start without running it; the recorded intent builds the
        // service, which is created and given one start command with start id 1.
        ServiceController<AutoExchangeService> auto = Robolectric.buildService(AutoExchangeService.class,
                app.getNextStartedService()).create().startCommand(0, 1);
        try {
            // Polls up to 30 s for the server to hold a document; destroy in finally stops the
            // service even when the wait times out.
            ExchangeEnv.await(() -> !service.store.documents.isEmpty(), 30000);
        } finally {
            auto.destroy();
        }
        assertTrue(service.store.documents.get(0), service.store.documents.get(0).contains(";62;"));
        // The document must reach the point chosen in the picker, not the point made at
        // registration.
        assertEquals(String.valueOf(shop), service.store.lastPoint);
    }
}
