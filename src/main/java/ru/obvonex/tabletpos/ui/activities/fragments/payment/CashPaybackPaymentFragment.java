/*
 * Cash payment screen for a payback receipt. It fills the base cash-payment fragment's hint and
 * error-text fields and pre-fills the amount with the payback receipt's payable sum.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Фрагмент оплаты наличным возврата прихода.
 */
public class CashPaybackPaymentFragment extends BaseCashPaymentFragment {

    public static CashPaybackPaymentFragment newInstance() {
        return new CashPaybackPaymentFragment();
    }

    @Override
    protected void prepareView() {
        Resources resources = getResources();

        this.hint = resources.getString(R.string.cash_payback_payment_f_input_sum);
        // The incorrect-sum error text goes into the base field named documentId.
        this.documentId = resources.getString(R.string.cash_payback_payment_f_incorrect_input_sum);
    }

    @Override
    protected void updateHint() {
        super.updateHint();

        // Runs after the base refresh, so the formatted payable amount ends up in the total field.
        editTotalSum.setText(MoneyFormatter.formatGroupedCents(storage.getPaybackReceipt().getPayable()));
    }
}
