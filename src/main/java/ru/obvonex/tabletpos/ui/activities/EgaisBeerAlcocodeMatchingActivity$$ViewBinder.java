/*
 * Binds the activity's transactions list view into its listTransaction field through the
 * ButterKnife finder, and clears the field again on unbind.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class EgaisBeerAlcocodeMatchingActivity$$ViewBinder<T extends EgaisBeerAlcocodeMatchingActivity> implements ButterKnife.ViewBinder<T>{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout has no view with this id, so a missing list shows up
    // at bind time.
    view = finder.findRequiredView(source, R.id.transactions_list, "field 'listTransaction'");
    target.listTransaction = finder.castView(view, R.id.transactions_list, "field 'listTransaction'");
  }

  @Override public void unbind(final T target) {
    target.listTransaction = null;
  }
}
