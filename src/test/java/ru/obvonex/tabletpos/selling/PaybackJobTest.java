package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.actions.ActionType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityAdapter;
import ru.obvonex.tabletpos.ui.activities.CardPaybackPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CardSellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CommodityListActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellPositionActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.CashPaybackPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CashSellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.EditPaybackReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.PositionListActivity;
import ru.obvonex.tabletpos.ui.activities.SelectReceiptForPaybackActivity;
import ru.obvonex.tabletpos.ui.activities.SellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.EditPaybackBySumReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.PaybackPaymentActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/** A sold receipt paid back, and a payback by sum; the stock comes back. */
@RunWith(RobolectricTestRunner.class)
public class PaybackJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /** The payback button of cash operations, then the payback type at this row (0 by receipt, 1 by sum). */
    private static <T extends Activity> ActivityController<T> payback(ActivityController<CashOperationsActivity> ops, int type, Class<T> next) {
        ops.resume();
        ops.get().findViewById(R.id.button_payback).performClick();
        Screens.idle();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("Тип возврата|По чеку|По сумме|", Screens.text(ShadowDialog.getLatestDialog()));
        types.performItemClick(types.getChildAt(type), type, type);
        Screens.idle();
        return Screens.open(ops, next);
    }

    /** The sold receipt chosen from the sell documents for a payback, and its payback receipt's pick list. */
    public static ActivityController<PositionListActivity> pickList(ActivityController<CashOperationsActivity> ops, ActivityController<EditPaybackReceiptActivity>[] receipt) {
        ActivityController<SelectReceiptForPaybackActivity> select = payback(ops, 0, SelectReceiptForPaybackActivity.class);
        ListView sold = (ListView) select.get().findViewById(R.id.lv_receipts);
        sold.performItemClick(null, sold.getAdapter().getCount() - 1, 0); // the last sold
        Screens.idle();
        receipt[0] = Screens.open(select, EditPaybackReceiptActivity.class);
        assertFalse(receipt[0].get().findViewById(R.id.button_pay).isShown()); // nothing picked yet: nothing to pay back
        return Screens.click(receipt[0], R.id.button_add_position, PositionListActivity.class);
    }

    /**
     * A receipt with a receipt discount sold for cash without change, chosen among the sold receipts and
     * one good paid back in cash, net of its share of the discount; then only the other good is left to pay back.
     * The goods are in a tax group: the payback carries the good's tax from the sale.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void soldReceiptPaidBackInCash() throws Exception {
        ActivityController<CashOperationsActivity> ops = SellJobTest.openSession();
        ActivityController<SellPaymentActivity> pay = SellJobTest.receiptOfTwo(ops, "3", Screens.taxGroup("Общая", "НДС 20%", "20"));
        // A 10% receipt discount: 2.00 off 20.00, spread 1.00 and 1.00 over the two goods.
        tenPercentOff(pay);
        assertEquals("18.00", ((TextView) pay.get().findViewById(R.id.edit_total_sum)).getText().toString());
        ActivityController<CashSellPaymentActivity> sale = Screens.click(pay, R.id.button_pay_cash_no_change, CashSellPaymentActivity.class);
        Screens.await(() -> Screens.session(sale.get()).getActionType() == ActionType.FINISH);
        String sold = Screens.row("select ID from DOCUMENTS where TYPE = 'SELL' order by ID desc");
        assertEquals("1800|1800", Screens.row("select CLOSE_SUMM, P.SUMM from DOCUMENTS D join TRANSACTIONS T on T.DOCUMENT_ID = D.ID"
                + " join TRANSACTIONS_PAYMENT P on P.ID = T.ID where D.ID = ?", sold));

        ActivityController<EditPaybackReceiptActivity>[] receipt = new ActivityController[1];
        ActivityController<PositionListActivity> positions = pickList(ops, receipt);
        ListView rows = (ListView) positions.get().findViewById(R.id.commodity_list);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Screens.idle();
        Screens.back(positions, receipt[0]);
        assertTrue(Screens.text(receipt[0].get()).contains("Код: 31|Хлеб|10.00 × 1|10.00|"));
        ActivityController<PaybackPaymentActivity> back = Screens.click(receipt[0], R.id.button_pay, PaybackPaymentActivity.class);
        // Sold for cash, paid back in cash only.
        assertTrue(back.get().findViewById(R.id.button_pay_cash_no_change).isEnabled());
        assertFalse(back.get().findViewById(R.id.button_pay_card).isEnabled());
        ActivityController<CashPaybackPaymentActivity> cash = Screens.click(back, R.id.button_pay_cash_no_change, CashPaybackPaymentActivity.class);
        Screens.await(() -> Screens.session(cash.get()).getActionType() == ActionType.FINISH);
        // The bread's share of the discount stays off: 9.00 comes back.
        assertEquals("PAYBACK|900|" + sold, Screens.row("select TYPE, CLOSE_SUMM, DOCUMENT_SELL_ID from DOCUMENTS join DOCUMENTS_PAYBACK using (ID) order by ID desc"));
        assertEquals("DOCUMENT_OPEN,REGISTER_POSITION,POSITION_TAX,DISCOUNT_DOCUMENT,PAYMENT,DOCUMENT_CLOSE_FPRINT,DOCUMENT_CLOSE", Screens.row(
                "select group_concat(TRANSACTION_TYPE) from (select TRANSACTION_TYPE from TRANSACTIONS where DOCUMENT_ID = (select max(ID) from DOCUMENTS) order by ID)"));
        assertEquals(0, BigDecimal.TEN.compareTo(CommodityManager.findByCode("31", false).getQuantity()));

        // Paid back once, the bread is no longer offered from that receipt: only the milk is left.
        positions = pickList(ops, receipt);
        assertEquals(1, ((ListView) positions.get().findViewById(R.id.commodity_list)).getAdapter().getCount());
        assertTrue(Screens.text(positions.get()).contains("Молоко"));
        assertFalse(Screens.text(positions.get()).contains("Хлеб"));

        // The VAT 20% in the bread's 9.00, 1.50, as the sale stored it, shown in the documents journal.
        String payback = Screens.row("select max(ID) from DOCUMENTS where TYPE = 'PAYBACK'");
        List<String> records = SellJobTest.journalRows(payback);
        assertTrue(String.join("\n", records), records.contains("Налог на позицию|31|-|-1.50|-1.50"));
    }

    /**
     * Across a restart: a receipt sold with a 10% receipt discount is chosen for a payback; after a restart
     * the open sale keeps its own discount, not the one of the receipt being paid back.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void openSaleKeepsItsOwnDiscountBesideThePaybackAfterRestart() throws Exception {
        ActivityController<CashOperationsActivity> ops = SellJobTest.openSession();
        ActivityController<SellPaymentActivity> pay = SellJobTest.receiptOfTwo(ops, "q");
        tenPercentOff(pay);
        ActivityController<CashSellPaymentActivity> sale = Screens.click(pay, R.id.button_pay_cash_no_change, CashSellPaymentActivity.class);
        Screens.await(() -> Screens.session(sale.get()).getActionType() == ActionType.FINISH);
        sale.get().findViewById(R.id.button_first).performClick(); // a new sale
        Screens.await(() -> Shadows.shadowOf(sale.get()).getNextStartedActivity() != null);
        ActivityController<EditPaybackReceiptActivity>[] receipt = new ActivityController[1];
        pickList(ops, receipt);
        SessionState session = Screens.session(receipt[0].get());
        BigDecimal own = session.getSellReceipt().getDiscount();
        assertTrue(own.compareTo(session.getPaybackReceipt().getSource().getDiscount()) != 0);

        // A new process: the injection graph, and with it the session, is built again.
        Field component = Application.class.getDeclaredField("appComponent");
        component.setAccessible(true);
        component.set(RuntimeEnvironment.getApplication(), null);
        session = Screens.session(StartChain.toMainMenu().get());
        assertEquals(0, own.compareTo(session.getSellReceipt().getDiscount()));
    }

    /** Three pieces of a good sold; picked from that receipt's positions for a payback, one piece comes back, not all three. */
    @Test
    @SuppressWarnings("unchecked")
    public void pieceGoodPickedForPaybackStartsAtOne() throws Exception {
        ActivityController<CashOperationsActivity> ops = SellJobTest.openSession();
        Screens.commodity("61", "Сыр", "5.00", "10");
        ActivityController<EditSellReceiptActivity> sell = Screens.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        for (int i = 0; i < 3; i++) SellJobTest.pick(sell, "61");
        assertTrue(Screens.text(sell.get()).contains("Сыр|5.00 × 3|15.00|"));
        ActivityController<SellPaymentActivity> pay = Screens.click(sell, R.id.button_pay, SellPaymentActivity.class);
        ActivityController<CashSellPaymentActivity> sale = Screens.click(pay, R.id.button_pay_cash_no_change, CashSellPaymentActivity.class);
        Screens.await(() -> Screens.session(sale.get()).getActionType() == ActionType.FINISH);

        ActivityController<EditPaybackReceiptActivity>[] receipt = new ActivityController[1];
        ActivityController<PositionListActivity> positions = pickList(ops, receipt);
        ListView rows = (ListView) positions.get().findViewById(R.id.commodity_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Screens.idle();
        Screens.back(positions, receipt[0]);
        assertTrue(Screens.text(receipt[0].get()), Screens.text(receipt[0].get()).contains("Сыр|5.00 × 1|5.00|"));
    }

    /** After a payback by sum, «Новый возврат» opens a payback with no sold receipt; a good scanned there is taken back. */
    @Test
    public void goodScannedOnTheNextPaybackIsTakenBack() throws Exception {
        ActivityController<CashOperationsActivity> ops = SellJobTest.openSession();
        CommodityManager.insert(new Commodity(null, "71", "Сок", null, false, false, ItemLookup.findById(1L), new BigDecimal("45.00"),
                BigDecimal.ZERO, BigDecimal.TEN, null, null, null, -1, null, CommodityType.NORMAL, null, null,
                null, false, "", ""), new String[]{"4600000000071"}, new String[0], false);
        ActivityController<EditPaybackBySumReceiptActivity> receipt = payback(ops, 1, EditPaybackBySumReceiptActivity.class);
        SellJobTest.pick(receipt, "71");
        ActivityController<PaybackPaymentActivity> pay = Screens.click(receipt, R.id.button_pay, PaybackPaymentActivity.class);
        ActivityController<CashPaybackPaymentActivity> cash = Screens.click(pay, R.id.button_pay_cash_no_change, CashPaybackPaymentActivity.class);
        Screens.await(() -> Screens.session(cash.get()).getActionType() == ActionType.FINISH);
        ActivityController<EditPaybackReceiptActivity> next = Screens.click(cash, R.id.button_first, EditPaybackReceiptActivity.class);
        Nav.scan(next.get(), "4600000000071");
        assertTrue(Screens.text(next.get()), Screens.text(next.get()).contains("Сок|45.00 × 1|45.00|"));
    }

    /** Opens the receipt's first line and types a 5% position discount. */
    public static void fivePercentOffFirstLine(ActivityController<EditSellReceiptActivity> sell) throws Exception {
        ListView lines = (ListView) sell.get().findViewById(R.id.list);
        lines.performItemClick(lines.getChildAt(0), 0, 0);
        ActivityController<EditSellPositionActivity> edit = Screens.open(sell, EditSellPositionActivity.class);
        Nav.focus(edit, R.id.edit_discount_percent);
        Nav.type(edit.get(), "5");
        edit.get().findViewById(R.id.button_function_4).performClick();
        Screens.back(edit, sell);
    }

    /** Types a 10% receipt discount on the payment screen. */
    private static void tenPercentOff(ActivityController<SellPaymentActivity> pay) {
        View percent = pay.get().findViewById(R.id.edit_discount_percent);
        percent.requestFocus();
        Shadows.shadowOf(pay.get()).setCurrentFocus(percent); // Robolectric keeps its own focus for getCurrentFocus
        Nav.type(pay.get(), "10");
    }

    /**
     * By card: vodka (the picker shows its strength and tare) with a 5% position discount and bread, with a
     * 10% receipt discount, sold by card on the emulated terminal; both are picked from that receipt and paid back
     * by card for what was paid.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void alcoholWithDiscountsSoldAndPaidBackByCard() throws Exception {
        ActivityController<CashOperationsActivity> ops = SellJobTest.openSession();
        CommodityManager.insert(new Commodity(null, "51", "Водка", null, false, false, ItemLookup.findById(1L), new BigDecimal("8.00"),
                BigDecimal.ZERO, BigDecimal.TEN, null, null, null, -1, null, CommodityType.ALCOHOL_NOT_MARKED, new BigDecimal("40"), null,
                new BigDecimal("0.5"), false, "", ""), new String[]{"4600000000051"}, new String[0], false);
        Screens.commodity("52", "Хлеб", "8.00", "10");
        ActivityController<EditSellReceiptActivity> sell = Screens.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        ActivityController<CommodityListActivity> list = Screens.click(sell, R.id.button_add_position, CommodityListActivity.class);
        ListView goods = (ListView) list.get().findViewById(R.id.commodity_list);
        int row = 0;
        while (!"51".equals(((CommodityAdapter.CommodityItem) goods.getAdapter().getItem(row)).getCode())) row++;
        View vodka = goods.getAdapter().getView(row, null, goods);
        assertEquals("40%", ((TextView) vodka.findViewById(R.id.alc_volume)).getText().toString());
        assertEquals("0.5 л", ((TextView) vodka.findViewById(R.id.tare_volume)).getText().toString());
        list.get().finish();
        Screens.back(list, sell);
        SellJobTest.pick(sell, "51");
        SellJobTest.pick(sell, "52");
        fivePercentOffFirstLine(sell);
        ActivityController<SellPaymentActivity> pay = Screens.click(sell, R.id.button_pay, SellPaymentActivity.class);
        tenPercentOff(pay);
        // 7.60 + 8.00 less 10%
        assertEquals("14.04", ((TextView) pay.get().findViewById(R.id.edit_total_sum)).getText().toString());
        ActivityController<CardSellPaymentActivity> sale = Screens.click(pay, R.id.button_pay_card, CardSellPaymentActivity.class);
        Screens.await(() -> Screens.session(sale.get()).getActionType() == ActionType.FINISH);
        String sold = Screens.row("select ID from DOCUMENTS where TYPE = 'SELL' order by ID desc");

        ActivityController<EditPaybackReceiptActivity>[] receipt = new ActivityController[1];
        ActivityController<PositionListActivity> positions = pickList(ops, receipt);
        for (int left = 2; left > 0; left--) {
            ListView rows = (ListView) positions.get().findViewById(R.id.commodity_list);
            assertEquals(left, rows.getAdapter().getCount());
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            Screens.idle();
            Screens.back(positions, receipt[0]);
            if (left > 1) positions = Screens.click(receipt[0], R.id.button_add_position, PositionListActivity.class);
        }
        ActivityController<PaybackPaymentActivity> back = Screens.click(receipt[0], R.id.button_pay, PaybackPaymentActivity.class);
        ActivityController<CardPaybackPaymentActivity> card = Screens.click(back, R.id.button_pay_card, CardPaybackPaymentActivity.class);
        Screens.await(() -> Screens.session(card.get()).getActionType() == ActionType.FINISH);
        assertEquals("PAYBACK|1404|" + sold, Screens.row("select TYPE, CLOSE_SUMM, DOCUMENT_SELL_ID from DOCUMENTS join DOCUMENTS_PAYBACK using (ID) order by ID desc"));
    }

    @Test
    public void paybackBySumForCash() throws Exception {
        ActivityController<CashOperationsActivity> ops = SellJobTest.openSession();
        Screens.commodity("41", "Сок", "45.00", "10");
        ActivityController<EditPaybackBySumReceiptActivity> receipt = payback(ops, 1, EditPaybackBySumReceiptActivity.class);
        SellJobTest.pick(receipt, "41");
        ActivityController<PaybackPaymentActivity> pay = Screens.click(receipt, R.id.button_pay, PaybackPaymentActivity.class);
        assertFalse(Screens.text(pay.get()).contains("button_layout")); // only the pay buttons
        ActivityController<CashPaybackPaymentActivity> cash = Screens.click(pay, R.id.button_pay_cash_no_change, CashPaybackPaymentActivity.class);
        Screens.settle(2000);
        assertEquals(ActionType.FINISH, Screens.session(cash.get()).getActionType());
        assertTrue(Screens.text(cash.get()).contains("Возврат выполнен"));
        assertEquals("PAYBACK|4500", Screens.row("select TYPE, CLOSE_SUMM from DOCUMENTS order by ID desc"));
        assertEquals(0, new BigDecimal("11").compareTo(CommodityManager.findByCode("41", false).getQuantity()));
    }
}
