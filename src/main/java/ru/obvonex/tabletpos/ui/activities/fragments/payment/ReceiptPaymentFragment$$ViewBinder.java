/*
 * Connects the payment layout to a ReceiptPaymentFragment. bind looks up twelve views by resource
 * id in source and stores each one in the matching fragment field. unbind clears those same fields
 * so the fragment stops holding the views. bind must run before anything uses these fields, since
 * the fragment's listeners and loadData read them directly.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialEditText;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.Keypad;
import ru.obvonex.tabletpos.ui.widget.materialedittext.MaterialEditTextWithRightButton;

public class ReceiptPaymentFragment$$ViewBinder<T extends ReceiptPaymentFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Every lookup is required, so binding fails if the layout lacks one of these ids. The
        // quoted text is the field name reported in that error.
        view = finder.findRequiredView(source, R.id.edit_price, "field 'editPrice'");
        // castView converts the view to the declared field type. A view of another class under
        // this id therefore fails here rather than later inside the fragment.
        target.editPrice = finder.castView(view, R.id.edit_price, "field 'editPrice'");
        view = finder.findRequiredView(source, R.id.edit_pos_count, "field 'editPosCount'");
        target.editPosCount = finder.castView(view, R.id.edit_pos_count, "field 'editPosCount'");
        view = finder.findRequiredView(source, R.id.edit_total_sum, "field 'editTotalSum'");
        target.editTotalSum = finder.castView(view, R.id.edit_total_sum, "field 'editTotalSum'");
        view = finder.findRequiredView(source, R.id.edit_discount, "field 'editDiscount'");
        target.editDiscount = finder.castView(view, R.id.edit_discount, "field 'editDiscount'");
        view = finder.findRequiredView(source, R.id.edit_discount_percent, "field 'editDiscountPercent'");
        target.editDiscountPercent = finder.castView(view, R.id.edit_discount_percent, "field 'editDiscountPercent'");
        view = finder.findRequiredView(source, R.id.edit_coupon, "field 'editCoupon'");
        target.editCoupon = finder.castView(view, R.id.edit_coupon, "field 'editCoupon'");
        view = finder.findRequiredView(source, R.id.edit_phone, "field 'editPhone'");
        target.editPhone = finder.castView(view, R.id.edit_phone, "field 'editPhone'");
        view = finder.findRequiredView(source, R.id.button_pay_cash, "field 'buttonCash'");
        target.buttonCash = finder.castView(view, R.id.button_pay_cash, "field 'buttonCash'");
        view = finder.findRequiredView(source, R.id.button_pay_cash_no_change, "field 'buttonCashNoChange'");
        target.buttonCashNoChange = finder.castView(view, R.id.button_pay_cash_no_change, "field 'buttonCashNoChange'");
        view = finder.findRequiredView(source, R.id.button_pay_card, "field 'buttonCard'");
        target.buttonCard = finder.castView(view, R.id.button_pay_card, "field 'buttonCard'");
        view = finder.findRequiredView(source, R.id.keypad, "field 'keypad'");
        target.keypad = finder.castView(view, R.id.keypad, "field 'keypad'");
        // buttonLayout is declared as a plain View, so the found view is stored without a cast.
        view = finder.findRequiredView(source, R.id.button_layout, "field 'buttonLayout'");
        target.buttonLayout = view;
    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the twelve fields that bind set. The fragment must not touch them again
        // until bind runs.
        target.editPrice = null;
        target.editPosCount = null;
        target.editTotalSum = null;
        target.editDiscount = null;
        target.editDiscountPercent = null;
        target.editCoupon = null;
        target.editPhone = null;
        target.buttonCash = null;
        target.buttonCashNoChange = null;
        target.buttonCard = null;
        target.keypad = null;
        target.buttonLayout = null;
    }
}
