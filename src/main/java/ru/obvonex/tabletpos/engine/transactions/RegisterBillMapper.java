/*
 * Maps register-bill transactions between the TRANSACTIONS_REGISTER_BILLS table and
 * RegisterBillsTransaction objects. Each row holds an ID and three numbers kept as scaled longs.
 * buildValues, reached through toContentValues, multiplies the entity's decimals into longs.
 * readRow, reached through mapRow, divides them back in constructor order.
 */
package ru.obvonex.tabletpos.engine.transactions;

import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.transaction.RegisterBillsTransaction;

public class RegisterBillMapper extends AbstractTransactionMapper {
    public static final String columns = TransactionTable.allColumns + ", "
            + QueryBuilder.aliasColumn("ID", "TRANSACTIONS_REGISTER_BILLS")
            + ", " + QueryBuilder.aliasColumn("DENOMINATION", "TRANSACTIONS_REGISTER_BILLS")
            + ", " + QueryBuilder.aliasColumn("QUANTITY", "TRANSACTIONS_REGISTER_BILLS")
            + ", " + QueryBuilder.aliasColumn("SUMM", "TRANSACTIONS_REGISTER_BILLS")
            ;
    /**
     * The DOCUMENTS and TRANSACTIONS_REGISTER_BILLS joins are INNER, so a transaction needs both
     * rows to appear. The three USERS joins are LEFT, so missing users only leave NULL user
     * columns.
     */
    public static final String selectQuery = "select " + columns +
            " from TRANSACTIONS INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE LEFT JOIN USERS AS TRANSACTIONS_USERS ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE INNER JOIN TRANSACTIONS_REGISTER_BILLS ON TRANSACTIONS_REGISTER_BILLS.ID = TRANSACTIONS.ID";

    @Override
    public Object mapRow(Cursor cursor, boolean isCommodityColumns, String alias) {
        return readRow(cursor, isCommodityColumns, alias);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return buildValues((RegisterBillsTransaction) entity);
    }

    public RegisterBillMapper(TransactionManager parent, DocumentTable document, UserDao userDao) {
        super(parent, document, userDao);
    }

    @Override
    public String selectSql(boolean isCommodityColumns) {
        return selectQuery;
    }

    protected ContentValues buildValues(RegisterBillsTransaction entity) {
        final ContentValues values = new ContentValues();
        // When the entity has no ID, no ID key is put.
        if (entity.getId() != null)
            values.put("ID", entity.getId());
        // Each column is multiplied by the same constant readRow later divides by. A mismatch
        // would bring values back scaled by the ratio of the two constants.
        values.put("DENOMINATION", SqlHelper.multiplyAsLong(entity.getCashSum(), TOTAL_SCALE_2B));
        // QUANTITY alone uses SCALE_3, a different scale factor from the two TOTAL_SCALE_2B
        // columns. Its read in readRow must keep SCALE_3 as well.
        values.put("QUANTITY", SqlHelper.multiplyAsLong(entity.getCardSum(), SCALE_3));
        values.put("SUMM", SqlHelper.multiplyAsLong(entity.getOtherSum(), TOTAL_SCALE_2B));
        return values;
    }

    public RegisterBillsTransaction readRow(Cursor cursor, boolean isCommodityColumns, String tableAlias) {

        // A null or empty alias falls back to TRANSACTIONS_REGISTER_BILLS. A caller passing
        // another alias must have named its columns with that same prefix, or
        // getColumnIndexOrThrow throws.
        final String table = tableAlias == null || tableAlias.isEmpty() ? "TRANSACTIONS_REGISTER_BILLS" : tableAlias;

        final int columnId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", table));
        final int columnDenomination = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DENOMINATION", table));
        final int columnQuantity = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUANTITY", table));
        final int columnSumm = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SUMM", table));

        // All four indexes are looked up first, so a missing column throws even when the ID is
        // NULL. A NULL ID yields null rather than an object.
        return cursor.isNull(columnId) ? null :
                new RegisterBillsTransaction(
                        cursor.getLong(columnId),
                        SqlHelper.divideAsDecimal(cursor.getLong(columnDenomination), TOTAL_SCALE_2B),
                        SqlHelper.divideAsDecimal(cursor.getLong(columnQuantity), SCALE_3),
                        SqlHelper.divideAsDecimal(cursor.getLong(columnSumm), TOTAL_SCALE_2B)
                );
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS_REGISTER_BILLS";
    }
}
