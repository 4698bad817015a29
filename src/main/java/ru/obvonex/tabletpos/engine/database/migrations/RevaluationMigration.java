/*
 * Lists the steps for 1.3.0. It creates the MARGIN_RATE table, links commodities to it and adds
 * the revaluation document and transaction tables. It then grants profile 1 two revaluation
 * rights.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.AddColumn;
import ru.obvonex.tabletpos.engine.migration.InsertQuery;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;

/**
 * Migration to 1.3.0: margin rates on commodities, the revaluation document and its transaction.
 */
public class RevaluationMigration extends Migration {
	public RevaluationMigration(Context context) { super(context); }

	@Override
	protected String getVersion() { return "1.3.0"; }

	/**
	 * Same packing as the other migrations: 1 × 1000000 + 3 × 1000 + 0 = 1003000.
	 */
	@Override
	protected int getVersionCode() { return 1003000; }

	@Override
	protected List<MigrationStep> getSteps() {
		List<MigrationStep> result = new LinkedList<MigrationStep>();
		result.add(new TableBuilder("MARGIN_RATE")
				.addColumn("ID", "INTEGER", true, true, false, true, null)
				.addColumn("CODE", "TEXT", false, false, true, true, null)
				.addColumn("NAME", "TEXT", false, false, false, true, null)
				.addColumn("VALUE", "BIGINT", false, false, false, true, null)
				.addColumn("ROUND_TYPE", "TEXT", false, false, false, true, null)
				.addColumn("PRECISION", "BIGINT", false, false, false, true, null));
		// COMMODITY.MARGIN_RATE_ID has the INTEGER type of MARGIN_RATE.ID, which holds the
		// reference to the rate created just above.
		result.add(new AddColumn("COMMODITY", "MARGIN_RATE_ID", "INTEGER", false, null));
		result.add(new TableBuilder("DOCUMENTS_REVALUATION")
				.addColumn("ID", "INTEGER", true, false, false, true, null)
				.addColumn("BASE_DOCUMENT_NUMBER", "BIGINT", false, false, false, false, null)
				.addColumn("BASE_DOCUMENT_DATE", "TIMESTAMP", false, false, false, false, null));
		// One row per commodity code, holding the old price, the new price and an accepted price.
		result.add(new TableBuilder("TRANSACTIONS_REVALUATION")
				.addColumn("ID", "INTEGER", true, false, false, true, null)
				.addColumn("COMMODITY_CODE", "TEXT", false, false, false, true, null)
				.addColumn("OLD_PRICE", "BIGINT", false, false, false, true, null)
				.addColumn("ACCEPT_PRICE", "BIGINT", false, false, false, false, null)
				.addColumn("NEW_PRICE", "BIGINT", false, false, false, true, null));
		// Each right is a separate PROFILES_RIGHTS row. These two rows give profile 1 the
		// revaluation journal and document creation.
		result.add(new InsertQuery("PROFILES_RIGHTS")
				.put("PROFILE_ID", 1)
				.put("RIGHT", "COMMODITIES_OPERATIONS_REVALUATION_JOURNAL"));
		result.add(new InsertQuery("PROFILES_RIGHTS")
				.put("PROFILE_ID", 1)
				.put("RIGHT", "COMMODITIES_OPERATIONS_CREATE_REVALUATION"));
		return result;
	}
}
