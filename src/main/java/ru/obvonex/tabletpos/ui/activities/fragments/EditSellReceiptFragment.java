/*
 * Edits the sell receipt in storage. Scans through SellSearchHandler and catalogue picks through
 * addItem both reach addPosition, which runs the mark checks, reuses an existing line's price and
 * sum when not forcing, and sends zero-price or zero-quantity input to the position editor. It
 * then checks the stock balance for the whole commodity, rounds price and sum and stores the line
 * with addSellItem. showPosition rejects commodities flagged isSellForbidden, and both the handler
 * and addItem use it.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.content.Intent;

import java.math.BigDecimal;

import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.ui.activities.AbstractEditPositionActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellPositionActivity;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.input.CommodityHandler;

/**
 * Фрагмент редактирования позиций продажи
 */

public class EditSellReceiptFragment extends AbstractEditSimpleReceiptFragment {	
	
	public static EditSellReceiptFragment newInstance() {
		return new EditSellReceiptFragment();
	}
		
	@Override
	protected void deletePosition(SalePosition position) {
		if (checkMarkForRemoval(position)) {
			storage.removeSellItem(position);
		}
	}
	
	@Override
	public Receipt getReceiptModel() {
		return storage.getSellReceipt();
	}

	@Override
	public void clearReceipt() {
		storage.clearSellReceipt();
		
	}
	
	@Override
	public boolean isReceiptEmpty() {
		return false;
	}

	@Override
	protected void addPosition(SalePosition position, boolean force, PositionCallback callback) {
		if (!checkMarkForAdding(position, force))
			return;
		
		Receipt receipt = getReceiptModel();
		SalePosition oldPosition = receipt.getPosition(receipt.indexOfPosition(position));
		
		// Without force, a repeat add takes the existing line's price and sum, so any price the
		// input carried is dropped.
		if (!force && oldPosition != null) {
			position.setPrice(oldPosition.getPrice());
			position.setSum(oldPosition.getSum());
		}
		
		if (position.getPrice().compareTo(BigDecimal.ZERO) == 0) {
			if (performOperation(UserRight.CASH_OPERATIONS_SELL_ADDITIONAL_CHANGE_ZERO_PRICE)){
				// With the zero-price right, a zero quantity and an existing line, that existing
				// line is opened in the editor instead of the new input.
				editPosition((position.getQuantity().compareTo(BigDecimal.ZERO) == 0 && oldPosition != null) ? 
						oldPosition : position);
			} else {
				showMessage(R.string.text_zero_price_change_disabled);
			}
		} else if (position.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
			// Zero quantity with a non-zero price opens the editor and stores nothing yet.
			editPosition(oldPosition != null ? oldPosition : position);
		} else  {
			// The name serves as the commodity code; a position without a name skips the balance
			// check. An unknown or group commodity ends the add silently, with no message.
			if (position.getName() != null) {
				Commodity commodity = CommodityManager.findByCode(position.getName(), false);
				if (commodity == null || commodity.isGroup())
					return;
				// The total counts the new quantity plus every named line with the same name. With
				// force, a line equal to this position is left out, since force replaces it. For
				// example, 2 new plus 3 already in the receipt gives 5, which is rejected when
				// stock is 4 and negative balance is off.
				BigDecimal totalQuantity = position.getQuantity();
				for (SalePosition pos : getReceiptModel()) {
					if (pos.getName() == null)
						continue;
					if (!pos.equals(position) || !force) {
						totalQuantity = pos.getName().equals(position.getName()) ? 
							QuantityMath.addQuantity(totalQuantity, pos.getQuantity()) : totalQuantity; 
					}
				}
				if (!checkBalance(commodity, totalQuantity))
					return;
			}
			
			// Нормализуем цену и сумму позиции
			position.setPrice(settings.roundAmount(position.getPrice()));
			position.setSum(settings.roundAmount(position.getSum()));
			
			SalePosition addedPos = storage.addSellItem(position, force);
			if (callback != null) callback.onPositionReady(addedPos);
		}
	}

