/*
 * Copies the X-report and Z-report buttons from the layout into the fields of a
 * CashReportsActivity, and clears both fields again on unbind.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class CashReportsActivity$$ViewBinder<T extends ru.obvonex.tabletpos.ui.screen.CashReportsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_x_report, "field 'buttonXReport'");
    target.buttonXReport = finder.castView(view, R.id.button_x_report, "field 'buttonXReport'");
    view = finder.findRequiredView(source, R.id.button_z_report, "field 'buttonZReport'");
    target.buttonZReport = finder.castView(view, R.id.button_z_report, "field 'buttonZReport'");
  }

  /**
   * Releases both button references set in bind.
   */
  @Override public void unbind(T target) {
    target.buttonXReport = null;
    target.buttonZReport = null;
  }
}
