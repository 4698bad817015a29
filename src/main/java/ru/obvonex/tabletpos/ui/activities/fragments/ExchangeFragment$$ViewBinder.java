/*
 * Binds six controls of the exchange layout into ExchangeFragment's fields through ButterKnife:
 * the export range and backup path rows, the backup switch, and the export, email export and
 * import buttons. Each lookup uses findRequiredView, so a missing id is reported with the name of
 * its field. unbind sets all six fields back to null, so the fragment holds no views after its
 * layout is gone.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class ExchangeFragment$$ViewBinder<T extends ExchangeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView checks that each found view fits the declared type of its field and reports a
    // mismatch with the same field description.
    view = finder.findRequiredView(source, R.id.edit_export_range, "field 'editExportRange'");
    target.editExportRange = finder.castView(view, R.id.edit_export_range, "field 'editExportRange'");
    view = finder.findRequiredView(source, R.id.switch_backup_db, "field 'cbBackupDb'");
    target.cbBackupDb = finder.castView(view, R.id.switch_backup_db, "field 'cbBackupDb'");
    view = finder.findRequiredView(source, R.id.edit_backup_db_path, "field 'editBackupDbPath'");
    target.editBackupDbPath = finder.castView(view, R.id.edit_backup_db_path, "field 'editBackupDbPath'");
    view = finder.findRequiredView(source, R.id.button_export, "field 'buttonExport'");
    target.buttonExport = finder.castView(view, R.id.button_export, "field 'buttonExport'");
    view = finder.findRequiredView(source, R.id.button_export_via_email, "field 'buttonExportViaEmail'");
    target.buttonExportViaEmail = finder.castView(view, R.id.button_export_via_email, "field 'buttonExportViaEmail'");
    view = finder.findRequiredView(source, R.id.button_import_from_dir, "field 'buttonImportFromDir'");
    target.buttonImportFromDir = finder.castView(view, R.id.button_import_from_dir, "field 'buttonImportFromDir'");
  }

  @Override public void unbind(T target) {
    target.editExportRange = null;
    target.cbBackupDb = null;
    target.editBackupDbPath = null;
    target.buttonExport = null;
    target.buttonExportViaEmail = null;
    target.buttonImportFromDir = null;
  }
}
