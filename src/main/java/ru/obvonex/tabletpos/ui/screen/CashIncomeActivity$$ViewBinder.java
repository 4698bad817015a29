/*
 * Finds the five required views of the cash-income screen in the given source and stores them in
 * the target's fields, cast to their widget types. unbind sets the same fields back to null.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.Keypad;

public class CashIncomeActivity$$ViewBinder<T extends CashIncomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.rootLayout = (View) finder.findRequiredView(source, R.id.root, "field 'rootLayout'");
    // The description string names the field in the error raised when the id is missing from the
    // source or the view is not of the expected type.
    target.keypad = (Keypad) finder.castView((View) finder.findRequiredView(source, R.id.keypad, "field 'keypad'"), R.id.keypad, "field 'keypad'");
    target.editPartnerName = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.edit_partner_name, "field 'editPartnerName'"), R.id.edit_partner_name, "field 'editPartnerName'");
    target.editDescription = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.edit_description, "field 'editDescription'"), R.id.edit_description, "field 'editDescription'");
    target.editSumm = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.edit_summ, "field 'editSumm'"), R.id.edit_summ, "field 'editSumm'");
  }

  /**
   * Clears every reference that bind assigned, so that the target no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.rootLayout = null;
    target.keypad = null;
    target.editPartnerName = null;
    target.editDescription = null;
    target.editSumm = null;
  }
}