	/**
	 * Проверка доступности для продажи остатков товаров 
	 * @return true если остаток товара опреден и достаточен
	 */
	private boolean checkBalance(Commodity commodity, BigDecimal totalQuantity) {
		// Null or group commodities fail without a message. When negative balance is allowed, the
		// check always passes. Otherwise stock 4 minus a total of 5 gives -1, so a message is
		// shown and the check fails.
		if (commodity == null || commodity.isGroup())
			return false; 
		if (!AppSettings.getInstance().isNegativeBalanceAllow() && 
				QuantityMath.subtractQuantity(commodity.getQuantity(), totalQuantity).compareTo(BigDecimal.ZERO) < 0) {
			showMessage(getString(R.string.msg_negative_balance, commodity.getName()));
			return false;
		}
		return true;
	}
	
	@Override
	public void addItem(Commodity commodity) {
		// Only non-group, allowed commodities are added, and only when getQuantity is above zero
		// and getPrice is not zero. They are added with force.
		if (commodity != null && !commodity.isGroup() && showPosition(commodity)) {
			if (commodity.getQuantity().compareTo(BigDecimal.ZERO) > 0 &&
				commodity.getPrice().compareTo(BigDecimal.ZERO) != 0) {
				// force is true, so addPosition skips the price reuse, and the balance total
				// leaves out a line equal to this new position.
				addPosition(new SalePosition(-1, commodity,
								commodity.getPrice(), 
								commodity.getPrice(),
								commodity.getQuantity(),
								null, null, BigDecimal.ZERO), true, null);
			}
		}
	}
	
	@Override
	protected boolean isFreePositionAllowed() { 
		return performOperation(UserRight.CASH_OPERATIONS_SELL_ADDITIONAL_REGISTER_POSITION_FREE);  
	}
	@Override
	protected void refreshData() {
		// The open-tare menu item is shown only to users with the open-tare right.
		openTareItem.setVisible(performOperation(UserRight.CASH_OPERATIONS_OPEN_TARE));
	}
	
	@Override
	protected OperationType getMode() {
		return OperationType.SELL;
	}

	@Override
	protected int getTitleRes() {
		return R.string.edit_sell_receipt_a_caption;
	}
	
	@Override
	protected BarcodeInputBase createActionHandler() {
		return new SellSearchHandler(sessionManager, this);
	}

	
	class SellSearchHandler extends CommodityHandler {
	
		public SellSearchHandler(EngineFacade engine, ActivityHost host) {
			// The negative-balance setting is read once, when the handler is built, so later
			// changes do not reach an existing handler.
			super(engine, host, AppSettings.getInstance().isNegativeBalanceAllow(), false);
		}
			
		@Override
		protected boolean addCommodity(Commodity commodity, String code, ProductInfo productInfo) {
			EditSellReceiptFragment.this.addCommodity(commodity, code, productInfo, true);
			return true;
		}
		
		@Override
		protected void launchForResult(Intent intent, int requestCode) {
			EditSellReceiptFragment.this.startActivityForResult(intent, requestCode);
		}
		
		@Override
		protected String getForbiddenReason() {
			return EditSellReceiptFragment.this.getString(R.string.dlg_commodity_forbidden_sell); 
		}
		
		@Override
		protected boolean isAllowed(Commodity commodity) {
			return EditSellReceiptFragment.this.showPosition(commodity);
		}
	};
	
	@Override
	protected void editPosition(SalePosition position) {
		startActivityForResult(AbstractEditPositionActivity.createIntent(getActivity(), EditSellPositionActivity.class, position, getMode()), 
				getRequestCode(EditSellPositionActivity.class));
	}
	
	@Override
	protected boolean checkMarkForAdding(SalePosition position, boolean force) {
		// Only types accepted by requiresMarkScan are checked: first the base checks, then whether
		// the session still allows selling this mark.
		if (requiresMarkScan(position.getPositionType())) {
			if (!super.checkMarkForAdding(position, force))
				return false;
			if (!sessionManager.canSellMark(position.getMark())) {
				AlertDialogObservable.showMessage(getString(R.string.edit_receipt_f_commodity_with_this_mark_already_sell), getFragmentManager()).subscribe();
				return false; 
			}
		}
		return true;
	}
		
	@Override
	protected boolean showPosition(Commodity commodity) {
		// commodity must not be null; addItem checks this before calling.
		return !commodity.isSellForbidden();
	} 
}
