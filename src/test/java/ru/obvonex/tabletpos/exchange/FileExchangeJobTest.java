/*
 * Robolectric tests of the folder exchange, driven through the screens as a user would. folder
 * writes the input file to emulated external storage. setUpFolder walks the settings screens to
 * make that folder the import and export channel of exchange task 1. exchangeScreen opens the
 * service menu's exchange screen. The tests check that the channel in use cannot be deleted, that
 * a goods file with a bad line changes nothing while a good one fills the catalog, barcodes and
 * dictionary, that documents go out by e-mail through a cache file provider, and that a sale's
 * discounts reach the exported file. ExchangeEnv and ExchangeRulesTest also use HEADER and these
 * helpers.
 */
package ru.obvonex.tabletpos.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.TreeSet;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.channel.FileChannel;
import ru.obvonex.tabletpos.engine.exchange.ExchangeUtils;
import ru.obvonex.tabletpos.engine.actions.ActionType;
import ru.obvonex.tabletpos.selling.PaybackJobTest;
import ru.obvonex.tabletpos.selling.Screens;
import ru.obvonex.tabletpos.selling.SellJobTest;
import ru.obvonex.tabletpos.settings.SettingsScreens;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.activities.CashSellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.ExchangeActivity;
import ru.obvonex.tabletpos.ui.activities.SellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.ServiceActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.ChannelPropertiesSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.settings.ASTUExchangeSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.EditChannelPropertiesActivity;
import ru.obvonex.tabletpos.ui.activities.settings.ExchangeSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * The exchange folder set up on the exchange settings screens; a goods file in the text format
 * (taxes, goods, barcodes, users) put into it is imported from the service menu's exchange screen and
 * its goods are in the catalog, and the documents are sent by e-mail; a line the importer rejects is
 * reported and the file's changes are not applied.
 */
