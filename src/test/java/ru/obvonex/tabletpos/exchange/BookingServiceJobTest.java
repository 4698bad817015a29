/*
 * Runs the booking-service flow in Robolectric against a local BookingServiceServer whose URL
 * replaces both service base URLs. It imports a single good and reaches the access screen through
 * dictionaries and discounts settings. It answers the registration dialogs until the server holds
 * a point with a "bank" key, then checks the saved settings and that no goods upload is offered.
 * Finally it closes a session and exports through the exchange screen, checking that the server
 * got the documents but no products.
 */
package ru.obvonex.tabletpos.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import hosts.BookingServiceServer;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.settings.SettingsScreens;
import ru.obvonex.tabletpos.ui.activities.settings.DictionariesSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.DiscountsSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.YClientsAccessSettingsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * The booking service: from the discount settings the user opens its access screen, registers by
 * e-mail, creates the company and binds the point to its storage and accounts (that screen offers no
 * goods upload); the exchange screen's export then goes on to the booking service and sends the
 * documents of the session closed on the cash operations screen.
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
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        Context context = RuntimeEnvironment.getApplication();
        // start returns the base URL; both the main and gateway keys point at it, so every booking
        // call reaches the same server.
        String url = service.start();
        AppSettings settings = AppSettings.getInstance();
        settings.setServiceBaseUrl("yclientsBaseUrl", url);
        settings.setServiceBaseUrl("yclientsGatewayUrl", url);
        // The good is imported only locally, so the empty product store at the end shows that
        // nothing uploaded it.
        ExchangeEnv.importText(context, "$$$REPLACEQUANTITYWITHOUTSALE\r\n101;4600000000012;Хлеб белый;;45,50;20;;;;;;;;;шт;0;1\r\n");

        ActivityController<DictionariesSettingsActivity> dictionaries = SettingsScreens.dictionaries(menu);
        ActivityController<DiscountsSettingsActivity> discounts = SettingsScreens.item(dictionaries,
                R.string.dictionaries_a_button_discounts, DiscountsSettingsActivity.class);
        Activity access = Nav.click(discounts, R.id.button_yclients_access, YClientsAccessSettingsActivity.class).get();
        access.findViewById(R.id.button_has_not_account).performClick();
        // The values answer the successive dialogs in order; answering stops once the first point
        // on the server has a "bank" entry, or after 30 s.
        ExchangeEnv.answerDialogs(() -> !service.points.isEmpty() && service.points.values().iterator().next().containsKey("bank"),
                30000, "salon@example.org", "79001234567", "Салон", "Салон на Ленина");
        assertTrue(settings.isYclientsConfigured());
        assertEquals("salon@example.org", settings.getYclientsLogin());
        // Once configured, the booking service is the effective exchange system, which is why the
        // later export goes there.
        assertEquals(ExchangeSystemType.YCLIENTS, settings.getEffectiveExchangeSystemType());

        // this screen offers no goods upload: no button, and no offer once the accounts are saved
        ExchangeEnv.await(() -> !settings.getYclientsCashlessAccountTitle().isEmpty(), 30000);
        assertEquals(View.GONE, access.findViewById(R.id.button_upload_commodities).getVisibility());
        // Passes when there is no dialog, when it is closed, or when it has no yes button.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog().findViewById(R.id.button_yes) == null);
        // Finishing the access screen and resuming the menu hands control back to the main menu
        // before the session is opened and closed.
        access.finish();

        menu.resume();
        ExchangeEnv.openAndCloseSession(menu);
        Activity exchange = FileExchangeJobTest.exchangeScreen(menu);
        exchange.findViewById(R.id.button_export).performClick();
        // Waits up to 30 s for the exchange screen's message before looking at the server.
        ExchangeEnv.awaitMessage(30000);
        // The documents are joined into one string so a single contains finds the ";61;" line
        // wherever it was sent.
        assertTrue(String.join("", service.store.documents).contains(";61;"));
        assertTrue(service.store.products().isEmpty());
    }
}
