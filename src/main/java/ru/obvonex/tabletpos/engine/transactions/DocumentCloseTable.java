/*
 * Maps document-close transactions to TRANSACTIONS_DOCUMENT_CLOSE, whose rows share IDs with
 * TRANSACTIONS. toContentValues casts the entity, and buildContentValues writes two scaled amounts
 * plus a base document number, coupon number and phone. mapRow delegates to readDocumentClose,
 * which reads a SELECT_QUERY row back, reverses the scaling and keeps null in the three optional
 * columns. The COLUMNS aliases and the reader's prefixed lookups both rely on the same table name.
 */
package ru.obvonex.tabletpos.engine.transactions;

import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.DocumentCloseTransaction;

import static ru.obvonex.tabletpos.engine.dao.util.SqlHelper.divideAsDecimal;
import static ru.obvonex.tabletpos.engine.dao.util.SqlHelper.multiplyAsLong;
import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.aliasColumn;
import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.getNullableInt;
import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.getNullableLong;
import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.getNullableString;
import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.prefixColumn;

public class DocumentCloseTable extends AbstractTransactionMapper {
    /**
     * Shared transaction columns followed by six columns of this table, aliased under the table
     * name readDocumentClose uses by default.
     */
    public static final String COLUMNS = TransactionTable.allColumns +
            ", " + aliasColumn("ID", "TRANSACTIONS_DOCUMENT_CLOSE") +
            ", " + aliasColumn("QUANTITY", "TRANSACTIONS_DOCUMENT_CLOSE") +
            ", " + aliasColumn("SUMM", "TRANSACTIONS_DOCUMENT_CLOSE") +
            ", " + aliasColumn("BASE_DOCUMENT_NUMBER", "TRANSACTIONS_DOCUMENT_CLOSE") +
            ", " + aliasColumn("COUPON_NUMBER", "TRANSACTIONS_DOCUMENT_CLOSE") +
            ", " + aliasColumn("CLIENT_PHONE", "TRANSACTIONS_DOCUMENT_CLOSE");

    /**
     * The inner joins limit results to transactions with a document and a close row; the user
     * joins are left joins, so a missing user does not drop the row.
     */
    public static final String SELECT_QUERY = "select " + COLUMNS +
            " from TRANSACTIONS INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID" +
            " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE" +
            " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE" +
            " LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE" +
            " INNER JOIN TRANSACTIONS_DOCUMENT_CLOSE ON TRANSACTIONS_DOCUMENT_CLOSE.ID = TRANSACTIONS.ID";


    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        // The cast fails with ClassCastException for any other entity type.
        return buildContentValues((DocumentCloseTransaction) entity);
    }

    public DocumentCloseTable(TransactionManager mapper, DocumentTable docTable, UserDao userTable) {
        super(mapper, docTable, userTable);
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_DOCUMENT_CLOSE";
    }

    @Override
    public String selectSql(boolean includeDocuments) {
        // Returns the same query for either value of includeDocuments.
        return SELECT_QUERY;
    }

    protected ContentValues buildContentValues(DocumentCloseTransaction t) {
        ContentValues values = new ContentValues();
        // ID is left out of the values when the entity has none.
        if (t.getId() != null) {
            values.put("ID", t.getId());
        }
        // QUANTITY is filled from getCash at SCALE_3 and SUMM from getCard at TOTAL_SCALE_2B; the
        // reader divides each by the same constant.
        values.put("QUANTITY", multiplyAsLong(t.getCash(), SCALE_3));
        values.put("SUMM", multiplyAsLong(t.getCard(), TOTAL_SCALE_2B));
        // BASE_DOCUMENT_NUMBER takes getReferenceId, COUPON_NUMBER takes getNumber and
        // CLIENT_PHONE takes getLabel, all without a null check; these are the three columns
        // readDocumentClose reads through nullable helpers.
        values.put("BASE_DOCUMENT_NUMBER", t.getReferenceId());
        values.put("COUPON_NUMBER", t.getNumber());
        values.put("CLIENT_PHONE", t.getLabel());
        return values;
    }

    @Override
    public Object mapRow(Cursor c, boolean includeDocuments, String prefix) {
        return readDocumentClose(c, includeDocuments, prefix);
    }

    public DocumentCloseTransaction readDocumentClose(Cursor cursor, boolean includeDocument, String prefix) {
        // A null or empty prefix falls back to the table name. With any other prefix, every column
        // must be selected under it, or getColumnIndexOrThrow throws IllegalArgumentException.
        prefix = prefix == null || prefix.isEmpty() ? "TRANSACTIONS_DOCUMENT_CLOSE" : prefix;

        int id = cursor.getColumnIndexOrThrow(prefixColumn("ID", prefix));
        int quantity = cursor.getColumnIndexOrThrow(prefixColumn("QUANTITY", prefix));
        int summ = cursor.getColumnIndexOrThrow(prefixColumn("SUMM", prefix));
        int baseDocumentNumber = cursor.getColumnIndexOrThrow(prefixColumn("BASE_DOCUMENT_NUMBER", prefix));
        int couponNumber = cursor.getColumnIndexOrThrow(prefixColumn("COUPON_NUMBER", prefix));
        int clientPhone = cursor.getColumnIndexOrThrow(prefixColumn("CLIENT_PHONE", prefix));

        // A null ID returns null. SUMM is passed before QUANTITY, and the base document number,
        // coupon number and phone go through getNullableLong, getNullableInt and
        // getNullableString, unlike the amounts, which use getLong.
        return cursor.isNull(id) ? null :
                new DocumentCloseTransaction(
                        cursor.getLong(id),
                        divideAsDecimal(cursor.getLong(summ), TOTAL_SCALE_2B),
                        divideAsDecimal(cursor.getLong(quantity), SCALE_3),
                        getNullableLong(cursor, baseDocumentNumber),
                        getNullableInt(cursor, couponNumber),
                        getNullableString(cursor, clientPhone)
                );
    }
}
