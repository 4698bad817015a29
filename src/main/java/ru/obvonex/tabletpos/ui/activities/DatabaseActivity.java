/*
 * Service screen for resetting, backing up and restoring the database; it opens only with the
 * SERVICE_DATABASE right. Each button starts a chain of dialog callbacks. Reset goes from type
 * choice to a yes/no confirm, then to ResetDatabaseTask, which on success relaunches
 * InitializationActivity. Backup asks for a save location, forces a .zip name, calls
 * DatabaseBackupHelper.backup and logs the outcome to the EventJournal. Restore picks a file,
 * checks that it exists and can be opened, asks for confirmation, then passes the file name to
 * RestoreActivity.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import butterknife.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DatabaseBackupHelper;
import ru.obvonex.tabletpos.engine.async.ProgressTask;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.model2.DatabaseResetType;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import ru.obvonex.tabletpos.ui.screen.RestoreActivity;
import ru.evotor.utils.FileUtils;

import org.apache.commons.lang3.BooleanUtils;

public class DatabaseActivity extends AbstractActivity {

   private static final String TAG = DatabaseActivity.class.getName();

   @Override
   protected void onPostInit() {

   }

   @Override
   protected void onCreateContent(Bundle savedInstanceState) {
      setContentView(R.layout.activity_backup);
   }

   @Override
   protected void onBindControls() {

   }

   @OnClick(R.id.button_reset_database)
   void handleReset() {
      // The picker lists every DatabaseResetType value; the chosen index maps back to the value
      // through itemAt.
      ItemPickerDialog<DatabaseResetType> dialog = new ItemPickerDialog<>(this, getString(R.string.database_a_msg_title_reset_database), DatabaseResetType.values());
      dialog.setCallback(new ListSelectDialog.ResultListener() {
         @Override
         public void onSelected(Integer selectedIndex) {
            // A null or -1 index counts as no choice, and nothing happens.
            if (selectedIndex != null && selectedIndex != -1) {
               DatabaseResetType resetType = dialog.itemAt(selectedIndex);
               confirmReset(resetType);
            }
         }
      });
      dialog.showList(null, false);
   }

   private void confirmReset(final DatabaseResetType resetType) {
      // Lowercasing with Locale.US keeps the type name's casing independent of the device locale.
      String msg = getString(R.string.database_a_do_you_want_to_reset_template, resetType.getExtendedName().toLowerCase(Locale.US));
      YesNoDialog dialog = new YesNoDialog(getContext(), msg, new YesNoDialog.ResultCallback() {
         @Override
         public void onResult(Boolean result) {
            // isTrue treats null like false, so closing the dialog without an answer never resets.
            if (BooleanUtils.isTrue(result)) {
               ResetDatabaseTask task = new ResetDatabaseTask(DatabaseActivity.this, R.string.database_a_msg_wait_reset_database, resetType);
               task.execute(new Void[0]);
            }
         }
      });
      dialog.show();
   }

   @OnClick(R.id.button_create)
   void handleBackup() {
      FileChooserDialog.FileChooserListener listener = new FileChooserDialog.FileChooserListener() {
         @Override
         public void onCancel() {
         }

         @Override
         public void onResult(String path, String filename, ExportFormat exportFormat, Boolean filterEnabled) {
            // A null filename means no name was chosen, so no backup is made.
            if (filename != null) {
               // For example, path "/sdcard/backups" and filename "pos.zip" give
               // "/sdcard/backups/pos.zip".
               String backupFile = path + File.separator + filename;
               if (!DatabaseBackupHelper.backup(DatabaseActivity.this, backupFile)) {
                  EventJournal.logEvent(LogLevel.ERROR, OperationType.SYSTEM, getString(R.string.registered_event_backup_template_failed, backupFile));
                  showMessageById(R.string.database_a_msg_backup_error);
               } else {
                  EventJournal.logEvent(LogLevel.INFO, OperationType.SYSTEM, getString(R.string.registered_event_backup_template_success, backupFile));
                  showMessageById(R.string.database_a_msg_backup_success);
               }
            }

         }
      };

      FileChooserDialog dialog = new FileChooserDialog(this, R.string.dlg_fm_save_caption, listener, FileChooserDialog.FileChooserMode.SAVE);
      // The name transformer appends ".zip" to names that FileUtils.isZipFile rejects.
      dialog.setNameTransformer(new ZipNameProvider());
      dialog.setAcceptAll(true);
      dialog.show();
   }

   @OnClick(R.id.button_restore)
   void handleRestore() {
      FileChooserDialog.FileChooserListener listener = new FileChooserDialog.FileChooserListener() {
         @Override
         public void onResult(String path, String filename, ExportFormat exportFormat, Boolean filterEnabled) {
            if (path != null && filename != null) {
               final String fullName = path + "/" + filename;
               // Existence is checked first, so isValidDatabase never opens a missing file.
               if (!new File(fullName).exists()) {
                  showMessageById(R.string.dlg_fm_msg_file_not_exist);
               } else if (!isValidDatabase(fullName)) {
                  showMessageById(R.string.dlg_fm_msg_wrong_format);
               } else {
                  // The prompt is the resource text, then the full path, then "?".
                  YesNoDialog restoreDialog = new YesNoDialog(DatabaseActivity.this, getString(R.string.database_a_msg_restore_from_file) + fullName + "?", new YesNoDialog.ResultCallback() {
                     @Override
                     public void onResult(Boolean result) {
                        if (BooleanUtils.isTrue(result)) {
                           restoreFromFile(fullName);
                        }
                     }
                  });
                  restoreDialog.show();
               }

            }
         }

         @Override
         public void onCancel() {

         }
      };
      FileChooserDialog dialog = new FileChooserDialog(this, R.string.dlg_fm_load_caption, listener, FileChooserDialog.FileChooserMode.OPEN);
      dialog.show();
   }

   /**
    * Zip files count as valid without being opened. Any other file is opened read-only, and
    * getVersion forces a read, so a non-SQLite file throws SQLiteException and yields false. The
    * finally block closes the handle on both paths; exceptions other than SQLiteException
    * propagate.
    */
   private boolean isValidDatabase(String dbFile) {
      SQLiteDatabase db = null;
      boolean result = true;
      if (!FileUtils.isZipFile(dbFile)) {
         try {
            db = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY);
            db.getVersion();
         } catch (SQLiteException e) {
            result = false;
         } finally {
            if (db != null) {
               db.close();
            }
         }
      }
      return result;
   }

   private void restoreFromFile(String fileName) {
      try {
         // A backup of an incompatible flavor (a zip with an "sm2" entry) is refused before
         // RestoreActivity starts; a bare database file or a zip without it is restored. An
         // IOException gives the generic restore error instead.
         if (!DatabaseBackupHelper.isInvalidArchive(fileName)) {
            showMessageById(R.string.database_a_msg_error_restore_from_inconsistent_flavor);
         } else {
            Intent intent = new Intent(this, RestoreActivity.class);
            intent.putExtra("inFilename", fileName);
            startActivity(intent);
         }
      } catch (IOException e) {
         showMessageById(R.string.database_a_msg_error_restore);
      }
   }

   @Override
   protected boolean isEditMode() {
      return performOperation(UserRight.SERVICE_DATABASE);
   }

   /**
    * Ensures backup names end up as zip names, for example "backup" becomes "backup.zip".
    */
   private static class ZipNameProvider implements FileChooserDialog.NameTransformer {
      @Override
      public String transform(String sourceName) {
         String name = sourceName;
         if (!FileUtils.isZipFile(sourceName)) {
            name += ".zip";
         }
         return name;
      }
   }

   /**
    * Inner, not static, so it can use the activity's engineState, getString and showMessageById.
    * It carries the reset type chosen in confirmReset.
    */
   private class ResetDatabaseTask extends ProgressTask {
      private DatabaseResetType resetType;

      public ResetDatabaseTask(Context context, int msgResId, DatabaseResetType resetType) {
         super(context, msgResId);
         this.resetType = resetType;
      }

      @Override
      protected Object doInBackground(Object[] params) {
         // handleReset passes an empty Void array through execute; the cast relies on that.
         return resetDatabase((Void[]) params);
      }


      @Override
      protected void onPostExecute(Object o) {
         // The result is the Boolean from engineState.reset.
         finishReset((Boolean) o);
      }

      protected Boolean resetDatabase(Void... params) {
         return engineState.reset(resetType);
      }

      protected void finishReset(Boolean result) {
         // The base post-execute handling runs before any result dialog is shown.
         super.onPostExecute(result);
         // A null or false result shows the failure message, and the app is not relaunched.
         if (result != null && result) {
            new InfoMessageDialog(context, getString(R.string.database_a_msg_reset_success_reload_app), new InfoMessageDialog.OnCloseListener() {
               @Override
               public void onClosed() {
                  // The app is relaunched only after the user closes the success dialog; the
                  // REINIT extra is set to true for InitializationActivity.
                  Intent i = new Intent(context, InitializationActivity.class);
                  i.putExtra("REINIT", true);
                  context.startActivity(i);
               }
            }).show();
         } else {
            showMessageById(R.string.database_a_msg_reset_fail);
         }
      }
   }
}
