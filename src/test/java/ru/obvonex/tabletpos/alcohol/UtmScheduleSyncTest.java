package ru.obvonex.tabletpos.alcohol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.InitScheduleService;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.db.upgrade.DemoDbUpgradeHandler;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.schedule.Schedule;
import ru.obvonex.tabletpos.engine.schedule.ScheduleFactory;
import ru.obvonex.tabletpos.engine.schedule.ScheduleService;
import ru.obvonex.tabletpos.engine.schedule.alarm.UtmCheckSchedule;
import ru.obvonex.tabletpos.engine.schedule.ScheduleType;
import ru.obvonex.tabletpos.alcohol.run.AlcoholJobsTest;
import utm.UtmServer;

/**
 * The background UTM sync. The schedule service, restarted empty, asks for its schedules;
 * the engine start adds the UTM schedules; the sync schedule starts UtmSyncService, which fetches
 * the UTM's replies, records them and deletes them on the UTM.
 */
@RunWith(RobolectricTestRunner.class)
public class UtmScheduleSyncTest {
    private static final String FSRAR_ID = "030000000001";
    private UtmServer utm;
    private ShadowApplication shadowApp;
    private ServiceController<ScheduleService> schedules;

    @Before
    public void setUp() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        EngineProvider.getEngine().initialize2(app, new DemoDbUpgradeHandler(app, null, false)); // this test's own database
        AppSettings settings = AppSettings.getInstance();
        settings.attachStorage(EngineProvider.getEngine().getSettingsSource());
        utm = new UtmServer(FSRAR_ID).start(0);
        settings.setTransportModuleHost("127.0.0.1");
        settings.setTransportModulePort(utm.getPort());
        settings.setFsrarId(FSRAR_ID);
        settings.setAlcoholControlType(AlcoholControlType.USE_UTM);
        shadowApp = shadowOf(app);
        shadowApp.clearStartedServices();
        started.clear();
    }

    @After
    public void tearDown() {
        if (schedules != null) {
            schedules.destroy();
        }
        utm.stop();
    }

    /** The services started so far and not yet taken. */
    private static final List<Intent> started = new ArrayList<>();

    /** Waits until the service is started with the action (any for null) and takes its intent. */
    public static Intent awaitStarted(Class<?> service, String actionSuffix) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                started.add(intent);
            }
            for (Intent intent : started) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())
                        && (actionSuffix == null || (intent.getAction() != null && intent.getAction().endsWith(actionSuffix)))) {
                    started.remove(intent);
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(service.getSimpleName() + " " + actionSuffix + " not started; started: " + started);
    }

    /** Runs the UTM sync service on the intent it was started with, until the condition holds. */
    private static void run(Intent intent, Callable<Boolean> done) throws Exception {
        ServiceController<UtmSyncService> service = Robolectric.buildService(UtmSyncService.class, intent).create();
        service.startCommand(0, 1);
        AlcoholJobsTest.await(done);
        // its work done, the service stops itself for that start
        AlcoholJobsTest.await(() -> shadowOf(service.get()).getStopSelfId() == 1);
        service.destroy();
    }

    @Test
    public void restartedScheduleServiceGetsUtmSchedulesAndSyncFetchesReplies() throws Exception {
        // The schedule service restarted by the system (null intent) asks for its schedules again.
        schedules = Robolectric.buildService(ScheduleService.class).create();
        schedules.get().onStartCommand(null, 0, 1);
        Intent init = awaitStarted(InitScheduleService.class, null);

        // The engine start adds the UTM schedules to the schedule service.
        Robolectric.buildIntentService(InitScheduleService.class, init).create().handleIntent();
        List<Intent> adds = new ArrayList<>();
        Intent next;
        while ((next = shadowApp.getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(ScheduleService.class.getName())) {
                adds.add(next);
            }
        }
        int utmSchedules = 0;
        for (Intent add : adds) {
            if (schedules.get().readScheduleType(add) == ScheduleType.UTM) {
                utmSchedules++;
            }
            schedules.get().onStartCommand(add, 0, 2);
        }
        assertEquals(4, utmSchedules);

        // The catalog update, due at once, asks for the rests; the sync, due at once, fetches the UTM's answers.
        run(awaitStarted(UtmSyncService.class, ".UPDATE_CATALOGS"), () -> utm.postedTypes().size() == 4);
        run(awaitStarted(UtmSyncService.class, ".SYNC"), () -> utm.outgoingCount() == 0);

        // The tickets mark our queries processed; the tickets and the rests are recorded as received.
        int received = 0;
        for (ExchangeDocument doc : EngineProvider.getEngine().getSettings().query(false).toList()) {
            assertEquals(ExchangeDocument.Status.PROCESSED, doc.getStatus());
            if (doc.getDirection() == ExchangeDocument.Direction.OUT) {
                received++;
            }
        }
        assertTrue(received >= 6);
    }

    @Test
    public void syncScheduleWaitsOutThePeriodSinceItsLastRun() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(UtmCheckSchedule.class.getName(), Context.MODE_PRIVATE);
        // The sync period is an hour by default. Synced ten minutes ago: a restart does not sync
        // again before the hour is out.
        prefs.edit().putLong("LAST_START_TIME_KEY", System.currentTimeMillis() - 600_000L).commit();
        Schedule recent = ScheduleFactory.createUtmSchedule();
        recent.start2(RuntimeEnvironment.getApplication());
        Thread.sleep(500);
        recent.cancel2();
        assertNull(shadowApp.getNextStartedService());

        // Synced more than an hour ago: the sync is due at once.
        prefs.edit().putLong("LAST_START_TIME_KEY", System.currentTimeMillis() - 3_700_000L).commit();
        Schedule due = ScheduleFactory.createUtmSchedule();
        due.start2(RuntimeEnvironment.getApplication());
        awaitStarted(UtmSyncService.class, ".SYNC");
        due.cancel2();
    }

    private static long count(List<?> items, Object item) {
        return items.stream().filter(item::equals).count();
    }

    private static List<ExchangeDocument.Status> sentStatuses() {
        List<ExchangeDocument.Status> statuses = new ArrayList<>();
        for (ExchangeDocument doc : EngineProvider.getEngine().getSettings().query(false).toList()) {
            if (doc.getDirection() == ExchangeDocument.Direction.IN) {
                statuses.add(doc.getStatus());
            }
        }
        return statuses;
    }

    @Test
    public void eachResendCycleSendsOnlyTheLatestUnansweredCopies() throws Exception {
        // the catalog update asks the UTM 4 times; the answers are never fetched
        UtmSyncService.Companion.startUpdateCatalogs(RuntimeEnvironment.getApplication());
        run(awaitStarted(UtmSyncService.class, ".UPDATE_CATALOGS"), () -> sentStatuses().size() == 4);
        for (int cycle = 1; cycle <= 2; cycle++) {
            final int records = 4 * (cycle + 1);
            UtmSyncService.Companion.startUpdateClients(RuntimeEnvironment.getApplication());
            // the resent copies wait for their answers; the copies before them no longer do
            run(awaitStarted(UtmSyncService.class, ".UPDATE_CLIENTS"), () -> sentStatuses().size() == records
                    && count(sentStatuses(), ExchangeDocument.Status.NEW) == 4);
        }
        assertEquals(3, count(utm.postedTypes(), "QueryRests_v2"));
    }
}
