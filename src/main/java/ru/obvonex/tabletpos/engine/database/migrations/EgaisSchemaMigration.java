/*
 * Lists the schema change to 4.4.0 as steps: ten CREATE TABLE statements that make five pairs of
 * header and position tables, then one new VERSION column on EGAIS_WAY_BILL_ACT. The version code
 * packs the version as major × 1000000 + minor × 1000 + patch, so 4.4.0 gives 4 × 1000000 + 4 ×
 * 1000 + 0 = 4004000.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.AddColumn;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;

/**
 * Migration to 4.4.0: the EGAIS shop register (charge-on and write-off acts of the shop, transfers
 * to and from the shop, shop rests) and the version of the way bill act.
 */
public class EgaisSchemaMigration extends Migration {
	public EgaisSchemaMigration(Context context) { super(context); }

	@Override
	protected String getVersion() { return "4.4.0"; }

	@Override
	protected int getVersionCode() { return 4004000; }

	@Override
	protected List<MigrationStep> getSteps() {
		// The steps stay in the order they are added, so every new table comes before the column
		// change.
		List<MigrationStep> result = new LinkedList<MigrationStep>();
		// Each position table points at its header through a plain BIGINT id column, here
		// ACT_CHARGE_ON_SHOP_ID. No FOREIGN KEY clause is declared, so the database does not check
		// that link.
		result.add(new RawSqlStatement("CREATE TABLE [EGAIS_ACT_CHARGE_ON_SHOP] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [IDENTITY] TEXT, [OWNER] TEXT, [TYPE_ACT_CHARGE_ON_SHOP] TEXT, [NUMBER] TEXT, [ACT_DATE] TIMESTAMP, [NOTE] TEXT, [ACT_WRITE_OFF] TEXT, [STATE] TEXT);"));
		result.add(new RawSqlStatement("CREATE TABLE [EGAIS_ACT_CHARGE_ON_SHOP_POSITION] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [ACT_CHARGE_ON_SHOP_ID] BIGINT, [QUANTITY] BIGINT, [IDENTITY] TEXT, [PRODUCT_INFO_ID] BIGINT);"));
		result.add(new RawSqlStatement("CREATE TABLE [EGAIS_ACT_WRITE_OFF_SHOP] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [IDENTITY] TEXT, [OWNER] TEXT, [TYPE_ACT_WRITE_OFF] TEXT, [NUMBER] TEXT, [ACT_DATE] TIMESTAMP, [NOTE] TEXT, [STATE] TEXT);"));
		// Write-off positions keep their marks as text in the row itself (MARK_LIST and
		// INFORM_B_MARK_INFO_JSON), not in a separate table.
		result.add(new RawSqlStatement("CREATE TABLE [EGAIS_ACT_WRITE_OFF_SHOP_POSITION] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [ACT_WRITE_OFF_SHOP_ID] BIGINT, [QUANTITY] BIGINT, [IDENTITY] TEXT, [INFORM_B_MARK_INFO_JSON] TEXT, [MARK_LIST] TEXT, [PRODUCT_INFO_ID] BIGINT);"));
		// Shop rests are a header holding only the owner and a date. Its rows are in
		// EGAIS_SHOP_POSITION_COMMODITY, linked by REPLY_RESTS_SHOP_ID.
		result.add(new RawSqlStatement("CREATE TABLE [EGAIS_REPLY_RESTS_SHOP] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [OWNER] TEXT, [RESTS_DATE] TIMESTAMP);"));
		result.add(new RawSqlStatement("CREATE TABLE [EGAIS_SHOP_POSITION_COMMODITY] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [QUANTITY] BIGINT, [PRODUCT_INFO_IDENTITY] TEXT, [PRODUCT_INFO_ID] BIGINT, [REPLY_RESTS_SHOP_ID] BIGINT);"));
		result.add(new RawSqlStatement("CREATE TABLE [EGAIS_TRANSFER_FROM_SHOP] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [IDENTITY] TEXT, [OWNER] TEXT, [NUMBER] TEXT, [TRANSFER_DATE] TIMESTAMP, [NOTE] TEXT, [STATE] TEXT);"));
		result.add(new RawSqlStatement("CREATE TABLE [EGAIS_TRANSFER_FROM_SHOP_POSITION] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [TRANSFER_FROM_SHOP_ID] BIGINT, [QUANTITY] BIGINT, [IDENTITY] TEXT, [PRODUCT_CODE] TEXT, [INFORM_B_REG_ID] TEXT, [PRODUCT_INFO_ID] BIGINT);"));
		result.add(new RawSqlStatement("CREATE TABLE [EGAIS_TRANSFER_TO_SHOP] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [IDENTITY] TEXT, [OWNER] TEXT, [NUMBER] TEXT, [TRANSFER_DATE] TIMESTAMP, [NOTE] TEXT, [STATE] TEXT);"));
		result.add(new RawSqlStatement("CREATE TABLE [EGAIS_TRANSFER_TO_SHOP_POSITION] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [TRANSFER_TO_SHOP_ID] BIGINT, [QUANTITY] BIGINT, [IDENTITY] TEXT, [PRODUCT_CODE] TEXT, [INFORM_B_REG_ID] TEXT, [INFORM_B_MARK_INFO_JSON] TEXT, [PRODUCT_INFO_ID] BIGINT);"));
		// This is the only step that touches an existing table. EGAIS_WAY_BILL_ACT is not created
		// here, so it has to exist before this step.
		result.add(new AddColumn("EGAIS_WAY_BILL_ACT", "VERSION", "TEXT", false, null));
		return result;
	}
}
