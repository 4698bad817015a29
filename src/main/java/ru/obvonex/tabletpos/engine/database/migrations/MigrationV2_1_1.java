/*
 * Declares database version 2.1.1 with version code 2001001 and an empty step list.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

import java.util.LinkedList;
import java.util.List;

public class MigrationV2_1_1 extends Migration {
	public MigrationV2_1_1(Context context) {
		super(context);
	}

	@Override
	protected String getVersion() {
		return "2.1.1";
	}

	@Override
	protected int getVersionCode() {
		// Packed as major*1000000 + minor*1000 + patch: 2*1000000 + 1*1000 + 1 = 2001001.
		return 2001001;
	}

	@Override
	protected List<MigrationStep> getSteps() {
		List<MigrationStep> migrationSteps = new LinkedList<MigrationStep>();
		return migrationSteps;
	}
}
