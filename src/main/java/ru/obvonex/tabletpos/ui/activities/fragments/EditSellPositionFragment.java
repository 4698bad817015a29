/*
 * Edits one sell-receipt position. It builds the item model from the position and its catalogue
 * commodity, enables the price and discount fields according to user rights, and rounds price and
 * sum with settings.roundAmount. When negative balance is not allowed and the balance check fails,
 * buildPosition shows a message and returns null. prepareView has to run first, because it loads
 * that message's format string.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import java.math.BigDecimal;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.ui.ViewUtils;

public class EditSellPositionFragment extends AbstractEditPositionFragment {
	
	private String negativeBalanceMessage;
	
	public static EditSellPositionFragment newInstance(SalePosition position) {
		EditSellPositionFragment editSellPositionFragment = new EditSellPositionFragment();
		editSellPositionFragment.setPosition(position);
		return editSellPositionFragment;
	}	
	
	@Override
	public SalePosition buildPosition() {
		CommodityItemModel model = this.getModel();
		SalePosition salePosition = null;
		// Callers must handle null: when the balance check fails, no position is built.
		if (AppSettings.getInstance().isNegativeBalanceAllow() || hasEnoughBalance(model)) {
			salePosition = super.buildPosition();
			salePosition.setPrice(settings.roundAmount(salePosition.getPrice()));
			salePosition.setSum(settings.roundAmount(salePosition.getSum()));
		} else {
			showMessage(String.format(negativeBalanceMessage, model.getTotal()));
		}
		return salePosition;
	}
	
	/**
	 * Subtracts the model's quantity from its getCostPrice value. For example, 3 minus 5 gives -2,
	 * which fails, while 5 minus 5 passes. A null value always passes.
	 */
	private boolean hasEnoughBalance(CommodityItemModel commodity) {
		BigDecimal oldQuantity = commodity.getCostPrice();
		if (oldQuantity != null) {
			BigDecimal balance = 
				QuantityMath.subtractQuantity(oldQuantity, commodity.getQuantity()); 
			return balance.compareTo(BigDecimal.ZERO) >= 0;
		}
		return true;
	};
	
	
	@Override
	protected void prepareView() {
		super.prepareView();
		negativeBalanceMessage = getResources().getString(R.string.msg_negative_balance);
	}

	@Override
	protected void applyEgaisControl() {
		super.applyEgaisControl();
		
		// Price is editable only when the position is not yet in the sell receipt, isExcise is
		// true and the zero-price right is held. The two discount fields need isExcise false and
		// the discount right.
		boolean hasBalance = model.isExcise();
		
		ViewUtils.setEditEnabled(editPrice, !storage.getSellReceipt().containsPosition(getPosition()) &&
				hasBalance && 
				performOperation(UserRight.CASH_OPERATIONS_SELL_ADDITIONAL_CHANGE_ZERO_PRICE));
		ViewUtils.setEditEnabled(editDiscount, !hasBalance && 
				performOperation(UserRight.CASH_OPERATIONS_SELL_ADDITIONAL_POSITION_DISCOUNT));
		ViewUtils.setEditEnabled(editDiscountPercent, !hasBalance && 
				performOperation(UserRight.CASH_OPERATIONS_SELL_ADDITIONAL_POSITION_DISCOUNT));
	}
	
	@Override
	protected CommodityItemModel createModel(SalePosition position, Commodity commodity) {
		boolean blocked = false;
		BigDecimal maxPrice = null;
		// A null or group commodity gives a blocked model with no maximum. Otherwise the model is
		// blocked when the catalogue price is zero, and its maximum comes from
		// commodity.getQuantity(). The discount passed is price minus sum, so a price of 100 and a
		// sum of 90 give 10.
		if (!(commodity == null || commodity.isGroup())) {
			blocked = (commodity.getPrice().compareTo(BigDecimal.ZERO) == 0);
			maxPrice = commodity.getQuantity();
		} else
			blocked = true; 
		return new CommodityItemModel(
				position.getPositionType(),				
				commodity, position, 
				position.getBarcode(),
				position.getQuantity(), 
				maxPrice, 
				position.getPrice(), 
				MoneyMath.subtract(position.getPrice(), position.getSum()), 
				position.getSum(), 
				position.getDiscountPercent(),
				blocked
		);
		
	}	
	
	
	@Override
	protected void applyPrice(BigDecimal price) {
		// Rounding happens before the base class applies the price, so the model only ever holds
		// rounded prices.
		super.applyPrice(settings.roundAmount(price));
	}
	
}
