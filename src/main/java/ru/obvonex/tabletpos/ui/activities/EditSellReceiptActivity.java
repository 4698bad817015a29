/*
 * Sell receipt screen: it gives the shared simple receipt screen the sell edit fragment and its
 * pay button text, and checkout opens SellPaymentActivity for a result under the request code for
 * that class.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.licensing.model.LicenseType;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractEditReceiptFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.EditSellReceiptFragment;

public class EditSellReceiptActivity extends AbstractEditSimpleReceiptActivity {
	@Override
	protected void onPostInit() {
		// The parent's post-init runs first; the license check runs only while not yet
		// initialized, so the demo-mode warning is not repeated on later inits.
		super.onPostInit();

		if (!initialized) {
			if (!licenseChecker.checkLicense(LicenseType.BASE)) {
				showMessageById(R.string.warning_demo_mode_limit_price);
			}
		}
	}

	@Override
	protected boolean isEditMode() {
		return performOperation(UserRight.CASH_OPERATIONS_SELL);
	}

    @Override
    protected AbstractEditReceiptFragment createEditReceiptFragment() {
        return EditSellReceiptFragment.newInstance();
    }

    @Override
	protected int getPayButtonTextRes() {
		return R.string.edit_sell_receipt_a_button_pay;
	}

    @Override
    protected void checkLogin() {
        startActivityForResult(new Intent(this, SellPaymentActivity.class),
                requestCodeFor(SellPaymentActivity.class));
    }
}
