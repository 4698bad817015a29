/*
 * Connects CashDrawerActivity's four button fields to their views through ButterKnife's Finder.
 * bind must run before the fields are read, and unbind clears them so the activity no longer
 * references the views.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class CashDrawerActivity$$ViewBinder<T extends ru.obvonex.tabletpos.ui.screen.CashDrawerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error ButterKnife raises when the id is
    // absent; castView then converts the view to the field's Button type.
    view = finder.findRequiredView(source, R.id.button_cash_income, "field 'buttonCashIncome'");
    target.buttonCashIncome = finder.castView(view, R.id.button_cash_income, "field 'buttonCashIncome'");
    view = finder.findRequiredView(source, R.id.button_cash_outcome, "field 'buttonCashOutcome'");
    target.buttonCashOutcome = finder.castView(view, R.id.button_cash_outcome, "field 'buttonCashOutcome'");
    view = finder.findRequiredView(source, R.id.button_open_cash_drawer, "field 'buttonOpenCashDrawer'");
    target.buttonOpenCashDrawer = finder.castView(view, R.id.button_open_cash_drawer, "field 'buttonOpenCashDrawer'");
    view = finder.findRequiredView(source, R.id.button_bonds, "field 'buttonBonds'");
    target.buttonBonds = finder.castView(view, R.id.button_bonds, "field 'buttonBonds'");
  }

  @Override public void unbind(T target) {
    target.buttonCashIncome = null;
    target.buttonCashOutcome = null;
    target.buttonOpenCashDrawer = null;
    target.buttonBonds = null;
  }
}
