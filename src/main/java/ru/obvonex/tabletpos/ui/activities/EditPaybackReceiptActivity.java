/*
 * Screen for a payback receipt made from chosen sale positions: positions picked in the list
 * fragment reach the edit fragment through the selection listener, and checkout opens
 * PaybackPaymentActivity for a result.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;

import java.util.ArrayList;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractEditReceiptFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.EditPaybackReceiptFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.PositionListFragment;

public class EditPaybackReceiptActivity extends AbstractEditReceiptActivity implements PositionListFragment.SelectionListener {
	@Override
	protected AbstractEditReceiptFragment createEditReceiptFragment() {
		return EditPaybackReceiptFragment.newInstance();
	}

	@Override
	protected int getPayButtonTextRes() {
		return R.string.edit_payback_receipt_a_button_pay;
	}

	@Override
	protected boolean isEditMode() {
		return performOperation(UserRight.CASH_OPERATIONS_PAYBACK);
	}

	@Override
	protected void checkLogin() {
		startActivityForResult(new Intent(this, PaybackPaymentActivity.class),
				requestCodeFor(PaybackPaymentActivity.class));
	}
	
	@Override
	public void onPositionSelected(SalePosition position) {
		ArrayList<SalePosition> positions = new ArrayList<>();
		positions.add(position);
		onPositionsSelected(positions);
	}

	@Override
	public void onPositionsSelected(ArrayList<SalePosition> positions) {
		// The cast needs editReceiptFragment to be an EditPaybackReceiptFragment, the type that
		// createEditReceiptFragment returns here.
		EditPaybackReceiptFragment editReceiptFragment = (EditPaybackReceiptFragment)this.editReceiptFragment;
		editReceiptFragment.addPositions(positions);
	}

	@Override
	public void refreshList() {
	}
}
