/*
 * Persists document-cancel transactions in TRANSACTIONS_DOCUMENT_CANCEL, which shares IDs with
 * TRANSACTIONS, and reads them back from SELECT_QUERY. Writing goes from toContentValues to
 * buildContentValues, which stores two decimals as scaled longs. Reading goes from mapRow to
 * readDocumentCancel, which divides them by the same scales.
 */
package ru.obvonex.tabletpos.engine.transactions;

import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.DocumentCancelTransaction;

import static ru.obvonex.tabletpos.engine.dao.util.SqlHelper.divideAsDecimal;
import static ru.obvonex.tabletpos.engine.dao.util.SqlHelper.multiplyAsLong;
import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.aliasColumn;
import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.prefixColumn;

public class DocumentCancelTable extends AbstractTransactionMapper {
    /**
     * This table's columns are aliased under its table name, which is also the default prefix
     * readDocumentCancel uses for its lookups.
     */
    public static final String COLUMNS = TransactionTable.allColumns +
            ", " + aliasColumn("ID", "TRANSACTIONS_DOCUMENT_CANCEL") +
            ", " + aliasColumn("QUANTITY", "TRANSACTIONS_DOCUMENT_CANCEL") +
            ", " + aliasColumn("SUMM", "TRANSACTIONS_DOCUMENT_CANCEL");

    /**
     * Rows appear only when the transaction has both a document and a cancel row; the user joins
     * are left joins.
     */
    public static final String SELECT_QUERY = "select " + COLUMNS +
            " from TRANSACTIONS INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID" +
            " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE" +
            " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE" +
            " LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE" +
            " INNER JOIN TRANSACTIONS_DOCUMENT_CANCEL ON TRANSACTIONS_DOCUMENT_CANCEL.ID = TRANSACTIONS.ID";


    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        // Throws ClassCastException unless the entity is a DocumentCancelTransaction.
        return buildContentValues((DocumentCancelTransaction) entity);
    }

    public DocumentCancelTable(TransactionManager mapper, DocumentTable docTable, UserDao userTable) {
        super(mapper, docTable, userTable);
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_DOCUMENT_CANCEL";
    }

    @Override
    public String selectSql(boolean includeDocuments) {
        return SELECT_QUERY;
    }

    protected ContentValues buildContentValues(DocumentCancelTransaction t) {
        ContentValues values = new ContentValues();
        // Without an ID the values carry no ID key.
        if (t.getId() != null) {
            values.put("ID", t.getId());
        }
        // QUANTITY stores getAmount at SCALE_3 and SUMM stores getRefund at TOTAL_SCALE_2B; both
        // are written without a null check.
        values.put("QUANTITY", multiplyAsLong(t.getAmount(), SCALE_3));
        values.put("SUMM", multiplyAsLong(t.getRefund(), TOTAL_SCALE_2B));
        return values;
    }

    @Override
    public Object mapRow(Cursor c, boolean includeDocuments, String prefix) {
        return readDocumentCancel(c, includeDocuments, prefix);
    }

    public DocumentCancelTransaction readDocumentCancel(Cursor cursor, boolean includeDocument, String prefix) {
        // A null or empty prefix falls back to the table name; if a column is missing under a
        // custom prefix, getColumnIndexOrThrow throws.
        prefix = prefix == null || prefix.isEmpty() ? "TRANSACTIONS_DOCUMENT_CANCEL" : prefix;

        int id = cursor.getColumnIndexOrThrow(prefixColumn("ID", prefix));
        int quantity = cursor.getColumnIndexOrThrow(prefixColumn("QUANTITY", prefix));
        int summ = cursor.getColumnIndexOrThrow(prefixColumn("SUMM", prefix));

        // A null ID gives null. The constructor receives SUMM before QUANTITY, the reverse of
        // their order in COLUMNS, and each is divided by the scale used to write it.
        return cursor.isNull(id) ? null :
                new DocumentCancelTransaction(
                        cursor.getLong(id),
                        divideAsDecimal(cursor.getLong(summ), TOTAL_SCALE_2B),
                        divideAsDecimal(cursor.getLong(quantity), SCALE_3)
                );
    }
}
