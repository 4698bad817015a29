/*
 * Declares database version 2.1.2 with version code 2001002 and an empty step list.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

import java.util.LinkedList;
import java.util.List;

public class MigrationV2_1_2 extends Migration {
	public MigrationV2_1_2(Context context) {
		super(context);
	}

	@Override
	protected String getVersion() {
		return "2.1.2";
	}

	@Override
	protected int getVersionCode() {
		// Packed as major*1000000 + minor*1000 + patch: 2*1000000 + 1*1000 + 2 = 2001002.
		return 2001002;
	}

	@Override
	protected List<MigrationStep> getSteps() {
		List<MigrationStep> migrationSteps = new LinkedList<MigrationStep>();
		return migrationSteps;
	}
}
