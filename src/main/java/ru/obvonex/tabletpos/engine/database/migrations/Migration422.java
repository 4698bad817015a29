/*
 * Brings the database to version 4.2.2 through steps that convert2 runs in list order. It adds new
 * COMMODITY columns and fills them for non-group rows, and adds a CLIENT_PHONE column to four
 * transaction and document tables. It also adds a TIMEZONE column filled from the device, rebuilds
 * DOCUMENTS so one export flag becomes three, and adds a DATE column to UTM_DOCUMENTS. The two
 * custom steps are nested classes; the other steps use the shared AddColumn and UpdateQuery
 * helpers.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import ru.obvonex.tabletpos.engine.migration.AddColumn;
import ru.obvonex.tabletpos.engine.migration.ColumnDefinition;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;
import ru.obvonex.tabletpos.engine.migration.UpdateQuery;

/**
 * Миграция базы данных до версии 4.2.2.
 */
public class Migration422 extends Migration {

	public Migration422(Context context) {
		super(context);
	}

	@Override
	protected String getVersion() {
		return "4.2.2";
	}

	@Override
	protected int getVersionCode() {
		// 4×1000000 + 2×1000 + 2 = 4002002.
		return 4002002;
	}

	@Override
	protected List<MigrationStep> getSteps() {
		LinkedList<MigrationStep> result = new LinkedList<>();
		// COST_PRICE is the only COMMODITY column added with a default, "0"; the three text
		// columns get none.
		result.add(new AddColumn("COMMODITY", "COST_PRICE",
				"BIGINT", true, "0"));
		result.add(new AddColumn("COMMODITY", "DESCRIPTION",
				"TEXT", false, null));
		result.add(new AddColumn("COMMODITY", "ARTICLE_NUMBER",
				"TEXT", false, null));
		result.add(new AddColumn("COMMODITY", "ARTICLE_NUMBER_UPPER_CASE",
				"TEXT", false, null));
		// Sets the three new text columns to empty strings only where IS_GROUP is 0, so group rows
		// are not touched by this update. It must follow the three AddColumn steps that create
		// these columns.
		result.add(new UpdateQuery("COMMODITY")
				.put("DESCRIPTION", "")
				.put("ARTICLE_NUMBER", "")
				.put("ARTICLE_NUMBER_UPPER_CASE", "")
				.setWhere("IS_GROUP = ?", new String[] { "0" }));
		result.add(new AddColumn("TRANSACTIONS_DISCOUNT_DOCUMENT",
				"CLIENT_PHONE",
				"TEXT", false, null));
		result.add(new AddColumn("TRANSACTIONS_DISCOUNT_DOCUMENT_POSITION",
				"CLIENT_PHONE",
				"TEXT", false, null));
		result.add(new AddColumn("TRANSACTIONS_DOCUMENT_OPEN",
				"CLIENT_PHONE",
				"TEXT", false, null));
		result.add(new AddColumn("TRANSACTIONS_DOCUMENT_CLOSE",
				"CLIENT_PHONE",
				"TEXT", false, null));

		result.add(new TimezoneUpgrade());

		result.add(new DocumentsUpgrade());
		// Existing UTM_DOCUMENTS rows receive this fixed timestamp as their DATE; String.valueOf
		// of a literal returns the same text.
		result.add(new AddColumn("UTM_DOCUMENTS",
				"DATE",
				"TIMESTAMP", true, String.valueOf("2000-01-01 12:01:01")));

		return result;
	}

	/**
	 * Единовременно для всех существующих транзакций установить часовой пояс
	 * из устройства.
	 *
	 */
	private class TimezoneUpgrade implements MigrationStep {

		/**
		 * Adds TIMEZONE with default 0, then overwrites it with the device's raw UTC offset in
		 * milliseconds, with no where clause set. getRawOffset ignores daylight saving, so a zone
		 * at UTC+3 stores 10800000 in summer and winter alike.
		 */
		@Override
		public void execute(SQLiteDatabase db) throws ConverterException {
			new AddColumn("TRANSACTIONS",
					"TIMEZONE", "INTEGER", true, "0").execute(db);
			UpdateQuery update = new UpdateQuery("TRANSACTIONS");
			update.put("TIMEZONE", TimeZone.getDefault().getRawOffset());
			update.execute(db);
		}

	}