@RunWith(RobolectricTestRunner.class)
public class FileExchangeJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    static final String HEADER = "##@@&&\r\n#\r\n";

    /** The exchange folder on the device's storage, with in.txt holding the text. */
    static File folder(String text) throws Exception {
        // Marks the shadowed external storage as mounted before the folder on it is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "exchange");
        // Overwrites in.txt, so calling folder again on the same folder replaces the text that the
        // next import reads.
        FileUtils.writeStringToFile(new File(dir, "in.txt"), text, "windows-1251");
        return dir;
    }

    /**
     * Sets the folder up as a user does from the main menu: exchange settings, system ASTU, a folder
     * channel added on the channels tab (the folder chosen in the file chooser), then chosen for the
     * import and the export. Returns the exchange settings screen, left open.
     */
    static ActivityController<ExchangeSettingsActivity> setUpFolder(ActivityController<?> menu, File dir) throws Exception {
        ActivityController<SettingsActivity> settings = Nav.click(menu, R.id.button_settings, SettingsActivity.class);
        ActivityController<ExchangeSettingsActivity> exchange = SettingsScreens.item(settings, R.string.settings_a_item_exchange, ExchangeSettingsActivity.class);
        // The system type row opens a list dialog. answerDialogs picks the item whose text is
        // ASTU's toString and waits up to 5 s for the setting to change.
        ExchangeEnv.tap(exchange.get(), R.id.edit_exchange_system_type);
        ExchangeEnv.answerDialogs(() -> AppSettings.getInstance().getExchangeSystemType() == ExchangeSystemType.ASTU, 5000,
                ExchangeSystemType.ASTU.toString());
        ExchangeEnv.tap(exchange.get(), R.id.edit_exchange_settings);
        ActivityController<ASTUExchangeSettingsActivity> astu = Nav.open(exchange, ASTUExchangeSettingsActivity.class);
        astu.get().findViewById(R.id.button_add).performClick();
        ActivityController<EditChannelPropertiesActivity> edit = Nav.open(astu, EditChannelPropertiesActivity.class);
        ((EditText) edit.get().findViewById(R.id.edit_caption)).setText("Папка обмена");
        // The directory field opens a chooser dialog. The loop below clicks the parent folder,
        // then the folder itself, matching each step by File.equals against the adapter's items.
        // If a step is not listed, nothing is clicked for it.
        edit.get().findViewById(R.id.edit_directory).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView files = (ListView) chooser.findViewById(R.id.lv_filesystem);
        for (File step : new File[]{dir.getParentFile(), dir})
            for (int i = 0; i < files.getAdapter().getCount(); i++)
                if (step.equals(files.getAdapter().getItem(i))) {
                    files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
                    break;
                }
        chooser.findViewById(R.id.btn_ok).performClick();
        // The channel is saved through the menu's accept action, then control returns to the ASTU
        // settings screen.
        Nav.menu(edit, R.id.action_accept);
        Nav.back(edit, astu);
        // the channel just added is the last one listed
        for (int setting : new int[]{R.id.edit_import_channel, R.id.edit_export_channel}) {
            ExchangeEnv.tap(astu.get(), setting);
            ListView channels = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
            // Index of the last row: for example, 1 when the list holds one earlier channel and
            // the new one.
            int last = channels.getAdapter().getCount() - 1;
            channels.performItemClick(channels.getAdapter().getView(last, null, channels), last, last);
            // Idling applies the choice before the next setting row is tapped.
            Nav.idle();
        }
        // The import channel of exchange task 1 must be a FileChannel on the chosen path; any
        // other channel type fails the cast.
        assertEquals(dir.getPath(), ((FileChannel) ExchangeUtils.getImportChannel(ExchangeUtils.getExchangeTask(1L))).getPath());
        // Only the ASTU screen is finished. The exchange settings screen is returned still open,
        // so a caller can tap its rows again.
        astu.get().finish();
        Nav.back(astu, exchange);
        return exchange;
    }

    /** The service menu's exchange screen, from the main menu. */
    static Activity exchangeScreen(ActivityController<?> menu) {
        ActivityController<ServiceActivity> service = Nav.click(menu, R.id.button_service, ServiceActivity.class);
        return Nav.click(service, R.id.button_exchange, ExchangeActivity.class).get();
    }

    /** The folder channel that the exchange task uses is refused when the user deletes it on the channels tab. */
    @Test
    public void channelInUseIsKeptWhenDeleted() throws Exception {
        ActivityController<ExchangeSettingsActivity> exchange = setUpFolder(StartChain.toMainMenu(), folder(HEADER));
        // The id is taken from the task, so the row searched for below is the channel in use.
        long id = ExchangeUtils.getImportChannel(ExchangeUtils.getExchangeTask(1L)).getId();
        ExchangeEnv.tap(exchange.get(), R.id.edit_exchange_settings);
        ActivityController<ASTUExchangeSettingsActivity> astu = Nav.open(exchange, ASTUExchangeSettingsActivity.class);
        SwipeMenuListView channels = null;
        for (Fragment tab : astu.get().getSupportFragmentManager().getFragments())
            if (tab instanceof ChannelPropertiesSettingsFragment)
                channels = (SwipeMenuListView) tab.getView().findViewById(R.id.list);
        // An effectively final copy of channels, so the lambda on the next line can use it.
        SwipeMenuListView list = channels;
        // The tab's list fills after it is shown; waiting for more than one row lets the search
        // below find the added channel.
        Nav.until(() -> list.getAdapter().getCount() > 1);
        int row = 0;
        while (((AbstractChannel) list.getAdapter().getItem(row)).getId() != id)
            row++;
        // Opens that row's swipe menu, then clicks the second child of a freshly built row view as
        // the delete action.
        list.openMenu(row);
        ((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(1).performClick();
        assertEquals("Канал используется и не может быть удалён", ExchangeEnv.awaitMessage(5000));
        // The refused channel must still be stored under the same id.
        assertNotNull(ExchangeUtils.getChannel(id));
    }

    @Test
    public void goodsFileIsImportedFromTheServiceMenu() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        Context context = menu.get();
        // a line the importer refuses: reported, and none of the file's changes applied
        File dir = folder(HEADER + "$$$REPLACEQUANTITYWITHOUTSALE\r\n"
                + "201;;Сыр;;300,00;1;;;;;;;;;кг;0;1\r\n"
                + ";;Без кода;;1,00;1;;;;;;;;;шт;0;1\r\n");
        setUpFolder(menu, dir).get().finish();
        menu.resume();
        Activity exchange = exchangeScreen(menu);
        exchange.findViewById(R.id.button_import_from_dir).performClick();
        String refused = ExchangeEnv.awaitMessage(30000);
        assertTrue(refused, refused.contains("строка 5"));
        assertNull(CommodityManager.findByCode("201", false));
        // Dismissed so the next awaitMessage does not return this message again.
        ShadowDialog.getLatestDialog().dismiss();

        // Rewrites in.txt in the same folder, so the channel set up above reads the new text on
        // the next import.
        folder(HEADER
                + "$$$ADDTAXRATES\r\nНДС 20%;20;;0;20,00;1\r\n"
                + "$$$ADDTAXGROUPS\r\nОсновная;10\r\n"
                + "$$$ADDTAXGROUPRATES\r\n1;Основная;НДС 20%;\r\n"
                + "$$$REPLACEQUANTITYWITHOUTSALE\r\n"
                + "101;4600000000012;Хлеб белый;;45,50;20;;;;;;;;;шт;0;1;;;;;;Основная\r\n"
                + "102;4600000000029;Молоко;;89,90;5;;;;;;;;;л;0;1\r\n"
                + "$$$ADDBARCODES\r\n4600000000036;101\r\n"
                + "$$$ADDUSERS\r\n7;Петрова;;2;1234\r\n");
        exchange.findViewById(R.id.button_import_from_dir).performClick();
        ExchangeEnv.awaitMessage(30000);

        Commodity bread = CommodityManager.findByCode("101", false);
        assertNotNull(bread);
        assertEquals("Хлеб белый", bread.getName());
        // compareTo ignores scale, so a stored 45.5 matches 45.50.
        assertEquals(0, new BigDecimal("45.50").compareTo(bread.getPrice()));
        assertNotNull(CommodityManager.findByCode("102", false));
        assertEquals("Основная", bread.getTaxGroup().getCode());
        // Good 101 keeps the barcode from its goods line and gains the one the barcode section
        // adds for 101. Comparing TreeSets makes the order irrelevant.
        assertEquals(new TreeSet<>(Arrays.asList("4600000000012", "4600000000036")),
                new TreeSet<>(Arrays.asList(CommodityManager.getPropertyValues(bread.getId()))));
        // User 7 from the users section must be in the dictionary.
        assertNotNull(DictionaryRepository.getInstance().getItemsByCode().get("7"));

        // the documents go out by e-mail: exported to the cache folder and handed over by the file provider
        EngineFacade facade = ExchangeEnv.engine(exchange);
        // A closed session gives the e-mail export documents to write, checked below through
        // ";62;".
        facade.openSoftwareSession();
        facade.closeSoftwareSession();
        exchange.findViewById(R.id.button_export_via_email).performClick();
        Dialog params = ShadowDialog.getLatestDialog();
        // a name of spaces is refused and the dialog stays
        ((EditText) params.findViewById(R.id.et_filename)).setText("   ");
        params.findViewById(R.id.btn_send).performClick();
        assertTrue(params.isShowing());
        ((EditText) params.findViewById(R.id.et_filename)).setText("docs.txt");
        params.findViewById(R.id.btn_send).performClick();
        // Polls up to 20 s for the started activity. peekNextStartedActivity leaves it queued for
        // getNextStartedActivity.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(exchange).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(exchange).getNextStartedActivity();
        View shown = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        // If nothing started, the latest dialog's message, when it has one, becomes the failure
        // text.
        assertNotNull(shown == null ? "no chooser" : ((TextView) shown).getText().toString(), chooser);
        // A chooser intent carries the real send intent in EXTRA_INTENT, and the file's content
        // URI is that intent's EXTRA_STREAM.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://ru.obvonex.tabletpos.cachedfileprovider/docs.txt", uri.toString());
        // The name typed in the dialog is both the last URI segment and the file's name in the
        // cache folder.
        String text = FileUtils.readFileToString(new File(context.getCacheDir(), "docs.txt"), "windows-1251");
        assertTrue(text, text.contains(";62;"));
    }

    /**
     * A good sold at 10.00 with a 5% position discount (0.50) and a 10% receipt discount (0.95),
     * exported to the folder from the service menu: each discount line carries its percent, then its sum.
     */
    @Test
    public void saleDiscountsAreExportedWithTheirPercentAndSum() throws Exception {
        File dir = folder(HEADER);
        setUpFolder(StartChain.toMainMenu(), dir).get().finish();
        ActivityController<CashOperationsActivity> ops = SellJobTest.openSession();
        Screens.commodity("301", "Сыр", "20.00", "10");
        ActivityController<EditSellReceiptActivity> sell = Screens.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        SellJobTest.pick(sell, "301");
        // 5% of 10.00 takes 0.50 off the first line, leaving 9.50.
        PaybackJobTest.fivePercentOffFirstLine(sell);
        ActivityController<SellPaymentActivity> pay = Screens.click(sell, R.id.button_pay, SellPaymentActivity.class);
        Nav.focus(pay, R.id.edit_discount_percent);
        Nav.type(pay.get(), "10");
        // 9.50 less 10% (0.95) gives 8.55.
        assertEquals("8.55", ((TextView) pay.get().findViewById(R.id.edit_total_sum)).getText().toString());
        ActivityController<CashSellPaymentActivity> sale = Screens.click(pay, R.id.button_pay_cash_no_change, CashSellPaymentActivity.class);
        // Any exception from Screens.session fails the wait as an AssertionError, since the
        // supplier cannot throw checked exceptions.
        ExchangeEnv.await(() -> {
            try {
                return Screens.session(sale.get()).getActionType() == ActionType.FINISH;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20000);
        // the export takes the last closed session
        ops.resume();
        ops.get().findViewById(R.id.button_close_session).performClick();
        Nav.answer(R.id.button_yes);
        // Same close wait as ExchangeEnv.openAndCloseSession: the session must be closed and the
        // latest dialog hidden.
        ExchangeEnv.await(() -> !AppSettings.getInstance().isSessionOpen()
                && !ShadowDialog.getLatestDialog().isShowing(), 20000);

        File out = new File(dir, "out.txt");
        // A fresh main menu from StartChain opens the exchange screen for the export.
        exchangeScreen(StartChain.toMainMenu()).findViewById(R.id.button_export).performClick();
        // Polls the file instead of a message; File.length gives 0 while out.txt does not exist
        // yet.
        ExchangeEnv.await(() -> out.length() > 0, 20000);
        String text = FileUtils.readFileToString(out, "windows-1251");
        String position = null, receipt = null;
        // Lines may end in CRLF or LF. The line with 5 in field 3 fills position and the one with
        // 35 fills receipt, each taken from fields 9 to 11, and a later match replaces an earlier
        // one.
        for (String line : text.split("\r?\n")) {
            String[] fields = line.split(";", -1);
            if (fields.length > 11 && fields[3].equals("5")) position = fields[9] + ";" + fields[10] + ";" + fields[11];
            if (fields.length > 11 && fields[3].equals("35")) receipt = fields[9] + ";" + fields[10] + ";" + fields[11];
        }
        // Values use decimal commas, with each percent before its sum: 5,00 then 0,50, and 10,00
        // then 0,95.
        assertEquals(text, "1;5,00;0,50", position);
        assertEquals(text, "1;10,00;0,95", receipt);
    }
}
