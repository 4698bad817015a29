package ru.obvonex.tabletpos.part3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.activities.CashSellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CommodityListActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.SellPaymentActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/** Job 11: two goods sold for cash with change; the receipt goes to the emulated printer and the database. */
@RunWith(RobolectricTestRunner.class)
public class SellJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    private static void pick(ActivityController<EditSellReceiptActivity> sell, int row) {
        ActivityController<CommodityListActivity> list = Screens.click(sell, R.id.button_add_position, CommodityListActivity.class);
        ListView rows = (ListView) list.get().findViewById(R.id.commodity_list);
        rows.performItemClick(rows.getChildAt(row), row, 0);
        Screens.idle();
        System.out.println("LISTRES " + shadowOf(list.get()).getResultCode() + " " + shadowOf(list.get()).getResultIntent() + " rows=" + rows.getCount());
        Screens.back(list, sell);
        System.out.println("AFTER next=" + shadowOf(sell.get()).peekNextStartedActivity() + " dlg=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void twoGoodsSoldForCashWithChange() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        Screens.commodity("1", "Хлеб", "45.00", "10");
        Screens.commodity("2", "Молоко", "60.50", "10");
        ActivityController<CashOperationsActivity> ops = Screens.click(menu, R.id.button_cash_operations, CashOperationsActivity.class);
        ops.get().findViewById(R.id.button_open_session).performClick();
        Screens.settle(500);
        ActivityController<EditSellReceiptActivity> sell = Screens.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        pick(sell, 0);
        pick(sell, 1);
        System.out.println("TOTAL " + ((TextView) sell.get().findViewById(R.id.total_price)).getText());
        ActivityController<SellPaymentActivity> pay = Screens.click(sell, R.id.button_pay, SellPaymentActivity.class);
        ActivityController<CashSellPaymentActivity> cash = Screens.click(pay, R.id.button_pay_cash, CashSellPaymentActivity.class);
        cash.get().findViewById(R.id.button_banknote_100).performClick();
        cash.get().findViewById(R.id.button_banknote_50).performClick();
        Screens.idle();
        System.out.println("CHANGE " + ((TextView) cash.get().findViewById(R.id.edit_change_sum)).getText());
        cash.get().findViewById(R.id.button_pay).performClick();
        Screens.settle(3000);
        System.out.println("DLG " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " next=" + shadowOf(cash.get()).peekNextStartedActivity() + " fin=" + cash.get().isFinishing());
    }
}
