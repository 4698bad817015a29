package ru.obvonex.tabletpos.part5;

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

import java.io.BufferedReader;
import java.io.StringReader;

import hosts.StockServiceServer;
import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.exchange.codec.FirstConverter;
import ru.obvonex.tabletpos.engine.exchange.document.AbstractExchange;
import ru.obvonex.tabletpos.engine.exchange.importing.FileImporter;
import ru.obvonex.tabletpos.engine.exchange.paths.NullPathResolver;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.activities.settings.MSExchangeSettingsActivity;

/**
 * Job 28, stock-keeping service: the shop registers on the service's access settings tab and gets
 * its point, the goods are uploaded (each gets the service's code), and an import brings back what
 * the service holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StockServiceJobTest {
    private final StockServiceServer service = new StockServiceServer();

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @After
    public void stop() {
        service.stop();
    }

    @Test
    public void registerUploadAndImportAgainstTheService() throws Exception {
        StartChain.toMainMenu();
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance();
        settings.setServiceBaseUrl("msBaseUrl", service.start());
        ScopedLogger logger = new ScopedLogger(OperationType.MANUAL_EXCHANGE, true);
        StringBuilder goods = new StringBuilder(FileExchangeJobTest.HEADER + "$$$REPLACEQUANTITYWITHOUTSALE\r\n"
                + "101;4600000000012;Хлеб белый;;45,50;20;;;;;;;;;шт;0;1\r\n");
        for (int i = 200; i < 260; i++)
            goods.append(i).append(";;Товар ").append(i).append(";;10,00;1;;;;;;;;;шт;0;1\r\n");
        new FileImporter(context.getResources(), new NullPathResolver(), new FirstConverter(), logger).read(new BufferedReader(
                new StringReader(goods.toString())), null);

        Activity screen = StartChain.launch(MSExchangeSettingsActivity.class, new Intent(context, MSExchangeSettingsActivity.class)).get();
        screen.findViewById(R.id.button_has_not_account).performClick();
        Part5Env.answerDialogs(() -> settings.getMsPointId() > 0, 30000, "shop@example.org");
        assertEquals("shop@example.org", settings.getMsLogin());

        AbstractExchange exchange = (AbstractExchange) Application.from(context).getComponent().exchangeManager()
                .createExchange(ExchangeSystemType.MS);
        new ru.obvonex.tabletpos.engine.EngineFacade(context, null, null, null).unlockPayments();
        exchange.syncReferences();
        // every good of the catalog went up once, in batches of at most 50 lines
        assertEquals(service.store.products().size(), CommodityManager.count());
        assertTrue(String.join("\n", service.store.products()).contains(";Хлеб белый;"));
        assertEquals((CommodityManager.count() + 49) / 50, (int) service.store.requests.get("PUT product"));

        service.store.employees = "1;1;;1;1\n";
        exchange.sendAllOrSkip(context, false, logger);
        exchange.sendAll(context, logger, null);
        assertNotNull(CommodityManager.findByCode("1", false));
    }
}
