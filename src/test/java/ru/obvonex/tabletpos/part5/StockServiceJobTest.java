package ru.obvonex.tabletpos.part5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.StringReader;

import hosts.StockServiceServer;
import okhttp3.OkHttpClient;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.codec.FirstConverter;
import ru.obvonex.tabletpos.engine.exchange.document.AbstractExchange;
import ru.obvonex.tabletpos.engine.exchange.importing.FileImporter;
import ru.obvonex.tabletpos.engine.exchange.paths.NullPathResolver;
import ru.obvonex.tabletpos.engine.integration.api.RetrofitApi;
import ru.obvonex.tabletpos.engine.integration.api.model.Registration;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.injection.module.MoySkladModule;

/**
 * Job 28, stock-keeping service: the shop registers, its point is bound, the goods are uploaded
 * (each gets the service's code), and an import brings back what the service holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StockServiceJobTest {
    private final StockServiceServer service = new StockServiceServer();

    @After
    public void stop() {
        service.stop();
    }

    @Test
    public void registerUploadAndImportAgainstTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DaoProvider engine = Part5Env.open(context);
        AppSettings settings = AppSettings.getInstance();
        settings.setServiceBaseUrl("msBaseUrl", service.start());
        ScopedLogger logger = new ScopedLogger(OperationType.MANUAL_EXCHANGE, true);
        new FileImporter(context.getResources(), new NullPathResolver(), new FirstConverter(), logger).read(new BufferedReader(
                new StringReader(FileExchangeJobTest.HEADER + "$$$REPLACEQUANTITYWITHOUTSALE\r\n"
                        + "101;4600000000012;Хлеб белый;;45,50;20;;;;;;;;;шт;0;1\r\n")), null);

        RetrofitApi api = ru.obvonex.tabletpos.injection.module.MoySkladApiFactory.create(new MoySkladModule(), () -> new OkHttpClient()).get();
        Registration registration = api.register("shop@example.org", "atoms_mobile").execute().body();
        assertNotNull(registration);
        settings.setMsCredentials(registration.getUid(), registration.getKey());
        settings.setMsPointId(registration.getPos());
        settings.setMsPointName(registration.getName());

        AbstractExchange exchange = new ru.obvonex.tabletpos.engine.exchange.document.ExchangeAccessStorage(context,
                new ru.obvonex.tabletpos.engine.integration.api.ExchangeClient(api));
        new ru.obvonex.tabletpos.engine.EngineFacade(context, null, null, null).unlockPayments();
        exchange.syncReferences();
        // every good of the catalog went up once, in batches of at most 50 lines
        assertEquals(service.store.products().size(), CommodityManager.count());
        assertTrue(String.join("\n", service.store.products()).contains(";Хлеб белый;"));

        service.store.employees = "1;1;;1;1\n";
        exchange.sendAllOrSkip(context, false, logger);
        exchange.sendAll(context, logger, null);
        assertNotNull(CommodityManager.findByCode("1", false));
    }
}
