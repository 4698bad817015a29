/*
 * Carries out one action on the UI thread according to its type, showing a dialog or setting text,
 * and reports back to the waiting executor only through the action's status and next step. Dialog
 * callbacks store a NextAction before marking FINISH, so the slow work (restoring the demo
 * database, writing a zip backup) runs later on the executor's thread when that step is resolved.
 */
package ru.obvonex.tabletpos.engine.task;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DatabaseBackup;
import ru.obvonex.tabletpos.engine.PreferenceStore;
import ru.obvonex.tabletpos.engine.task.Action.ActionType;
import ru.obvonex.tabletpos.engine.task.Action.NextAction;
import ru.obvonex.tabletpos.engine.task.Action.Status;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.evotor.utils.FileUtils;

public class ActionDispatcher {
	/**
	 * Runs on the main thread as posted by ActionExecutor; the SHOW_MESSAGE and STORE_BACKUP
	 * branches cast, so those types must arrive as MessageAction and BackupAction.
	 */
	public static void dispatch(final Action action, final Activity activity) {
		switch (action.getType()) {
		case CREATE_DEMO_DB:
			final YesNoDialog dialog = new YesNoDialog(activity,
					R.string.tabletpos_engine_dialog_create_demo_db_caption, new YesNoDialog.ResultCallback() {

						@Override
						public void onResult(final Boolean selectedYes) {
							action.setNext(new NextAction() {
								@Override
								public Action resolve() {
									Boolean confirmed = selectedYes;
									// A null answer skips everything; Yes and No both clear the
									// preference flag, and No or null return this already finished
									// action, which ends the executor's loop.
									if (confirmed != null) {
										PreferenceStore.putBoolean2("DateBaseCreatedByServiceKkmActivities", false);
										if (confirmed) {
											int resId = R.string.tabletpos_engine_demo_db_loaded;
											// The bundled demo archive is copied to a temporary
											// file in the databases directory, restored from
											// there, and deleted in finally whether or not the
											// restore succeeded.
											File dbFile = activity.getDatabasePath("tabletposDemoDbTemp.zip");
											try {
												InputStream dbStream = activity.getResources().openRawResource(R.raw.demo_db);
												org.apache.commons.io.FileUtils.copyInputStreamToFile(dbStream, dbFile);
												DatabaseBackup.restore(activity, dbFile.getPath());
											} catch (IOException e) {
												resId = R.string.tabletpos_engine_demo_db_loaded_failed;
												Log.e("TabletPOS", "", e);
											} finally {
												org.apache.commons.io.FileUtils.deleteQuietly(dbFile);
											}
											Action messageAction = new Action(ActionType.SHOW_MESSAGE_INFO);
											messageAction.setText(activity.getResources().getString(resId));
											return messageAction;
										}
									}
									return action;
								}
							});
							// Set only after next is assigned, because the polling executor may
							// read next as soon as it sees FINISH.
							action.setStatus(Status.FINISH);
						}
					});

			dialog.showCancelable(false);
			break;
		case SHOW_MESSAGE:
			// Even with no view the action finishes, so the executor stops waiting.
			MessageAction message = (MessageAction) action;
			if (message.getView() != null) {
				message.getView().setText(action.getText());
			}
			action.setStatus(Status.FINISH);
			break;
		case SHOW_MESSAGE_INFO:
			(new InfoMessageDialog(activity, action.getText(), new InfoMessageDialog.OnCloseListener() {

				@Override
				public void onClosed() {
					action.setStatus(Status.FINISH);
				}
			})).show();
			break;
		case STORE_BACKUP:
			BackupAction backupAction = (BackupAction) action;
			int version = backupAction.getVersion();
			FileChooserDialog chooser = new FileChooserDialog(activity, R.string.dlg_fm_save_caption, null,
					FileChooserDialog.FileChooserMode.SAVE);
			FileChooserDialog.FileChooserListener callback;
			// Versions below 2002000 copy the raw database file via BackupListener; newer ones
			// write a zip through DatabaseBackup.
			if (version < 2002000) {
				callback = new BackupListener(action, activity);
			} else {
				chooser.setAcceptAll(true);
				callback = new FileChooserDialog.FileChooserListener() {
								@Override
								public void onResult(final String directory, final String fileName, ExportFormat format,
										Boolean acceptAll) {
									action.setNext(new NextAction() {
										@Override
										public Action resolve() {
											String dstFileName = fileName;
											// Adds .zip unless FileUtils.isZipFile accepts the
											// name, e.g. backup becomes backup.zip.
											if (!FileUtils.isZipFile(fileName)) {
												dstFileName = dstFileName + ".zip";
											}
											String dbFileName = directory + File.separator + dstFileName;
											if (dstFileName == null
													|| !DatabaseBackup.backup(activity, dbFileName)) {
												Action resultAction = new Action(ActionType.SHOW_MESSAGE_INFO);
												resultAction.setText(activity.getResources().getString(
														R.string.tabletpos_engine_error_create_backup));
												// After the error message closes, the original
												// action is reset to NEW and returned, so the
												// executor shows the file chooser again.
												resultAction.setNext(new NextAction() {
													@Override
													public Action resolve() {
														action.setNext(null);
														action.setStatus(Status.NEW);
														return action;
													}
												});
												return resultAction;
											}
											return action;
										}
									});
									action.setStatus(Status.FINISH);
								}

								@Override
								public void onCancel() {
									// Back to NEW with no next step: the executor loop sees NEW
									// and dispatches the chooser again.
									action.setNext(null);
									action.setStatus(Status.NEW);
								}
							};
			}
			chooser.setListener(callback);
			chooser.show();

			break;
		}
	}
}
