/*
 * Returns an empty step list, so only the version moves forward. Its code 1002003 is 1.2.3 packed
 * as major, minor and patch in three-digit blocks.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

/**
 * Migration to 1.2.3: the schema is unchanged, only the version advances.
 */
public class InitialSchemaMigration2 extends Migration {
	public InitialSchemaMigration2(Context context) { super(context); }

	@Override
	protected String getVersion() { return "1.2.3"; }

	@Override
	protected int getVersionCode() { return 1002003; }

	@Override
	protected List<MigrationStep> getSteps() {
		return new LinkedList<MigrationStep>();
	}
}
