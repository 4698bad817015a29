/*
 * Maps fiscal-close transaction records between the TRANSACTIONS_DOCUMENT_CLOSE_FPRINT table and
 * DocumentCloseFprintTransaction objects. Writes go through toContentValues, which casts the
 * entity and builds the column values in toValues. Reads go through mapRow, which hands a cursor
 * positioned on a row of selectQuery to readRecord. The query adds this table's columns to the
 * shared transaction, document and user columns. The amount is kept on disk as a scaled long and
 * turned back into a decimal when read.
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
import ru.obvonex.tabletpos.engine.transaction.DocumentCloseFprintTransaction;

public class TransactionDocumentCloseFprintTable extends AbstractTransactionMapper
{
	/**
	 * Shared transaction columns come first, then this table's columns aliased through
	 * QueryBuilder.aliasColumn, so that readRecord can find them under their prefixed names.
	 */
	public static final String columns = TransactionTable.allColumns+", "+
		QueryBuilder.aliasColumn("ID", "TRANSACTIONS_DOCUMENT_CLOSE_FPRINT")+", "+
		QueryBuilder.aliasColumn("FPRINT_SESSION_NUMBER", "TRANSACTIONS_DOCUMENT_CLOSE_FPRINT")+", "+
		QueryBuilder.aliasColumn("FPRINT_DOCUMENT_NUMBER", "TRANSACTIONS_DOCUMENT_CLOSE_FPRINT")+", "+
		QueryBuilder.aliasColumn("FPRINT_RECEIPT_NUMBER", "TRANSACTIONS_DOCUMENT_CLOSE_FPRINT")+", "+
		QueryBuilder.aliasColumn("FPRINT_TOTAL", "TRANSACTIONS_DOCUMENT_CLOSE_FPRINT");

	/**
	 * A document row must exist because of the inner join, while the three user joins are left
	 * joins, so a missing user code does not drop the row; the last inner join keeps only
	 * transactions that have a fiscal-close record.
	 */
	public static final String selectQuery = "select "+TransactionDocumentCloseFprintTable.columns+
		" from TRANSACTIONS"+
		" INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID"+
		" LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE"+
		" LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE"+
	" LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE"+
	" INNER JOIN TRANSACTIONS_DOCUMENT_CLOSE_FPRINT ON TRANSACTIONS_DOCUMENT_CLOSE_FPRINT.ID = TRANSACTIONS.ID";


	public TransactionDocumentCloseFprintTable(TransactionManager transactionManager, DocumentTable documentDao, UserDao userCodeDao)
	{
		super(transactionManager, documentDao, userCodeDao);
	}

	@Override
	public String selectSql(boolean view)
	{
		// The view flag is ignored; both modes use the same query.
		return selectQuery;
	}

	@Override
	protected ContentValues toContentValues(IdentifiedEntity entity)
	{
		return toValues((DocumentCloseFprintTransaction) entity);
	}


	protected ContentValues toValues(DocumentCloseFprintTransaction entity)
	{
		ContentValues values = new ContentValues();
		// ID is written only when the entity already has one; otherwise the column is left out of
		// the values entirely.
		if(entity.getId()!=null)
		{
			values.put("ID", entity.getId());
		}

		// Getters map to columns exactly as written here: fiscal number to session number, fiscal
		// code to document number and fiscal text to receipt number.
		values.put("FPRINT_SESSION_NUMBER", entity.getFiscalNumber());
		values.put("FPRINT_DOCUMENT_NUMBER", entity.getFiscalCode());
		values.put("FPRINT_RECEIPT_NUMBER", entity.getFiscalText());
		// The amount is stored as a long scaled by TOTAL_SCALE_2B, and readRecord divides by the
		// same constant, so both sides must use one scale.
		values.put("FPRINT_TOTAL", SqlHelper.multiplyAsLong(entity.getAmount(), TOTAL_SCALE_2B));

		return values;
	}


	public DocumentCloseFprintTransaction readRecord(Cursor cursor, boolean view, String tableName)
	{
		DocumentCloseFprintTransaction entity = null;
		// A null or empty name falls back to this table's own prefix; a caller reading the columns
		// under another alias passes that alias.
		if(tableName==null||tableName.isEmpty())
		{
			tableName = "TRANSACTIONS_DOCUMENT_CLOSE_FPRINT";
		}

		// getColumnIndexOrThrow throws when a column is absent, so the cursor must carry every
		// aliased column, even on rows whose ID is null.
		int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableName));
		int fprint_session_numberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("FPRINT_SESSION_NUMBER", tableName));
		int fprint_document_numberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("FPRINT_DOCUMENT_NUMBER", tableName));
		int fprint_receipt_numberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("FPRINT_RECEIPT_NUMBER", tableName));
		int fprint_totalIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("FPRINT_TOTAL", tableName));

		// When the ID column is null, no entity is built and the method returns null.
		if(!cursor.isNull(idIndex))
			entity = new DocumentCloseFprintTransaction(
					cursor.getLong(idIndex),
					cursor.getString(fprint_session_numberIndex),
					cursor.getString(fprint_document_numberIndex),
					cursor.getString(fprint_receipt_numberIndex),
					SqlHelper.divideAsDecimal(cursor.getLong(fprint_totalIndex), TOTAL_SCALE_2B)
			);
		return entity;
	}

	@Override
	public String getTableName()
	{
		return "TRANSACTIONS_DOCUMENT_CLOSE_FPRINT";
	}

	@Override
	public Object mapRow(Cursor cursor, boolean view, String tableName)
	{
		// The generic row hook just returns the typed record.
		return readRecord(cursor, view, tableName);
	}
}