	/**
	 * Rebuilds DOCUMENTS in four statements run in sequence: rename, create, copy with INSERT …
	 * SELECT, and drop. It reads no outer state, which is why it can be static.
	 */
	private static class DocumentsUpgrade implements MigrationStep {

		@Override
		public void execute(SQLiteDatabase db) throws ConverterException {
			{
				// таблицу переместить
				new RawSqlStatement("ALTER TABLE DOCUMENTS RENAME TO OLD_DOCUMENTS").execute(db);
				{
					// создание новой таблицы документов
					TableBuilder thisTable = new TableBuilder("DOCUMENTS");
					{
						ColumnDefinition column = new ColumnDefinition("ID", "INTEGER");
						column.setPrimaryKey(true);
						column.setNotNull(true);
						column.setAutoIncrement(true);
						thisTable.addColumn(column);
					}
					{
						// Because NUMBER is UNIQUE and NOT NULL, the copy fails if old rows share
						// a number or lack one.
						ColumnDefinition column = new ColumnDefinition("NUMBER", "BIGINT");
						column.setUnique(true);
						column.setNotNull(true);
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("OPEN_DATE", "TIMESTAMP");
						column.setNotNull(true);
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("CLOSE_DATE", "TIMESTAMP");
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("STATE", "INTEGER");
						column.setNotNull(true);
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("OPEN_USER_CODE", "TEXT");
						column.setNotNull(true);
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("CLOSE_USER_CODE", "TEXT");
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("SESSION_NUMBER", "BIGINT");
						column.setNotNull(true);
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("SESSION_UUID", "TEXT");
						column.setNotNull(true);
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("TYPE", "TEXT");
						column.setNotNull(true);
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("CLOSE_SUMM", "BIGINT");
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("CLOSE_RESULT_SUMM", "BIGINT");
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("UUID", "TEXT");
						column.setNotNull(true);
						thisTable.addColumn(column);
					}
					{
						// These three export flags replace the single IS_EXPORTED column of the
						// old table.
						ColumnDefinition column = new ColumnDefinition("IS_EXPORTED_MS", "BOOLEAN");
						column.setNotNull(true);
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("IS_EXPORTED_YCLIENTS", "BOOLEAN");
						column.setNotNull(true);
						thisTable.addColumn(column);
					}
					{
						ColumnDefinition column = new ColumnDefinition("IS_EXPORTED_ASTU", "BOOLEAN");
						column.setNotNull(true);
						thisTable.addColumn(column);
					}

					thisTable.execute(db);
				}
				// Target and source columns are matched by position. OLD_DOCUMENTS.IS_EXPORTED is
				// selected three times, so a document marked exported before gets the same value
				// in all three new flags.
				new RawSqlStatement("INSERT INTO DOCUMENTS(ID, NUMBER, OPEN_DATE, CLOSE_DATE, STATE, OPEN_USER_CODE, CLOSE_USER_CODE, SESSION_NUMBER, SESSION_UUID, TYPE, CLOSE_SUMM, CLOSE_RESULT_SUMM, UUID, IS_EXPORTED_MS, IS_EXPORTED_YCLIENTS, IS_EXPORTED_ASTU) SELECT OLD_DOCUMENTS.ID, OLD_DOCUMENTS.NUMBER, OLD_DOCUMENTS.OPEN_DATE, OLD_DOCUMENTS.CLOSE_DATE, OLD_DOCUMENTS.STATE, OLD_DOCUMENTS.OPEN_USER_CODE, OLD_DOCUMENTS.CLOSE_USER_CODE, OLD_DOCUMENTS.SESSION_NUMBER, OLD_DOCUMENTS.SESSION_UUID, OLD_DOCUMENTS.TYPE, OLD_DOCUMENTS.CLOSE_SUMM, OLD_DOCUMENTS.CLOSE_RESULT_SUMM, OLD_DOCUMENTS.UUID, OLD_DOCUMENTS.IS_EXPORTED, OLD_DOCUMENTS.IS_EXPORTED, OLD_DOCUMENTS.IS_EXPORTED FROM OLD_DOCUMENTS").execute(db);
				// The old table is dropped only after the copy statement has returned.
				new RawSqlStatement("DROP TABLE OLD_DOCUMENTS").execute(db);
			}

		}

	}
}
