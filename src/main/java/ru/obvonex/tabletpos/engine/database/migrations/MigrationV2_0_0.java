/*
 * Removes two sell-screen rights for changing quantity from PROFILES_RIGHTS, for every profile, as
 * two raw SQL delete steps for version 2.0.0.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;

import java.util.LinkedList;
import java.util.List;

public class MigrationV2_0_0 extends Migration {
	public MigrationV2_0_0(Context context) { super(context); }

	@Override
	protected String getVersion() { return "2.0.0"; }

	@Override
	protected int getVersionCode() {
		return 2000000;
	}

	@Override
	protected List<MigrationStep> getSteps() {
		List<MigrationStep> migrationSteps = new LinkedList<MigrationStep>();

		// удаляем права доступа на изменение количества
		migrationSteps.add(new RawSqlStatement(
				"DELETE FROM [PROFILES_RIGHTS] WHERE [RIGHT] LIKE 'CASH_OPERATIONS_SELL_ADDITIONAL_INCREASE_QUANTITY'"));
		// With no % in the pattern, LIKE compares against the whole value, and SQLite compares
		// ASCII letters without regard to case by default.
		migrationSteps.add(new RawSqlStatement(
				"DELETE FROM [PROFILES_RIGHTS] WHERE [RIGHT] LIKE 'CASH_OPERATIONS_SELL_ADDITIONAL_DECREASE_QUANTITY'"));

		return migrationSteps;
	}
}
