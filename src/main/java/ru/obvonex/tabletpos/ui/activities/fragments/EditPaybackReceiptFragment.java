/*
 * Edits the refund receipt held in storage and, when that refund is tied to a sell receipt, checks
 * each added position against that sell receipt. Positions come from barcode scans through
 * PaybackSearchHandler and from the position list screen through onFragmentResult and
 * addPositions, and addPositions feeds them into addPosition. addPosition may first swap a marked
 * alcohol position for the article sold, then runs checkMarkForAdding, caps the refunded quantity
 * at the sold quantity and copies price and sum from the sell line before storage keeps it.
 * getMode returns PAYBACK when the refund receipt has a source and PAYBACK_BY_SUM when it does
 * not, and that mode is passed to the list and editor screens.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.app.Activity;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.model.commodity.RefundReceipt;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.ui.activities.AbstractEditPositionActivity;
import ru.obvonex.tabletpos.ui.activities.EditCommodityActivity;
import ru.obvonex.tabletpos.ui.activities.EditPaybackPositionActivity;
import ru.obvonex.tabletpos.ui.activities.PositionListActivity;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.input.CommodityHandler;

/**
 * Фрагмент редактирования позиций возмещения 
 */
public class EditPaybackReceiptFragment extends AbstractEditReceiptFragment {
				
	@Override
	public Receipt getReceiptModel() {
		return this.getReceipt();
	}
	
	public static EditPaybackReceiptFragment newInstance() {
		return new EditPaybackReceiptFragment();
	}
	
	@Override
	protected void deletePosition(SalePosition position) {
		// Storage changes only when the base class's checkMarkForRemoval passes; otherwise the
		// position stays.
		if (checkMarkForRemoval(position)) {
			storage.removePaybackItem(position);
		}
	}

	public RefundReceipt getReceipt() {
		return storage.getPaybackReceipt();
	}

	@Override
	public void clearReceipt() {
		storage.clearPayback();
	}

	@Override
	public boolean isReceiptEmpty() {
		return true; 
	}
	
	/**
	 * True only for a line whose code equals the given code and whose quantity is above zero.
	 * Lines with a null code or a quantity of zero or less never match, so a fully refunded or
	 * empty sell line counts as absent.
	 */
	private boolean containsCommodity(Receipt receipt, String code) {
		for (SalePosition position : receipt) {
			if (position.getQuantity().compareTo(BigDecimal.ZERO) > 0 &&
					(position.getCode() != null && position.getCode().equals(code))) 
				return true;
		}
		return false;
	}
	
	@Override
	protected boolean checkMarkForAdding(SalePosition position, boolean force) {
		boolean isAdded = true;
		// Only position types accepted by requiresMarkScan and carrying a code are checked; all
		// others pass. The order is: present in the source sell receipt, then the base checks,
		// then whether the session still allows a refund of this mark.
		if (requiresMarkScan(position.getPositionType()) && position.getCode() != null) {
			Receipt sourceReceipt = getReceipt().getSource();
			if (sourceReceipt != null && !containsCommodity(sourceReceipt, position.getCode())) {
				// Message uses the scanned barcode and the sell receipt number; returning false
				// stops addPosition before anything is stored.
				AlertDialogObservable.showMessage(getString(R.string.edit_receipt_f_commodity_not_found_in_sell_receipt_template,
						position.getBarcode(), getReceipt().getSource().getNumber()), getFragmentManager()).subscribe();
				isAdded = false;
			}
			else if (!super.checkMarkForAdding(position, force))
				isAdded = false;
			else if (!sessionManager.isPaybackAllowed(position.getMark())) {
				AlertDialogObservable.showMessage(getString(R.string.edit_receipt_f_commodity_with_this_mark_already_payback), getFragmentManager()).subscribe();
				isAdded = false;
			}
		}
		return isAdded; 
	}

	@Override
	protected boolean isFreePositionAllowed() {		
		return false; 
	}
	
	@Override
	protected void refreshData() {
		openTareItem.setVisible(false);
	}

