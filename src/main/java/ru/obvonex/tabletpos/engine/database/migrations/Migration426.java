/*
 * Declares the migration to database version 4.2.6. Its step list is empty, so convert2 only logs
 * its start and finish.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

/**
 * Миграция базы данных до версии 4.2.6.
 */
public class Migration426 extends Migration {

	public Migration426(Context context) {
		super(context);
	}

	@Override
	protected List<MigrationStep> getSteps() {		
		return new LinkedList<>();
	}

	@Override
	protected String getVersion() {
		return "4.2.6";
	}

	@Override
	protected int getVersionCode() {
		// 4×1000000 + 2×1000 + 6 = 4002006.
		return 4002006;
	}

}
