/*
 * Declares database version 1.3.1 with version code 1003001 and an empty step list.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

import java.util.LinkedList;
import java.util.List;

public class MigrationV1_3_1 extends Migration {
	public MigrationV1_3_1(Context context) { super(context); }

	@Override
	protected String getVersion() { return "1.3.1"; }

	@Override
	protected int getVersionCode() {
		// The code packs major, minor and patch as major*1000000 + minor*1000 + patch, so
		// 1*1000000 + 3*1000 + 1 = 1003001.
		return 1003001;
	}

	@Override
	protected List<MigrationStep> getSteps() {
		List<MigrationStep> migrationSteps = new LinkedList<MigrationStep>();
		return migrationSteps;
	}
}
