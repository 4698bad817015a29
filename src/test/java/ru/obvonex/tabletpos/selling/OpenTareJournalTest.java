/*
 * Exercises open tare on a freshly initialized database, calling EngineFacade directly. Each test
 * adds one tare position of commodity 101, imported with a balance of 20, then reads the documents
 * journal by state. Sending through OpenTareSender closes the document and lowers the balance,
 * deleting a NEW document frees its mark, and a non-alcohol tare under UTM is refused. The setup
 * runs before every test in a fixed order, because later steps use what earlier ones set up.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.db.upgrade.DemoDbUpgradeHandler;
import ru.obvonex.tabletpos.engine.dialog.OpenTareSender;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.egais.UtmFileStorage;
import ru.obvonex.tabletpos.engine.egais2.CodedItem;
import ru.obvonex.tabletpos.engine.exchange.codec.FirstConverter;
import ru.obvonex.tabletpos.engine.exchange.importing.FileImporter;
import ru.obvonex.tabletpos.engine.exchange.paths.NullPathResolver;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.report.record.ShiftRecord;
import ru.obvonex.tabletpos.engine.session.SessionManager;

/**
 * Open tare (OpenTareActivity's journal and OpenTareSender). An opened tare stands as a NEW
 * document; closing sends it (unmarked beer under the UTM waits in the beer write-off journal),
 * closes it and takes it off the balance; a deleted NEW tare frees its mark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenTareJournalTest {

    /**
     * All document states, used to read the whole journal.
     */
    private static final List<DocumentState> ALL = Arrays.asList(DocumentState.values());
    /**
     * Only NEW, the state an opened tare stands in.
     */
    private static final List<DocumentState> NEW = Collections.singletonList(DocumentState.NEW);

    private Context context;
    private DaoProvider dao;
    private EngineFacade engine;

    /**
     * The database is initialized first, then the settings attach to its settings source, then the
     * session manager is set up. The import then brings in commodity 101 at 250,00 with the
     * quantity 20 that the balance checks count down from.
     */
    @Before
    public void openDatabase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        UtmFileStorage.getInstance().init(context);
        dao = EngineProvider.getEngine();
        dao.initialize(context, new DemoDbUpgradeHandler(context, null, false));
        AppSettings.getInstance().attachStorage(dao.getSettingsSource());
        SessionManager.getInstance().init(dao, AppSettings.getInstance());
        new FileImporter(context.getResources(), new NullPathResolver(), new FirstConverter(),
                new ScopedLogger(OperationType.MANUAL_EXCHANGE, true)).read(new BufferedReader(new StringReader(
                "##@@&&\r\n#\r\n$$$REPLACEQUANTITYWITHOUTSALE\r\n101;4600000000012;Пиво светлое;;250,00;20;;;;;;;;;шт;0;1\r\n")), null);
        engine = new EngineFacade(context, null, null, null);
        // UTM control is set last, after the engine exists; the sending tests depend on it.
        AppSettings.getInstance().setAlcoholControlType(AlcoholControlType.USE_UTM);
    }

    private List<ShiftRecord> journal(List<DocumentState> states) {
        // The range runs from the epoch to a minute ahead, so documents made moments ago fall
        // inside it.
        Cursor2<ShiftRecord> cursor =
                engine.findDocuments(new Date(0), new Date(System.currentTimeMillis() + 60000), states, null);
        try {
            return cursor.toList();
        } finally {
            // Closes the cursor even if toList throws.
            cursor.close();
        }
    }

    /** Tare of commodity 101 as the scan gives it (barcode, mark). */
    private SalePosition tare(CommodityType type, String mark) {
        // A tare of quantity one at 250.00 with barcode 4600000000012. The mark is null for
        // unmarked tare.
        return new SalePosition(-1, type, "101", "Пиво светлое", null, new BigDecimal("250.00"), new BigDecimal("250.00"),
                BigDecimal.ONE, "4600000000012", mark, BigDecimal.ZERO, null, null, null);
    }

    private BigDecimal balance() {
        // Reads the stored quantity of commodity 101 afresh on each call.
        return CommodityManager.findByCode("101", false).getQuantity();
    }

    @Test
    public void openedBeerIsSentClosedAndTakenOffTheBalance() {
        engine.addPosition(tare(CommodityType.ALCOHOL_NOT_MARKED, null));
        List<ShiftRecord> opened = journal(NEW);
        assertEquals(1, opened.size());
        assertEquals("101", opened.get(0).code);

        // toBlocking().value() waits on this thread for the sender to finish before the checks
        // run.
        OpenTareSender.create(opened, null, engine, context).toBlocking().value();

        assertEquals(DocumentState.CLOSED, journal(ALL).get(0).state);
        // 20 minus the one tare gives 19. compareTo ignores scale, so 19.000 would also pass.
        assertEquals(0, new BigDecimal(19).compareTo(balance()));
        // The unmarked beer waits in the write-off journal as one item: code 101 at rate 1.
        List<CodedItem> waiting = dao.getStringIntWriter().query(false).toList();
        assertEquals(1, waiting.size());
        assertEquals("101", waiting.get(0).getCode());
        assertEquals(1, waiting.get(0).getRate());
        Intent sendBeer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A service must have been started with an action ending in .SEND_BEER.
        assertTrue(sendBeer.getAction().endsWith(".SEND_BEER"));
    }

    @Test
    public void deletedTareFreesItsMarkAndKeepsTheBalance() {
        engine.addPosition(tare(CommodityType.ALCOHOL_MARKED, "MARK-1"));
        assertFalse(engine.isMarkFree("MARK-1"));
        // deleteDocument takes the NEW tare's document number from the journal.
        engine.deleteDocument(journal(NEW).get(0).documentNumber);
        assertTrue(journal(ALL).isEmpty());
        assertTrue(engine.isMarkFree("MARK-1"));
        // Deleting a NEW tare leaves the balance at the imported 20.
        assertEquals(0, new BigDecimal(20).compareTo(balance()));
    }

    @Test
    public void tareOfNonAlcoholIsRefusedUnderUtmAndStaysOpen() {
        engine.addPosition(tare(CommodityType.NORMAL, null));
        try {
            OpenTareSender.create(journal(NEW), null, engine, context).toBlocking().value();
            // AssertionError is not a RuntimeException, so a send that succeeds falls through the
            // catch and fails the test.
            throw new AssertionError("sent");
        } catch (RuntimeException e) {
            // The blocking call passes the failure on as a RuntimeException whose cause is the
            // sender's own exception.
            assertTrue(e.getCause() instanceof OpenTareSender.SendTareException);
        }
        assertEquals(1, journal(NEW).size());
        assertEquals(0, new BigDecimal(20).compareTo(balance()));
        // Unlike after a successful send, no service was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
