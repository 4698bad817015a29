package ru.obvonex.tabletpos.part5;

import static org.junit.Assert.assertEquals;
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

import hosts.BookingServiceServer;
import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSystem;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.activities.settings.YClientsAccessSettingsActivity;

/**
 * Job 28, booking service: on its access settings screen a user registers by e-mail, creates the
 * company and binds the point to its storage and accounts; an import then reads the service's
 * goods, alcohol codes and employees.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingServiceJobTest {
    private final BookingServiceServer service = new BookingServiceServer();

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @After
    public void stop() {
        service.stop();
    }

    @Test
    public void registerBindAndImportFromTheBookingService() throws Exception {
        StartChain.toMainMenu();
        Context context = RuntimeEnvironment.getApplication();
        String url = service.start();
        AppSettings settings = AppSettings.getInstance();
        settings.setServiceBaseUrl("yclientsBaseUrl", url);
        settings.setServiceBaseUrl("yclientsGatewayUrl", url);

        Activity access = StartChain.launch(YClientsAccessSettingsActivity.class,
                new Intent(context, YClientsAccessSettingsActivity.class)).get();
        access.findViewById(R.id.button_has_not_account).performClick();
        Part5Env.answerDialogs(() -> !service.points.isEmpty() && service.points.values().iterator().next().containsKey("bank"),
                30000, "salon@example.org", "79001234567", "Салон", "Салон на Ленина");
        assertTrue(settings.isYclientsConfigured());
        assertEquals("salon@example.org", settings.getYclientsLogin());

        service.store.employees = "1;1;;1;1\n";
        ExchangeSystem exchange = Application.from(context).getComponent().exchangeManager()
                .createExchange(ExchangeSystemType.YCLIENTS);
        ScopedLogger logger = new ScopedLogger(OperationType.MANUAL_EXCHANGE, true);
        exchange.sendAllOrSkip(context, false, logger);
        exchange.sendAll(context, logger, null);
        // goods, alcohol codes and employees were each read from the service
        assertTrue(service.store.requests.toString(), service.store.requests.containsKey("GET product")
                && service.store.requests.containsKey("GET alco") && service.store.requests.containsKey("GET employee"));
    }
}
