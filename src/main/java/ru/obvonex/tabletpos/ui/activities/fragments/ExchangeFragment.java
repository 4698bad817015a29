/*
 * Lets the user set up and start a manual data exchange: pick the export date range, turn database
 * backup on or off and choose its file, export documents, export to a file and send it by email,
 * or import from a directory. All choices are held in one ExportFilter, loaded from AppSettings on
 * the first load and saved back after each change, and every action reads its parameters from it.
 * Exports run in background tasks that report back through showMessage or an email chooser. The
 * email export writes its start, finish and send steps to the event journal as manual exchange
 * events.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import butterknife.Bind;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.async.ProgressTask;
import ru.obvonex.tabletpos.engine.operation.OperationBase;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeResult;
import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;
import ru.obvonex.tabletpos.engine.exchange.ExchangeUtils;
import ru.obvonex.tabletpos.engine.exchange.ExportDocumentsTask;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2;
import ru.obvonex.tabletpos.engine.exchange.ExportRange;
import ru.obvonex.tabletpos.engine.exchange.document.DocumentExchange;
import ru.obvonex.tabletpos.engine.filter.ExchangeDateFilter;
import ru.obvonex.tabletpos.engine.filter.ExportFilter;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.document.DocumentGroup;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.ui.dialog.EmailExportParamsDialog;
import ru.obvonex.tabletpos.ui.dialog.ExportRangeDialog;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.format.ExchangeHelper;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

public class ExchangeFragment extends BaseFragment {

    @Bind(R.id.edit_export_range)
    TwoLineClickableTextSetting editExportRange;
    @Bind(R.id.switch_backup_db)
    SwitchButtonSetting cbBackupDb;
    @Bind(R.id.edit_backup_db_path)
    TwoLineClickableTextSetting editBackupDbPath;
    @Bind(R.id.button_export)
    Button buttonExport;
    @Bind(R.id.button_export_via_email)
    Button buttonExportViaEmail;
    @Bind(R.id.button_import_from_dir)
    Button buttonImportFromDir;

    /**
     * Holds the export range, backup flag and backup path; it is created in loadData, so the
     * listeners and dialogs depend on loadData having run first.
     */
    private ExportFilter settings2;

    /**
     * Injected in onInjected; used to create export requests and passed to the export tasks.
     */
    @Inject
    ExchangeStorage exchangeManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exchange;
    }

    @Override
    protected void loadData() {
        // Settings, views and listeners are set up only on the first load. refreshViews runs
        // before bindListeners, so setting the switch's first state does not fire the listener
        // that saves settings.
        if (!wasResumed) {
            settings2 = new ExportFilter();
            loadSettings();
            refreshViews();
            bindListeners();
            // The email export button is shown only when the configured exchange system type is
            // ASTU.
            buttonExportViaEmail.setVisibility(AppSettings.getInstance().getExchangeSystemType() == ExchangeSystemType.ASTU ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    @Override
    protected void onInjected() {
        getAppComponent().fragmentComponent().inject(this);
    }

    protected void bindListeners() {
        editExportRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportRangeDialog();
            }
        });
        editBackupDbPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackupPathDialog();
            }
        });
        cbBackupDb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once, and the backup path row is shown only while backup
                // is on.
                settings2.setBackupDb(isChecked);
                saveSettings();
                editBackupDbPath.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exports the saved date range with a ScopedLogger tagged as a manual exchange,
                // then shows the task's String result as a message.
                new ExportDocumentsTask(getActivity(), settings2.getExportRange(), new ScopedLogger(OperationType.MANUAL_EXCHANGE, true), exchangeManager) {
                    @Override
                    protected void onPostExecute(Object o) {
                        handleResult((String)o);
                    }

                    protected void handleResult(String res) {
                        // The string result also goes to the superclass's onPostExecute before the
                        // message is shown.
                        super.onPostExecute(res);
                        ExchangeFragment.this.showMessage(res);
                    }
                }.execute(new Void[0]);
            }
        });
        buttonExportViaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Channel 1 supplies the default file name, the zip flag and the document groups;
                // when it is null, the button does nothing.
                final ExchangeChannel channel = ExchangeUtils.getExchangeTask(1L);

                if (channel != null) {
                    final EmailExportParamsDialog.ExportParamsCallback callback = new EmailExportParamsDialog.ExportParamsCallback() {
                        @Override
                        public void onResult(String fileName, ExportFormat exportFormat, boolean shouldZip) {
                            // exportToFile receives the file name and zip flag from the dialog and
                            // the document groups from the channel.
                            exportToFile(fileName, shouldZip, channel.getItems());
                        }
                    };
                    final EmailExportParamsDialog dlg = new EmailExportParamsDialog(ExchangeFragment.this.getActivity(), callback);
                    // The export file name, after template replacement, is what the dialog is shown
                    // with.
                    final String fileName = ExchangeUtils.replaceFileNameTemplates(channel.getExportFileName(), getResources());
                    dlg.show(fileName, channel.isZipExportFile());
                }
            }
        });
        buttonImportFromDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ExchangeHelper helper = new ExchangeHelper(getActivity());
                // Import uses the current backup flag and backup path, with null passed as the
                // third argument.
                helper.runExchange(settings2.isBackupDb(), settings2.getBackupPath(), null);
            }
        });
    }

    /**
     * Copies the filter's values into the widgets.
     */
    private void refreshViews() {
        updateExportRangeText();
        editBackupDbPath.setSecondaryText(settings2.getBackupPath());
        cbBackupDb.setChecked(settings2.isBackupDb());
        editBackupDbPath.setVisibility(settings2.isBackupDb() ? View.VISIBLE : View.GONE);
    }

    private void loadSettings() {
        settings2.load(AppSettings.getInstance());
    }

    private void saveSettings() {
        settings2.save(AppSettings.getInstance());
    }

    private void showExportRangeDialog() {
        final ExchangeDateFilter exchangeDateFilter = settings2.getExportRange();
        final ExportRangeDialog dlg = new ExportRangeDialog(getActivity(), new ExportRangeDialog.OnRangeChosenListener() {
            @Override
            public void onRangeChosen(Date date, Date date1, ExportRange range) {
                // An incomplete choice, with the range or either date missing, leaves the settings
                // unchanged.
                if (range == null || date == null || date1 == null) {
                    return;
                }
                // The filter is changed in place, then saved, and the summary text is redrawn.
                final ExchangeDateFilter exportRange2 = settings2.getExportRange();
                exportRange2.setStartDate(date);
                exportRange2.setEndDate(date1);
                exportRange2.setMode(range);
                saveSettings();
                updateExportRangeText();
            }
        });

        dlg.show(exchangeDateFilter.getMode(), exchangeDateFilter.getStartDate(), exchangeDateFilter.getEndDate());
    }

    private void updateExportRangeText() {
        final ExchangeDateFilter exchangeDateFilter = settings2.getExportRange();
        // A date interval is shown as its two dates through the dlg_dp_custom template; any other
        // mode shows its toString().
        if (exchangeDateFilter.getMode() == ExportRange.DATE_INTERVAL) {
            final String startFormatted = DateUtils.formatDateDefault(exchangeDateFilter.getStartDate());
            final String endFormatted = DateUtils.formatDateDefault(exchangeDateFilter.getEndDate());
            editExportRange.setSecondaryText(getString(R.string.dlg_dp_custom, startFormatted, endFormatted));
        } else {
            editExportRange.setSecondaryText(exchangeDateFilter.getMode().toString());
        }
    }

    private void showBackupPathDialog() {
        FileChooserDialog.FileChooserListener listener = new FileChooserDialog.FileChooserListener() {
            @Override
            public void onResult(String path, String fileName, ExportFormat exportFormat, Boolean shouldZip) {
                // The chosen directory is stored as the last export directory even when no file
                // name comes back.
                AppSettings.getInstance().setLastReportExportDirectory(path);

                if (fileName == null || fileName.isEmpty()) {
                    return;
                }
                // Example: directory /sdcard/backup and file name pos.db give the backup path
                // /sdcard/backup/pos.db where the separator is /.
                settings2.setBackupPath(path + File.separator + fileName);
                saveSettings();
                editBackupDbPath.setSecondaryText(settings2.getBackupPath());
            }

            @Override
            public void onCancel() {
            }
        };
        final FileChooserDialog dlg = new FileChooserDialog(getActivity(), R.string.dlg_fm_save_caption, listener, FileChooserDialog.FileChooserMode.SAVE);
        // The chooser opens at the current backup path.
        dlg.showAt(settings2.getBackupPath());
    }

    /**
     * Writes the given document groups, for the saved export range, to a file in the app's cache
     * directory, then offers that file to an email client through a share chooser.
     */
    private void exportToFile(final String fileName, final boolean shouldZip, final List<DocumentGroup> groups) {
        final String message = getString(R.string.exchange_f_export_to_file_begin_template, fileName);
        EventJournal.logEvent(LogLevel.INFO, OperationType.MANUAL_EXCHANGE, message);
        final File cacheDir = getActivity().getCacheDir();
        // Example: the file name export.zip gives the cache directory path followed by the
        // separator and export.zip.
        final String filePath = cacheDir + File.separator + fileName;
        final ProgressTask task = new ProgressTask(getContext(), R.string.exchange_f_exporting) {
            @Override
            protected Object doInBackground(Object[] params) {
                return exportInBackground((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showExportResult((ExportResult) result);
            }

            // Runs in the background. An ExchangeException or ExchangeException2 is logged and
            // leaves resultPath null, and a null path marks the result WITH_ERRORS.
            protected ExportResult exportInBackground(Void... params) {
                String resultPath = null;
                final ScopedLogger logger = new ScopedLogger(OperationType.MANUAL_EXCHANGE, true);
                try {
                    final DocumentExchange documentExchange = new DocumentExchange(exchangeManager);
                    final OperationBase exchangeOperation = exchangeManager.createExportRequest(settings2.getExportRange());
                    documentExchange.applyChannels(exchangeOperation, groups);
                    // Later steps work from the path returned here, not from filePath.
                    resultPath = documentExchange.exportToFile(ExchangeFragment.this.getResources(), filePath, shouldZip, true, logger, exchangeOperation, null);
                } catch (ExchangeException | ExchangeException2 e1) {
                    logger.log(LogLevel.ERROR, e1.getMessage());
                }
                return new ExportResult(resultPath, resultPath != null ? ExchangeResult.SUCCESSFUL : ExchangeResult.WITH_ERRORS);
            }

            protected void showExportResult(ExportResult result) {
                super.onPostExecute(result);
                // A null result, or any status other than SUCCESSFUL, shows the failure message
                // and sends nothing.
                if (result == null || !result.status.equals(ExchangeResult.SUCCESSFUL)) {
                    ExchangeFragment.this.showMessage(R.string.exchange_f_export_failed_messsage);
                    return;
                }
                final File f = new File(result.path);
                final File cachedFile = new File(result.path);

                EventJournal.logEvent(LogLevel.INFO, OperationType.MANUAL_EXCHANGE, ExchangeFragment.this.getString(R.string.exchange_f_export_to_file_finished_successfully_template, f.getName()));

                final Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
                mailIntent.setType("text/Message");
                mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ExchangeFragment.this.getString(R.string.exchange_f_export_via_email_subject));
                // Only the file's name goes into the content URI under the cachedfileprovider
                // authority; the file itself is the one written to the cache directory above.
                mailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://ru.obvonex.tabletpos.cachedfileprovider/" + cachedFile.getName()));

                EventJournal.logEvent(LogLevel.INFO, OperationType.MANUAL_EXCHANGE, ExchangeFragment.this.getString(R.string.exchange_f_export_via_email_send, f.getName()));
                // The chooser lets the user pick which email client sends the file.
                ExchangeFragment.this.startActivity(Intent.createChooser(mailIntent, ExchangeFragment.this.getString(R.string.exchange_f_export_via_email_choose_email_client)));
            }
        };
        task.execute(new Void[0]);
    }

    /**
     * Carries the written file path, which is null after a failure, together with its status from
     * the background step to the UI step.
     */
    private static class ExportResult {
        public String path;
        public ExchangeResult status;

        public ExportResult(String path, ExchangeResult status) {
            this.path = path;
            this.status = status;
        }
    }
}