	@Override
	protected void addPosition(SalePosition position, boolean force, PositionCallback callback) {
		// Only ALCOHOL_MARKED positions with a non-empty mark and a sell receipt are converted. If
		// the sell line found by findPosition has a different code, a new position is built from
		// that sell line's number, type, name, code, measure, price, sum and alcohol data, with
		// quantity one, the scanned barcode and mark, and a zero value after the mark. The sell
		// line's own source position link is carried over.
		if (position.getPositionType() == CommodityType.ALCOHOL_MARKED) {
			// заменим артикул из накладной продажи на товар в кассе
			Receipt sourceReceipt = getReceipt().getSource();
			if (sourceReceipt != null && position.getMark() != null && !position.getMark().isEmpty()) {
				SalePosition posInSourceReceipt = sourceReceipt.findPosition(position);
				if (posInSourceReceipt != null && !posInSourceReceipt.getCode().equals(position.getCode())) {
					SalePosition convertedPosition = new SalePosition(posInSourceReceipt.getNumber(), 
							posInSourceReceipt.getPositionType(), 
							posInSourceReceipt.getName(), 
							posInSourceReceipt.getCode(), 
							posInSourceReceipt.getMeasure(), 
							posInSourceReceipt.getPrice(), 
							posInSourceReceipt.getSum(),
							BigDecimal.ONE, 
							position.getBarcode(), 
							position.getMark(), 
							BigDecimal.ZERO,
							posInSourceReceipt.getAlcoholByVolume(), 
							posInSourceReceipt.getAlcoholProductKindCode(),
							posInSourceReceipt.getTareVolume());
					convertedPosition.setSourcePosition(posInSourceReceipt.getSourcePosition());
					// Reassigning the parameter makes the mark check, the lookups and storage
					// below all work on the converted position.
					position = convertedPosition; 
				}
			}
		}
		if (!checkMarkForAdding(position, force))
			return;
		
		Receipt sourceReceipt = getReceipt().getSource();
		// oldPosition is this refund receipt's existing line for the position, and sourcePosition
		// is the sell line found the same way. The steps below read null as "no such line".
		int index = getReceipt().indexOfPosition(position);
		SalePosition oldPosition = getReceipt().getPosition(index);
		SalePosition sourcePosition = sourceReceipt != null ? sourceReceipt.getPosition(sourceReceipt.indexOfPosition(position)) : null;
		
		// Without a sell receipt (a refund by sum) there is no sell position and none of the sell
		// receipt checks below apply.
		// Without a matching sell position nothing is added. A position with a mark gets the mark
		// message; other positions get the article code and sell receipt number.
		if (sourceReceipt != null && sourcePosition == null) {
			showMessage((position.getMark() != null && !position.getMark().isEmpty()) ?
						getString(R.string.edit_receipt_f_commodity_with_this_mark_not_found_in_sell_receipt) :
						getString(R.string.edit_receipt_f_commodity_not_found_in_sell_receipt_template, 
						position.getBarcode(), getReceipt().getSource().getNumber()));
			return;
		}
		
		// Zero quantity means "refund whatever is left". With force or no earlier line the whole
		// sold quantity is used. Otherwise the sold quantity minus the amount already refunded is
		// used: sold 5 and an earlier line of 2 gives 3.
		if (sourcePosition != null && position.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
			// вычислим доступное кол-во товара для возмещения
			if (force || oldPosition == null)
				position.setQuantity(sourcePosition.getQuantity());
			else 
				position.setQuantity(QuantityMath.subtractQuantity(sourcePosition.getQuantity(), oldPosition.getQuantity()));
		}
		 
		// totalQuantity is what the refund line would hold after this add. With force the new
		// quantity replaces the old, so only the new quantity counts; otherwise the two are
		// summed. For example, an earlier line of 2 plus 3 new gives 5.
		BigDecimal totalQuantity = 
				(force || oldPosition == null) ? 
  					   position.getQuantity() : 
  					   QuantityMath.addQuantity(position.getQuantity(), oldPosition.getQuantity());

		// With a sell line, the add needs a quantity above zero and a total no greater than the
		// quantity sold. Sold 5 with 5 already refunded gives a remaining quantity of 0 above, so
		// this test fails and the exceeding message is shown.
		if (sourcePosition == null || (position.getQuantity().compareTo(BigDecimal.ZERO) > 0 && 
			totalQuantity.compareTo(sourcePosition.getQuantity()) <= 0)) {
			// With a sell receipt, price and sum always come from it, whatever the input held.
			if (sourcePosition != null) {
				position.setPrice(sourcePosition.getPrice());
				position.setSum(sourcePosition.getSum());
			}
			// A zero price opens the editor only if the user has the zero-price right; otherwise a
			// message is shown and nothing is stored.
			if (position.getPrice().compareTo(BigDecimal.ZERO) == 0) {
				if (performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_ZERO_PRICE)){
					editPosition(position);
				} else {
					showMessage(R.string.text_zero_price_change_disabled);
				}
			} else if (position.getQuantity().compareTo(BigDecimal.ZERO) == 0) { 
				if (oldPosition != null)
					position.setQuantity(oldPosition.getQuantity());
				editPosition(position); 
			} else {  
				SalePosition addedPos = storage.addPaybackItem(position, force);
				if (callback != null) callback.onPositionReady(addedPos);
		 	}
		} else
			showMessage(getString(R.string.edit_receipt_f_commodity_quantity_exceeding_template, sourcePosition.getName(),
							sourcePosition.getQuantity(), sourcePosition.getMeasure().getName()));
	}
			
	/**
	 * Переход к редактированию выбранной позиции
	 * @param position позиция 
	 */
	@Override
	protected void editPosition(SalePosition position) {
		startActivityForResult(AbstractEditPositionActivity.createIntent(getActivity(), 
				EditPaybackPositionActivity.class, position, getMode()), 
				getRequestCode(EditPaybackPositionActivity.class));
	}
	
	/**
	 * Переход к выбору добавляемой позиции
	 */
	@Override
	protected void openAddPosition() {
		Intent intent = new Intent(getActivity(), PositionListActivity.class);
		// The mode is sent as its ordinal, so the list screen has to map the number back with the
		// same enum order.
		intent.putExtra("IN_OPERATION_TYPE", getMode().ordinal());
		startActivityForResult(intent, getRequestCode(PositionListActivity.class)); 
	}
	
	/**
	 * Обработка результата выбора добавляемой позиции (PositionListActivity)
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the position list is handled here. Cancelled results and other
		// request codes go to the base class.
		if (requestCode == getRequestCode(PositionListActivity.class) && resultCode == Activity.RESULT_OK) {
			addPositions(data.<SalePosition>getParcelableArrayListExtra("OUT_POSITION_LIST "));
		} else 
			super.onFragmentResult(requestCode, resultCode, data);
	}
	
	/**
	 * Добавление позиции в соответствии с результатом выбора добавляемых позиций 
	 * @param positions Результат добавления (PositionListActivity) или null
	 **/ 
	public void addPositions(final List<SalePosition> positions) {
		if (positions != null && !positions.isEmpty()) {
			// Lists of more than ten positions need confirmation. BooleanUtils.isTrue treats null
			// as no, so only an explicit yes adds them.
			if (positions.size() > 10) {
				new YesNoDialog(getActivity(), R.string.text_too_much_elements_for_add, 
						new YesNoDialog.ResultCallback() {
							@Override
							public void onResult(Boolean isYes) {
								if (BooleanUtils.isTrue(isYes))
									addPositionList(positions);
							}
				}).show();
			} else
				addPositionList(positions);
		}
	}
	
	/**
	 * Each position's name is used as a commodity code. An unknown code opens the commodity editor
	 * for that code and skips the position. Single-item lists select the added line through the
	 * callback; longer lists clear the selection after the loop.
	 */
	private void addPositionList(List<SalePosition> positions) {
		for (SalePosition position : positions) {
			if (position.getName() != null && CommodityManager.findByCode(position.getName(), false) == null) {
				this.openCommodityEditor(position.getName());
				continue;
			}
			// Measure code 0 gets quantity one. Every other measure gets zero, so addPosition
			// fills in the remaining sold quantity when a sell receipt is set.
			if (position.getMeasure().getCode() == 0)
				position.setQuantity(BigDecimal.ONE);
			else
				position.setQuantity(BigDecimal.ZERO);
			// код позиции сбрасывается перед добавлением
			position.setMark(null);
			this.addPosition(position, false, new PositionCallback() {
				@Override
				public void onPositionReady(SalePosition position) {
					if (positions.size() <= 1) {
						int posIndex = getReceipt().indexOfPosition(position);
						selectPosition(posIndex);
					}
				}
			});
		}
		if (positions.size() > 1) {
			clearSelection();
		}
	}
	
	/**
	 * The editor is pre-filled from the first sell line with this code: price, barcode, and
	 * measure id 1 for any type other than NORMAL or 2 for NORMAL. With no sell receipt or no
	 * match, only the code and the abbreviation flag are sent. The code must be non-null when a
	 * sell receipt exists, because code.equals is called on it.
	 */
	protected void openCommodityEditor(String code) { 
		Intent intent = new Intent(getActivity(), EditCommodityActivity.class);
		intent.putExtra("inEnableAutoGenerateAbbreviation", true);
		intent.putExtra("inCommodityCodeString", code);
		
		Receipt sourceReceipt = storage.getPaybackReceipt().getSource();
		if (sourceReceipt != null) {
			for (SalePosition pos : sourceReceipt) {
				if (code.equals(pos.getCode())) {
					EditCommodityActivity.setPrice(intent, pos.getPrice());
					EditCommodityActivity.setBarcode(intent, pos.getBarcode());
					EditCommodityActivity.setMeasureId(intent, pos.getPositionType() != CommodityType.NORMAL ? 1L : 2L);
					break;
				}
			}
		}
		
		startActivityForResult(intent, getRequestCode(EditCommodityActivity.class));
	}
	
	@Override
	protected OperationType getMode() {
		return getReceipt().getSource() != null ? OperationType.PAYBACK : OperationType.PAYBACK_BY_SUM;
	}

	@Override
	protected int getTitleRes() {
		return R.string.edit_payback_receipt_a_caption;
	}
	
	@Override
	protected BarcodeInputBase createActionHandler() {
		return new PaybackSearchHandler(sessionManager, this);
	}

	/**
	 * Scanned commodities are handed to the fragment's addCommodity with true as the last
	 * argument, and the handler always reports them as handled.
	 */
	class PaybackSearchHandler extends CommodityHandler {
		
		public PaybackSearchHandler(EngineFacade engine, ActivityHost host) {
			super(engine, host, false, false);
		}
		
		@Override
		protected boolean addCommodity(Commodity commodity, String code, ProductInfo productInfo) {
			EditPaybackReceiptFragment.this.addCommodity(commodity, code, productInfo, true);
			return true; 
		}
		
		@Override
		protected void launchForResult(Intent intent, int requestCode) {
			EditPaybackReceiptFragment.this.startActivityForResult(intent, requestCode);
		}
	}
}
