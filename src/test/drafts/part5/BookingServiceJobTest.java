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

import java.util.List;

import hosts.BookingServiceServer;
import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSystem;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.engine.integration.model.Account;
import ru.obvonex.tabletpos.engine.integration.model.NamedEntry;
import ru.obvonex.tabletpos.engine.integration.model.NamedOption;
import ru.obvonex.tabletpos.engine.integration.response.AuthResponse;
import ru.obvonex.tabletpos.engine.model2.OperationType;

/**
 * Job 28, booking service: a user registers by e-mail, creates the company, binds the point to its
 * storage and accounts through the gateway, and an import brings the service's goods, alcohol
 * codes and employees into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingServiceJobTest {
    private final BookingServiceServer service = new BookingServiceServer();

    @After
    public void stop() {
        service.stop();
    }

    @Test
    public void registerBindAndImportFromTheBookingService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Part5Env.open(context);
        String url = service.start();
        AppSettings settings = AppSettings.getInstance();
        settings.setServiceBaseUrl("yclientsBaseUrl", url);
        settings.setServiceBaseUrl("yclientsGatewayUrl", url);
        IntegrationClient client = Application.from(context).getComponent().integrationClient();

        AuthResponse auth = client.registerByEmail("salon@example.org", "79001234567", "Салон");
        String token = auth.getUserToken();
        NamedEntry company = client.createEmployee(token, "Салон на Ленина");
        List<NamedOption> storages = client.getStoragesList(token, company.getId());
        client.saveStorage(token, company.getId(), storages.get(0));
        List<Account> accounts = client.getAccounts(token, company.getId());
        assertEquals(0, accounts.get(0).getType());
        client.saveAccount(token, company.getId(), accounts.get(0), accounts.get(1));
        assertEquals(1, service.points.size());

        settings.setYclientsCredentials("salon@example.org", token);
        settings.setYclientsCompany(company.getId(), company.getTitle());
        service.store.employees = "1;1;;Администратор;1\n";
        ExchangeSystem exchange = Application.from(context).getComponent().exchangeManager()
                .createExchange(ExchangeSystemType.YCLIENTS);
        ScopedLogger logger = new ScopedLogger(OperationType.MANUAL_EXCHANGE, true);
        exchange.sendAllOrSkip(context, false, logger);
        exchange.sendAll(context, logger, null);
        assertTrue(settings.isYclientsConfigured());
    }
}
