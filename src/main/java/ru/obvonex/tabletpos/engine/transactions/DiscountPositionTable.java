/*
 * Maps per-position discount transactions to and from TRANSACTIONS_DISCOUNT_POSITION, a table
 * keyed by the ID of its TRANSACTIONS row. buildContentValues turns the entity into scaled long
 * columns for writing, and readDiscountPosition rebuilds the entity from a SELECT_QUERY row by
 * dividing by the same scale constants. Both paths are reached through the toContentValues and
 * mapRow overrides.
 */
package ru.obvonex.tabletpos.engine.transactions;

import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.DiscountPositionTransaction;

import static ru.obvonex.tabletpos.engine.dao.util.SqlHelper.divideAsDecimal;
import static ru.obvonex.tabletpos.engine.dao.util.SqlHelper.multiplyAsLong;
import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.aliasColumn;
import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.prefixColumn;

public class DiscountPositionTable extends AbstractTransactionMapper {
    /**
     * Shared transaction columns plus four columns of this table, aliased under the table name
     * that readDiscountPosition uses as its default prefix.
     */
    public static final String COLUMNS = TransactionTable.allColumns +
            ", " + aliasColumn("ID", "TRANSACTIONS_DISCOUNT_POSITION") +
            ", " + aliasColumn("PERCENT", "TRANSACTIONS_DISCOUNT_POSITION") +
            ", " + aliasColumn("DISCOUNT_SUMM", "TRANSACTIONS_DISCOUNT_POSITION") +
            ", " + aliasColumn("TRANSACTION_REGISTER_POSITION_ID", "TRANSACTIONS_DISCOUNT_POSITION");

    /**
     * Only transactions with a document and a matching discount-position row are returned; through
     * the left joins, missing users leave their columns null instead of removing the row.
     */
    public static final String SELECT_QUERY = "select " + COLUMNS +
            " from TRANSACTIONS INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID" +
            " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE" +
            " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE" +
            " LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE" +
            " INNER JOIN TRANSACTIONS_DISCOUNT_POSITION ON TRANSACTIONS_DISCOUNT_POSITION.ID = TRANSACTIONS.ID";


    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        // Throws ClassCastException for any entity type other than DiscountPositionTransaction.
        return buildContentValues((DiscountPositionTransaction) entity);
    }

    public DiscountPositionTable(TransactionManager mapper, DocumentTable docTable, UserDao userTable) {
        super(mapper, docTable, userTable);
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_DISCOUNT_POSITION";
    }

    @Override
    public String selectSql(boolean includeDocuments) {
        // includeDocuments does not change the query.
        return SELECT_QUERY;
    }

    protected ContentValues buildContentValues(DiscountPositionTransaction t) {
        ContentValues values = new ContentValues();
        // Each column is written only when its source value is non-null, so a null field is left
        // out of the values rather than scaled.
        if (t.getId() != null) {
            values.put("ID", t.getId());
        }
        if (t.getDiscountAmount() != null) {
            // PERCENT holds getDiscountAmount scaled by TOTAL_SCALE_2, and DISCOUNT_SUMM holds
            // getDiscountPercent scaled by TOTAL_SCALE_2B; readDiscountPosition divides by the
            // same constants.
            values.put("PERCENT", multiplyAsLong(t.getDiscountAmount(), TOTAL_SCALE_2));
        }
        if (t.getDiscountPercent() != null) {
            values.put("DISCOUNT_SUMM", multiplyAsLong(t.getDiscountPercent(), TOTAL_SCALE_2B));
        }
        if (t.getReferenceId() != null) {
            values.put("TRANSACTION_REGISTER_POSITION_ID", t.getReferenceId());
        }
        return values;
    }

    @Override
    public Object mapRow(Cursor c, boolean includeDocuments, String prefix) {
        return readDiscountPosition(c, includeDocuments, prefix);
    }


    public DiscountPositionTransaction readDiscountPosition(Cursor cursor, boolean includeDocument, String prefix) {
        // A null or empty prefix means the table name. Any other prefix must match the aliases the
        // caller selected, since every lookup throws IllegalArgumentException for a missing
        // column.
        prefix = prefix == null || prefix.isEmpty() ? "TRANSACTIONS_DISCOUNT_POSITION" : prefix;

        int id = cursor.getColumnIndexOrThrow(prefixColumn("ID", prefix));
        int percent = cursor.getColumnIndexOrThrow(prefixColumn("PERCENT", prefix));
        int discountSumm = cursor.getColumnIndexOrThrow(prefixColumn("DISCOUNT_SUMM", prefix));
        int transactionPositionId = cursor.getColumnIndexOrThrow(prefixColumn("TRANSACTION_REGISTER_POSITION_ID", prefix));

        // Returns null when the ID column is null. PERCENT and DISCOUNT_SUMM are passed in that
        // order after the ID, and the register-position ID is read with plain getLong rather than
        // a nullable helper.
        return cursor.isNull(id) ? null :
                new DiscountPositionTransaction(
                        cursor.getLong(id),
                        divideAsDecimal(cursor.getLong(percent), TOTAL_SCALE_2),
                        divideAsDecimal(cursor.getLong(discountSumm), TOTAL_SCALE_2B),
                        cursor.getLong(transactionPositionId)
                );
    }
}
