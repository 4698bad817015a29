package ru.obvonex.tabletpos.part3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.actions.ActionType;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.activities.CashPaybackPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.EditPaybackBySumReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.PaybackPaymentActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;

/** Job 14: a payback by sum of a commodity, paid back in cash; the stock comes back. */
@RunWith(RobolectricTestRunner.class)
public class PaybackJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void job14_paybackBySumInCash() throws Exception {
        ActivityController<?> menu = StartChain.toMainMenu();
        Screens.commodity("41", "Сок", "45.00", "10");
        ActivityController<CashOperationsActivity> ops = Screens.click(menu, R.id.button_cash_operations, CashOperationsActivity.class);
        ops.get().findViewById(R.id.button_open_session).performClick();
        Screens.idle();
        ops.get().findViewById(R.id.button_payback).performClick();
        Screens.idle();
        android.widget.ListView types = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("Тип возврата|По чеку|По сумме|", Screens.text(ShadowDialog.getLatestDialog()));
        types.performItemClick(types.getChildAt(1), 1, 1);
        Screens.idle();
        ActivityController<EditPaybackBySumReceiptActivity> receipt = Screens.open(ops, EditPaybackBySumReceiptActivity.class);
        SellJobTest.pick(receipt, "41");
        ActivityController<PaybackPaymentActivity> pay = Screens.click(receipt, R.id.button_pay, PaybackPaymentActivity.class);
        ActivityController<CashPaybackPaymentActivity> cash = Screens.click(pay, R.id.button_pay_cash_no_change, CashPaybackPaymentActivity.class);
        Screens.settle(2000);
        assertEquals(ActionType.FINISH, Screens.session(cash.get()).getActionType());
        assertTrue(Screens.text(cash.get()).contains("Возврат выполнен"));
        assertEquals("PAYBACK|4500", Screens.row("select TYPE, CLOSE_SUMM from DOCUMENTS order by ID desc"));
        assertEquals(0, new BigDecimal("11").compareTo(CommodityManager.findByCode("41", false).getDiscount()));
    }
}
