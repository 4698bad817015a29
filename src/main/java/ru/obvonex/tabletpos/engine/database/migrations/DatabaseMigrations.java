/*
 * Upgrades an existing SQLite database in place by returning an ordered list of migration steps.
 * Each step receives the open database: some rebuild a table by renaming it, creating the new
 * layout, copying rows and dropping the old copy, others add rows, rename settings or create
 * tables. Numeric document, session and base-document numbers become 8-4-4-4-12 UUID-shaped text,
 * either with the SQL built by buildUuidUpdateSql or with the same padding done in Java. The steps
 * share nothing but the database, and later steps depend on tables that earlier ones rebuild.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.engine.migration.AddColumn;
import ru.obvonex.tabletpos.engine.migration.ColumnDefinition;
import ru.obvonex.tabletpos.engine.migration.DropTableStatement;
import ru.obvonex.tabletpos.engine.migration.InsertQuery;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;
import ru.obvonex.tabletpos.engine.migration.SelectQuery;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;
import ru.obvonex.tabletpos.engine.migration.UpdateQuery;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

public class DatabaseMigrations extends Migration {
	public DatabaseMigrations(Context context) {
		super(context);
	}

	// заполняет поле newColumn строкой вида UUID из числового поля oldColumn, дополненного нулями до 32 символов
	private static String buildUuidUpdateSql(final String table, final String newColumn, final String oldColumn,
											 final String id) {

		// Prepending 32 zeros and taking substrings from negative offsets keeps only the last 32
		// characters, split 8-4-4-4-12; for example, 123 becomes
		// 00000000-0000-0000-0000-000000000123. The subquery is correlated on the id column, so
		// each row is converted from its own value. In SQLite, concatenating NULL gives NULL, so a
		// NULL source value leaves the target column NULL.
		return "UPDATE " + table + " SET " + newColumn + " = (SELECT " +
			" substr( '00000000000000000000000000000000' || " + oldColumn + ", -32, 8)||'-' || " +
			"substr( '00000000000000000000000000000000' || " + oldColumn + ", -24, 4) || '-' || " +
			"substr( '00000000000000000000000000000000' || " + oldColumn + ", -20, 4) || '-' || " +
			"substr( '00000000000000000000000000000000' || " + oldColumn + ", -16, 4) || '-' || " +
			"substr( '00000000000000000000000000000000' || " + oldColumn + ", -12, 12) as Number from " + table +
			" D WHERE D." + id + " = " + table + "." + id + ") ";
	}

	@Override
	protected String getVersion() {
		return "3.0.0";
	}

	@Override
	protected int getVersionCode() {
		return 3000000;
	}

	@Override
	protected List<MigrationStep> getSteps() {
		// The steps are added in dependency order, so keep that order: the parent-cycle step reads
		// the rebuilt COMMODITY table, and TEMP_COMMODITY_CODES must be created after that table
		// is rebuilt.
		final List<MigrationStep> steps = new LinkedList<MigrationStep>();

		steps.add(new DocumentsTableMigration());
		// This step works only on TRANSACTIONS_DOCUMENT_OPEN, so it does not depend on the
		// DOCUMENTS rebuild that runs just before it.
		steps.add(new BaseDocumentUuidMigration());
		steps.add(new LastSessionUuidMigration());
		steps.add(new CashierProfileMigration());

		// The measure is inserted with a fixed ID instead of an autoincremented one, so other code
		// can refer to it by that value.
		steps.add(new InsertQuery("MEASURES")
			.put("ID", 11)
			.put("NAME", "дроб")
			.put("PRECISION", 3)
			.put("ORDER_BY", 110));

		steps.add(new CommodityTableMigration());
		steps.add(new RegisterPositionTableMigration());
		steps.add(new DropTableStatement("ALCOHOL_REPORT"));
		// These four rights are given to profile 1. They are separate from the full set that
		// CashierProfileMigration writes for a newly created cashier profile.
		steps.add(new InsertQuery("PROFILES_RIGHTS")
			.put("PROFILE_ID", 1)
			.put("RIGHT", "CASH_OPERATIONS_SELL_ADDITIONAL_REGISTER_POSITION_FREE"));
		steps.add(new InsertQuery("PROFILES_RIGHTS")
			.put("PROFILE_ID", 1)
			.put("RIGHT", "CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_REGISTER_POSITION_FREE"));
		steps.add(new InsertQuery("PROFILES_RIGHTS")
			.put("PROFILE_ID", 1)
			.put("RIGHT", "EXTERNAL_SERVICE"));
		steps.add(new InsertQuery("PROFILES_RIGHTS")
				.put("PROFILE_ID", 1)
				.put("RIGHT", "CASH_OPERATIONS_OPEN_TARE"));
		// These four updates rename setting keys. When no row has the old name, the update matches
		// nothing and the step still succeeds.
		steps.add(new UpdateQuery("SETTINGS")
			.put("NAME", "astuExchangeDateFormat")
			.setWhere("NAME = ?", new String[]{"exchangeDateFormat"}));
		steps.add(new UpdateQuery("SETTINGS")
			.put("NAME", "astuExchangeDecimalFormat")
			.setWhere("NAME = ?", new String[]{"exchangeDecimalFormat"}));
		steps.add(new UpdateQuery("SETTINGS")
			.put("NAME", "astuUnitNumber")
			.setWhere("NAME = ?", new String[]{"unitNumber"}));
		steps.add(new UpdateQuery("SETTINGS")
			.put("NAME", "astuPosNumber")
			.setWhere("NAME = ?", new String[]{"posNumber"}));

		// This runs after CommodityTableMigration, so the REFERENCES clause points at the rebuilt
		// COMMODITY table. ON DELETE CASCADE takes effect only when SQLite foreign key enforcement
		// is on for the connection.
		steps.add(new RawSqlStatement(
			"CREATE TABLE [TEMP_COMMODITY_CODES] (\n" +
				"[ID] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT REFERENCES COMMODITY(ID) ON DELETE CASCADE,\n" +
				"[UUID] TEXT NOT NULL,\n" +
				"[BACKEND_CODE] TEXT NULL\n" +
				");"));
		
		steps.add(new OpenTareTableMigration());

		// This step runs last among the COMMODITY work because it reads group rows from the table
		// that CommodityTableMigration rebuilt.
		steps.add(new CommodityParentsMigration());

		return steps;
	}

	/**
	 * Stores the value of the lastSessionNumber setting as a new lastSessionUUID setting, using
	 * the same 8-4-4-4-12 shape that buildUuidUpdateSql produces.
	 */
	private static class LastSessionUuidMigration implements MigrationStep {
		@Override
		public void execute(final SQLiteDatabase db) throws ConverterException {
			final SelectQuery query = new SelectQuery("VALUE", "SETTINGS").setWhere("NAME = ?", new String[]{"lastSessionNumber"});
			query.execute(db);
			final List<String> result = query.getValues();

			// When the setting is missing, nothing is inserted. When more than one row matches,
			// the step throws, because it cannot tell which row is current.
			if (!result.isEmpty()) {
				if (result.size() != 1) {
					throw new ConverterException("Ошибка получения номера текущей смены");
				}

				String value = result.get(0);
				// The number is left-padded with zeros to 32 characters; for example, 4711 becomes
				// 28 zeros followed by 4711.
				value = StringUtils.leftPad(value, 32, '0');

				final StringBuilder stringBuilder = new StringBuilder(value);
				// Each insert position counts the hyphens already inserted, so 8, 13, 18 and 23
				// yield groups of 8-4-4-4-12: 00000000-0000-0000-0000-000000004711.
				stringBuilder.insert(8, '-').insert(13, '-').insert(18, '-').insert(23, '-');
				final String newValue = stringBuilder.toString();

				new InsertQuery("SETTINGS")
					.put("NAME", "lastSessionUUID")
					.put("VALUE", newValue)
					.execute(db);
			}
		}
	}

	/**
	 * Adds BASE_DOCUMENT_UUID and fills it in place from BASE_DOCUMENT_NUMBER, matching rows by
	 * ID.
	 */
	private static class BaseDocumentUuidMigration implements MigrationStep {
		@Override
		public void execute(final SQLiteDatabase db) throws ConverterException {
			new AddColumn("TRANSACTIONS_DOCUMENT_OPEN", "BASE_DOCUMENT_UUID", "TEXT", false, null).execute(db);
			final String conversionSql = buildUuidUpdateSql("TRANSACTIONS_DOCUMENT_OPEN", "BASE_DOCUMENT_UUID", "BASE_DOCUMENT_NUMBER", "ID");
			db.execSQL(conversionSql);
		}
	}

	private static class DocumentsTableMigration implements MigrationStep {
		/**
		 * This value is written into the INSERT as the quoted literal '0', so every copied
		 * document starts with IS_EXPORTED false.
		 */
		private final static String EXPORTED_FLAG_FALSE = String.valueOf(0);
		/**
		 * UUID receives NUMBER and SESSION_UUID receives SESSION_NUMBER only so the NOT NULL
		 * columns accept the copied rows. Both are replaced with UUID text after the old table is
		 * dropped.
		 */
		private final static String DOCUMENTS_INSERT_SQL =
			"INSERT INTO DOCUMENTS(ID, NUMBER, OPEN_DATE, CLOSE_DATE, STATE, OPEN_USER_CODE, CLOSE_USER_CODE, SESSION_NUMBER, SESSION_UUID, TYPE, CLOSE_SUMM, CLOSE_RESULT_SUMM, UUID, IS_EXPORTED) " +
				"SELECT ID, NUMBER, OPEN_DATE, CLOSE_DATE, STATE, OPEN_USER_CODE, CLOSE_USER_CODE, SESSION_NUMBER, SESSION_NUMBER, TYPE, CLOSE_SUMM, CLOSE_RESULT_SUMM, NUMBER, " +
				"'" + EXPORTED_FLAG_FALSE + "' " +
				"FROM OLD_DOCUMENTS";

		@Override
		public void execute(final SQLiteDatabase db) throws ConverterException {
			// переименование старой таблицы DOCUMENTS
			new RawSqlStatement("ALTER TABLE DOCUMENTS RENAME TO OLD_DOCUMENTS").execute(db);

			// создание новой таблицы DOCUMENTS
			final TableBuilder builder = new TableBuilder("DOCUMENTS");

			// поле ID из старой таблицы
			ColumnDefinition column = new ColumnDefinition("ID", "INTEGER");
			column.setAutoIncrement(true);
			column.setNotNull(true);
			column.setPrimaryKey(true);
			builder.addColumn(column);

			// поле NUMBER из старой таблицы
			column = new ColumnDefinition("NUMBER", "BIGINT");
			column.setUnique(true);
			column.setNotNull(true);
			builder.addColumn(column);

			// поле OPEN_DATE из старой таблицы
			column = new ColumnDefinition("OPEN_DATE", "TIMESTAMP");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле CLOSE_DATE из старой таблицы
			column = new ColumnDefinition("CLOSE_DATE", "TIMESTAMP");
			builder.addColumn(column);

			// поле STATE из старой таблицы
			column = new ColumnDefinition("STATE", "INTEGER");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле OPEN_USER_CODE из старой таблицы
			column = new ColumnDefinition("OPEN_USER_CODE", "TEXT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле CLOSE_USER_CODE из старой таблицы
			column = new ColumnDefinition("CLOSE_USER_CODE", "TEXT");
			builder.addColumn(column);

			// поле SESSION_NUMBER из старой таблицы
			column = new ColumnDefinition("SESSION_NUMBER", "BIGINT");
			column.setNotNull(true);
			builder.addColumn(column);

			// новое поле SESSION_UUID, заполняется из поля SESSION_NUMBER
			column = new ColumnDefinition("SESSION_UUID", "TEXT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле TYPE из старой таблицы
			column = new ColumnDefinition("TYPE", "TEXT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле CLOSE_SUMM из старой таблицы
			column = new ColumnDefinition("CLOSE_SUMM", "BIGINT");
			builder.addColumn(column);

			// поле CLOSE_RESULT_SUMM из старой таблицы
			column = new ColumnDefinition("CLOSE_RESULT_SUMM", "BIGINT");
			builder.addColumn(column);

			// поле UUID, которое заполняем из поля NUMBER
			column = new ColumnDefinition("UUID", "TEXT");
			column.setNotNull(true);
			builder.addColumn(column);

			// новое поле IS_EXPORTED: это флаг
			column = new ColumnDefinition("IS_EXPORTED", "BOOLEAN");
			column.setNotNull(true);
			builder.addColumn(column);

			// The new table can take the name DOCUMENTS only because the old one was renamed
			// first. It must exist before the INSERT ... SELECT copies rows into it.
			builder.execute(db);

			// перенесём данные из старой таблицы
			new RawSqlStatement(DOCUMENTS_INSERT_SQL).execute(db);

			// удалим старую таблицу
			new RawSqlStatement("DROP TABLE OLD_DOCUMENTS").execute(db);

			// заполнение UUID и SESSION_UUID из номеров
			final String uuidUpdateSql = buildUuidUpdateSql("DOCUMENTS", "UUID", "NUMBER", "ID");
			// Both conversions read only the new DOCUMENTS table, so they can run after
			// OLD_DOCUMENTS is dropped. For example, NUMBER 42 becomes
			// 00000000-0000-0000-0000-000000000042.
			db.execSQL(uuidUpdateSql);

			final String sessionUuidUpdateSql = buildUuidUpdateSql("DOCUMENTS", "SESSION_UUID", "SESSION_NUMBER", "ID");
			db.execSQL(sessionUuidUpdateSql);
		}
	}

	/**
	 * Rebuilds COMMODITY with two new nullable columns. IDs are copied as they are, so PARENT_ID
	 * values and other references to commodity IDs still match.
	 */
	private static class CommodityTableMigration implements MigrationStep {

		@Override
		public void execute(final SQLiteDatabase db) throws ConverterException {
			// переименование старой таблицы COMMODITY
			new RawSqlStatement("ALTER TABLE COMMODITY RENAME TO OLD_COMMODITY").execute(db);

			// создание новой таблицы COMMODITY
			final TableBuilder builder = new TableBuilder("COMMODITY");

			// поле ID из старой таблицы
			ColumnDefinition column = new ColumnDefinition("ID", "INTEGER");
			column.setAutoIncrement(true);
			column.setNotNull(true);
			column.setPrimaryKey(true);
			builder.addColumn(column);

			// поле CODE из старой таблицы
			column = new ColumnDefinition("CODE", "TEXT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле CODE_UPPER_CASE из старой таблицы
			column = new ColumnDefinition("CODE_UPPER_CASE", "TEXT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле NAME из старой таблицы
			column = new ColumnDefinition("NAME", "TEXT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле NAME_UPPER_CASE из старой таблицы
			column = new ColumnDefinition("NAME_UPPER_CASE", "TEXT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле PARENT_ID из старой таблицы
			column = new ColumnDefinition("PARENT_ID", "INTEGER");
			builder.addColumn(column);

			// поле IS_GROUP из старой таблицы
			column = new ColumnDefinition("IS_GROUP", "BOOLEAN");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле IS_FAVORITE из старой таблицы
			column = new ColumnDefinition("IS_FAVORITE", "BOOLEAN");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле MEASURE_ID из старой таблицы
			column = new ColumnDefinition("MEASURE_ID", "INTEGER");
			builder.addColumn(column);

			// поле TAX_GROUP_ID из старой таблицы
			column = new ColumnDefinition("TAX_GROUP_ID", "INTEGER");
			builder.addColumn(column);

			// поле MARGIN_RATE_ID из старой таблицы
			column = new ColumnDefinition("MARGIN_RATE_ID", "INTEGER");
			builder.addColumn(column);

			// поле ABBREVIATION из старой таблицы
			column = new ColumnDefinition("ABBREVIATION", "TEXT");
			builder.addColumn(column);

			// поле TILE_COLOR из старой таблицы
			column = new ColumnDefinition("TILE_COLOR", "INTEGER");
			builder.addColumn(column);

			// поле IMAGE_NAME из старой таблицы
			column = new ColumnDefinition("IMAGE_NAME", "TEXT");
			builder.addColumn(column);

			// поле TYPE из старой таблицы
			column = new ColumnDefinition("TYPE", "TEXT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле ALCOHOL_BY_VOLUME из старой таблицы
			column = new ColumnDefinition("ALCOHOL_BY_VOLUME", "INTEGER");
			builder.addColumn(column);

			// поле ALCOHOL_PRODUCT_KIND_CODE, не переносится из старой таблицы
			column = new ColumnDefinition("ALCOHOL_PRODUCT_KIND_CODE", "INTEGER");
			builder.addColumn(column);

			// поле TARE_VOLUME, не переносится из старой таблицы
			column = new ColumnDefinition("TARE_VOLUME", "INTEGER");
			builder.addColumn(column);

			// The INSERT below leaves out ALCOHOL_PRODUCT_KIND_CODE and TARE_VOLUME, so every
			// copied row gets NULL in those columns.
			builder.execute(db);

			// перенесём данные из этой старой таблицы
			new RawSqlStatement(
				"INSERT INTO COMMODITY(ID, CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, PARENT_ID, IS_GROUP, IS_FAVORITE, MEASURE_ID, TAX_GROUP_ID, MARGIN_RATE_ID, ABBREVIATION, TILE_COLOR, IMAGE_NAME, TYPE, ALCOHOL_BY_VOLUME) " +
					"SELECT ID, CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, PARENT_ID, IS_GROUP, IS_FAVORITE, MEASURE_ID, TAX_GROUP_ID, MARGIN_RATE_ID, ABBREVIATION, TILE_COLOR, IMAGE_NAME, TYPE, ALCOHOL_BY_VOLUME " +
					"FROM OLD_COMMODITY"
			).execute(db);

			// удалим старую таблицу
			new RawSqlStatement("DROP TABLE OLD_COMMODITY").execute(db);
		}
	}

	/**
	 * Rebuilds TRANSACTIONS_REGISTER_POSITION with the same rename, create, copy and drop
	 * sequence, keeping each ID. POSITION_ID is NOT NULL, so the copy must give it a value.
	 */
	private static class RegisterPositionTableMigration implements MigrationStep {
		@Override
		public void execute(final SQLiteDatabase db) throws ConverterException {
			// переименовали старую таблицу
			new RawSqlStatement("ALTER TABLE TRANSACTIONS_REGISTER_POSITION RENAME TO OLD_TRANSACTIONS_REGISTER_POSITION").execute(db);

			// создание новой таблицы TRANSACTIONS_REGISTER_POSITION
			final TableBuilder builder = new TableBuilder("TRANSACTIONS_REGISTER_POSITION");

			// поле ID из старой таблицы
			ColumnDefinition column = new ColumnDefinition("ID", "INTEGER");
			column.setAutoIncrement(true);
			column.setNotNull(true);
			column.setPrimaryKey(true);
			builder.addColumn(column);

			// новое поле POSITION_ID, для перенесённых записей заполняется значением -1
			column = new ColumnDefinition("POSITION_ID", "INTEGER");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле COMMODITY_CODE из старой таблицы
			column = new ColumnDefinition("COMMODITY_CODE", "TEXT");
			builder.addColumn(column);

			// поле PRICE из старой таблицы
			column = new ColumnDefinition("PRICE", "BIGINT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле QUANTITY из старой таблицы
			column = new ColumnDefinition("QUANTITY", "BIGINT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле SUMM из старой таблицы
			column = new ColumnDefinition("SUMM", "BIGINT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле RESULT_PRICE из старой таблицы
			column = new ColumnDefinition("RESULT_PRICE", "BIGINT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле RESULT_SUMM из старой таблицы
			column = new ColumnDefinition("RESULT_SUMM", "BIGINT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле BARCODE из старой таблицы
			column = new ColumnDefinition("BARCODE", "TEXT");
			builder.addColumn(column);

			// поле SIGN из старой таблицы
			column = new ColumnDefinition("SIGN", "INTEGER");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле MARK из старой таблицы
			column = new ColumnDefinition("MARK", "TEXT");
			builder.addColumn(column);

			// поле COMMODITY_TYPE из старой таблицы
			column = new ColumnDefinition("COMMODITY_TYPE", "TEXT");
			column.setNotNull(true);
			builder.addColumn(column);

			// поле ALCOHOL_BY_VOLUME из старой таблицы
			column = new ColumnDefinition("ALCOHOL_BY_VOLUME", "INTEGER");
			builder.addColumn(column);

			// новые поля ALCOHOL_PRODUCT_KIND_CODE и TARE_VOLUME остаются нулами

			// новое поле ALCOHOL_PRODUCT_KIND_CODE
			column = new ColumnDefinition("ALCOHOL_PRODUCT_KIND_CODE", "INTEGER");
			builder.addColumn(column);

			// новое поле TARE_VOLUME
			column = new ColumnDefinition("TARE_VOLUME", "INTEGER");
			builder.addColumn(column);

			// The literal -1 in the SELECT supplies POSITION_ID for every copied row, which is
			// what lets the NOT NULL constraint accept them.
			builder.execute(db);

			// перенесём данные из старой таблицы
			new RawSqlStatement(
				"INSERT INTO TRANSACTIONS_REGISTER_POSITION(ID, POSITION_ID, COMMODITY_CODE, PRICE, QUANTITY, SUMM, RESULT_PRICE, RESULT_SUMM, BARCODE, SIGN, MARK, COMMODITY_TYPE, ALCOHOL_BY_VOLUME) " +
					"SELECT ID,  -1, COMMODITY_CODE, PRICE, QUANTITY, SUMM, RESULT_PRICE, RESULT_SUMM, BARCODE, SIGN, MARK, COMMODITY_TYPE, ALCOHOL_BY_VOLUME " +
					"FROM OLD_TRANSACTIONS_REGISTER_POSITION"
			).execute(db);

			// удалим старую таблицу
			new RawSqlStatement("DROP TABLE OLD_TRANSACTIONS_REGISTER_POSITION").execute(db);
		}
	}

	/**
	 * Makes sure a profile with CODE 2 exists. If it is missing, the step creates it and grants it
	 * every right listed in ProfileRight.
	 */
	private static class CashierProfileMigration implements MigrationStep {
		@Override
		public void execute(final SQLiteDatabase db) throws ConverterException {
			final int cashierCode = 2;
			final SelectQuery selectQuery = new SelectQuery("ID", "PROFILES").setWhere("CODE = ?", new String[]{String.valueOf(cashierCode)});
			List<String> result = null;
			// A failed lookup is swallowed and leaves result null, which the check below treats
			// the same as "profile not found".
			try {
				selectQuery.execute(db);
				result = selectQuery.getValues();
			} catch (ConverterException exception) {
				// при ошибке чтения профиль создаётся ниже
			}

			if (result == null || result.size() <= 0) {
				final InsertQuery insertQuery = new InsertQuery("PROFILES")
					.put("CODE", cashierCode)
					.put("NAME", "Кассир");

				insertQuery.execute(db);

				// One PROFILES_RIGHTS row is written per constant (24 in all), each linked to the
				// row id of the profile just inserted.
				for (final ProfileRight right : ProfileRight.values()) {
					new InsertQuery("PROFILES_RIGHTS")
						.put("PROFILE_ID", insertQuery.getRowId())
						.put("RIGHT", right.name())
						.execute(db);
				}
			}
		}

		/**
		 * The constant names are stored as text in the RIGHT column, so renaming a constant
		 * changes the value written for new profiles. Reordering the constants only changes the
		 * order in which rows are inserted.
		 */
		private enum ProfileRight {
			CASH_OPERATIONS_SELL,
			CASH_OPERATIONS_SELL_ADDITIONAL_CHANGE_ZERO_PRICE,
			CASH_OPERATIONS_SELL_ADDITIONAL_POSITION_DISCOUNT,
			CASH_OPERATIONS_SELL_ADDITIONAL_DOCUMENT_DISCOUNT,
			CASH_OPERATIONS_PAYBACK,
			CASH_OPERATIONS_PAYBACK_BY_SUM,
			CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_PRICE,
			CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_ZERO_PRICE,
			CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_POSITION_DISCOUNT,
			CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_DOCUMENT_DISCOUNT,
			CASH_OPERATIONS_OPEN_SESSION,
			CASH_OPERATIONS_CLOSE_SESSION,
			CASH_OPERATIONS_CASH_DRAWER_CASH_INCOME,
			CASH_OPERATIONS_CASH_DRAWER_CASH_OUTCOME,
			CASH_OPERATIONS_CLOSE_PAYMENT_TERMINAL_SESSION,
			CASH_OPERATIONS_OPEN_TARE,
			CASH_OPERATIONS_SELL_ADDITIONAL_REGISTER_POSITION_FREE,
			CASH_REPORTS_X_REPORT,
			CASH_REPORTS_Z_REPORT,
			COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE,
			SERVICE_EXCHANGE,
			SERVICE_DATABASE,
			SERVICE_DOCUMENTS_AND_UPDATES,
			SERVICE_FEEDBACK;
		}
	}

	/**
	 * Creates DOCUMENTS_OPEN_TARE with only an INTEGER primary key ID. Unlike the ID columns of
	 * the rebuilt tables, this one is not marked autoincrement.
	 */
	private static class OpenTareTableMigration implements MigrationStep {
		@Override
		public void execute(final SQLiteDatabase db) throws ConverterException {
			// создание новой таблицы DOCUMENTS_OPEN_TARE
			final TableBuilder builder = new TableBuilder("DOCUMENTS_OPEN_TARE");

			// поле ID
			ColumnDefinition column = new ColumnDefinition("ID", "INTEGER");
			column.setNotNull(true);
			column.setPrimaryKey(true);
			builder.addColumn(column);

			// других полей нет

			builder.execute(db);

		}
	}

	/**
	 * Finds group commodities whose parent chain loops back on itself, or leads into such a loop,
	 * and clears their PARENT_ID in batches.
	 */
	private static class CommodityParentsMigration implements MigrationStep {
		@Override
		public void execute(final SQLiteDatabase db) throws ConverterException {
			Cursor cursor = null;
			final NavigableMap<Long, Long> parentsMap = new TreeMap<Long, Long>();

			try {
				// Only groups are loaded, so a chain that reaches a non-group ID ends there,
				// because that ID is not a key in the map.
				cursor = db.rawQuery("SELECT ID, PARENT_ID FROM COMMODITY WHERE IS_GROUP = 1", null);

				final int idIndex = cursor.getColumnIndex("ID");
				final int parentIndex = cursor.getColumnIndex("PARENT_ID");

				// Placing the cursor before the first row lets the moveToNext loop visit every
				// row, including the first.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					parentsMap.put(cursor.getLong(idIndex), cursor.getLong(parentIndex));
				}
			} catch (final Throwable th) {
				// Any failure while reading becomes a ConverterException. The finally block still
				// closes the cursor.
				throw new ConverterException("Ошибка чтения данных из таблицы: COMMODITY");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// This call empties parentsMap; only the returned set is used afterwards.
			final Set<Long> cycledParents = collectChainIds(parentsMap);

			final Iterator<Long> iterator = cycledParents.iterator();
			while (iterator.hasNext()) {
				final List<String> batch = new LinkedList<String>();

				// Each batch holds at most 100 IDs, which keeps the number of ? parameters per
				// UPDATE well below SQLite's bound-parameter limit. The outer loop runs only while
				// IDs remain, so no batch is empty.
				while (iterator.hasNext() && batch.size() < 100) {
					batch.add(String.valueOf(iterator.next()));
				}

				final UpdateQuery query = new UpdateQuery("COMMODITY");
				// The cast selects the String overload of put, so PARENT_ID is written as NULL.
				query.put("PARENT_ID", (String)null);
				query.setWhere("ID IN ( " + buildPlaceholders(batch.size()) + " )", batch.toArray(new String[batch.size()]));

				query.execute(db);
			}

		}

		// собирает группы, цепочка родителей которых зацикливается; обработанные записи удаляются из parentsMap
		public Set<Long> collectChainIds(NavigableMap<Long, Long> parentsMap) {
			// result collects the IDs found on looping chains. stackSet holds the chain walked
			// from the current starting entry.
			final Set<Long> result = new HashSet<Long>();
			final Set<Long> stackSet = new HashSet<Long>();

			// Every pass removes at least the first entry, so the loop always ends.
			while (!parentsMap.isEmpty()) {
				stackSet.clear();

				Map.Entry<Long, Long> entry = parentsMap.firstEntry();

				stackSet.add(entry.getKey());
				Long parentId = entry.getValue();
				// The walk stops when the chain leaves the map (get returns null), revisits an ID
				// in the current chain (a loop), or reaches an ID already known to be in a loop.
				while (parentId != null && !stackSet.contains(parentId) && !result.contains(parentId)) {
					stackSet.add(parentId);
					parentId = parentsMap.get(parentId);
				}

				// A non-null stopping point means a loop was hit. For example, with {1→2, 2→3,
				// 3→1, 4→1, 5→0}, the first pass marks 1, 2 and 3; the pass starting at 4 stops on
				// 1, which is already in result, so 4 is added; for 5, get(0) is null, so 5 is not
				// marked.
				if (parentId != null) {
					for (final long itemId : stackSet) {
						result.add(itemId);
					}
				}

				// The whole walked chain is removed, whether or not it looped, so no ID is walked
				// twice. Removing an ID that was never a key, such as 0, changes nothing.
				for (long itemId : stackSet) {
					parentsMap.remove(itemId);
				}
			}

			return result;
		}

		private String buildPlaceholders(final int count) {
			// A count of 0 gives an empty string. For a positive count the result is ?, ?, ...
			// joined by commas; for example, 3 gives ?,?,?, whose length of 5 equals count*2-1,
			// the StringBuilder capacity below.
			if (count == 0) {
				return "";
			}

			final StringBuilder sb = new StringBuilder(count * 2 - 1);
			sb.append("?");
			for (int i = 1; i < count; ++i) {
				sb.append(",?");
			}

			return sb.toString();
		}
	}
}
