/*
 * Keeps a temporary table that pairs each commodity's ID with a generated UUID and, once known, a
 * backend code, and uses it to rewrite commodity codes across the database. close() adds a UUID
 * row for each commodity, matches() stores the backend code for one UUID, and isClosed() reports
 * whether any row still lacks one. isOpen() writes the backend codes into the transaction tables
 * and COMMODITY, then empties the table. getSessions() reads the pending rows together with their
 * commodity and measure.
 */
package ru.obvonex.tabletpos.engine.commodity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import ru.obvonex.tabletpos.engine.data.filter2.SessionRegistry;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityCode;

public class CommodityCodeTable extends AbstractDao<CommodityCode> implements SessionRegistry {

	/**
	 * Aliased list of the three TEMP_COMMODITY_CODES columns, built with QueryBuilder.aliasColumn.
	 */
	public static final String COLUMNS = QueryBuilder.aliasColumn("ID",
			"TEMP_COMMODITY_CODES") + ", "
			+ QueryBuilder.aliasColumn("UUID", "TEMP_COMMODITY_CODES")
			+ ", "
			+ QueryBuilder.aliasColumn("BACKEND_CODE",
					"TEMP_COMMODITY_CODES");

	/**
	 * The inner join drops temporary rows that have no commodity with the same ID. The left join
	 * keeps commodities that have no measure.
	 */
	public static final String SELECT_SQL = "select "
			+ "TEMP_COMMODITY_CODES.*, " + CommodityDao.COLUMNS + ", "
			+ MeasureTable.SELECT_COLUMNS + " " + "from "
			+ "TEMP_COMMODITY_CODES "
			+ "INNER JOIN COMMODITY ON TEMP_COMMODITY_CODES.ID = COMMODITY.ID "
			+ "LEFT JOIN MEASURES ON COMMODITY.MEASURE_ID = MEASURES.ID";

	private CommodityDao commodityTable;

	private MeasureTable measuresTable;

	@Override
	public CommodityCode mapRow(Cursor cursor, boolean byAlias,
			String definedAlias) {
		// Delegates to readCommodityCode, so a row with a null ID maps to null.
		return this.readCommodityCode(cursor, byAlias, definedAlias);
	}


	public CommodityCodeTable(TransactionManager transactionManager,
			CommodityDao commodityTable, MeasureTable measuresTable) {
		super(transactionManager);
		this.commodityTable = commodityTable;
		this.measuresTable = measuresTable;
	}

	/**
	 * The entity's id goes to ID, its code to UUID and its description to BACKEND_CODE;
	 * readCommodityCode reads them back in the same order.
	 */
	protected ContentValues toContentValues(CommodityCode commodityCode) {

		ContentValues values = new ContentValues();

		values.put("ID", commodityCode.getId());
		values.put("UUID", commodityCode.getCode());
		values.put("BACKEND_CODE", commodityCode.getDescription());

		return values;
	}

