/*
 * A STORE_BACKUP action carrying the version number that picks the dispatcher's backup branch.
 */
package ru.obvonex.tabletpos.engine.task;

public class BackupAction extends Action {
	private int version;
	
	public BackupAction(int version) {
		super(ActionType.STORE_BACKUP);
		this.version = version;
	}

	public int getVersion() {
		return version;
	}
}
