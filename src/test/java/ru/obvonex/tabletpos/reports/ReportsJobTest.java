/*
 * Checks every management report against the same two documents: the accept from
 * DocumentsJournalJobTest and a cash sale of one unit. menuAfterAcceptAndSale makes these
 * documents only once per run, because the engine's database outlives each test. report() opens a
 * report from the main menu, applies its filter and waits for a filled first row. row() and text()
 * read the results, and Nav.exported gives the e-mail export. Each test compares the header
 * totals, the first row and the export, where numbers appear without trailing zeros. One test
 * prints through a loopback fiscal driver, and the last one opens the sale from the documents
 * journal.
 */
package ru.obvonex.tabletpos.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;

import com.obvonex.drivers.fptr.FptrDriverServer;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.selling.RemoteFiscalSaleTest;
import ru.obvonex.tabletpos.settings.SettingsScreens;
import ru.obvonex.tabletpos.ui.activities.CashSellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CommodityListActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.SellPaymentActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.CommoditiesMovementsReportActivity;
import ru.obvonex.tabletpos.ui.screen.ConsolidatedSalesReportActivity;
import ru.obvonex.tabletpos.ui.screen.GrossProfitReportActivity;
import ru.obvonex.tabletpos.ui.screen.ManagementReportsActivity;
import ru.obvonex.tabletpos.ui.screen.ProcurementReportActivity;
import ru.obvonex.tabletpos.ui.screen.ReportsActivity;
import ru.obvonex.tabletpos.ui.screen.SalesReportActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.StockReportActivity;
import ru.obvonex.tabletpos.ui.screen.ViewDocumentActivity;

