/*
 * Moves the database to version 4.2.3 by deleting every PROFILES_RIGHTS row whose RIGHT column
 * equals the one listed right name, so no profile keeps that right.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.DeleteQuery;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;

/**
 * Миграция базы данных до версии 4.2.3.
 */
public class Migration423 extends Migration {

	/**
	 * The one element binds the single ? placeholder in the delete's where clause.
	 */
	private final String[] rights = new String[] { "SERVICE_DOCUMENTS_AND_UPDATES" };
	
	public Migration423(Context context) {
		super(context);
	}

	@Override
	protected List<MigrationStep> getSteps() {
		LinkedList<MigrationStep> res = new LinkedList<>();
		res.add(new DeleteQuery("PROFILES_RIGHTS").setWhere(
				"RIGHT = ?", rights));
		return res;
	}

	@Override
	protected String getVersion() {
		return "4.2.3";
	}

	@Override
	protected int getVersionCode() {
		// 4×1000000 + 2×1000 + 3 = 4002003.
		return 4002003;
	}

}
