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
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.activities.settings.YClientsAccessSettingsActivity;

/**
 * Job 28, booking service: on its access settings screen a user registers by e-mail, creates the
 * company and binds the point to its storage and accounts; the exchange screen's export uploads the
 * goods and sends the documents of the session closed on the cash operations screen.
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
    public void registerBindAndExportToTheBookingService() throws Exception {
        org.robolectric.android.controller.ActivityController<ru.obvonex.tabletpos.ui.screen.StartActivity> menu = StartChain.toMainMenu();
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

        // the goods marked for upload (as the upload wizard does) go up before the session's documents
        Part5Env.importText(context, "$$$REPLACEQUANTITYWITHOUTSALE\r\n101;4600000000012;Хлеб белый;;45,50;20;;;;;;;;;шт;0;1\r\n");
        ru.obvonex.tabletpos.engine.EngineFacade engine = Part5Env.engine(menu.get());
        engine.lockPayments();
        engine.unlockPayments();
        Part5Env.openAndCloseSession(menu);
        // the exchange screen's export goes on to the booking service, the effective system
        Activity exchange = FileExchangeJobTest.exchangeScreen(menu);
        exchange.findViewById(R.id.button_export).performClick();
        Part5Env.awaitMessage(30000);
        assertTrue(String.join("\n", service.store.products()).contains(";Хлеб белый;"));
        assertTrue(String.join("", service.store.documents).contains(";61;"));
    }
}
