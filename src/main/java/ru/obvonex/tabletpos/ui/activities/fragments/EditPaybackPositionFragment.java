/*
 * Position editor used when refunding by sum, built on AbstractEditPositionFragment. When the
 * refund receipt has a source receipt, the model and the quantity input come from the matching
 * source position, and the price and discount fields are locked. Without a source, they follow the
 * position itself and the user's rights.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import java.math.BigDecimal;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.input.view.DecimalTextInputBase;
import ru.obvonex.tabletpos.ui.input.view.ScaledTextInput;

public class EditPaybackPositionFragment extends AbstractEditPositionFragment {

    public static EditPaybackPositionFragment newInstance(SalePosition position) {
        EditPaybackPositionFragment fragment = new EditPaybackPositionFragment();
        fragment.setPosition(position);
        return fragment;
    }

    @Override
    protected void applyEgaisControl() {
        super.applyEgaisControl();
        // No source receipt means a free refund, and only then can price or discount be edited.
        // Price needs the zero-price right for excise goods and the change-price right for others.
        // The discount fields need the discount right and never open for excise goods.
        boolean pbPosition = storage.getPaybackReceipt().getSource() == null;
        boolean excise = model.isExcise();
        ViewUtils.setEditEnabled(editPrice,
                (pbPosition && (excise && performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_ZERO_PRICE)
                        || !excise && performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_PRICE))));
        ViewUtils.setEditEnabled(editDiscount,
                pbPosition && !excise && performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_POSITION_DISCOUNT));
        ViewUtils.setEditEnabled(editDiscountPercent,
                pbPosition && !excise && performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_POSITION_DISCOUNT));
    }

    @Override
    protected DecimalTextInputBase createQuantityInput() {
        Receipt source = storage.getPaybackReceipt().getSource();
        // With a source, the quantity input allows 3 decimals when the tax group precision is
        // above zero and 0 otherwise. It is also given the quantity from the matching source
        // position.
        return source == null
                ? super.createQuantityInput()
                : new ScaledTextInput(editQuantity, model.getQuantity(), model.getTaxGroup().getPrecision() > 0 ? 3 : 0,
                source.getPosition(source.indexOfPosition(getPosition())).getQuantity());
    }

    @Override
    protected CommodityItemModel createModel(SalePosition position, Commodity commodity) {
        BigDecimal maxQuantity = null;
        boolean byWeight = true;
        SalePosition sourcePosition = null;
        Receipt source = storage.getPaybackReceipt().getSource();
        if (source != null) {
            int i = source.indexOfPosition(position);
            sourcePosition = source.getPosition(i);
        }
        // byWeight stays true unless a non-group commodity has a non-zero price. maxQuantity is
        // the commodity's quantity, or null when there is no such commodity.
        if (commodity != null && !commodity.isGroup()) {
            byWeight = commodity.getPrice().compareTo(BigDecimal.ZERO) == 0;
            maxQuantity = commodity.getQuantity();
        }
        // Quantity always comes from the edited position; every other value comes from the source
        // position when one is found. The discount passed is price minus sum, e.g. price 100 and
        // sum 90 give 10.
        return sourcePosition != null
                ? new CommodityItemModel(
                sourcePosition.getPositionType(),
                commodity,
                position,
                sourcePosition.getBarcode(),
                position.getQuantity(),
                maxQuantity,
                sourcePosition.getPrice(),
                MoneyMath.subtract(sourcePosition.getPrice(), sourcePosition.getSum()),
                sourcePosition.getSum(),
                sourcePosition.getDiscountPercent(),
                byWeight)
                : new CommodityItemModel(
                position.getPositionType(),
                commodity,
                position,
                position.getBarcode(),
                position.getQuantity(),
                maxQuantity,
                position.getPrice(),
                MoneyMath.subtract(position.getPrice(), position.getSum()),
                position.getSum(),
                position.getDiscountPercent(),
                byWeight);
    }

}
