/*
 * Declares the migration to database version 4.2.4. Its step list is empty, so convert2 only logs
 * its start and finish.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

/**
 * Миграция базы данных до версии 4.2.4.
 */
public class Migration424 extends Migration {

	public Migration424(Context context) {
		super(context);
	}

	@Override
	protected List<MigrationStep> getSteps() {
		LinkedList<MigrationStep> res = new LinkedList<>();
		return res;
	}

	@Override
	protected String getVersion() {
		return "4.2.4";
	}

	@Override
	protected int getVersionCode() {
		// 4×1000000 + 2×1000 + 4 = 4002004.
		return 4002004;
	}

}
