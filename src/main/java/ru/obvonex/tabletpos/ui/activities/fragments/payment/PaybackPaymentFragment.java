/*
 * Payment screen for a payback receipt, reusing the receipt payment base but working on the
 * storage's payback receipt. Discount, coupon and phone entry work only when the payback has no
 * source receipt and the user holds the payback-by-sum additional discount right. When there is a
 * source, applyDiscountToOrder does nothing and the keypad is hidden. updateDiscountVisibility
 * also decides which payment buttons are enabled. If a source sell document is found in the
 * session, its discounted flag chooses card or cash. Otherwise cash is enabled and card follows
 * the cashless payback setting.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment;

import android.view.View;
import android.widget.RelativeLayout;

import java.math.BigDecimal;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.RefundReceipt;
import ru.obvonex.tabletpos.engine.document.Sell;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;

import org.apache.commons.lang3.BooleanUtils;

public class PaybackPaymentFragment extends ReceiptPaymentFragment {

    public static PaybackPaymentFragment newInstance() {
        return new PaybackPaymentFragment();
    }

    @Override
    public void onCouponEntered(int coupon) {
        if (getRefundReceipt().getSource() == null &&
                performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_DOCUMENT_DISCOUNT)) {
            applyCoupon(coupon);
            updateTotals();
        }
    }

    @Override
    protected void applyDiscountToOrder() {
        if (storage.getPaybackReceipt().getSource() == null) {
            super.applyDiscountToOrder();
        }
    }

    @Override
    protected Receipt getReceipt() {
        return getRefundReceipt();
    }

    protected RefundReceipt getRefundReceipt() {
        return storage.getPaybackReceipt();
    }

    @Override
    protected boolean validateDiscount() {
        boolean result = true;
        // Only a negative percent is rejected, so zero and any positive value pass. The dialog
        // text is loaded in prepareView.
        if (discountPercent.compareTo(BigDecimal.ZERO) < 0) {
            new InfoMessageDialog(getActivity(), wrongDiscountMessage).show();
            result = false;
        }
        return result;
    }

    @Override
    protected void setDiscountAmount(BigDecimal amount) {
        Receipt receipt = getRefundReceipt();
        discountAmount = amount;
        // The absolute amount goes straight onto the receipt. Coupon and phone are then cleared,
        // so a manual amount replaces any earlier coupon or phone discount.
        receipt.setDiscount(amount);

        discountPercent = receipt.getTotal();
        couponNumber = 0;
        phoneNumber = "";

        applyDiscountToOrder();
    }

    @Override
    protected void setDiscountPercent(BigDecimal percent) {
        discountPercent = percent;
        // The amount is recomputed from the refund receipt's amount and the new percent, and
        // coupon and phone are cleared before the discount is pushed to the order.
        discountAmount = MoneyMath.applyPercent(getRefundReceipt().getAmount(), discountPercent);
        couponNumber = 0;
        phoneNumber = "";

        applyDiscountToOrder();
    }

    @Override
    protected void applyCoupon(int coupon) {
        // coupon number ranges select the discount group
        if (coupon >= 100000 && coupon <= 199999) {
            // For example, coupon 150000 takes the group-1 percent, 250000 takes group 2 and
            // 350000 takes group 3.
            discountPercent = AppSettings.getInstance().getGroup1Discount();
        } else if (coupon >= 200000 && coupon <= 299999) {
            discountPercent = AppSettings.getInstance().getGroup2Discount();
        } else if (coupon >= 300000 && coupon <= 399999) {
            discountPercent = AppSettings.getInstance().getGroup3Discount();
        } else {
            // Any other number, such as 99999 or 400000, gives a zero percent.
            discountPercent = BigDecimal.ZERO;
        }
        discountAmount = MoneyMath.applyPercent(getRefundReceipt().getAmount(), discountPercent);
        setDiscountAmount(discountAmount);
        // setDiscountAmount resets couponNumber to 0, so the coupon must be stored after that
        // call.
        couponNumber = coupon;
        applyDiscountToOrder();
    }

    @Override
    protected void updateDiscountVisibility() {
        AppSettings settings = AppSettings.getInstance();

        updateTotals();

        // The refund's source receipt. Null means the payback is not tied to an earlier receipt.
        Receipt distributeDiscount = getRefundReceipt().getSource();
        boolean discountEnabled = distributeDiscount == null
                && performOperation(UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_DOCUMENT_DISCOUNT);
        ViewUtils.setEditEnabled(editDiscount, discountEnabled);
        ViewUtils.setEditEnabled(editDiscountPercent, discountEnabled);
        ViewUtils.setEditEnabled(editCoupon, discountEnabled);
        ViewUtils.setEditEnabled(editPhone, discountEnabled);

        editPhone.setCompoundRightDrawable(null);
        if (distributeDiscount == null) {
            editPhone.setVisibility(
                    settings.isYclientsConfigured() ? View.VISIBLE : View.INVISIBLE);
        } else {
            // With a source, the phone field is also shown when the source carries a non-empty
            // phone, even if isYclientsConfigured is false.
            editPhone.setVisibility(
                    settings.isYclientsConfigured()
                            || distributeDiscount.getPhone() != null && !distributeDiscount.getPhone().isEmpty() ?
                            View.VISIBLE :
                            View.INVISIBLE);
        }

        Sell sell = null;
        if (distributeDiscount != null) {
            // The source number finds the session document. An unknown number leaves sell null,
            // and a document of another type makes the cast throw ClassCastException.
            sell = (Sell) sessionManager.getDocument(distributeDiscount.getNumber());
        }

        boolean allowCard;
        boolean allowCash;
        if (sell != null) {
            // isTrue and isFalse both return false for a null flag, so a sell with no discounted
            // flag disables card and both cash buttons.
            allowCard = BooleanUtils.isTrue(sell.isDiscounted());
            allowCash = BooleanUtils.isFalse(sell.isDiscounted());
        } else {
            // Reached when there is no source, or when a source's sell is not found in the
            // session. With a source, card stays disabled.
            allowCard = distributeDiscount == null && AppSettings.getInstance().isCashlessPaybackBySumEnabled();
            allowCash = true;
        }
        buttonCard.setEnabled(allowCard);
        buttonCash.setEnabled(allowCash);
        buttonCashNoChange.setEnabled(allowCash);

        // Without a source, the keypad shows and the button block is released from the parent's
        // bottom (rule value 0). With a source, the keypad is removed and the buttons anchor to
        // the bottom.
        keypad.setVisibility(distributeDiscount == null ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
        if (distributeDiscount == null) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // Setting the params again applies the changed rule to the layout.
        buttonLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void prepareView() {
        this.wrongDiscountMessage = getResources().getString(R.string.payment_f_msg_wrong_discount);
    }

}
