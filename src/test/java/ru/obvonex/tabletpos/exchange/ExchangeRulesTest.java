/*
 * Three JUnit tests under Robolectric, each starting from the main menu reached through
 * StartChain. One exports a closed session to the folder that FileExchangeJobTest sets up, then
 * checks the first lines of the output file and one document line. The other two point the
 * exchange at a StockServiceServer and check, from what it recorded, how documents are sent and
 * how goods are read. stockService starts that server while writing the settings, and stop shuts
 * it down after each test.
 */
package ru.obvonex.tabletpos.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import hosts.StockServiceServer;
import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSystem;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.ExchangeActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * The rules the exchanges rest on: the export line of the text format, the documents sent to the
 * stock-keeping service in batches of 40, each once, and its goods read in pages of 5000 until a
 * page is not full.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRulesTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own server, which
     * stop shuts down afterwards.
     */
    private final StockServiceServer service = new StockServiceServer();
    private final ScopedLogger logger = new ScopedLogger(OperationType.MANUAL_EXCHANGE, true);

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the class, before any test reaches the main menu.
        StartChain.startSignIn();
    }

    @After
    public void stop() {
        service.stop();
    }

    /** The main menu, with the stock-keeping service's point as the exchange system. */
    private ExchangeSystem stockService(ActivityController<StartActivity> menu) throws Exception {
        // start must run first, since its return value is stored as the base URL. The value
        // addAccount returns is stored as the credential for that login, with point id 1 and the
        // same point name as the account. The settings are all written before createExchange is
        // called.
        AppSettings settings = AppSettings.getInstance();
        settings.setServiceBaseUrl("msBaseUrl", service.start());
        settings.setMsCredentials("shop@example.org", service.addAccount("shop@example.org", "secret", "Точка продаж 1"));
        settings.setMsPointId(1);
        settings.setMsPointName("Точка продаж 1");
        settings.setExchangeSystemType(ExchangeSystemType.MS);
        return Application.from(menu.get()).getComponent().exchangeManager().createExchange(ExchangeSystemType.MS);
    }

    @Test
    public void exportFileHasItsHeaderAndEachDocumentLineItsFields() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        Context context = menu.get();
        File dir = FileExchangeJobTest.folder(FileExchangeJobTest.HEADER);
        FileExchangeJobTest.setUpFolder(menu, dir);
        AppSettings settings = AppSettings.getInstance();
        // Field 4 and field 26 of the checked line must carry these two numbers, and the date
        // format decides the shape of field 1.
        settings.setAstuPosNumber(7);
        settings.setAstuUnitNumber(3);
        settings.setAstuExchangeDateFormat("yyyy-MM-dd");
        // Read before the export, which must advance it by exactly one.
        int report = settings.getExportReportId();
        EngineFacade engine = ExchangeEnv.engine(menu.get());
        // An opened and closed session gives the export documents to write.
        engine.openSoftwareSession();
        engine.closeSoftwareSession();

        Activity exchange = StartChain.launch(ExchangeActivity.class, new Intent(context, ExchangeActivity.class)).get();
        exchange.findViewById(R.id.button_export).performClick();
        String shown = ExchangeEnv.awaitMessage(30000);
        assertTrue(shown, new File(dir, "out.txt").isFile());
        List<String> lines = FileUtils.readLines(new File(dir, "out.txt"), "windows-1251");
        // The first three lines are "#", "1" and the new report id. For example, a stored id of 12
        // must appear as 13 on the third line and in the settings afterwards.
        assertEquals(List.of("#", "1", String.valueOf(report + 1)), lines.subList(0, 3));
        assertEquals(report + 1, settings.getExportReportId());
        // Splitting with limit -1 keeps trailing empty fields, so the expected 45 counts empty
        // fields at the end. Only the first line whose field 3 is 62 is checked.
        String[] open = lines.stream().map(line -> line.split(";", -1)).filter(f -> f.length > 3 && f[3].equals("62"))
                .findFirst().orElseThrow(() -> new AssertionError(lines));
        assertEquals(45, open.length);
        assertEquals("7", open[4]);
        assertEquals("3", open[26]);
        assertTrue(open[1], open[1].matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(open[2], open[2].matches("\\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void documentsGoToTheServiceInBatchesOf40EachOnce() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ExchangeSystem exchange = stockService(menu);
        EngineFacade engine = ExchangeEnv.engine(menu.get());
        // Twenty open/close cycles plus one open session must produce at least 41 documents, as
        // asserted below, so more than one batch is needed.
        for (int i = 0; i < 20; i++) {
            engine.openSoftwareSession();
            engine.closeSoftwareSession();
        }
        engine.openSoftwareSession();

        exchange.prepareExport(menu.get(), false, null, logger);
        exchange.exportData(menu.get(), null, logger, null);
        // a batch holds at most 40 documents (field 5), each document and line (field 0) is sent once
        Set<String> documents = new HashSet<>(), lines = new HashSet<>();
        // Each recorded element is one batch, with lines joined by CRLF. Field 5 groups the lines
        // into documents, and field 0 must be unique across every batch.
        for (String batch : service.store.documents) {
            Set<String> inBatch = new HashSet<>();
            for (String line : batch.split("\r\n")) {
                String[] fields = line.split(";", -1);
                inBatch.add(fields[5]);
                assertTrue(line, lines.add(fields[0]));
            }
            assertTrue(inBatch.size() <= 40);
            assertTrue(Collections.disjoint(documents, inBatch));
            documents.addAll(inBatch);
        }
        // The batch count must equal the ceiling of documents/40, so batches are packed full: 41
        // documents give (41+39)/40 = 2, 80 give 2, and 81 give 3.
        assertTrue(documents.size() >= 41);
        assertEquals((documents.size() + 39) / 40, service.store.documents.size());
        // Everything was sent, so a second prepareExport must throw ExchangeException; returning
        // normally fails the test.
        try {
            exchange.prepareExport(menu.get(), false, null, logger);
            fail("the sent documents are marked sent");
        } catch (ExchangeException expected) {
        }
    }

    @Test
    public void goodsAreReadInPagesUntilAPageIsNotFull() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ExchangeSystem exchange = stockService(menu);
        // Exactly one full page of 5000 goods. The full first page forces a second request, which
        // finds no more, so two GET product requests are expected.
        for (int i = 1; i <= 5000; i++)
            service.store.loadProduct(i + ";;Товар " + i + ";;10,00;1;;;;;;;;;шт;0;1");
        service.store.employees = "1;1;;1;\n";

        exchange.prepareImport(menu.get(), false, logger);
        exchange.importData(menu.get(), logger, null);
        assertEquals(2, (int) service.store.requests.get("GET product"));
        assertEquals(5000, CommodityManager.count());
    }
}
