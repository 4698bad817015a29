/*
 * Creates the ALCOHOL_REPORT table and inserts the alcohol report right for profile 1, as two
 * steps in that order, for version 2.1.0.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import ru.obvonex.tabletpos.engine.migration.ColumnDefinition;
import ru.obvonex.tabletpos.engine.migration.InsertQuery;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;

import java.util.LinkedList;
import java.util.List;

public class MigrationV2_1_0 extends Migration {
	public MigrationV2_1_0(Context context) { super(context); }

	@Override
	protected String getVersion() { return "2.1.0"; }

	@Override
	protected int getVersionCode() {
		// Packed as major*1000000 + minor*1000 + patch: 2*1000000 + 1*1000 + 0 = 2001000.
		return 2001000;
	}

	@Override
	protected List<MigrationStep> getSteps() {
		List<MigrationStep> migrationSteps = new LinkedList<MigrationStep>();

		// ID is an autoincrementing NOT NULL primary key. The other columns only get a name and a
		// type: TEXT, TIMESTAMP or BIGINT.
		TableBuilder tb = new TableBuilder("ALCOHOL_REPORT");
		ColumnDefinition colDef = new ColumnDefinition("ID", "INTEGER");
		colDef.setAutoIncrement(true);
		colDef.setNotNull(true);
		colDef.setPrimaryKey(true);
		tb.addColumn(colDef);
		tb.addColumn(new ColumnDefinition("TYPE_NAME_IN", "TEXT"));
		tb.addColumn(new ColumnDefinition("TYPE_CODE", "TEXT"));
		tb.addColumn(new ColumnDefinition("VENDOR_NAME", "TEXT"));
		tb.addColumn(new ColumnDefinition("VENDOR_INN", "TEXT"));
		tb.addColumn(new ColumnDefinition("TTN_DATE", "TIMESTAMP"));
		tb.addColumn(new ColumnDefinition("TTN_NUMBER", "TEXT"));
		tb.addColumn(new ColumnDefinition("VOLUME_IN", "BIGINT"));
		tb.addColumn(new ColumnDefinition("QUANTITY_IN", "BIGINT"));
		tb.addColumn(new ColumnDefinition("CONTENTS", "TEXT"));
		tb.addColumn(new ColumnDefinition("TYPE_NAME_OUT", "TEXT"));
		tb.addColumn(new ColumnDefinition("VOLUME_OUT", "BIGINT"));
		tb.addColumn(new ColumnDefinition("QUANTITY_OUT", "BIGINT"));

		migrationSteps.add(tb);

		// The TableBuilder and this InsertQuery are both added to the list directly, so each
		// serves as a MigrationStep itself.
		InsertQuery iq = new InsertQuery("PROFILES_RIGHTS")
				.put("PROFILE_ID", 1)
				.put("RIGHT", "MANAGEMENT_REPORTS_ALCOHOL_REPORT");
		migrationSteps.add(iq);

		return migrationSteps;
	}
}
