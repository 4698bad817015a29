package ru.obvonex.tabletpos.part5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import org.junit.BeforeClass;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.activities.ExchangeActivity;
import ru.obvonex.tabletpos.ui.activities.ServiceActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.math.BigDecimal;
import java.util.Collections;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.channel.FileChannel;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSystem;
import ru.obvonex.tabletpos.engine.exchange.ExchangeUtils;
import ru.obvonex.tabletpos.engine.model2.OperationType;

/**
 * Job 27: a goods file in the text format (taxes, goods, barcodes, users), put into the import folder,
 * is imported from the service menu's exchange screen and its goods are in the catalog, and the documents are sent by e-mail; a line the importer rejects is reported and the
 * file's changes are not applied.
 */
@RunWith(RobolectricTestRunner.class)
public class FileExchangeJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    static final String HEADER = "##@@&&\r\n#\r\n";

    /** The exchange folder as the ASTU settings screens leave it: channel "in", task 1 reading in.txt. */
    static void setUpFolder(Context context, File dir, String text) throws Exception {
        FileUtils.writeStringToFile(new File(dir, "in.txt"), text, "windows-1251");
        FileChannel channel = new FileChannel();
        channel.setName("in");
        channel.setDescription("Папка обмена");
        channel.setPath(dir.getPath());
        assertTrue(ExchangeUtils.insertChannel(channel));
        ExchangeChannel task = ExchangeUtils.getExchangeTask(1L);
        task.setLogin("in.txt");
        assertTrue(ExchangeUtils.updateExchangeTask(task, channel, Collections.<AbstractChannel>singletonList(channel), context.getResources()));
        AppSettings.getInstance().setExchangeSystemType(ExchangeSystemType.ASTU);
    }

    private ExchangeSystem openFolder(Context context, File dir, String text) throws Exception {
        Part5Env.open(context);
        setUpFolder(context, dir, text);
        final File work = new File(context.getFilesDir(), "Exchange");
        return new ru.obvonex.tabletpos.engine.exchange.document.DocumentExchange(new ru.obvonex.tabletpos.engine.exchange.ExchangeStorage() {
            public File getWorkingDirectory() { work.mkdirs(); return work; }
            public ru.obvonex.tabletpos.engine.operation.OperationBase createExportRequest(ru.obvonex.tabletpos.engine.filter.ExchangeDateFilter f) { return null; }
            public void deleteDirectory(File d) { FileUtils.deleteQuietly(d); }
        });
    }

    @Test
    public void goodsFileIsImportedFromTheServiceMenu() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        Context context = menu.get();
        setUpFolder(context, new File(context.getFilesDir(), "exchange"), HEADER
                + "$$$ADDTAXRATES\r\nНДС 20%;20;;0;20,00;1\r\n"
                + "$$$ADDTAXGROUPS\r\nОсновная;10\r\n"
                + "$$$ADDTAXGROUPRATES\r\n1;Основная;НДС 20%;\r\n"
                + "$$$REPLACEQUANTITYWITHOUTSALE\r\n"
                + "101;4600000000012;Хлеб белый;;45,50;20;;;;;;;;;шт;0;1;;;;;;Основная\r\n"
                + "102;4600000000029;Молоко;;89,90;5;;;;;;;;;л;0;1\r\n"
                + "$$$ADDBARCODES\r\n4600000000036;101\r\n"
                + "$$$ADDUSERS\r\n7;Петрова;;2;1234\r\n");

        menu.get().findViewById(R.id.button_service).performClick();
        Activity service = StartChain.launch(ServiceActivity.class, shadowOf(menu.get()).getNextStartedActivity()).get();
        service.findViewById(R.id.button_exchange).performClick();
        Activity exchange = StartChain.launch(ExchangeActivity.class, shadowOf(service).getNextStartedActivity()).get();
        exchange.findViewById(R.id.button_import_from_dir).performClick();
        Part5Env.awaitMessage(30000);

        Commodity bread = CommodityManager.findByCode("101", false);
        assertNotNull(bread);
        assertEquals("Хлеб белый", bread.getBarcode());
        assertEquals(0, new BigDecimal("45.50").compareTo(bread.getQuantity()));
        assertNotNull(CommodityManager.findByCode("102", false));
        assertEquals("Основная", bread.getTaxRate().getName());
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("4600000000012", "4600000000036")),
                new java.util.TreeSet<>(java.util.Arrays.asList(CommodityManager.getPropertyValues(bread.getId()))));
        assertNotNull(ru.obvonex.tabletpos.engine.DictionaryRepository.getInstance().getItemsByName().get("7"));

        // the documents go out by e-mail: exported to the cache folder and handed over by the file provider
        ru.obvonex.tabletpos.engine.EngineFacade facade = Part5Env.engine(exchange);
        facade.openSoftwareSession();
        facade.closeSoftwareSession();
        exchange.findViewById(R.id.button_export_via_email).performClick();
        android.app.Dialog params = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) params.findViewById(R.id.et_filename)).setText("docs.txt");
        params.findViewById(R.id.btn_send).performClick();
        for (long end = System.currentTimeMillis() + 20000; shadowOf(exchange).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(android.os.Looper.getMainLooper()).idle();
        android.content.Intent chooser = shadowOf(exchange).getNextStartedActivity();
        android.view.View shown = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertNotNull(shown == null ? "no chooser" : ((android.widget.TextView) shown).getText().toString(), chooser);
        android.net.Uri uri = ((android.content.Intent) chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT))
                .getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertEquals("content://ru.obvonex.tabletpos.cachedfileprovider/docs.txt", uri.toString());
        String text = FileUtils.readFileToString(new File(context.getCacheDir(), "docs.txt"), "windows-1251");
        assertTrue(text, text.contains(";62;"));
    }

    @Test
    public void rejectedLineIsReportedAndNothingIsApplied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "exchange");
        ExchangeSystem exchange = openFolder(context, dir, HEADER
                + "$$$REPLACEQUANTITYWITHOUTSALE\r\n"
                + "201;;Сыр;;300,00;1;;;;;;;;;кг;0;1\r\n"
                + ";;Без кода;;1,00;1;;;;;;;;;шт;0;1\r\n");
        ScopedLogger logger = new ScopedLogger(OperationType.MANUAL_EXCHANGE, true);
        exchange.sendAllOrSkip(context, false, logger);
        try {
            exchange.sendAll(context, logger, null);
            fail("the line without a code must be refused");
        } catch (ExchangeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("строка 5"));
        }
        assertNull(CommodityManager.findByCode("201", false));
    }
}
