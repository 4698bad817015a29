/*
 * Payment screen for paybacks, built on ReceiptPaymentActivity. Each payment button resets the
 * session manager and then starts the matching cash or card payback screen. Deleting the receipt
 * either returns to receipt selection or just finishes, depending on whether the payback receipt
 * had a source.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.PaybackPaymentFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.payment.ReceiptPaymentFragment;

public class PaybackPaymentActivity extends ReceiptPaymentActivity {
    private boolean isReceiptMissing;

    @Override
    protected boolean isEditMode(){
        // Either payback right, full or by sum, enables edit mode.
        return performOperation(UserRight.CASH_OPERATIONS_PAYBACK) || performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM);
    }

    @Override
    public void payCash() {
        // The reset happens before the launch in all three payment methods. Both cash variants
        // share the CashPaybackPaymentActivity request code.
        sessionManager.reset();
        startActivityForResult(
                new Intent(this, CashPaybackPaymentActivity.class),
                requestCodeFor(CashPaybackPaymentActivity.class)
        );
    }

    @Override
    public void payCashNoChange() {
        Intent marksIntent =
                new Intent(this, CashPaybackPaymentActivity.class);
        // payCashNoChange launches the cash screen with the no-change extra; payCash launches it without.
        marksIntent.putExtra("EXTRA_NAME_CASH_PAYBACK_NO_CHANGE", true);
        sessionManager.reset();
        startActivityForResult(
                marksIntent,
                requestCodeFor(CashPaybackPaymentActivity.class));
    }


    @Override
    public void payCard() {
        sessionManager.reset();
        startActivityForResult(
                new Intent(this, CardPaybackPaymentActivity.class),
                requestCodeFor(CardPaybackPaymentActivity.class)
        );
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        isReceiptMissing = sessionManager.getPaybackReceipt().getSource() == null;
    }

    @Override
    protected void deleteReceipt() {
        // The id is read before clearPayback. A receipt with an id returns to receipt selection,
        // clearing activities above it; one without an id just finishes.
        boolean isModel = sessionManager.getPaybackReceipt().getSource() == null;

        sessionManager.clearPayback();

        if (! isModel) {
            Intent marksIntent = new Intent(this, SelectReceiptForPaybackActivity.class);
            marksIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(marksIntent, requestCodeFor(SelectReceiptForPaybackActivity.class));
        } else {
            finish();
        }
    }

    @Override
    protected ReceiptPaymentFragment createPaymentFragment() {
        return PaybackPaymentFragment.newInstance();
    }
}
