/*
 * Drives two user flows around the commodity exchange. The upload flow goes through three
 * confirmation dialogs, then a save-file chooser for a database backup. Only after the backup
 * succeeds does it start a background upload task with reset. The load flow asks a yes/no
 * question, then lets the user pick a file and runs the exchange from that file. Both flows can
 * end by offering to turn on auto-exchange. The fragment supplies the dialogs, strings and
 * activity, and the callback is told when an upload task finishes.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import java.io.File;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.DatabaseBackupHelper;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.async.ProgressTask;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.document.AbstractExchange;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.ExchangeHelper;

import org.apache.commons.lang3.BooleanUtils;

public class ExchangeSettingsActions {

  /**
   * Engine store used by the upload task to lock and unlock payments when the task runs with
   * reset.
   */
  private final EngineFacade dataStore;
  private final BaseFragment fragment;
  private final ActionCallback callback;
  /**
   * Performs the reference sync inside the upload task; its ExchangeException is turned into the
   * user-facing error.
   */
  private final  AbstractExchange uploader;

  public ExchangeSettingsActions(EngineFacade dataStore,
                                 BaseFragment fragment,
                                 ActionCallback callback,
                                 AbstractExchange uploader) {
    this.dataStore = dataStore;
    this.fragment = fragment;
    this.callback = callback;
    this.uploader = uploader;
  }

  /**
   * First of three confirmations: closing this info dialog always leads on to the second step,
   * because there is no choice to refuse.
   */
  public void confirmUploadFirst() {
    fragment.showDialog(R.string.exchange_access_settings_f_are_you_really_want_to_upload_commodities_message_1,
      new InfoMessageDialog.OnCloseListener() {
        @Override
        public void onClosed() {
          confirmUploadSecond();
        }
      }, false);
  }

  /**
   * Second confirmation: only an explicit yes continues, while a no or a null result quietly ends
   * the upload chain.
   */
  public void confirmUploadSecond() {
    YesNoDialog secondConfirmation = new YesNoDialog(fragment.getActivity(), R.string.exchange_access_settings_f_are_you_really_want_to_upload_commodities_message_2,
      new YesNoDialog.ResultCallback() {
        @Override public void onResult(Boolean result) {
          if (result != null && result) {
            confirmUploadThird();
          }
        }
      });
    secondConfirmation.show();
  }

  /**
   * Third confirmation: closing this dialog opens the backup file chooser, which gates the actual
   * upload.
   */
  public void confirmUploadThird() {
    fragment.showDialog(R.string.exchange_access_settings_f_are_you_really_want_to_upload_commodities_message_3,
      new InfoMessageDialog.OnCloseListener() {
        @Override
        public void onClosed() {
          showBackupDialog();
        }
      }, true);
  }

  /**
   * Перед началом выгрузки показываем пользователю диалог сохранения резервной копии.
   * Выгрузка запускается только после успешного сохранения копии.
   */
  public void showBackupDialog() {
    // A null name means no file was picked, and nothing happens; the upload starts only if the
    // backup returns true, while a failure is logged and reported and ends the chain.
    FileChooserDialog.FileChooserListener listener = new FileChooserDialog.FileChooserListener() {
      @Override
      public void onResult(String path, String name, ExportFormat format, Boolean readOnly) {
        if (name != null) {
          // Joins the chosen folder and name with the platform separator, e.g. "/sdcard/backup"
          // and "pos.db" become "/sdcard/backup/pos.db".
          String newFileName = path + File.separator + name;
          if (!DatabaseBackupHelper.backup(fragment.getContext(), newFileName)) {
            EventJournal.logEvent(
              LogLevel.ERROR, OperationType.SYSTEM, String.format(fragment.getString(R.string.registered_event_backup_template_failed), newFileName));
            fragment.showMessage(R.string.database_a_msg_backup_error);
          } else {
            EventJournal.logEvent(
              LogLevel.INFO, OperationType.SYSTEM, String.format(fragment.getString(R.string.registered_event_backup_template_success), newFileName));
            runUploadWithReset();
          }
        }
      }

      // Cancelling the chooser ends the chain without backup or upload.
      @Override
      public void onCancel() {

      }
    };

    FileChooserDialog dialog = new FileChooserDialog(fragment.getContext(),
      R.string.dlg_fm_save_caption,
      listener, FileChooserDialog.FileChooserMode.SAVE);

    dialog.setNameTransformer(FileChooserDialog.DEFAULT_NAME_TRANSFORMER);
    dialog.setAcceptAll(true);
    dialog.show();
  }

  /**
   * Reset variant, reached only from a successful backup in showBackupDialog.
   */
  private void runUploadWithReset() {
    new CommodityUploadTask(true).execute(new Void[0]);
  }

  /**
   * Starts the upload directly without confirmations or backup, and without the reset step.
   */
  public void runUploadWithoutReset() {
    new CommodityUploadTask(false).execute(new Void[0]);
  }

  /**
   * Asks only while auto-exchange is off; the answer is handled by AutoExchangeEnableListener.
   */
  public void promptEnableAutoExchange() {
    AppSettings settings = AppSettings.getInstance();
    if (!settings.isAutoExchangeEnabled()) {
      YesNoDialog dlg = new YesNoDialog(fragment.getContext(), R.string.exchange_access_settings_f_turn_on_autoexchange, new AutoExchangeEnableListener());
      dlg.show();
    }
  }

  /**
   * Entry point used after registration: a yes leads into the three-step upload confirmation
   * chain.
   */
  public void confirmUploadAfterRegister() {
    YesNoDialog dlg = new YesNoDialog(fragment.getActivity(), R.string.exchange_access_settings_f_are_you_want_to_upload_commodities_after_register, new YesNoDialog.ResultCallback() {
      @Override public void onResult(Boolean result) {
        if (result != null && result) {
          confirmUploadFirst();
        }
      }
    });

    dlg.show();
  }

  public void confirmLoadData() {
    YesNoDialog dlg = new YesNoDialog(fragment.getActivity(), R.string.exchange_access_settings_f_load_data, new YesNoDialog.ResultCallback() {
      @Override public void onResult(Boolean result) {
        // BooleanUtils.isTrue treats null as false, matching the explicit null check used in the
        // other dialogs.
        if (BooleanUtils.isTrue(result)) {
          showRestoreDialog();
        }
      }
    });

    dlg.show();
  }

  private void showRestoreDialog() {
    FileChooserDialog.FileChooserListener listener = new FileChooserDialog.FileChooserListener() {
      @Override
      public void onResult(String path, String name, ExportFormat format, Boolean readOnly) {
        // The chosen folder is remembered even when the name is empty and no exchange runs.
        AppSettings settings = AppSettings.getInstance();
        settings.setLastReportExportDirectory(path);
        if (name != null && !name.isEmpty()) {
          String newFileName = path + File.separator + name;

          ExchangeHelper helper = new ExchangeHelper(fragment.getActivity());
          // The first argument is true here; when the exchange finishes, the user is offered
          // auto-exchange.
          helper.runExchange(true, newFileName, new ExchangeHelper.Callback2() {
            @Override public void onFinished() {
              promptEnableAutoExchange();
            }
          });
        }
      }

      @Override
      public void onCancel() {

      }
    };

    (new FileChooserDialog(fragment.getActivity(),
      R.string.exchange_access_settings_f_save_backup,
      listener, FileChooserDialog.FileChooserMode.SAVE))
      .show();
  }

  /**
   * Static, so it holds no reference to the actions object; it only switches the setting on, never
   * off.
   */
  private static class AutoExchangeEnableListener implements YesNoDialog.ResultCallback {

    @Override public void onResult(Boolean result) {
      if (BooleanUtils.isTrue(result)) {
        AppSettings settings = AppSettings.getInstance();
        settings.setAutoExchangeEnabled(true);
      }
    }
  }

  /**
   * Runs the reference sync behind a progress indicator and reports the outcome back through the
   * fragment.
   */
  private final class CommodityUploadTask extends ProgressTask<Void, Void, Void> {
    /**
     * Carries the outcome from doInBackground to onPostExecute: null or empty means the sync
     * succeeded.
     */
    private String errorMessage;
    final boolean withReset;

    public CommodityUploadTask(boolean withReset) {
      super(fragment.getActivity(), R.string.exchange_access_settings_f_process_upload_commodities);
      this.withReset = withReset;
    }

    @Override
    protected Void doInBackground(Void... params) {
      if (withReset) {
        dataStore.lockPayments();
        dataStore.unlockPayments();
      }

      try {
        // Only ExchangeException is caught; its message goes to the journal under MANUAL_EXCHANGE
        // and into the formatted error text.
        uploader.syncReferences();
      } catch (ExchangeException e) {
        EventJournal.logEvent(LogLevel.ERROR, OperationType.MANUAL_EXCHANGE, e.getMessage());
        errorMessage = String.format(fragment.getString(R.string.exchange_access_settings_f_upload_commodities_error), e.getMessage());
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      if (errorMessage != null && !errorMessage.isEmpty()) {
        fragment.showMessage(errorMessage);
      } else {
        // On success, the user is offered auto-exchange only after closing the success dialog.
        fragment.showInputDialog(R.string.exchange_access_settings_f_upload_commodities_success, new InfoMessageDialog.OnCloseListener() {
          @Override
          public void onClosed() {
            promptEnableAutoExchange();
          }
        });
      }

      // Runs after both success and failure, as soon as the message is shown, without waiting for
      // the user to close it.
      callback.run();
    }
  }

  /**
   * Hook invoked once at the end of every upload task.
   */
  interface ActionCallback {
    void run();
  }
}
