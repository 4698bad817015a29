package ru.obvonex.tabletpos.part3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.db.upgrade.DemoDbUpgradeHandler;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.exchange.codec.FirstConverter;
import ru.obvonex.tabletpos.engine.exchange.importing.FileImporter;
import ru.obvonex.tabletpos.engine.exchange.paths.NullPathResolver;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.report.record.ShiftRecord;
import ru.obvonex.tabletpos.engine.session.SessionManager;

/**
 * Open tare (the journal OpenTareActivity shows): a tare opened with its mark stands as a NEW
 * document and holds the mark; closing it takes the tare off the balance; a deleted NEW tare
 * frees the mark and leaves the balance as it was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OpenTareJournalTest {

    private static final List<DocumentState> ALL = Arrays.asList(DocumentState.values());

    private List<ShiftRecord> journal(EngineFacade engine, List<DocumentState> states) {
        return engine.findDocuments(new Date(0), new Date(System.currentTimeMillis() + 60000), states, null).toList();
    }

    /** The tare as OpenTareActivity.createPosition makes it, with the mark the scan gave. */
    private SalePosition tare(Commodity commodity, String mark) {
        SalePosition position = new SalePosition(-1, commodity, commodity.getQuantity(), commodity.getQuantity(),
                BigDecimal.ONE, "4600000000012", null, BigDecimal.ZERO);
        position.setArticleCode(mark);
        return position;
    }

    @Test
    public void openCloseAndDeleteTares() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ru.obvonex.tabletpos.engine.egais.UtmFileStorage.getInstance().init(context);
        DaoProvider dao = EngineProvider.getEngine();
        dao.initialize(context, new DemoDbUpgradeHandler(context, null, false));
        AppSettings.getInstance().attachStorage(dao.getSettingsSource());
        SessionManager.getInstance().init(dao, AppSettings.getInstance());
        new FileImporter(context.getResources(), new NullPathResolver(), new FirstConverter(),
                new ScopedLogger(OperationType.MANUAL_EXCHANGE, true)).read(new BufferedReader(new StringReader(
                "##@@&&\r\n#\r\n$$$REPLACEQUANTITYWITHOUTSALE\r\n101;4600000000012;Пиво светлое;;250,00;20;;;;;;;;;шт;0;1\r\n")), null);
        EngineFacade engine = new EngineFacade(context, null, null, null);
        Commodity beer = CommodityManager.findByCode("101", false);

        engine.addPosition(tare(beer, "MARK-1"));
        List<ShiftRecord> opened = journal(engine, Collections.singletonList(DocumentState.NEW));
        assertEquals(1, opened.size());
        assertEquals("101", opened.get(0).code);
        assertEquals("MARK-1", opened.get(0).mark);
        assertFalse(engine.isMarkFree("MARK-1"));

        engine.processOpenTare(opened.get(0).documentNumber);
        assertEquals(DocumentState.CLOSED, journal(engine, ALL).get(0).state);
        assertEquals(0, new BigDecimal(19).compareTo(CommodityManager.findByCode("101", false).getDiscount()));

        engine.addPosition(tare(beer, "MARK-2"));
        List<ShiftRecord> second = journal(engine, Collections.singletonList(DocumentState.NEW));
        assertEquals(1, second.size());
        engine.deleteDocument(second.get(0).documentNumber);
        assertEquals(1, journal(engine, ALL).size());
        assertTrue(engine.isMarkFree("MARK-2"));
        assertEquals(0, new BigDecimal(19).compareTo(CommodityManager.findByCode("101", false).getDiscount()));
    }

    /** Unmarked beer opened without the UTM waits, counted, in the beer write-off journal. */
    @Test
    public void openedBeerIsCountedForWriteOff() {
        Context context = RuntimeEnvironment.getApplication();
        ru.obvonex.tabletpos.engine.egais.UtmFileStorage.getInstance().init(context);
        DaoProvider dao = EngineProvider.getEngine();
        dao.initialize(context, new DemoDbUpgradeHandler(context, null, false));
        EngineFacade engine = new EngineFacade(context, null, null, null);
        engine.registerOpenedTare("101", 1);
        engine.registerOpenedTare("101", 1);
        List<ru.obvonex.tabletpos.engine.egais2.CodedItem> waiting = dao.getStringIntWriter().query(false).toList();
        assertEquals(1, waiting.size());
        assertEquals("101", waiting.get(0).getCode());
        assertEquals(2, waiting.get(0).getRate());
    }
}
