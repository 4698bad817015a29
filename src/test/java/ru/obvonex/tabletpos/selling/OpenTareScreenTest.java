/*
 * Drives OpenTareActivity under Robolectric. The activity is created, the engine it holds is
 * readied on a worker thread, a cashier signs in, and keg 101 is imported and made unmarked
 * alcohol. Only then is the screen started and resumed. The catalogue pick is answered by hand
 * with the keg's code, and the journal is read through the same engine. Closing is confirmed and
 * polled until the document is CLOSED and the balance has dropped from 20 to 19.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.exchange.codec.FirstConverter;
import ru.obvonex.tabletpos.engine.exchange.importing.FileImporter;
import ru.obvonex.tabletpos.engine.exchange.paths.NullPathResolver;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.report.record.ShiftRecord;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.activities.OpenTareActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

/**
 * Open tare from its screen. The cashier picks a keg of beer from the catalogue, it stands in
 * the journal as a new document; closing the documents (confirmed) closes it and takes the keg off
 * the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenTareScreenTest {

    /**
     * Covers all states from the epoch to a minute ahead, and closes the cursor even if toList
     * throws.
     */
    private static List<ShiftRecord> journal(EngineFacade engine) {
        Cursor2<ShiftRecord> cursor = engine.findDocuments(new Date(0), new Date(System.currentTimeMillis() + 60000),
                Arrays.asList(DocumentState.values()), null);
        try {
            return cursor.toList();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void kegOpenedAndClosedFromTheScreen() throws Exception {
        // Only created here, so the test can take the screen's engine and prepare data before
        // starting and resuming it further down.
        ActivityController<OpenTareActivity> controller = Robolectric.buildActivity(OpenTareActivity.class).create();
        OpenTareActivity screen = controller.get();
        // engineState is private to BaseActivity, hence the reflection.
        Field field = BaseActivity.class.getDeclaredField("engineState");
        field.setAccessible(true);
        EngineFacade engine = (EngineFacade) field.get(screen);
        // the start chain's worker, as InitializationActivity runs it, while the main looper turns
        final boolean[] ready = new boolean[1];
        final TextView status = new TextView(screen);
        // The worker stores isReady's answer in a one-slot array, because a lambda cannot assign a
        // local variable.
        Thread worker = new Thread(() -> ready[0] = engine.isReady(screen, status, false));
        worker.start();
        // Idles the main looper every 20 ms while the worker is alive, so work it posts to the
        // main thread can run meanwhile.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
        assertTrue(ready[0]);
        // Signs in user "1" once the engine is ready.
        assertTrue(SessionManager.getInstance().authenticate("1", null));
        AppSettings.getInstance().setAlcoholControlType(AlcoholControlType.NO_CONTROL);
        new FileImporter(screen.getResources(), new NullPathResolver(), new FirstConverter(),
                new ScopedLogger(OperationType.MANUAL_EXCHANGE, true)).read(new BufferedReader(new StringReader(
                "##@@&&\r\n#\r\n$$$REPLACEQUANTITYWITHOUTSALE\r\n101;4600000000012;Пиво светлое (кег);;2500,00;20;;;;;;;;;шт;0;1\r\n")), null);
        // The imported keg is made unmarked alcohol and saved, and update must report success.
        Commodity keg = CommodityManager.findByCode("101", true);
        keg.setType(CommodityType.ALCOHOL_NOT_MARKED);
        assertTrue(EngineProvider.getEngine().getLineItemEditor().update(keg));
        // Started and resumed only after the keg is in place with its type set.
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.button_add_position).performClick();
        // The add button starts the catalogue for a result. The answer is given by hand: a list
        // holding code 101 under outCommodityCodesList.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("outCommodityCodesList", new ArrayList<>(Collections.singletonList("101"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DocumentState.NEW, journal(engine).get(0).state);
        // Rows in the list minus the footer views must come to one document.
        assertEquals(1, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount() - ((ListView) screen.findViewById(R.id.list)).getFooterViewsCount());

        screen.findViewById(R.id.button_close).performClick();
        // Closing asks for confirmation, given with the yes button.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        // Polls the close for up to 10 seconds instead of checking once, idling the main looper
        // every 20 ms. The assertion after the loop reports a timeout.
        long end = System.currentTimeMillis() + 10000;
        while (journal(engine).get(0).state != DocumentState.CLOSED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DocumentState.CLOSED, journal(engine).get(0).state);
        // One keg taken off the imported 20 leaves 19.
        assertEquals(0, new BigDecimal(19).compareTo(CommodityManager.findByCode("101", false).getQuantity()));
    }
}
