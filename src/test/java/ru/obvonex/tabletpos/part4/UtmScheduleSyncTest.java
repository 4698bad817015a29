package ru.obvonex.tabletpos.part4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.InitScheduleService;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.db.upgrade.DemoDbUpgradeHandler;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransferDocDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransferDocument;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.schedule.Schedule;
import ru.obvonex.tabletpos.engine.schedule.ScheduleFactory;
import ru.obvonex.tabletpos.engine.schedule.ScheduleService;
import ru.obvonex.tabletpos.engine.schedule.alarm.UtmCheckSchedule;
import ru.obvonex.tabletpos.engine.schedule.ScheduleType;
import ru.obvonex.tabletpos.part4.run.AlcoholJobsTest;
import utm.UtmServer;

/**
 * Job 20: the background UTM sync. The schedule service, restarted empty, asks for its schedules;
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
    }

    @After
    public void tearDown() {
        if (schedules != null) {
            schedules.destroy();
        }
        utm.stop();
    }

    private Intent awaitStarted(Class<?> service, String actionSuffix) throws InterruptedException {
        List<Intent> seen = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                seen.add(intent);
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())
                        && (actionSuffix == null || (intent.getAction() != null && intent.getAction().endsWith(actionSuffix)))) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(service.getSimpleName() + " " + actionSuffix + " not started; started: " + seen);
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

        // The sync schedule is due at once and starts the UTM sync.
        Intent sync = awaitStarted(UtmSyncService.class, ".SYNC");

        ServiceController<UtmSyncService> service = Robolectric.buildService(UtmSyncService.class, sync).create();
        assertNotNull(service.get().getUtmExchange());
        long sent = service.get().getUtmExchange().sendQueryRests();
        assertEquals(2, utm.outgoingCount());
        service.startCommand(0, 1);
        for (int i = 0; i < 400 && utm.outgoingCount() > 0; i++) {
            Thread.sleep(50);
        }
        service.destroy();
        assertEquals(0, utm.outgoingCount());

        // The ticket marks our query processed; the ticket and the rests are recorded as received.
        ExchangeDocument query = EngineProvider.getEngine().getSettings().findById(sent, false);
        assertEquals(ExchangeDocument.Status.PROCESSED, query.getStatus());
        int received = 0;
        for (ExchangeDocument doc : EngineProvider.getEngine().getSettings().query(false).toList()) {
            if (doc.getDirection() == ExchangeDocument.Direction.OUT) {
                received++;
                assertEquals(ExchangeDocument.Status.PROCESSED, doc.getStatus());
            }
        }
        assertTrue(received >= 2);
    }

    @Test
    public void syncScheduleWaitsOutThePeriodSinceItsLastRun() throws Exception {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(UtmCheckSchedule.class.getName(), android.content.Context.MODE_PRIVATE);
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

    /** The UtmSyncService the four-hour schedule starts to resend what the UTM has not answered. */
    private ServiceController<UtmSyncService> updateClientsService() throws Exception {
        UtmSyncService.Companion.startUpdateClients(RuntimeEnvironment.getApplication());
        return Robolectric.buildService(UtmSyncService.class, awaitStarted(UtmSyncService.class, ".UPDATE_CLIENTS")).create();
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
    public void eachResendCycleSendsOnlyTheLatestUnansweredCopy() throws Exception {
        ServiceController<UtmSyncService> service = updateClientsService();
        service.get().getUtmExchange().sendQueryRests(); // its ticket is never fetched: unanswered
        for (int cycle = 1; cycle <= 2; cycle++) {
            final int records = cycle + 1;
            service.startCommand(0, cycle);
            // the resent copy waits for its answer; the copies before it no longer do
            AlcoholJobsTest.await(() -> sentStatuses().size() == records
                    && count(sentStatuses(), ExchangeDocument.Status.NEW) == 1);
        }
        service.destroy();
        assertEquals(3, count(utm.postedTypes(), "QueryRests_v2"));
    }

    @Test
    public void transfersSentWithoutIdentityAreResent() throws Exception {
        ServiceController<UtmSyncService> service = updateClientsService();
        // built as the transfer-to-shop and transfer-from-shop screens build them: no Identity
        ItemDto informB = new ItemDto("FB-0000010001", null, null);
        service.get().getUtmExchange().sendDocument(FSRAR_ID, new TransferDocument(null, new TransferDocument.TransferHeader("1", new Date(), null),
                Collections.singletonList(new TransferDocument.TransferPosition("0", "0000000000000000001", BigDecimal.ONE, informB, null))));
        service.get().getUtmExchange().sendDocument(FSRAR_ID, new TransferDocDto(null, new TransferDocDto.TransferHeaderDto("2", new Date(), null),
                Collections.singletonList(new TransferDocDto.TransferPositionDto("0", "0000000000000000001", BigDecimal.ONE, informB, null))));
        service.startCommand(0, 1);
        AlcoholJobsTest.await(() -> count(utm.postedTypes(), "TransferToShop") == 2 && count(utm.postedTypes(), "TransferFromShop") == 2);
        service.destroy();
    }
}
