/*
 * Validates an edited payback position before it is accepted; either payback right allows editing.
 */
package ru.obvonex.tabletpos.ui.activities;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.fragments.CommodityItemModel;

public class EditPaybackPositionActivity extends AbstractEditPositionActivity {

	@Override
	protected boolean isEditMode() {
		return performOperation(UserRight.CASH_OPERATIONS_PAYBACK)
				|| performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM);
	}

	@Override
	protected String validate() {
		final CommodityItemModel model = positionFragment.getModel();
		
		if (model.getPrice().compareTo(BigDecimal.ZERO) == 0) {
			return getString(R.string.edit_position_a_msg_zero_price_notification);
		} else if (model.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
			return getString(R.string.edit_payback_position_a_msg_input_nonzero_quantity_for_sale_notification);
		} else if (model.getDiscountAmount().compareTo(model.getPrice()) > 0) {
			return getString(R.string.edit_position_a_msg_discount_can_not_be_negative_notification);
		}
		
		return null;
	}
}
