package ru.obvonex.tabletpos.part5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import ru.obvonex.tabletpos.engine.schedule.ScheduleService;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.activities.settings.ExchangeSettingsActivity;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;

/**
 * Job 29: auto exchange switched on in the exchange settings schedules the folder exchange; its
 * poll starts the auto exchange service, which imports the file once its flag file is there.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoExchangeJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void switchedOnAutoExchangeImportsTheFolderOnItsSchedule() throws Exception {
        StartChain.toMainMenu();
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "exchange");
        FileExchangeJobTest.setUpFolder(app, dir, FileExchangeJobTest.HEADER + "$$$REPLACEQUANTITYWITHOUTSALE\r\n"
                + "101;4600000000012;Хлеб белый;;45,50;20;;;;;;;;;шт;0;1\r\n");
        // the default task polls every 5 s and imports once its flag file in_f.txt is there
        File flag = new File(dir, "in_f.txt");
        assertEquals(true, flag.createNewFile());
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        shadowApp.clearStartedServices();

        Activity settings = StartChain.launch(ExchangeSettingsActivity.class, new Intent(app, ExchangeSettingsActivity.class)).get();
        ((SwitchButtonSetting) settings.findViewById(R.id.switch_enable_autoexchange)).setChecked(true);
        ServiceController<ScheduleService> schedules = Robolectric.buildService(ScheduleService.class).create();
        ServiceController<AutoExchangeService> exchange = null;
        try {
            int id = 0;
            for (long end = System.currentTimeMillis() + 20000; exchange == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent started; (started = shadowApp.getNextStartedService()) != null; ) {
                    String cls = started.getComponent().getClassName();
                    if (cls.equals(ScheduleService.class.getName()))
                        schedules.get().onStartCommand(started, 0, ++id);
                    else if (cls.equals(AutoExchangeService.class.getName()) && started.getAction().endsWith(".IMPORT"))
                        exchange = Robolectric.buildService(AutoExchangeService.class, started).create().startCommand(0, 1);
                }
            }
            assertNotNull("the schedule started no import", exchange);
            for (long end = System.currentTimeMillis() + 20000; flag.exists() && System.currentTimeMillis() < end; )
                Thread.sleep(50);
            assertFalse(flag.exists());
            assertNotNull(CommodityManager.findByCode("101", false));
        } finally {
            schedules.destroy();
            if (exchange != null)
                exchange.destroy();
        }
    }

    @Test
    public void closingTheSessionOnExitExportsTheDocumentsToTheFolder() throws Exception {
        org.robolectric.android.controller.ActivityController<ru.obvonex.tabletpos.ui.screen.StartActivity> menu = StartChain.toMainMenu();
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "exchange");
        FileExchangeJobTest.setUpFolder(app, dir, FileExchangeJobTest.HEADER);
        ru.obvonex.tabletpos.engine.AppSettings.getInstance().setExportDocumentsAfterClosingSoftwareSession(true);
        Part5Env.engine(menu.get()).openSoftwareSession();

        menu.get().onBackPressed();
        Activity exit = StartChain.launch(ru.obvonex.tabletpos.ui.screen.ExitActivity.class, shadowOf(menu.get()).getNextStartedActivity()).get();
        exit.findViewById(R.id.button_exit).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        File out = new File(dir, "out.txt");
        for (long end = System.currentTimeMillis() + 20000; out.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        // the session's open and close documents, one line each
        String text = org.apache.commons.io.FileUtils.readFileToString(out, "windows-1251");
        assertTrue(text, text.contains(";62;") && text.contains(";61;"));
    }
}
