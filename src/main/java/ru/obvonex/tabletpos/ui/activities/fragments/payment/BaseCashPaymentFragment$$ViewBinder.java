/*
 * Connects the annotated fields of BaseCashPaymentFragment to the views of its layout and releases
 * them again. bind looks up each view by id in the given source through the ButterKnife Finder,
 * casts it to the field's type and assigns it to the target. The quoted field description appears
 * in the error raised when a required view is absent. unbind sets the same twelve fields back to
 * null, so the fragment drops its view references.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialEditText;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.Keypad;

public class BaseCashPaymentFragment$$ViewBinder<T extends BaseCashPaymentFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the layout must contain all twelve ids before onViewReady binds
   * the listeners.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair first finds the view, then casts it with the same id and description, so a wrong
    // view type is reported against the named field.
    view = finder.findRequiredView(source, R.id.edit_total_sum, "field 'editTotalSum'");
    target.editTotalSum = finder.castView(view, R.id.edit_total_sum, "field 'editTotalSum'");
    view = finder.findRequiredView(source, R.id.edit_input_sum, "field 'editInputSum'");
    target.editInputSum = finder.castView(view, R.id.edit_input_sum, "field 'editInputSum'");
    view = finder.findRequiredView(source, R.id.edit_change_sum, "field 'editChangeSum'");
    target.editChangeSum = finder.castView(view, R.id.edit_change_sum, "field 'editChangeSum'");
    view = finder.findRequiredView(source, R.id.button_pay, "field 'buttonPay'");
    target.buttonPay = finder.castView(view, R.id.button_pay, "field 'buttonPay'");
    view = finder.findRequiredView(source, R.id.keypad, "field 'keypad'");
    target.keypad = finder.castView(view, R.id.keypad, "field 'keypad'");
    view = finder.findRequiredView(source, R.id.button_banknote_10, "field 'buttonBanknote10'");
    target.buttonBanknote10 = finder.castView(view, R.id.button_banknote_10, "field 'buttonBanknote10'");
    view = finder.findRequiredView(source, R.id.button_banknote_50, "field 'buttonBanknote50'");
    target.buttonBanknote50 = finder.castView(view, R.id.button_banknote_50, "field 'buttonBanknote50'");
    view = finder.findRequiredView(source, R.id.button_banknote_100, "field 'buttonBanknote100'");
    target.buttonBanknote100 = finder.castView(view, R.id.button_banknote_100, "field 'buttonBanknote100'");
    view = finder.findRequiredView(source, R.id.button_banknote_500, "field 'buttonBanknote500'");
    target.buttonBanknote500 = finder.castView(view, R.id.button_banknote_500, "field 'buttonBanknote500'");
    view = finder.findRequiredView(source, R.id.button_banknote_1000, "field 'buttonBanknote1000'");
    target.buttonBanknote1000 = finder.castView(view, R.id.button_banknote_1000, "field 'buttonBanknote1000'");
    view = finder.findRequiredView(source, R.id.button_banknote_5000, "field 'buttonBanknote5000'");
    target.buttonBanknote5000 = finder.castView(view, R.id.button_banknote_5000, "field 'buttonBanknote5000'");
    view = finder.findRequiredView(source, R.id.button_no_change_payment, "field 'buttonNoChangePayment'");
    target.buttonNoChangePayment = finder.castView(view, R.id.button_no_change_payment, "field 'buttonNoChangePayment'");
  }

  /**
   * Must mirror bind: any field added there needs clearing here.
   */
  @Override public void unbind(T target) {
    target.editTotalSum = null;
    target.editInputSum = null;
    target.editChangeSum = null;
    target.buttonPay = null;
    target.keypad = null;
    target.buttonBanknote10 = null;
    target.buttonBanknote50 = null;
    target.buttonBanknote100 = null;
    target.buttonBanknote500 = null;
    target.buttonBanknote1000 = null;
    target.buttonBanknote5000 = null;
    target.buttonNoChangePayment = null;
  }
}
