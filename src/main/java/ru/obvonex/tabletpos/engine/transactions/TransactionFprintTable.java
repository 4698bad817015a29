/*
 * Maps fiscal-printer transaction records between the TRANSACTIONS_FPRINT table and
 * FprintTransaction objects. toContentValues casts the entity and toValues writes three integer
 * counters and three money amounts, each amount scaled to a long by TOTAL_SCALE_2B. selectQuery
 * appends these columns to the shared transaction, document and user columns. mapRow passes each
 * cursor row to readRecord, which divides the amounts back by the same scale. The write and read
 * paths must stay in step on both column names and scale.
 */
package ru.obvonex.tabletpos.engine.transactions;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.FprintTransaction;

public class TransactionFprintTable extends AbstractTransactionMapper
{
	/**
	 * Each alias uses the TRANSACTIONS_FPRINT prefix that readRecord looks up through
	 * QueryBuilder.prefixColumn.
	 */
	public static final String columns = TransactionTable.allColumns+", "+
		QueryBuilder.aliasColumn("ID", "TRANSACTIONS_FPRINT")+", "+
		QueryBuilder.aliasColumn("RECEIPT_NUMBER", "TRANSACTIONS_FPRINT")+", "+
		QueryBuilder.aliasColumn("DOCUMENT_NUMBER", "TRANSACTIONS_FPRINT")+", "+
		QueryBuilder.aliasColumn("SESSION_NUMBER", "TRANSACTIONS_FPRINT")+", "+
		QueryBuilder.aliasColumn("PROCEEDS", "TRANSACTIONS_FPRINT")+", "+
		QueryBuilder.aliasColumn("CASH", "TRANSACTIONS_FPRINT")+", "+
		QueryBuilder.aliasColumn("TOTAL", "TRANSACTIONS_FPRINT");

	/**
	 * Only transactions joined to a TRANSACTIONS_FPRINT row are returned; user joins are left
	 * joins and never filter rows.
	 */
	public static final String selectQuery = "select "+TransactionFprintTable.columns+
		" from TRANSACTIONS"+
		" INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID"+
		" LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE"+
		" LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE"+
	" LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE"+
	" INNER JOIN TRANSACTIONS_FPRINT ON TRANSACTIONS_FPRINT.ID = TRANSACTIONS.ID";


	public TransactionFprintTable(TransactionManager transactionManager, DocumentTable documentDao, UserDao userCodeDao)
	{
		super(transactionManager, documentDao, userCodeDao);
	}

	@Override
	public String selectSql(boolean view)
	{
		// The view flag has no effect on the query.
		return selectQuery;
	}

	@Override
	protected ContentValues toContentValues(IdentifiedEntity entity)
	{
		return toValues((FprintTransaction) entity);
	}


	protected ContentValues toValues(FprintTransaction entity)
	{
		ContentValues values = new ContentValues();
		// Without an id, the ID column is left out of the values.
		if(entity.getId()!=null)
		{
			values.put("ID", entity.getId());
		}

		// Getters map to columns as written: operation code to receipt number, device number to
		// document number, session number to session number.
		values.put("RECEIPT_NUMBER", entity.getOperationCode());
		values.put("DOCUMENT_NUMBER", entity.getDeviceNumber());
		values.put("SESSION_NUMBER", entity.getSessionNumber());
		// Amount, discount and tax go to PROCEEDS, CASH and TOTAL as longs scaled by
		// TOTAL_SCALE_2B; with scale s, an amount of 12.34 is stored as 12.34 times s.
		values.put("PROCEEDS", SqlHelper.multiplyAsLong(entity.getAmount(), TOTAL_SCALE_2B));
		values.put("CASH", SqlHelper.multiplyAsLong(entity.getDiscount(), TOTAL_SCALE_2B));
		values.put("TOTAL", SqlHelper.multiplyAsLong(entity.getTax(), TOTAL_SCALE_2B));

		return values;
	}


	public FprintTransaction readRecord(Cursor cursor, boolean view, String tableName)
	{
		FprintTransaction entity = null;
		// A null or empty name falls back to this table's prefix.
		if(tableName==null||tableName.isEmpty())
		{
			tableName = "TRANSACTIONS_FPRINT";
		}

		// Each lookup throws when its column is missing, so all seven columns must be in the
		// cursor.
		int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableName));
		int receipt_numberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("RECEIPT_NUMBER", tableName));
		int document_numberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DOCUMENT_NUMBER", tableName));
		int session_numberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SESSION_NUMBER", tableName));
		int proceedsIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PROCEEDS", tableName));
		int cashIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CASH", tableName));
		int totalIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TOTAL", tableName));

		// A null ID yields null; otherwise the second constructor argument is always null because
		// no column feeds it, and the three amounts are divided back by TOTAL_SCALE_2B.
		if(!cursor.isNull(idIndex))
			entity = new FprintTransaction(
					cursor.getLong(idIndex),
					null,
					cursor.getInt(receipt_numberIndex),
					cursor.getInt(document_numberIndex),
					cursor.getInt(session_numberIndex),
					SqlHelper.divideAsDecimal(cursor.getLong(proceedsIndex), TOTAL_SCALE_2B),
					SqlHelper.divideAsDecimal(cursor.getLong(cashIndex), TOTAL_SCALE_2B),
					SqlHelper.divideAsDecimal(cursor.getLong(totalIndex), TOTAL_SCALE_2B)
			);
		return entity;
	}

	@Override
	public String getTableName()
	{
		return "TRANSACTIONS_FPRINT";
	}

	@Override
	public Object mapRow(Cursor cursor, boolean view, String tableName)
	{
		// The generic row hook returns the typed record.
		return readRecord(cursor, view, tableName);
	}
}
