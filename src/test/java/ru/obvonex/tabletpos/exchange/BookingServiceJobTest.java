package ru.obvonex.tabletpos.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import hosts.BookingServiceServer;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.settings.SettingsScreens;
import ru.obvonex.tabletpos.ui.activities.settings.ExchangeSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.YClientsExchangeSettingsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * Job 28, booking service: in the exchange settings the user picks the booking service and, on its
 * access tab, registers by e-mail, creates the company and binds the point to its storage and
 * accounts; the upload offered then goes through its confirmations and backup and sends the goods;
 * the exchange screen's export sends the documents of the session closed on the cash operations screen.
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
    public void registerBindUploadAndExportToTheBookingService() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        Context context = RuntimeEnvironment.getApplication();
        String url = service.start();
        AppSettings settings = AppSettings.getInstance();
        settings.setServiceBaseUrl("yclientsBaseUrl", url);
        settings.setServiceBaseUrl("yclientsGatewayUrl", url);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ExchangeEnv.importText(context, "$$$REPLACEQUANTITYWITHOUTSALE\r\n101;4600000000012;Хлеб белый;;45,50;20;;;;;;;;;шт;0;1\r\n");

        ActivityController<SettingsActivity> menuSettings = Nav.click(menu, R.id.button_settings, SettingsActivity.class);
        ActivityController<ExchangeSettingsActivity> exchangeSettings = SettingsScreens.item(menuSettings,
                R.string.settings_a_item_exchange, ExchangeSettingsActivity.class);
        ExchangeEnv.tap(exchangeSettings.get(), R.id.edit_exchange_system_type);
        ExchangeEnv.answerDialogs(() -> settings.getExchangeSystemType() == ExchangeSystemType.YCLIENTS, 5000,
                ExchangeSystemType.YCLIENTS.toString());
        ExchangeEnv.tap(exchangeSettings.get(), R.id.edit_exchange_settings);
        Activity access = Nav.open(exchangeSettings, YClientsExchangeSettingsActivity.class).get();
        access.findViewById(R.id.button_has_not_account).performClick();
        ExchangeEnv.answerDialogs(() -> !service.points.isEmpty() && service.points.values().iterator().next().containsKey("bank"),
                30000, "salon@example.org", "79001234567", "Салон", "Салон на Ленина");
        assertTrue(settings.isYclientsConfigured());
        assertEquals("salon@example.org", settings.getYclientsLogin());

        // the upload offered after the registration: three confirmations, a backup, then the goods go up
        press(R.id.button_yes);
        press(R.id.button_done);
        press(R.id.button_yes);
        press(R.id.button_done);
        ListView files = (ListView) shown(R.id.lv_filesystem).findViewById(R.id.lv_filesystem);
        for (int i = 0; i < files.getAdapter().getCount(); i++)
            if (Environment.getExternalStorageDirectory().equals(files.getAdapter().getItem(i)))
                files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
        ((EditText) shown(R.id.et_filename).findViewById(R.id.et_filename)).setText("kopia");
        press(R.id.btn_ok);
        String uploaded = ExchangeEnv.awaitMessage(30000);
        assertEquals(access.getString(R.string.exchange_access_settings_f_upload_commodities_success), uploaded);
        assertTrue(String.join("\n", service.store.products()).contains(";Хлеб белый;"));
        press(R.id.button_done);
        press(R.id.button_no);
        access.finish();

        menu.resume();
        ExchangeEnv.openAndCloseSession(menu);
        Activity exchange = FileExchangeJobTest.exchangeScreen(menu);
        exchange.findViewById(R.id.button_export).performClick();
        ExchangeEnv.awaitMessage(30000);
        assertTrue(String.join("", service.store.documents).contains(";61;"));
    }

    /** Runs the main looper until a shown dialog has the view; returns the dialog. */
    private static Dialog shown(int id) throws InterruptedException {
        ExchangeEnv.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null, 30000);
        return ShadowDialog.getLatestDialog();
    }

    private static void press(int id) throws InterruptedException {
        shown(id).findViewById(id).performClick();
        Nav.idle();
    }
}
