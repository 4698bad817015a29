/*
 * Handles the file chooser result for the older backup branch by storing a BackupNext and
 * finishing the action, or resetting it to NEW on cancel.
 */
package ru.obvonex.tabletpos.engine.task;

import android.app.Activity;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.task.Action.ActionType;
import ru.obvonex.tabletpos.engine.task.Action.NextAction;
import ru.obvonex.tabletpos.engine.task.Action.Status;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;

//Обработаем события сохранения базы данных
final class BackupListener implements FileChooserDialog.FileChooserListener {
	final Action action;
	final Activity activity;

	BackupListener(Action action, Activity activity) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onResult(String directory, String fileName, ExportFormat format, Boolean acceptAll) {
		// The copy itself is deferred to BackupNext, which runs when the executor resolves the
		// next step.
		action.setNext(new BackupNext(this, fileName, directory));
		action.setStatus(Status.FINISH);
	}

	@Override
	public void onCancel() {
		action.setNext(null);
		action.setStatus(Status.NEW);
	}

	/**
	 * Builds an info message whose next step resets the given action to NEW and returns it, so the
	 * chooser is shown again after the error.
	 */
	final Action errorAction(final Action action) {
		Action resultAction = new Action(ActionType.SHOW_MESSAGE_INFO);
		resultAction.setText(activity.getResources().getString(R.string.tabletpos_engine_error_create_backup));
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

}
