/*
 * Copies views from the layout into the fields of a CashOutcomeActivity. bind looks up each
 * required view by its id and casts it to the field's type, and unbind sets the same six fields
 * back to null so the activity stops holding the views.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class CashOutcomeActivity$$ViewBinder<T extends ru.obvonex.tabletpos.ui.screen.CashOutcomeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout without one of these ids fails here. The quoted field
   * name is passed only to label that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'rootLayout'");
    target.rootLayout = view;
    view = finder.findRequiredView(source, R.id.keypad, "field 'keypad'");
    target.keypad = finder.castView(view, R.id.keypad, "field 'keypad'");
    view = finder.findRequiredView(source, R.id.edit_partner_name, "field 'editPartnerName'");
    target.editPartnerName = finder.castView(view, R.id.edit_partner_name, "field 'editPartnerName'");
    view = finder.findRequiredView(source, R.id.edit_description, "field 'editDescription'");
    target.editDescription = finder.castView(view, R.id.edit_description, "field 'editDescription'");
    view = finder.findRequiredView(source, R.id.edit_payment_category, "field 'editPaymentCategory'");
    target.editPaymentCategory = finder.castView(view, R.id.edit_payment_category, "field 'editPaymentCategory'");
    view = finder.findRequiredView(source, R.id.edit_summ, "field 'editSumm'");
    target.editSumm = finder.castView(view, R.id.edit_summ, "field 'editSumm'");
  }

  /**
   * Clears every field set in bind, so the views can be released after unbinding.
   */
  @Override public void unbind(T target) {
    target.rootLayout = null;
    target.keypad = null;
    target.editPartnerName = null;
    target.editDescription = null;
    target.editPaymentCategory = null;
    target.editSumm = null;
  }
}
