package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.actions.ActionType;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityAdapter;
import ru.obvonex.tabletpos.ui.activities.CardSellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CashSellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CommodityListActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.SellPaymentActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.DocumentsJournalActivity;
import ru.obvonex.tabletpos.ui.screen.ReportsActivity;
import ru.obvonex.tabletpos.ui.screen.ViewDocumentActivity;

/**
 * Goods picked from the catalogue into a sale receipt and paid for cash with change
 * or by card on the emulated terminal; the receipt goes to the emulated printer, the SELL document
 * to the database, and the stock goes down. Without a licence the demo mode caps each price at 10.
 * The cash sale goes on to a good of a tax group: the sale stores its tax row, which the documents journal shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SellJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /** Picks the catalogue row of the commodity with this code (the catalogue outlives a test). */
    public static void pick(ActivityController<? extends Activity> receipt, String code) throws Exception {
        ActivityController<CommodityListActivity> list = Screens.click(receipt, R.id.button_add_position, CommodityListActivity.class);
        ListView rows = (ListView) list.get().findViewById(R.id.commodity_list);
        int row = 0;
        while (!code.equals(((CommodityAdapter.CommodityItem) rows.getAdapter().getItem(row)).getCode())) row++;
        rows.performItemClick(rows.getChildAt(row), row, 0);
        Screens.idle();
        Screens.back(list, receipt);
    }

    /**
     * Main menu, session opened, two goods (codes p1, p2: the catalogue keeps a process-wide cache)
     * in a new sale receipt, its payment screen.
     */
    static ActivityController<SellPaymentActivity> receiptOfTwo(String p) throws Exception {
        return receiptOfTwo(openSession(), p);
    }

    /** Main menu, cash operations, session opened. */
    public static ActivityController<CashOperationsActivity> openSession() throws Exception {
        ActivityController<CashOperationsActivity> ops = Screens.click(StartChain.toMainMenu(), R.id.button_cash_operations, CashOperationsActivity.class);
        ops.get().findViewById(R.id.button_open_session).performClick();
        Screens.idle();
        return ops;
    }

    static ActivityController<SellPaymentActivity> receiptOfTwo(ActivityController<CashOperationsActivity> ops, String p) throws Exception {
        return receiptOfTwo(ops, p, null);
    }

    /** As above, the two goods in this tax group (or none). */
    static ActivityController<SellPaymentActivity> receiptOfTwo(ActivityController<CashOperationsActivity> ops, String p, GoodsGroup taxes) throws Exception {
        Screens.commodity(p + "1", "Хлеб", "45.00", "10", taxes);
        Screens.commodity(p + "2", "Молоко", "60.50", "10", taxes);
        ActivityController<EditSellReceiptActivity> sell = Screens.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        assertFalse(sell.get().findViewById(R.id.button_pay).isShown()); // an empty receipt is not paid
        pick(sell, p + "1");
        pick(sell, p + "2");
        // The catalogue offers each good's stock less what the receipt already holds.
        ActivityController<CommodityListActivity> list = Screens.click(sell, R.id.button_add_position, CommodityListActivity.class);
        ListView rows = (ListView) list.get().findViewById(R.id.commodity_list);
        StringBuilder left = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (Arrays.asList(p + "1", p + "2").contains(((CommodityAdapter.CommodityItem) rows.getAdapter().getItem(i)).getCode()))
                left.append(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.price_quantity)).getText()).append('|');
        assertEquals("60.50 руб. × 9 шт|45.00 руб. × 9 шт|", left.toString());
        list.get().finish();
        Screens.back(list, sell);
        assertEquals(2, Screens.session(sell.get()).getSellReceipt().getPositionCount());
        assertEquals("20.00", ((TextView) sell.get().findViewById(R.id.total_price)).getText().toString());
        ActivityController<SellPaymentActivity> pay = Screens.click(sell, R.id.button_pay, SellPaymentActivity.class);
        assertFalse(Screens.text(pay.get()).contains("button_layout")); // only the pay buttons
        return pay;
    }

    static int sells() throws Exception {
        return Integer.parseInt(Screens.row("select count(*) from DOCUMENTS where TYPE = 'SELL'"));
    }

    /**
     * Main menu, reports, the documents journal: the document with this id opened, its records as their rows
     * show them (type|code|barcode|sum|result).
     */
    static List<String> journalRows(String id) throws Exception {
        ActivityController<ReportsActivity> reports = Screens.click(StartChain.toMainMenu(), R.id.button_reports, ReportsActivity.class);
        ActivityController<DocumentsJournalActivity> journal = Screens.click(reports, R.id.button_documents_journal, DocumentsJournalActivity.class);
        ListView documents = (ListView) journal.get().findViewById(R.id.list);
        Screens.await(() -> documents.getAdapter().getCount() > 0);
        int row = 0;
        while (!id.equals(String.valueOf(((Document2) documents.getAdapter().getItem(row)).getId()))) row++;
        documents.performItemClick(null, row, documents.getAdapter().getItemId(row));
        Screens.idle();
        ActivityController<ViewDocumentActivity> document = Screens.open(journal, ViewDocumentActivity.class);
        ListView records = (ListView) document.get().findViewById(R.id.list);
        Screens.await(() -> records.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < records.getAdapter().getCount(); i++) {
            View record = records.getAdapter().getView(i, null, records);
            StringBuilder b = new StringBuilder();
            for (int column : new int[]{R.id.type, R.id.code_barcode, R.id.summ, R.id.result_summ})
                b.append(b.length() == 0 ? "" : "|").append(((TextView) record.findViewById(column)).getText());
            rows.add(b.toString());
        }
        return rows;
    }

    @Test
    public void twoGoodsAreSoldForCashWithChange() throws Exception {
        ActivityController<SellPaymentActivity> pay = receiptOfTwo("1");
        int before = sells();
        ActivityController<CashSellPaymentActivity> cash = Screens.click(pay, R.id.button_pay_cash, CashSellPaymentActivity.class);
        cash.get().findViewById(R.id.button_banknote_10).performClick();
        cash.get().findViewById(R.id.button_pay).performClick();
        Screens.idle();
        // 10 is short of 20: refused, the receipt stays unpaid.
        assertNull(cash.get().getSupportFragmentManager().findFragmentByTag("TAG_CASH_SELL_PAYMENT_PROCESS_FRAGMENT"));
        assertEquals(before, sells());

        cash.get().findViewById(R.id.button_banknote_100).performClick();
        cash.get().findViewById(R.id.button_banknote_50).performClick();
        Screens.idle();
        assertEquals("140.00", ((TextView) cash.get().findViewById(R.id.edit_change_sum)).getText().toString());
        cash.get().findViewById(R.id.button_pay).performClick();
        Screens.settle(2000);

        assertEquals(ActionType.FINISH, Screens.session(cash.get()).getActionType());
        assertTrue(Screens.text(cash.get()).contains("Продажа выполнена"));
        assertEquals(before + 1, sells());
        assertEquals("SELL|2000", Screens.row("select TYPE, CLOSE_SUMM from DOCUMENTS where TYPE = 'SELL' order by ID desc"));
        assertEquals(0, new BigDecimal("9").compareTo(CommodityManager.findByCode("11", false).getQuantity()));
        assertEquals(0, new BigDecimal("9").compareTo(CommodityManager.findByCode("12", false).getQuantity()));

        // "Новая продажа" clears the paid receipt and goes back to a new one.
        cash.get().findViewById(R.id.button_first).performClick();
        Screens.idle();
        assertEquals(0, Screens.session(cash.get()).getSellReceipt().getPositionCount());
        ActivityController<EditSellReceiptActivity> next = Screens.open(cash, EditSellReceiptActivity.class);

        // On to a good of a tax group (VAT 20%, in the price) sold for cash: its tax, 1.00 of 6.00, is stored
        // beside its position, and the documents journal shows that row.
        Screens.commodity("13", "Сыр", "6.00", "10", Screens.taxGroup("Общая", "НДС 20%", "20"));
        pick(next, "13");
        ActivityController<SellPaymentActivity> pay2 = Screens.click(next, R.id.button_pay, SellPaymentActivity.class);
        ActivityController<CashSellPaymentActivity> cash2 = Screens.click(pay2, R.id.button_pay_cash_no_change, CashSellPaymentActivity.class);
        Screens.await(() -> sells() == before + 2 && Screens.session(cash2.get()).getActionType() == ActionType.FINISH);
        String sold = Screens.row("select ID from DOCUMENTS where TYPE = 'SELL' order by ID desc");
        List<String> rows = journalRows(sold);
        int item = rows.indexOf("Регистрация позиции|13|-|6.00|6.00");
        assertTrue(String.join("\n", rows), item >= 0);
        assertEquals("Налог на позицию|13|-|1.00|1.00", rows.get(item + 1));
    }

    /** The sale's catalogue keeps a good whose sale is forbidden out, also when its screen comes back from saved state. */
    @Test
    public void forbiddenGoodStaysOutOfTheRestoredCatalogue() throws Exception {
        ActivityController<CashOperationsActivity> ops = openSession();
        Screens.commodity("f1", "Хлеб", "45.00", "10");
        CommodityManager.insert(new Commodity(null, "f2", "Табак", null, false, false,
                ItemLookup.findById(1L), new BigDecimal("100.00"), BigDecimal.ZERO, new BigDecimal("10"),
                null, null, null, -1, null, CommodityType.NORMAL, null, null, null, true, "", ""),
                new String[0], new String[0], false);
        ActivityController<EditSellReceiptActivity> sell = Screens.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        ActivityController<CommodityListActivity> shown = Screens.click(sell, R.id.button_add_position, CommodityListActivity.class);
        Bundle state = new Bundle();
        shown.saveInstanceState(state);
        ActivityController<CommodityListActivity> list = Robolectric.buildActivity(CommodityListActivity.class, shown.getIntent()).setup(state);
        ListView rows = (ListView) list.get().findViewById(R.id.commodity_list);
        List<String> codes = new ArrayList<>();
        Screens.await(() -> {
            codes.clear();
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++)
                codes.add(((CommodityAdapter.CommodityItem) rows.getAdapter().getItem(i)).getCode());
            return codes.contains("f1");
        });
        assertFalse(codes.toString(), codes.contains("f2"));
    }

    @Test
    public void goodsSoldByCardOnTheEmulatedTerminal() throws Exception {
        ActivityController<SellPaymentActivity> pay = receiptOfTwo("2");
        int before = sells();
        ActivityController<CardSellPaymentActivity> card = Screens.click(pay, R.id.button_pay_card, CardSellPaymentActivity.class);
        Screens.settle(3000);
        assertEquals(ActionType.FINISH, Screens.session(card.get()).getActionType());
        assertTrue(Screens.text(card.get()).contains("Итого по карте|20.00"));
        assertEquals(before + 1, sells());
        assertEquals("2000", Screens.row("select CLOSE_SUMM from DOCUMENTS where TYPE = 'SELL' order by ID desc"));
        assertEquals(0, new BigDecimal("9").compareTo(CommodityManager.findByCode("22", false).getQuantity()));
    }
}