	/**
	 * All three column indexes are looked up first, so a cursor missing any column throws
	 * IllegalArgumentException even when the row would map to null.
	 */
	public CommodityCode readCommodityCode(Cursor cursor, boolean byAlias,
			String definedAlias) {

		int id = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn(
				"ID", definedAlias));
		int code = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn(
				"UUID", definedAlias));
		int description = cursor.getColumnIndexOrThrow(QueryBuilder
				.prefixColumn("BACKEND_CODE", definedAlias));

		long lId;

		// A null ID yields null instead of an entity with id 0.
		if (cursor.isNull(id)) {

			return null;

		} else {

			lId = cursor.getLong(id);

			return new CommodityCode(lId, cursor.getString(code),
					cursor.getString(description));
		}

	}

	@Override
	public String getTableName() {
		return "TEMP_COMMODITY_CODES";
	}

	@Override
	public Map<Long, Map.Entry<CommodityCode, Commodity>> getSessions() {

		// Keyed by the temporary row's ID, which the join makes equal to the commodity ID; a
		// repeated key would replace the earlier entry.
		Map<Long, Map.Entry<CommodityCode, Commodity>> accum = new HashMap<Long, Map.Entry<CommodityCode, Commodity>>();

		SQLiteDatabase database = connection.getReadableDatabase();

		Cursor cursor = null;

		try {
			cursor = database.rawQuery(SELECT_SQL, new String[] {});

			for (; cursor.moveToNext();) {

				CommodityCode commodityCode = this.readCommodityCode(cursor,
						true, null);

				// The commodity and its unit are read from the same cursor row under the COMMODITY
				// and MEASURES aliases, which SELECT_SQL brings in through CommodityDao.COLUMNS
				// and MeasureTable.SELECT_COLUMNS.
				Commodity commodity = commodityTable.readCommodity(cursor, true,
						"COMMODITY");

				commodity.setUnit(measuresTable.readEntry(cursor, true,
						"MEASURES"));

				accum.put(commodityCode.getId(),
						new AbstractMap.SimpleEntry<CommodityCode, Commodity>(commodityCode,
								commodity));
			}

		} finally {

			// The null check covers rawQuery throwing before the cursor is assigned.
			if (cursor != null) {

				cursor.close();
			}
		}

		return accum;

	}

	/**
	 * Sets backendCode on the row whose UUID equals commodityCode, inside a nested transaction. If
	 * no row matched, it returns false without marking the transaction successful; any exception
	 * is logged and also gives false.
	 */
	@Override
	public boolean matches(String commodityCode, String backendCode) {

		SQLiteDatabase database = null;

		connection.beginNestedTransaction();
		try {

			database = connection.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("BACKEND_CODE", backendCode);

			if (database.update(this.getTableName(), contentValues,
					"UUID = ?", new String[] { commodityCode }) < 1)
				return false;

			connection.markNestedSuccessful();
			return true;

		} catch (Exception e) {
			Log.e("TabletPOS", e.getMessage());
			return false;

		} finally {

			connection.endNestedTransaction();

		}

	}

	/**
	 * Applies the codes only when every temporary row has a backend code, and returns false
	 * otherwise. All steps share one nested transaction, marked successful only after the last
	 * step, so any failure is logged and gives false.
	 */
	@Override
	public boolean isOpen() {

		SQLiteDatabase database = null;

		connection.beginNestedTransaction();
		try {

			// The transaction tables must be rewritten before COMMODITY.CODE changes, because
			// updateReferences finds rows by joining on the current COMMODITY.CODE value.
			database = connection.getWritableDatabase();

			// present rows in TEMP_COMMODITY_CODES without backEndCode
			if (this.hasRowsWithoutBackendCode(database)) {

				return false;
			}

			// update transactions references
			updateReferences(database,
					"TRANSACTIONS_REGISTER_POSITION",
					"COMMODITY_CODE");

			updateReferences(database,
					"TRANSACTIONS_INVENTORY",
					"COMMODITY_CODE");

			updateReferences(database,
					"TRANSACTIONS_POSITION_TAX",
					"COMMODITY_CODE");

			updateReferences(database,
					"TRANSACTIONS_REVALUATION",
					"COMMODITY_CODE");

			updateReferences(database,
					"COMMODITY_MOVEMENT",
					"COMMODITY_CODE");

			// update references in commodity
			database
					.execSQL("UPDATE COMMODITY SET CODE =  (SELECT TEMP_COMMODITY_CODES.UUID "
							+ "FROM TEMP_COMMODITY_CODES "
							+ "WHERE COMMODITY."
							+ "ID"
							+ " = TEMP_COMMODITY_CODES.ID) "
							+ "WHERE COMMODITY."
							+ "ID"
							+ " IN"
							+ " (SELECT TEMP_COMMODITY_CODES.ID FROM TEMP_COMMODITY_CODES\t)");

			// Sets CODE and CODE_UPPER_CASE to the backend code. The IN clause limits the update
			// to commodities that have a temporary row; without it, the empty scalar subquery
			// would set every other commodity's codes to null.
			database
					.execSQL("UPDATE COMMODITY SET CODE =  (SELECT TEMP_COMMODITY_CODES.BACKEND_CODE "
							+ "FROM TEMP_COMMODITY_CODES "
							+ "WHERE COMMODITY."
							+ "ID"
							+ " = TEMP_COMMODITY_CODES.ID)"
							+ ", CODE_UPPER_CASE =  (SELECT TEMP_COMMODITY_CODES.BACKEND_CODE "
							+ "FROM TEMP_COMMODITY_CODES "
							+ "WHERE COMMODITY."
							+ "ID"
							+ " = TEMP_COMMODITY_CODES.ID)"
							+ "WHERE COMMODITY."
							+ "ID"
							+ " IN"
							+ " (SELECT TEMP_COMMODITY_CODES.ID FROM TEMP_COMMODITY_CODES\t)");

			// remove all rows from TEMP_COMMODITY_CODES
			database.delete(this.getTableName(), null, null);

			// fire afterDeleteAll event
			this.afterDeleteAll(database);

			connection.markNestedSuccessful();

			return true;

		} catch (Exception e) {
			Log.e("TabletPOS", e.getMessage());
			return false;

		} finally {

			connection.endNestedTransaction();

		}

	}

	/**
	 * Replaces commodity codes referenced by the given column of the given
	 * table with the matching backend codes from TEMP_COMMODITY_CODES.
	 */
	private void updateReferences(SQLiteDatabase db, String table, String column) {

		// The correlated subquery joins the table to itself as TR, matches TR's column to a
		// commodity's current CODE, and takes that commodity's BACKEND_CODE. The outer IN clause
		// updates only rows that have such a match, so other rows keep their value. Example: a row
		// whose COMMODITY_CODE equals a commodity's CODE, where that commodity's temporary row
		// holds backend code B, gets B.
		db.execSQL(String
				.format(" UPDATE %1$s "
						+ " SET %2$s = (SELECT TEMP_COMMODITY_CODES.BACKEND_CODE FROM %1$s TR INNER JOIN COMMODITY ON COMMODITY.CODE = TR.%2$s INNER JOIN TEMP_COMMODITY_CODES ON COMMODITY."
						+ "ID" + "= TEMP_COMMODITY_CODES."
						+ "ID" + " "
						+ "WHERE %1$s." + "ID" + " = TR." + "ID"
						+ ") "
						+ "WHERE %1$s." + "ID" + " IN"
						+ "("
						+ "SELECT TR." + "ID" + " FROM %1$s"
						+ " TR INNER JOIN COMMODITY ON COMMODITY.CODE = TR."
						+ "%2$s"
						+ " INNER JOIN TEMP_COMMODITY_CODES ON COMMODITY."
						+ "ID" + "= TEMP_COMMODITY_CODES." + "ID"
						+ ")", table, column));
	}

	@Override
	public boolean isClosed() {

		// True means at least one temporary row still lacks a backend code, the same condition
		// that stops isOpen.
		return this.hasRowsWithoutBackendCode(connection.getWritableDatabase());
	}

	/**
	 * Checks for TEMP_COMMODITY_CODES rows without a backend code.
	 */
	private boolean hasRowsWithoutBackendCode(SQLiteDatabase db) {

		Cursor cursor = null;
		int count = 0;
		try {

			cursor = db
					.rawQuery(
							"select TEMP_COMMODITY_CODES.* from TEMP_COMMODITY_CODES WHERE BACKEND_CODE IS NULL",
							new String[] {});
			count = cursor.getCount();

		} finally {

			if (cursor != null) {

				cursor.close();
			}
		}

		// Any count above zero, such as one row with a null BACKEND_CODE, gives true; an empty
		// table gives false.
		return count == 0 ? false : true;

	}

	/**
	 * Inserts each commodity's ID with a random UUID string: five lowercase hex groups of 8, 4, 4,
	 * 4 and 12 characters, joined by hyphens and built from randomblob lengths 4, 2, 2, 2 and 6.
	 * INSERT OR IGNORE skips rows that hit a constraint. BACKEND_CODE is left unset, so new rows
	 * count as lacking a backend code until matches() fills it.
	 */
	@Override
	public void close() {
		connection
				.getWritableDatabase()
				.execSQL(
						"INSERT OR IGNORE INTO TEMP_COMMODITY_CODES (ID, UUID) SELECT COMMODITY.ID as ID, "
								+ "lower(hex(randomblob(4)))||'-'||lower(hex(randomblob(2)))||'-'||lower(hex(randomblob(2)))||'-'"
								+ "||lower(hex(randomblob(2)))||'-'||lower(hex(randomblob(6))) as UUID FROM COMMODITY");
	}

}
