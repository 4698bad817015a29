/*
 * Looks up the RRN input and the pay button by id in the inflated layout and assigns them to the
 * fragment's fields. A missing view stops binding with an error.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class CardPaybackPaymentFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.payment.CardPaybackPaymentFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_rrn, "field 'editRrn'");
    target.editRrn = finder.castView(view, R.id.edit_rrn, "field 'editRrn'");
    view = finder.findRequiredView(source, R.id.button_pay, "field 'buttonPay'");
    target.buttonPay = finder.castView(view, R.id.button_pay, "field 'buttonPay'");
  }

  /**
   * Clearing both fields drops the fragment's references to views from a layout that is being
   * released.
   */
  @Override public void unbind(T target) {
    target.editRrn = null;
    target.buttonPay = null;
  }
}
