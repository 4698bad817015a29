/*
 * Connects the export-after-session-closing settings fragment to its layout through ButterKnife.
 * bind looks up the switch and the range row by id and assigns them to the fragment's fields, and
 * unbind clears those same two fields.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

/**
 * The type parameter lets the same binder fill the fields of any subclass of the fragment.
 */
public class ExportAfterSessionClosingSettingsFragment$$ViewBinder<T extends ExportAfterSessionClosingSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the field if the layout has no view with
    // this id, so a layout missing either view fails at bind time rather than later.
    view = finder.findRequiredView(source, R.id.switch_export_after_session_closing, "field 'switchExportAfterSessionClosing'");
    target.switchExportAfterSessionClosing = finder.castView(view, R.id.switch_export_after_session_closing, "field 'switchExportAfterSessionClosing'");
    view = finder.findRequiredView(source, R.id.export_range, "field 'exportRange'");
    target.exportRange = finder.castView(view, R.id.export_range, "field 'exportRange'");
  }

  @Override
  public void unbind(T target) {
    // Nulling both references lets the fragment drop its hold on views from a destroyed layout.
    target.switchExportAfterSessionClosing = null;
    target.exportRange = null;
  }
}
