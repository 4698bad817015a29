/*
 * Checks two printing paths end to end through the screens: a receipt header saved in the receipt
 * settings, and a price tag printed from a commodity card. Each test starts at the main menu and
 * walks the screens through the shared Nav and StartChain helpers. Background printing is waited
 * for by polling while the main looper runs. Results are read back from the event journal, from
 * the app settings and from the state of the latest dialog.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.common.log.LogEntry;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.filter.DocumentListFilter;
import ru.obvonex.tabletpos.engine.report.ReportParams;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.activities.BalanceDatabaseActivity;
import ru.obvonex.tabletpos.ui.activities.ViewCommodityActivity;
import ru.obvonex.tabletpos.ui.activities.settings.DictionariesSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.ReceiptSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.widget.ListMenu;
import ru.obvonex.tabletpos.ui.screen.CommoditiesOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * The receipt header set in the receipt settings is written to the fiscal printer (the
 * emulated one), and price tags: from the commodity card, the price tag is printed on the label printer chosen
 * by pricePrinterUsageType (KKM, the default: the emulated fiscal printer); each label is journaled
 * and no printer message is left.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptAndPriceTagJobTest {

    /**
     * Runs once for the class, before any test, so every test starts from a signed-in app.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /**
     * Reads every journal event newest first, so index 0 is the most recent entry; the finally
     * block closes the cursor even if reading a row throws.
     */
    private static List<String> journal() {
        List<String> details = new ArrayList<>();
        Cursor2<LogEntry> cursor = EventJournal.queryEvents(new ReportParams(), DocumentListFilter.SortMode.SORT_BY_DATE_DESC);
        try {
            for (int i = 0; i < cursor.getCount(); i++) details.add(cursor.getItemAt(i).getDetails());
        } finally {
            cursor.close();
        }
        return details;
    }

    /**
     * Depth-first search of the view tree that returns the first ListMenu found, or null if none;
     * item() then fails on the null.
     */
    private static ListMenu listMenu(View view) {
        if (view instanceof ListMenu) return (ListMenu) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListMenu found = listMenu(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the menu row with the given title and launches the screen it starts. */
    private static <T extends Activity> ActivityController<T> item(ActivityController<?> from, int title, Class<T> next) {
        // Rows are matched on their shown text against the localized title, so a renamed string
        // resource breaks the lookup.
        ListMenu menu = listMenu(from.get().getWindow().getDecorView());
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(from.get().getString(title))) {
                // The row view is built from the adapter rather than taken from the list, because
                // a row may not be laid out yet.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                // Posted work must run before Nav.open reads the intent the click started.
                Nav.idle();
                return Nav.open(from, next);
            }
        }
        throw new AssertionError("no menu row " + from.get().getString(title));
    }

    @Test
    public void receiptHeaderIsWrittenToTheFiscalPrinter() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ActivityController<SettingsActivity> settings = Nav.click(menu, R.id.button_settings, SettingsActivity.class);
        ActivityController<DictionariesSettingsActivity> dicts = item(settings, R.string.settings_a_item_dictionaries, DictionariesSettingsActivity.class);
        ActivityController<ReceiptSettingsActivity> receipt = item(dicts, R.string.dictionaries_a_button_receipt_template, ReceiptSettingsActivity.class);

        receipt.get().findViewById(R.id.button_header).performClick();
        // The header editor is the newest dialog, opened by the click above.
        Dialog lines = ShadowDialog.getLatestDialog();
        ((EditText) lines.findViewById(R.id.edit_first_value)).setText("ООО Ромашка");
        ((EditText) lines.findViewById(R.id.edit_second_value)).setText("Добро пожаловать");
        lines.findViewById(R.id.button_ok).performClick();
        Nav.idle();
        // Checks that the OK button saved the first line into AppSettings before the screen is
        // accepted.
        assertEquals("ООО Ромашка", AppSettings.getInstance().getReceiptHeaderFirstLine());

        Nav.menu(receipt, R.id.action_accept);
        // The screen closes only once the printer took the lines.
        for (int i = 0; i < 100 && !receipt.get().isFinishing(); i++) {
            Thread.sleep(50);
            Nav.idle();
        }
        assertEquals(true, receipt.get().isFinishing());
    }

    /** Goods → database → the first commodity's card → print price tag; returns the card. */
    static ActivityController<ViewCommodityActivity> printPriceTag() throws Exception {
        // Opens the commodity card of the first database row (position 0), so the expected label
        // depends on which commodity sorts first.
        ActivityController<CommoditiesOperationsActivity> ops = Nav.click(StartChain.toMainMenu(), R.id.button_commodities_operations, CommoditiesOperationsActivity.class);
        ActivityController<BalanceDatabaseActivity> db = Nav.click(ops, R.id.button_database, BalanceDatabaseActivity.class);
        ListView list = (ListView) db.get().findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<ViewCommodityActivity> view = Nav.open(db, ViewCommodityActivity.class);

        Nav.menu(view, R.id.action_print_price);
        Dialog print = ShadowDialog.getLatestDialog();
        print.findViewById(R.id.button_print).performClick();
        // Returns as soon as printing is started; callers must poll for its effects.
        return view;
    }

    @Test
    public void priceTagIsPrintedFromTheCommodityCard() throws Exception {
        Nav.commodity("1", "Хлеб", "45.00");
        ActivityController<ViewCommodityActivity> view = printPriceTag();
        // The expected journal text is the localized format filled with the caption, so the first
        // database row must be «Хлеб».
        String label = String.format(view.get().getString(R.string.registered_event_print_pricelabels), "Хлеб");
        // Each pass queries the journal again; it waits at most about 5 s for the label to appear.
        for (int i = 0; i < 100 && !journal().contains(label); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Index 0 is the newest entry, so the label must be the last event journaled.
        assertEquals(label, journal().get(0));
        // The progress dialog closed with no printer message in it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }
}
