/*
 * Maps document-open transaction records between the TRANSACTIONS_DOCUMENT_OPEN table and
 * DocumentOpenTransaction objects. toContentValues casts the entity, and toValues copies its
 * reference id, serial, number and label into the base document number, base document UUID, coupon
 * number and client phone columns. Reading runs selectQuery, which appends those columns to the
 * shared transaction, document and user columns. mapRow then hands each cursor row to readRecord.
 * No value is scaled here, and readRecord reads every field through QueryBuilder's nullable
 * getters instead of the cursor's plain getters.
 */
package ru.obvonex.tabletpos.engine.transactions;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.DocumentOpenTransaction;

public class TransactionDocumentOpenTable extends AbstractTransactionMapper
{
	/**
	 * The table prefix in each alias must match the prefix readRecord builds with
	 * QueryBuilder.prefixColumn, or the column lookup throws.
	 */
	public static final String columns = TransactionTable.allColumns+", "+
		QueryBuilder.aliasColumn("ID", "TRANSACTIONS_DOCUMENT_OPEN")+", "+
		QueryBuilder.aliasColumn("BASE_DOCUMENT_NUMBER", "TRANSACTIONS_DOCUMENT_OPEN")+", "+
		QueryBuilder.aliasColumn("BASE_DOCUMENT_UUID", "TRANSACTIONS_DOCUMENT_OPEN")+", "+
		QueryBuilder.aliasColumn("COUPON_NUMBER", "TRANSACTIONS_DOCUMENT_OPEN")+", "+
		QueryBuilder.aliasColumn("CLIENT_PHONE", "TRANSACTIONS_DOCUMENT_OPEN");

	/**
	 * The final inner join limits results to transactions that have a document-open record; the
	 * user joins are left joins, so missing users do not filter rows out.
	 */
	public static final String selectQuery = "select "+TransactionDocumentOpenTable.columns+
		" from TRANSACTIONS"+
		" INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID"+
		" LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE"+
		" LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE"+
	" LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE"+
	" INNER JOIN TRANSACTIONS_DOCUMENT_OPEN ON TRANSACTIONS_DOCUMENT_OPEN.ID = TRANSACTIONS.ID";


	public TransactionDocumentOpenTable(TransactionManager transactionManager, DocumentTable documentDao, UserDao userCodeDao)
	{
		super(transactionManager, documentDao, userCodeDao);
	}

	@Override
	public String selectSql(boolean view)
	{
		// The same query serves both view and non-view reads.
		return selectQuery;
	}

	@Override
	protected ContentValues toContentValues(IdentifiedEntity entity)
	{
		return toValues((DocumentOpenTransaction) entity);
	}


	protected ContentValues toValues(DocumentOpenTransaction entity)
	{
		ContentValues values = new ContentValues();
		// A null id is simply omitted from the values, not written as NULL.
		if(entity.getId()!=null)
		{
			values.put("ID", entity.getId());
		}

		// The column order here pairs reference id, serial, number and label with the constructor
		// order used in readRecord.
		values.put("BASE_DOCUMENT_NUMBER", entity.getReferenceId());
		values.put("BASE_DOCUMENT_UUID", entity.getSerial());
		values.put("COUPON_NUMBER", entity.getNumber());
		values.put("CLIENT_PHONE", entity.getLabel());

		return values;
	}


	public DocumentOpenTransaction readRecord(Cursor cursor, boolean view, String tableName)
	{
		DocumentOpenTransaction entity = null;
		// Null or empty falls back to this table's name; otherwise the given alias is used as the
		// column prefix.
		if(tableName==null||tableName.isEmpty())
		{
			tableName = "TRANSACTIONS_DOCUMENT_OPEN";
		}

		// Every lookup throws if the prefixed column is missing from the cursor, so the query must
		// select all five columns.
		int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableName));
		int base_document_numberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BASE_DOCUMENT_NUMBER", tableName));
		int base_document_uuidIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BASE_DOCUMENT_UUID", tableName));
		int coupon_numberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COUPON_NUMBER", tableName));
		int client_phoneIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CLIENT_PHONE", tableName));

		// Rows with a null ID give a null result; for the other fields, the QueryBuilder nullable
		// getters are used.
		if(!cursor.isNull(idIndex))
			entity = new DocumentOpenTransaction(
					QueryBuilder.getNullableLong(cursor, idIndex),
					QueryBuilder.getNullableLong(cursor, base_document_numberIndex),
					QueryBuilder.getNullableString(cursor, base_document_uuidIndex),
					QueryBuilder.getNullableInt(cursor, coupon_numberIndex),
					QueryBuilder.getNullableString(cursor, client_phoneIndex)
			);

		return entity;
	}

	@Override
	public String getTableName()
	{
		return "TRANSACTIONS_DOCUMENT_OPEN";
	}

	@Override
	public Object mapRow(Cursor cursor, boolean view, String tableName)
	{
		// Delegates the generic row hook to the typed reader.
		return readRecord(cursor, view, tableName);
	}
}