/**
 * Each management report, filtered to today, shows the accept (10 "Кофе" at 30.00, sale
 * price 45.00) and the cash sale of one (10.00, the demo price) made on the screens, and its
 * e-mail export carries the same figures; the sale opens from the documents journal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ReportsJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /** Sells one of the only commodity for cash, from the main menu, and comes back to it. */
    static void sellOne(ActivityController<StartActivity> menu) throws Exception {
        ActivityController<CashOperationsActivity> ops = Nav.click(menu, R.id.button_cash_operations, CashOperationsActivity.class);
        // A cash session is opened before selling; idling lets its work finish before the sell
        // screen opens.
        ops.get().findViewById(R.id.button_open_session).performClick();
        Nav.idle();
        ActivityController<EditSellReceiptActivity> sell = Nav.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        ActivityController<CommodityListActivity> list = Nav.click(sell, R.id.button_add_position, CommodityListActivity.class);
        ListView goods = (ListView) list.get().findViewById(R.id.commodity_list);
        // Row 0 is the only commodity, code 11, so one unit of it goes onto the receipt.
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        Nav.idle();
        Nav.back(list, sell);
        ActivityController<SellPaymentActivity> pay = Nav.click(sell, R.id.button_pay, SellPaymentActivity.class);
        ActivityController<CashSellPaymentActivity> cash = Nav.click(pay, R.id.button_pay_cash, CashSellPaymentActivity.class);
        // The 10 banknote pays exactly the 10.00 price, so no change is due.
        cash.get().findViewById(R.id.button_banknote_10).performClick();
        cash.get().findViewById(R.id.button_pay).performClick();
        // The payment is complete once the stock of code 11 falls below the 10 accepted, that is
        // to 9.
        Nav.until(() -> CommodityManager.findByCode("11", false).getQuantity().compareTo(BigDecimal.TEN) < 0);
        // "Новая продажа" clears the paid receipt.
        cash.get().findViewById(R.id.button_first).performClick();
        // The new-sale button starts another screen; consuming that intent and resuming the menu
        // brings control back to the main menu.
        Nav.until(() -> shadowOf(cash.get()).peekNextStartedActivity() != null);
        shadowOf(cash.get()).getNextStartedActivity();
        menu.resume();
    }

    /** The engine and its database outlive a test: the documents are made once for all the reports. */
    private static boolean documentsMade;

    /** The main menu, after the accept and the sale. */
    static ActivityController<StartActivity> menuAfterAcceptAndSale() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        if (!documentsMade) {
            DocumentsJournalJobTest.acceptOnScreens(menu);
            sellOne(menu);
            documentsMade = true;
        }
        return menu;
    }

    /** Opens the report from the main menu (after the accept and the sale) and applies its filter. */
    static <T extends Activity> T report(int button, Class<T> cls) throws Exception {
        ActivityController<StartActivity> menu = menuAfterAcceptAndSale();
        ActivityController<ReportsActivity> reports = Nav.click(menu, R.id.button_reports, ReportsActivity.class);
        ActivityController<ManagementReportsActivity> management = Nav.click(reports, R.id.button_management_reports, ManagementReportsActivity.class);
        T report = Nav.click(management, button, cls).get();
        report.findViewById(R.id.button_apply).performClick();
        ListView rows = (ListView) report.findViewById(R.id.list);
        // Row text is joined with "|", so stripping the separators shows whether the first row
        // holds any text yet; a row that exists but is still empty does not end the wait.
        Nav.until(() -> rows.getAdapter().getCount() > 0 && !row(report, 0).replace("|", "").isEmpty());
        return report;
    }

    /**
     * Reads the current text of a TextView on the report screen.
     */
    static String text(Activity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    /** The texts of the report's list row. */
    static String row(Activity report, int position) {
        Nav.idle();
        ListView rows = (ListView) report.findViewById(R.id.list);
        // getView with no view to reuse builds a fresh row from the adapter's current data,
        // whatever the ListView has laid out.
        return Nav.texts(rows.getAdapter().getView(position, null, rows));
    }

    @Test
    public void procurementReportShowsTheAccept() throws Exception {
        ProcurementReportActivity report = report(R.id.button_procurement_report, ProcurementReportActivity.class);
        // The procurement total is the accept: 10 units at 30.00 make 300.00.
        assertEquals("Итого: 300.00", text(report, R.id.head_total));
        assertTrue(row(report, 0), row(report, 0).endsWith("|11|Кофе|10 шт|300.00|"));
        String file = Nav.exported(report);
        assertTrue(file, file.contains("Итого:300;") && file.contains(";11;Кофе;10;300;300;"));

        // A name filter that matches nothing empties the report.
        ((TextView) report.findViewById(R.id.edit_search)).setText("Чай");
        report.findViewById(R.id.button_apply).performClick();
        ListView rows = (ListView) report.findViewById(R.id.list);
        // The report is refilled asynchronously, so the test waits for an empty adapter before
        // asserting it.
        Nav.until(() -> rows.getAdapter().getCount() == 0);
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void salesReportShowsTheSale() throws Exception {
        SalesReportActivity report = report(R.id.button_sales_report, SalesReportActivity.class);
        assertEquals("Итого: 10.00", text(report, R.id.head_total));
        assertTrue(row(report, 0), row(report, 0).endsWith("|11|Кофе|1 шт|10.00|"));
        String file = Nav.exported(report);
        assertTrue(file, file.contains("Итого:10;") && file.contains(";11;Кофе;1;10;10;"));
    }

    @Test
    public void salesReportByGroupPrintsAGoodWithoutGroup() throws Exception {
        // Called before the driver is chosen, so that a test run first makes the accept and the
        // sale before printing is redirected.
        menuAfterAcceptAndSale();
        FptrDriverServer driver = FptrDriverServer.start(0);
        try {
            // Printing is sent to a loopback fiscal driver so that the printed commands can be
            // read back, and the finally block restores the emulator and closes the driver.
            RemoteFiscalSaleTest.chooseRemoteDriver(driver);
            SalesReportActivity report = report(R.id.button_sales_report, SalesReportActivity.class);
            // Grouped by day and commodity group: "Кофе" has no group.
            report.findViewById(R.id.edit_group_by).performClick();
            SettingsScreens.pickInDialog(1);
            report.findViewById(R.id.button_apply).performClick();
            String withoutGroup = report.getString(R.string.without_parent_group);
            Nav.until(() -> row(report, 0).contains(withoutGroup));

            // The number of "REPORTS" log entries is taken before printing, so only a new entry
            // ends the wait for the print job.
            int journaled = ShadowLog.getLogsForTag("REPORTS").size();
            report.findViewById(R.id.button_print).performClick();
            Nav.until(() -> ShadowLog.getLogsForTag("REPORTS").size() > journaled);
            String printed = RemoteFiscalSaleTest.commands();
            // The group row prints the without-parent-group text with text wrapping.
            assertTrue(printed, printed.contains("|" + withoutGroup + ", TextWrap"));

            // Back to the day and commodity list the other cases read.
            report.findViewById(R.id.edit_group_by).performClick();
            SettingsScreens.pickInDialog(0);
            report.findViewById(R.id.button_apply).performClick();
            Nav.idle();
        } finally {
            RemoteFiscalSaleTest.chooseEmulator();
            driver.close();
        }
    }

    @Test
    public void consolidatedSalesReportShowsCashTotal() throws Exception {
        ConsolidatedSalesReportActivity report = report(R.id.button_consolidated_sales_report, ConsolidatedSalesReportActivity.class);
        // The whole sale of 10.00 was paid in cash, so the cashless total is zero and the overall
        // total equals the cash total.
        assertEquals("Наличными: 10.00", text(report, R.id.head_total_cash));
        assertEquals("Безналичными: 0.00", text(report, R.id.head_total_cashless));
        assertEquals("Всего: 10.00", text(report, R.id.head_total_sum));
        assertTrue(row(report, 0), row(report, 0).endsWith("|10.00|0.00|10.00|"));
        String file = Nav.exported(report);
        assertTrue(file, file.contains("Наличными: 10;") && file.contains(";10;0;10;"));
    }

    @Test
    public void grossProfitIsTheSaleMinusTheAcceptPrice() throws Exception {
        GrossProfitReportActivity report = report(R.id.button_gross_profit_report, GrossProfitReportActivity.class);
        assertEquals("Продажа: 10.00", text(report, R.id.head_total_sale));
        assertEquals("Закупка: 30.00", text(report, R.id.head_total_procurement));
        // Gross profit is sale minus purchase: 10.00 - 30.00 = -20.00 for the one unit sold.
        assertEquals("Валовая прибыль: -20.00", text(report, R.id.head_total_proceeds));
        assertTrue(row(report, 0), row(report, 0).endsWith("|11|Кофе|1|10.00|30.00|-20.00|"));
        String file = Nav.exported(report);
        assertTrue(file, file.contains("Валовая прибыль: -20;") && file.contains(";11;Кофе;1;10;30;-20;-20;"));
    }

    @Test
    public void stockReportShowsTheBalanceAtTheSalePrice() throws Exception {
        StockReportActivity report = report(R.id.button_stock_report, StockReportActivity.class);
        // 10 accepted minus 1 sold leaves 9, valued at the 45.00 sale price: 9 x 45.00 = 405.00.
        assertEquals("Остаток: 9, на сумму 405.00", text(report, R.id.head_total));
        assertEquals("Кофе|Код: 11|45.00 руб.|Остаток: 9|", row(report, 0));
        String file = Nav.exported(report);
        assertTrue(file, file.contains("Итого сумма:405;") && file.contains(";11;Кофе;9;405;405;"));
    }

    @Test
    public void movementsReportShowsIncomeAndOutcome() throws Exception {
        CommoditiesMovementsReportActivity report = report(R.id.button_commodities_movements_report, CommoditiesMovementsReportActivity.class);
        // The balances come from one movement row of the commodity's group (the given SQL reads them bare).
        assertEquals("Приход: 10", text(report, R.id.head_income));
        assertEquals("Расход: 1", text(report, R.id.head_outcome));
        // Income 10 and outcome 1 are fixed, and the first and last number columns may hold any
        // digits.
        assertTrue(row(report, 0), row(report, 0).matches("11\\|Кофе\\|\\d+\\|10\\|1\\|\\d+\\|"));
        String file = Nav.exported(report);
        assertTrue(file, file.matches("(?s).*11;Кофе;\\d+;10;1;\\d+;.*"));
    }

    @Test
    public void theSaleIsListedAndOpensInTheDocumentJournal() throws Exception {
        // Nav.openInJournal finds the sale among the documents of type SELL and opens it.
        ActivityController<ViewDocumentActivity> view = Nav.openInJournal(menuAfterAcceptAndSale(), DocType.SELL);
        assertEquals("10.00", text(view.get(), R.id.head_text_summ));
        String rows = Nav.rows(view.get());
        // The sale shows a position registration for code 11, quantity 1 at 10.00, followed by a
        // payment record.
        assertTrue(rows, rows.contains("Регистрация позиции|") && rows.contains("|11|-|1|10.00|0.00|10.00|") && rows.contains("Оплата|"));
    }
}
