/*
 * Connects CashOperationsActivity's six button fields to views in its layout and releases them
 * again. bind finds each view by its resource id in the given source through the ButterKnife
 * finder and casts it into the matching field. unbind sets those same six fields back to null.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class CashOperationsActivity$$ViewBinder<T extends CashOperationsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source. The quoted field name
    // identifies the field in that failure and in a failed cast.
    view = finder.findRequiredView(source, R.id.button_sell, "field 'buttonSell'");
    target.buttonSell = finder.castView(view, R.id.button_sell, "field 'buttonSell'");
    view = finder.findRequiredView(source, R.id.button_payback, "field 'buttonPayback'");
    target.buttonPayback = finder.castView(view, R.id.button_payback, "field 'buttonPayback'");
    view = finder.findRequiredView(source, R.id.button_open_session, "field 'buttonOpenSession'");
    target.buttonOpenSession = finder.castView(view, R.id.button_open_session, "field 'buttonOpenSession'");
    view = finder.findRequiredView(source, R.id.button_close_session, "field 'buttonCloseSession'");
    target.buttonCloseSession = finder.castView(view, R.id.button_close_session, "field 'buttonCloseSession'");
    view = finder.findRequiredView(source, R.id.button_cash_drawer, "field 'buttonCashDrawer'");
    target.buttonCashDrawer = finder.castView(view, R.id.button_cash_drawer, "field 'buttonCashDrawer'");
    view = finder.findRequiredView(source, R.id.button_payment_terminal_operations, "field 'buttonPaymentTerminalOperations'");
    target.buttonPaymentTerminalOperations = finder.castView(view, R.id.button_payment_terminal_operations, "field 'buttonPaymentTerminalOperations'");
  }

  @Override public void unbind(T target) {
    // Clears exactly the fields that bind assigned, so the activity keeps no view references after
    // unbinding.
    target.buttonSell = null;
    target.buttonPayback = null;
    target.buttonOpenSession = null;
    target.buttonCloseSession = null;
    target.buttonCashDrawer = null;
    target.buttonPaymentTerminalOperations = null;
  }
}
