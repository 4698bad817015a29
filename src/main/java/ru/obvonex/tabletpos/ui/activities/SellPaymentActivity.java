/*
 * Payment screen for a sell receipt. Each payment method resets the session manager, reports a
 * metric event and opens a cash or card payment activity for a result, using a request code
 * derived from that activity's class. Edit mode depends on the CASH_OPERATIONS_SELL right.
 * Deleting the receipt clears it from the session and closes the screen, and the payment fragment
 * supplied is a SellPaymentFragment.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;

import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.ReceiptPaymentFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.SellPaymentFragment;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class SellPaymentActivity extends ReceiptPaymentActivity {
    @Override
    protected boolean isEditMode() {
        return this.performOperation(UserRight.CASH_OPERATIONS_SELL);
    }

    @Override
    public void payCash() {
        this.sessionManager.reset();
        Intent intent = new Intent(this, CashSellPaymentActivity.class);
        MoneyFormatter.reportMetricaEventWithKey(this, "Оплата", "Наличные");
        this.startActivityForResult(intent, this.requestCodeFor(CashSellPaymentActivity.class));
    }

    @Override
    public void payCashNoChange() {
        this.appSettings.isInformationReceiptEnabled();

        Intent intent = new Intent(this, CashSellPaymentActivity.class);
        MoneyFormatter.reportMetricaEventWithKey(this, "Оплата", "Без сдачи");
        // The extra marks the cash screen as a no-change payment; otherwise this opens the same
        // activity, with the same request code, as payCash.
        intent.putExtra("EXTRA_NAME_CASH_SELL_NO_CHANGE", true);
        this.sessionManager.reset();

        this.startActivityForResult(intent, this.requestCodeFor(CashSellPaymentActivity.class));
    }

    @Override
    public void payCard() {
        this.sessionManager.reset();
        Intent intent = new Intent(this, CardSellPaymentActivity.class);
        MoneyFormatter.reportMetricaEventWithKey(this, "Оплата", "Карта");
        this.startActivityForResult(intent, this.requestCodeFor(CardSellPaymentActivity.class));
    }

    @Override
    protected void deleteReceipt() {
        this.sessionManager.clearSellReceipt();
        this.finish();
    }

    @Override
    protected ReceiptPaymentFragment createPaymentFragment() {
        return SellPaymentFragment.newInstance();
    }
}
