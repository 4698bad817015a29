/*
 * Screen for a payback receipt by sum: it gives the shared simple receipt screen the by-sum edit
 * fragment and its pay button text, and on checkout opens PaybackPaymentActivity for a result
 * under the request code computed for that class.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractEditReceiptFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.EditPaybackBySumReceiptFragment;

public class EditPaybackBySumReceiptActivity extends AbstractEditSimpleReceiptActivity {

	@Override
	protected AbstractEditReceiptFragment createEditReceiptFragment() {
		return EditPaybackBySumReceiptFragment.create();
	}

	@Override
	protected int getPayButtonTextRes() {
		return R.string.edit_payback_by_sum_receipt_a_button_pay;
	}

	@Override
	protected boolean isEditMode() {
		return performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM);
	}

	@Override
	protected void checkLogin() {
		startActivityForResult(new Intent(this, PaybackPaymentActivity.class),
				requestCodeFor(PaybackPaymentActivity.class));
	}
}
