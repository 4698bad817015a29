/*
 * Cash payment screen for a sell receipt. It fills the base cash-payment fragment's hint and
 * error-text fields and pre-fills the amount with the sell receipt's payable sum.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Фрагмент оплаты наличным продажи.
 */
public class CashSellPaymentFragment extends BaseCashPaymentFragment {

    public static CashSellPaymentFragment newInstance() {
        return new CashSellPaymentFragment();
    }

    @Override
    protected void prepareView() {
        Resources resources = getResources();

        this.hint = resources.getString(R.string.cash_sell_payment_f_input_sum);
        // The incorrect-sum error text is stored in the base field documentId.
        this.documentId = resources.getString(R.string.cash_sell_payment_f_incorrect_input_sum);
    }

    @Override
    protected void updateHint() {
        super.updateHint();

        // Written after the base refresh so the sell receipt's payable amount ends up in the total
        // field.
        editTotalSum.setText(MoneyFormatter.formatGroupedCents(storage.getSellReceipt().getPayable()));
    }
}
