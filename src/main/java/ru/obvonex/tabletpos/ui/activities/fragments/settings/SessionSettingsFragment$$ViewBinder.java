/*
 * Connects five settings views to SessionSettingsFragment fields on bind: four SwitchButtonSetting
 * switches and the export_after_session_closing row. unbind nulls all five, so the fragment must
 * not touch them after that call.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import ru.obvonex.tabletpos.R;

public class SessionSettingsFragment$$ViewBinder<T extends SessionSettingsFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView fails with an error naming the field when the id is missing from the
    // layout, and castView casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.switch_print_session_open_document, "field 'switchPrintSessionOpenDocument'");
    target.switchPrintSessionOpenDocument = finder.castView(view, R.id.switch_print_session_open_document, "field 'switchPrintSessionOpenDocument'");
    view = finder.findRequiredView(source, R.id.switch_print_x_report, "field 'switchPrintXReport'");
    target.switchPrintXReport = finder.castView(view, R.id.switch_print_x_report, "field 'switchPrintXReport'");
    view = finder.findRequiredView(source, R.id.switch_print_z_report, "field 'switchPrintZReport'");
    target.switchPrintZReport = finder.castView(view, R.id.switch_print_z_report, "field 'switchPrintZReport'");
    view = finder.findRequiredView(source, R.id.switch_close_payment_terminal_session, "field 'switchClosePaymentTerminalSession'");
    target.switchClosePaymentTerminalSession = finder.castView(view, R.id.switch_close_payment_terminal_session, "field 'switchClosePaymentTerminalSession'");
    view = finder.findRequiredView(source, R.id.export_after_session_closing, "field 'exportAfterSessionClosing'");
    target.exportAfterSessionClosing = finder.castView(view, R.id.export_after_session_closing, "field 'exportAfterSessionClosing'");
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is cleared here, so the two lists of fields stay in step; a new
    // binding needs a line in both methods.
    target.switchPrintSessionOpenDocument = null;
    target.switchPrintXReport = null;
    target.switchPrintZReport = null;
    target.switchClosePaymentTerminalSession = null;
    target.exportAfterSessionClosing = null;
  }
}
