/*
 * Copies the tabletposDB database file into the chosen directory under the chosen name and returns
 * the finished action, or an error action from the listener.
 */
package ru.obvonex.tabletpos.engine.task;

import java.io.File;
import java.io.IOException;

import ru.obvonex.tabletpos.engine.task.Action.NextAction;
import ru.evotor.utils.FileUtils;

class BackupNext implements NextAction {
	final BackupListener listener;
	final String fileName;
	final String directory;

	BackupNext(BackupListener listener, String fileName,
			String directory) {
		this.listener = listener;
		this.fileName = fileName;
		this.directory = directory;
	}

	@Override
	public Action resolve() {
		Action resultAction = null;
		// A null name or a failed copy leads to the error action, whose next step retries the
		// backup.
		if (fileName == null) {
			resultAction = listener.errorAction(listener.action);
		} else {
			File fileDb = listener.activity.getDatabasePath("tabletposDB");
			File fileBackup = new File(directory, fileName);
			if (fileDb != null && fileBackup != null) {
				try {
					org.apache.commons.io.FileUtils.copyFile(fileDb, fileBackup);
					// Reached only after a successful copy; returning the finished listener action
					// ends the chain.
					FileUtils.scanFiles(listener.activity, new String[] { fileBackup.getPath(), directory });
					resultAction = listener.action;
				} catch (IOException e) {
					resultAction = listener.errorAction(listener.action);
				}
			} else {
				resultAction = listener.errorAction(listener.action);
			}
		}
		return resultAction;
	}
}
