package ru.obvonex.tabletpos.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.apache.commons.io.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.function.BooleanSupplier;

import ru.obvonex.common.NotificationType;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import ru.obvonex.tabletpos.engine.schedule.ScheduleService;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.screen.ExitActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;

/**
 * Auto exchange switched on in the exchange settings schedules the folder exchange; its
 * poll starts the auto exchange service, which imports the file once its flag file is there and
 * exports the documents once the export flag is, each flag removed after its result file is
 * written; the documents also go to the folder when the session closes on exit.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoExchangeJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /** Hands each service start to its service, the schedule polling meanwhile, until done holds (at most 30 s). */
    private static void serve(ServiceController<ScheduleService> schedules, ServiceController<AutoExchangeService> exchange,
            BooleanSupplier done) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = app.getNextStartedService()) != null; ) {
                String cls = started.getComponent().getClassName();
                if (cls.equals(ScheduleService.class.getName()))
                    schedules.get().onStartCommand(started, 0, 1);
                else if (cls.equals(AutoExchangeService.class.getName()))
                    exchange.get().onStartCommand(started, 0, 1);
            }
        }
    }

    @Test
    public void switchedOnAutoExchangeImportsAndExportsByTheFlagFiles() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ExchangeEnv.openAndCloseSession(menu);
        File dir = FileExchangeJobTest.folder(FileExchangeJobTest.HEADER + "$$$REPLACEQUANTITYWITHOUTSALE\r\n"
                + "101;4600000000012;Хлеб белый;;45,50;20;;;;;;;;;шт;0;1\r\n");
        // the default task polls every 5 s: it imports once in_f.txt is there, and exports once out_f.txt is
        File importFlag = new File(dir, "in_f.txt");
        File exportFlag = new File(dir, "out_f.txt");
        assertTrue(importFlag.createNewFile() && exportFlag.createNewFile());
        Activity settings = FileExchangeJobTest.setUpFolder(menu, dir).get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ((SwitchButtonSetting) settings.findViewById(R.id.switch_enable_autoexchange)).setChecked(true);
        ServiceController<ScheduleService> schedules = Robolectric.buildService(ScheduleService.class).create();
        ServiceController<AutoExchangeService> exchange = Robolectric.buildService(AutoExchangeService.class).create();
        FileFilter results = file -> file.getName().startsWith("out_result_");
        try {
            serve(schedules, exchange, () -> !importFlag.exists() && !exportFlag.exists());
            assertFalse(importFlag.exists());
            assertNotNull(CommodityManager.findByCode("101", false));
            assertFalse(exportFlag.exists());
            String out = FileUtils.readFileToString(new File(dir, "out.txt"), "windows-1251");
            assertTrue(out, out.contains(";62;") && out.contains(";61;"));
            assertEquals(1, dir.listFiles(results).length);
            // the file had nothing to warn about, so the import is reported as plainly done
            NotificationManager notes = (NotificationManager) exchange.get().getSystemService(Context.NOTIFICATION_SERVICE);
            int imported = NotificationType.IMPORT_INFO.ordinal();
            serve(schedules, exchange, () -> shadowOf(notes).getNotification(imported) != null);
            assertEquals("Данные загружены", shadowOf(shadowOf(notes).getNotification(imported)).getContentText().toString());

            // a second flag is answered again: its result file written, the flag removed
            assertTrue(dir.listFiles(results)[0].delete() && exportFlag.createNewFile());
            serve(schedules, exchange, () -> !exportFlag.exists());
            assertFalse(exportFlag.exists());
            assertEquals(1, dir.listFiles(results).length);
        } finally {
            schedules.destroy();
            exchange.destroy();
        }
    }

    @Test
    public void closingTheSessionOnExitExportsTheDocumentsToTheFolder() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        File dir = FileExchangeJobTest.folder(FileExchangeJobTest.HEADER);
        FileExchangeJobTest.setUpFolder(menu, dir);
        AppSettings.getInstance().setExportDocumentsAfterClosingSoftwareSession(true);
        ExchangeEnv.engine(menu.get()).openSoftwareSession();

        menu.get().onBackPressed();
        Activity exit = StartChain.launch(ExitActivity.class, shadowOf(menu.get()).getNextStartedActivity()).get();
        exit.findViewById(R.id.button_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        File out = new File(dir, "out.txt");
        for (long end = System.currentTimeMillis() + 20000; out.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        // the session's open and close documents, one line each
        String text = FileUtils.readFileToString(out, "windows-1251");
        assertTrue(text, text.contains(";62;") && text.contains(";61;"));
    }
}
