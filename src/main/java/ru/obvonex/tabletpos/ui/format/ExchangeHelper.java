/*
 * Runs a manual data import through the exchange system chosen in the app settings, optionally
 * writing a zip backup of the database first, and reports the outcome in an info dialog.
 * runExchange creates the system and a single ScopedLogger, which is passed through preparation,
 * backup and import so that every step logs under the manual-exchange operation. Preparation runs
 * on the calling thread. The import itself runs in a ProgressTask: its background step returns the
 * text to show, and its completion step calls the optional callback and then shows that text.
 */
package ru.obvonex.tabletpos.ui.format;

import android.content.Context;

import java.io.File;

import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.DatabaseBackup;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.async.ProgressTask;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSystem;
import ru.obvonex.tabletpos.engine.exchange.document.ExchangeFactory;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.evotor.utils.FileUtils;

/**
 * Вспомогательный класс обмена данными.
 */
public class ExchangeHelper {

    private final Context context;
    private final ExchangeFactory exchanger;

    public ExchangeHelper(Context context) {
        this.context = context;
        // The factory comes from the application component, reached through the given context.
        exchanger = Application.from(context).getComponent().exchangeManager();
    }

    public void runExchange(final boolean backupDatabase,
                            final String backupFileName,
                            final Callback2 callback) {

        final ExchangeSystemType exchangeSystemType = AppSettings.getInstance().getExchangeSystemType();
        final ExchangeSystem system = exchanger.createExchange(AppSettings.getInstance().getExchangeSystemType());
        final ScopedLogger logger = new ScopedLogger(OperationType.MANUAL_EXCHANGE, true);

        // When the factory returns null for the configured type, the error is logged and shown and
        // nothing else runs, so the callback is not called.
        if (system == null) {
            String message = context.getString(R.string.tablet_pos_exchange_unsupported_exchange_system_type, exchangeSystemType.getLabel());
            logger.log(LogLevel.ERROR, message);
            showMessage(message);
        } else {
            try {
                system.prepareImport(context, false, logger);
                if (backupDatabase) {
                    backupAndImport(system, logger, backupFileName, callback);
                } else {
                    importData(system, logger, callback);
                }

            } catch (ExchangeException e) {
                logger.log(LogLevel.ERROR, e.getMessage());
                showMessage(e.getMessage());
            }
        }
    }

    private void backupAndImport(final ExchangeSystem system, final ScopedLogger logger, final String fileName, final Callback2 callback) {

        // A name that FileUtils does not treat as a zip gets ".zip" appended, so "backup" becomes
        // "backup.zip".
        final String fileName2 = FileUtils.isZipFile(fileName) ? fileName : fileName + ".zip";

        // If the backup fails, the user is asked whether to go on. Only an explicit yes starts the
        // import; a no or a null result ends the run without calling the callback.
        if (!DatabaseBackup.backup(context, fileName2)) {
            new YesNoDialog(context, R.string.exchange_f_backup_failed, result -> {
                if (result != null && result) {
                    importData(system, logger, callback);
                }
            }).show();
        } else {
            logger.log(LogLevel.INFO, context.getString(R.string.registered_event_backup_template_success, fileName2));
            File bkp = new File(fileName2);
            // Both the backup file path and its parent directory are passed to
            // FileUtils.scanFiles.
            FileUtils.scanFiles(context, new String[]{
                    bkp.getPath(),
                    bkp.getParent(),
            });
            importData(system, logger, callback);
        }
    }


    private void importData(final ExchangeSystem system, final ScopedLogger logger, final Callback2 callback) {
        new ProgressTask<Void, Void, String>(context, R.string.exchange_f_importing) {

            @Override
            protected String doInBackground(Void... params) {
                String text;
                try {
                    // контекст, сохранённый самой задачей
                    system.importData(this.context, logger, null);
                    // On success the dialog shows the exchange result message. On failure it shows
                    // the error message.
                    text = system.getResultMessage();
                } catch (ExchangeException2 e) {
                    // ExchangeException2 only supplies the text to show and is not logged, unlike
                    // ExchangeException below.
                    text = e.getMessage();
                } catch (ExchangeException e) {
                    logger.log(LogLevel.ERROR, e.getMessage());
                    text = e.getMessage();
                }
                return text;
            }

            @Override
            protected void onPostExecute(String text) {
                onImportFinished(text);
            }

            // The callback, when given, runs before the message dialog is shown.
            protected void onImportFinished(String text) {
                super.onPostExecute(text);
                if (callback != null) {
                    callback.onFinished();
                }
                showMessage(text);
            }
        }.execute();
    }

    private void showMessage(String message) {
        new InfoMessageDialog(context, message).show();
    }

    /**
     * Notified only when an import task completes, whether it succeeded or failed.
     */
    public interface Callback2 {

        void onFinished();
    }

}
