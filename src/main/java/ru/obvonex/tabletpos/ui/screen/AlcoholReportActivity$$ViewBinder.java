/*
 * ButterKnife ViewBinder for AlcoholReportActivity: bind fills its three button fields from the
 * layout by id, and unbind clears them.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class AlcoholReportActivity$$ViewBinder<T extends AlcoholReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Field names differ from the ids: button_save feeds btnExportToFile, button_send feeds
    // btnExportViaEmail and button_open feeds btnOpen, so renaming either side means updating both
    // here.
    view = finder.findRequiredView(source, R.id.button_save, "field 'btnExportToFile'");
    target.btnExportToFile = finder.castView(view, R.id.button_save, "field 'btnExportToFile'");
    view = finder.findRequiredView(source, R.id.button_send, "field 'btnExportViaEmail'");
    target.btnExportViaEmail = finder.castView(view, R.id.button_send, "field 'btnExportViaEmail'");
    view = finder.findRequiredView(source, R.id.button_open, "field 'btnOpen'");
    target.btnOpen = finder.castView(view, R.id.button_open, "field 'btnOpen'");
  }

  @Override public void unbind(T target) {
    target.btnExportToFile = null;
    target.btnExportViaEmail = null;
    target.btnOpen = null;
  }
}
