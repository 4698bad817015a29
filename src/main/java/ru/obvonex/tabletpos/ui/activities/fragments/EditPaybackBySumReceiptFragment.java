/*
 * Edits a refund receipt whose positions are entered by sum; the receipt is kept in the shared
 * storage as its payback receipt. Positions arrive from catalog picks through addItem or from the
 * search handler, and pass the marking checks in checkMarkForAdding. addPosition then either adds
 * them straight to storage or first opens EditPaybackPositionActivity when the price or the
 * quantity is zero. Deletion and the free-position and zero-price options are gated by marking
 * checks and user rights.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.content.Intent;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.RefundReceipt;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.ui.activities.AbstractEditPositionActivity;
import ru.obvonex.tabletpos.ui.activities.EditPaybackPositionActivity;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.input.CommodityHandler;

public class EditPaybackBySumReceiptFragment extends AbstractEditSimpleReceiptFragment {

    @Override
    public Receipt getReceiptModel() {
        return getReceipt();
    }

    public static EditPaybackBySumReceiptFragment create() {
        return new EditPaybackBySumReceiptFragment();
    }

    @Override
    protected void deletePosition(SalePosition position) {
        if (checkMarkForRemoval(position)) {
            storage.removePaybackItem(position);
        }
    }

    public RefundReceipt getReceipt() {
        return storage.getPaybackReceipt();
    }

    @Override
    public void clearReceipt() {
        storage.clear();
    }

    @Override
    public boolean isReceiptEmpty() {
        // Always reports non-empty, whatever positions the receipt holds.
        return false;
    }

    @Override
    protected boolean checkMarkForAdding(SalePosition position, boolean fromSearch) {
        // Only position types that need a mark scan are checked. For those, the base check must
        // pass and the session must allow a refund for that mark; otherwise a message is shown and
        // the position is rejected.
        if (requiresMarkScan(position.getPositionType())) {
            if (!super.checkMarkForAdding(position, fromSearch)) {
                return false;
            }
            if (!sessionManager.isPaybackAllowed(position.getMark())) {
                AlertDialogObservable.showMessage(
                        getString(R.string.edit_receipt_f_commodity_with_this_mark_already_payback),
                        getFragmentManager()).subscribe();
                return false;
            }
        }

        return true;
    }

    @Override
    protected boolean isFreePositionAllowed() {
        return performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_REGISTER_POSITION_FREE);
    }

    @Override
    protected void refreshData() {
        // Hides the tare menu item on each refresh.
        openTareItem.setVisible(false);
    }

    @Override
    protected void addPosition(SalePosition position, boolean fromSearch, PositionCallback callback) {
        if (checkMarkForAdding(position, fromSearch)) {
            // A position already in the receipt that does not come from search takes its price and
            // sum from the stored copy before the checks below.
            int index = getReceipt().indexOfPosition(position);
            SalePosition inReceipt = getReceipt().getPosition(index);
            if (inReceipt != null && !fromSearch) {
                position.setPrice(inReceipt.getPrice());
                position.setSum(inReceipt.getSum());
            }
            // A zero price opens the editor only with the change-zero-price right. A zero quantity
            // opens the editor, prefilled with the stored quantity if there is one. Otherwise the
            // position is added, and the callback gets the instance that storage returns.
            if (position.getPrice().compareTo(BigDecimal.ZERO) == 0) {
                if (performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_ZERO_PRICE)) {
                    editPosition(position);
                } else {
                    showMessage(R.string.text_zero_price_change_disabled);
                }
            } else if (position.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                if (inReceipt != null) {
                    position.setQuantity(inReceipt.getQuantity());
                }
                editPosition(position);
            } else {
                position = storage.addPaybackItem(position, fromSearch);
                if (callback != null) {
                    callback.onPositionReady(position);
                }
            }
        }
    }

    @Override
    public void addItem(Commodity commodity) {

        // Null commodities, groups and zero-priced items are ignored.
        if (commodity != null && !commodity.isGroup() && commodity.getPrice().compareTo(BigDecimal.ZERO) != 0) {
            // Quantity starts at one for unit code 0 and at zero otherwise. For example, a unit-0
            // item priced 50 is added at once, while an item with any other unit reaches
            // addPosition with zero quantity and opens the editor.
            SalePosition salePosition = new SalePosition(
                    -1,
                    commodity,
                    commodity.getPrice(),
                    commodity.getPrice(),
                    commodity.getUnit().getCode() == 0 ? BigDecimal.ONE : BigDecimal.ZERO,
                    null,
                    null,
                    BigDecimal.ZERO
            );
            addPosition(salePosition, true, null);
        }

    }

    @Override
    protected void editPosition(SalePosition position) {
        Intent intent = AbstractEditPositionActivity.createIntent(getActivity(),
                EditPaybackPositionActivity.class, position, OperationType.PAYBACK_BY_SUM);

        // The request code comes from getRequestCode for the editor class, so the result can be
        // matched when it returns.
        startActivityForResult(intent, getRequestCode(EditPaybackPositionActivity.class));
    }

    @Override
    protected OperationType getMode() {
        return OperationType.PAYBACK_BY_SUM;
    }

    @Override
    protected int getTitleRes() {
        return R.string.edit_payback_by_sum_receipt_a_caption;
    }

    @Override
    protected BarcodeInputBase createActionHandler() {
        return new CommoditySearchHandler(sessionManager, this);
    }

    /**
     * Hands commodities found by barcode or search to the fragment's addCommodity with a final
     * true and always reports success. Activities it launches are started from the fragment, so
     * their results return there.
     */
    class CommoditySearchHandler extends CommodityHandler {

        public CommoditySearchHandler(EngineFacade engine, ActivityHost host) {
            super(engine, host, true, false);
        }

        @Override
        protected boolean addCommodity(Commodity commodity, String remark, ProductInfo info) {
            EditPaybackBySumReceiptFragment.this.addCommodity(commodity, remark, info, true);
            return true;
        }

        @Override
        protected void launchForResult(Intent intent, int requestCode) {
            EditPaybackBySumReceiptFragment.this.startActivityForResult(intent, requestCode);
        }
    }
}
