/*
 * Reads and writes the shared TRANSACTIONS table and hands the type-specific part of every
 * transaction to a mapper picked by its TransactionType from a map filled in the constructor.
 * Inserts and updates write the shared row first and then call the type's mapper, stopping when a
 * step returns false. Deletes run against the shared table and the mappers. Reads build the
 * document header and user, let the type's mapper create the subtype object, and then overwrite
 * the common fields. The class also computes session sales sums, finds min and max IDs for a
 * filter, and wraps query cursors in TransactionCursor.
 */
package ru.obvonex.tabletpos.engine.transactions;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.CursorIterator;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.commodity.CommodityDao;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.operation.OperationBase;
import ru.obvonex.tabletpos.engine.operation.OperationHolder;
import ru.obvonex.tabletpos.engine.operation.OperationMarker;
import ru.obvonex.tabletpos.engine.operation.OperationService;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.tabletpos.engine.transaction.TransactionType;
import ru.obvonex.tabletpos.engine.access.Item;

public class TransactionTable extends AbstractTransactionMapper<Transaction> implements OperationService {

    /**
     * Карта обработчиков по типу транзакции: документ, позиция, скидка на позицию, скидка на документ, и т.д.
     */
    private Map<TransactionType, AbstractDao<? extends Transaction>> handlersByType = new HashMap<>();
    /**
     * The same instance is registered under INVENTORY. It is also kept in this field so that
     * getPart can return it as the OperationHolder part.
     */
    private TransactionInventoryTable inventoryHandler;

    /**
     * Registers 20 types against 18 mapper instances: the three FPRINT session and report types
     * share one TransactionFprintTable. A type with no entry makes getHandler return null, and the
     * callers below then fail when they use it.
     */
    public TransactionTable(TransactionManager connection,
                            DocumentTable documentDao,
                            UserDao userDao,
                            CommodityDao commodityDao) {
        super(connection, documentDao, userDao);

        handlersByType.put(TransactionType.DISCOUNT_DOCUMENT, new DiscountDocumentTable(connection, documentDao, userDao));
        handlersByType.put(TransactionType.DISCOUNT_POSITION, new DiscountPositionTable(connection, documentDao, userDao));
        handlersByType.put(TransactionType.DISCOUNT_DOCUMENT_POSITION, new DiscountDocumentPositionTable(connection, documentDao, userDao));
        handlersByType.put(TransactionType.DOCUMENT_CANCEL, new DocumentCancelTable(connection, documentDao, userDao));
        handlersByType.put(TransactionType.DOCUMENT_CLOSE, new DocumentCloseTable(connection, documentDao, userDao));
        handlersByType.put(TransactionType.DOCUMENT_OPEN, new TransactionDocumentOpenTable(connection, documentDao, userDao));
        handlersByType.put(TransactionType.DOCUMENT_CLOSE_FPRINT, new TransactionDocumentCloseFprintTable(connection, documentDao, userDao));
        handlersByType.put(TransactionType.REGISTER_POSITION, new RegisterPositionTable(connection, documentDao, userDao, commodityDao));
        handlersByType.put(TransactionType.REGISTER_BILLS, new RegisterBillMapper(connection, documentDao, userDao));
        handlersByType.put(TransactionType.CASH_INCOME, new CashIncomeMapper(connection, documentDao, userDao));
        handlersByType.put(TransactionType.CASH_OUTCOME, new CashOutcomeMapper(connection, documentDao, userDao));
        inventoryHandler = new TransactionInventoryTable(connection, documentDao, userDao, commodityDao);
        handlersByType.put(TransactionType.INVENTORY, inventoryHandler);
        handlersByType.put(TransactionType.PAYMENT, new PaymentMapper(connection, documentDao, userDao));
        handlersByType.put(TransactionType.OPEN_SESSION, new OpenSessionMapper(connection, documentDao, userDao));
        handlersByType.put(TransactionType.CLOSE_SESSION, new CloseSessionMapper(connection, documentDao, userDao));
        TransactionFprintTable fprintHandler = new TransactionFprintTable(connection, documentDao, userDao);
        handlersByType.put(TransactionType.FPRINT_OPEN_SESSION, fprintHandler);
        handlersByType.put(TransactionType.FPRINT_X_REPORT, fprintHandler);
        handlersByType.put(TransactionType.FPRINT_Z_REPORT, fprintHandler);
        handlersByType.put(TransactionType.POSITION_TAX, new PositionTaxMapper(connection, documentDao, userDao, commodityDao));
        handlersByType.put(TransactionType.REVALUATION, new RevaluationTable(connection, documentDao, userDao));
    }

    /**
     * Uses the type mapper's non-join select text, with no ID column, no grouping and no operation
     * id. The overridden query then wraps the result in a TransactionCursor.
     */
    @Override
    public Cursor2<Transaction> startOperation(TransactionType type,
                                               QueryArgs queryArgs,
                                               Value... keys) {

        String sql = getHandler(type).selectSql(false);
        return query(sql, queryArgs, false, null, null, keys);
    }

    /**
     * Every TRANSACTIONS column, plus the document and user columns. The user aliases match the
     * names joined in selectQuery and read in readEntry.
     */
    public static final String allColumns =
            "TRANSACTIONS.*, " + DocumentTable.COLUMNS_WITH_USERS
                    + ", " + UserDao.columnsFor("TRANSACTIONS_USERS");
    /**
     * The same data as allColumns, except that each TRANSACTIONS column is listed and aliased by
     * name instead of through TRANSACTIONS.*.
     */
    public static final String TRANSACTION_COLUMNS =
            QueryBuilder.aliasColumn("ID", "TRANSACTIONS")
                    + ", " + QueryBuilder.aliasColumn("TRANSACTION_TYPE", "TRANSACTIONS")
                    + ", " + QueryBuilder.aliasColumn("DOCUMENT_ID", "TRANSACTIONS")
                    + ", " + QueryBuilder.aliasColumn("CREATION_DATE", "TRANSACTIONS")
                    + ", " + QueryBuilder.aliasColumn("TIMEZONE", "TRANSACTIONS")
                    + ", " + QueryBuilder.aliasColumn("USER_CODE", "TRANSACTIONS")
                    + ", " + QueryBuilder.aliasColumn("COMMENT", "TRANSACTIONS")
                    + ", " + QueryBuilder.aliasColumn("ADDITIONAL_INFORMATION", "TRANSACTIONS")
                    + ", " + DocumentTable.COLUMNS_WITH_USERS
                    + ", " + UserDao.columnsFor("TRANSACTIONS_USERS");

    /**
     * The inner join drops transactions that have no document. The three left joins keep rows
     * whose opening, closing or transaction user is missing.
     */
    public static final String selectQuery =
            "select " + allColumns
                    + " from TRANSACTIONS"
                    + " INNER JOIN DOCUMENTS"
                    + " ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID"
                    + " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS"
                    + " ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE"
                    + " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS"
                    + " ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE"
                    + " LEFT JOIN USERS AS TRANSACTIONS_USERS"
                    + " ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE";

    /**
     * Only the non-join case uses selectQuery; a join request goes to the parent's select.
     */
    @Override
    public String selectSql(boolean join) {
        return join ? super.selectSql(join) : selectQuery;
    }


    /**
     * Pairs getters with columns as follows: comment to USER_CODE, tag to COMMENT, doc number to
     * ADDITIONAL_INFORMATION. readEntry reads them back with the same pairing, so a round trip
     * keeps each value. The document header and the type must be set, because both are
     * dereferenced. TIMEZONE is put even when null.
     */
    protected ContentValues toContentValues(Transaction transaction) {
        ContentValues cv = new ContentValues();
        if (transaction.getId() != null) {
            cv.put("ID", transaction.getId());
        }
        cv.put("TRANSACTION_TYPE", transaction.getType().toString());
        Long documentId = transaction.getHandler().getId();
        cv.put("DOCUMENT_ID", documentId);

        if (transaction.getDate() != null) {
            cv.put("CREATION_DATE", SqlHelper.toSqlValue(transaction.getDate()));
        }
        cv.put("TIMEZONE", transaction.getTimestamp());

        if (transaction.getComment() != null) {
            cv.put("USER_CODE", transaction.getComment());
        }
        cv.put("COMMENT", transaction.getTag());
        cv.put("ADDITIONAL_INFORMATION", transaction.getDocNumber());

        return cv;
    }

    /**
     * Returns null when the ID column is null. A type string that is not a TransactionType name
     * makes valueOf throw IllegalArgumentException. With a null table the type mapper reads its
     * own columns from this same cursor row, as selectQuery of DiscountDocumentTable provides. Any
     * other table value makes the mapper load the row again by ID. The common fields are set after
     * the mapper runs, so they replace whatever the mapper filled in.
     */
    public Transaction readEntry(Cursor cursor, boolean includeNested, String table) {
        Transaction result = null;
        int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", table));
        int typeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSACTION_TYPE", table));
        int creationDateIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CREATION_DATE", table));
        int timezoneIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TIMEZONE", table));
        int commentIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COMMENT", table));
        int docNumberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ADDITIONAL_INFORMATION", table));
        int userCodeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("USER_CODE", table));
        if (!cursor.isNull(idIndex)) {
            DocumentHeader document = documentColumns.readDocumentDetails(cursor, includeNested, documentColumns.getTableName());
            Item paymentMode = null;
            // The transaction user is read only when nested reading is off.
            if (!includeNested) {
                paymentMode = formatter.readUser(cursor, true, "TRANSACTIONS_USERS");
            }
            TransactionType type = TransactionType.valueOf(cursor.getString(typeIndex));
            AbstractDao<? extends Transaction> handler = getHandler(type);
            if (table == null) {
                result = handler.mapRow(cursor, includeNested, null);
            } else {
                result = handler.findById(cursor.getLong(idIndex), includeNested);
            }
            result.setHandler(document);
            result.setPaymentMode(paymentMode);
            result.setComment(cursor.getString(userCodeIndex));
            result.setType(type);
            // The stored creation text is parsed back and passed with the TIMEZONE value written
            // from getTimestamp.
            result.setDate(SqlHelper.parseSqlDate(cursor.getString(creationDateIndex)), cursor.getLong(timezoneIndex));
            result.setTag(cursor.getString(commentIndex));
            result.setDocNumber(cursor.getString(docNumberIndex));
        }
        return result;
    }


    @Override
    public Transaction mapRow(Cursor cursor, boolean includeNested, String table) {
        return readEntry(cursor, includeNested, table);
    }

    @Override
    public String getTableName() {
        return "TRANSACTIONS";
    }

    /**
     * Delegates to insertTransaction, which writes the shared row and then the type-specific row.
     */
    @Override
    public boolean insert(Transaction content) {
        return insertTransaction((Transaction) content);
    }

    public boolean insertTransaction(Transaction transaction) {
        // True only if both the shared table and the type's own mapper insert the transaction.
        boolean result = super.insert(transaction);
        if (result) {
            AbstractDao handler = getHandler(transaction.getType());
            result = handler.insert(transaction);
        }
        return result;
    }

    @Override
    public boolean insertAll(List<Transaction> contents) {
        // Rows go in through the parent first. Each handler's insert is then run in list
        // order, stopping at the first false.
        boolean result = super.insertAll(contents);
        if (result) {
            for (Transaction content : contents) {
                AbstractDao handler = getHandler(content.getType());
                result &= handler.insert(content);
                if (!result) break;
            }
        }
        return result;
    }

    @Override
    public boolean update(Transaction content) {
        return updateTransaction((Transaction) content);
    }

    /**
     * Updates the shared row first; the type mapper's update runs only if that succeeds, and its
     * result becomes the return value.
     */
    public boolean updateTransaction(Transaction transaction) {
        boolean result = super.update(transaction);
        if (result) {
            AbstractDao handler = getHandler(transaction.getType());
            result = handler.update(transaction);
        }
        return result;
    }

    @Override
    public boolean deleteById(Long id) {
        // Loaded before the parent check because its type picks the mapper. The result is
        // dereferenced only when the parent delete succeeds.
        Transaction transaction = (Transaction) findById(id, true);
        boolean result = super.deleteById(id);
        if (result) {
            AbstractDao<? extends Transaction> handler = getHandler(transaction.getType());
            result = handler.deleteById(id);
        }
        return result;
    }

    @Override
    public boolean deleteRange(Long id, Long id2) {
        // True only if the parent and every registered mapper delete the range. The loop stops at
        // the first false.
        boolean result = super.deleteRange(id, id2);
        // HashMap order is unspecified, so mappers run in no fixed order. The shared FPRINT mapper
        // is visited once for each of its three keys.
        for (AbstractDao<? extends Transaction> mapper : handlersByType.values()) {
            if (!result) break;
            result = mapper.deleteRange(id, id2);
        }
        return result;
    }

    @Override
    public boolean deleteAll() {
        // Deletes the parent rows, then every registered mapper's rows. The loop stops at the
        // first failure.
        boolean result = super.deleteAll();
        // As in deleteRange, the shared FPRINT mapper's deleteAll runs three times when every
        // earlier call succeeds.
        for (AbstractDao<? extends Transaction> mapper : handlersByType.values()) {
            if (!result) break;
            result = mapper.deleteAll();
        }
        return result;
    }

    /**
     * Deletes the transactions of the documents closed before the date: every mapper's rows, then
     * the parent rows that the select reads.
     */
    @Override
    public boolean deleteClosedBefore(Date date) {
        // The ID subquery joins TRANSACTIONS, so mapper rows must go before the shared rows. If
        // the shared rows were deleted first, the subquery would match nothing and the mapper rows
        // would remain.
        String ids = "SELECT TRANSACTIONS.ID FROM TRANSACTIONS INNER JOIN DOCUMENTS ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID"
                + " WHERE DOCUMENTS.CLOSE_DATE < ?";
        // Uses the same SqlHelper conversion as the date written on insert, so that the CLOSE_DATE
        // comparison sees the same text form.
        String closeDate = SqlHelper.toSqlValue(date);
        boolean result = true;
        for (AbstractDao<? extends Transaction> mapper : handlersByType.values())
            result = result && mapper.deleteByIds(ids, closeDate);
        return result && deleteByIds(ids, closeDate);
    }

    /**
     * Adds the type mapper's columns only when the query is an OperationBase with a type; any
     * other query gets the parent's list alone. The parent's list is extended in place, so it must
     * be mutable.
     */
    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> columnList = super.getWhereColumns(query);
        if (query instanceof OperationBase) {
            OperationBase operationQuery = (OperationBase) query;
            TransactionType type = operationQuery.getType();
            if (type != null) {
                List<String> extraColumns = getHandler(type).getWhereColumns(operationQuery);
                columnList.addAll(extraColumns);
            }
        }
        return columnList;
    }

    /**
     * Same extension as getWhereColumns, applied to the selected columns.
     */
    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List<String> columnList = super.getSelectColumns(query);
        if (query instanceof OperationBase) {
            OperationBase operationQuery = (OperationBase) query;
            TransactionType type = operationQuery.getType();
            if (type != null) {
                List<String> extraColumns = getHandler(type).getSelectColumns(operationQuery);
                columnList.addAll(extraColumns);
            }
        }
        return columnList;
    }

    /**
     * Returns null for a type that the constructor did not register.
     */
    public AbstractDao<? extends Transaction> getHandler(TransactionType type) {
        return handlersByType.get(type);
    }

    /**
     * Only the OperationHolder class yields a part, namely the inventory mapper. A null or any
     * other class gives null.
     */
    @Override
    public <T extends OperationMarker> T getPart(Class<T> cls) {
        T result = null;
        if (cls != null) {
            Class<OperationHolder> cast = OperationHolder.class;
            if (cls.equals(cast)) {
                result = cls.cast(inventoryHandler);
            }
        }
        return result;
    }

    /**
     * Sums RESULT_SUMM times SIGN over the register-position rows of closed SELL and PAYBACK
     * documents in the given session. The state is matched by its ordinal as text. For example,
     * rows 15000 × 1 and 5000 × −1 sum to 10000, which is then divided by TOTAL_SCALE_2B. The
     * aggregate query returns one row, and moveToNext moves onto it.
     */
    @Override
    public BigDecimal toBigDecimal(long sessionNumber) {
        SQLiteDatabase db = connection.getWritableDatabase();
        String[] selectionArgs = new String[]{
                DocType.SELL.name(),
                DocType.PAYBACK.name(),
                String.valueOf(DocumentState.CLOSED.ordinal()),
                String.valueOf(sessionNumber)
        };
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT SUM(TRG.RESULT_SUMM * TRG.SIGN) AS PROCEEDS"
                    + " FROM DOCUMENTS D"
                    + " INNER JOIN TRANSACTIONS T ON T.DOCUMENT_ID = D.ID"
                    + " INNER JOIN TRANSACTIONS_REGISTER_POSITION TRG ON TRG.ID = T.ID"
                    + " WHERE D.TYPE IN (?, ?)"
                    + " AND D.STATE = ?"
                    + " AND D.SESSION_NUMBER = ?"
                    , selectionArgs);
            cursor.moveToNext();

            return SqlHelper.divideAsDecimal(cursor.getLong(0), TOTAL_SCALE_2B);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same sum as toBigDecimal, but over SELL documents only, so position rows of PAYBACK
     * documents are left out.
     */
    @Override
    public BigDecimal roundToScale(long sessionNumber) {
        SQLiteDatabase db = connection.getWritableDatabase();
        String[] selectionArgs = new String[]{
                DocType.SELL.name(),
                String.valueOf(DocumentState.CLOSED.ordinal()),
                String.valueOf(sessionNumber)
        };
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT SUM(TRG.RESULT_SUMM * TRG.SIGN) AS TOTAL"
                    + " FROM DOCUMENTS D"
                    + " INNER JOIN TRANSACTIONS T ON T.DOCUMENT_ID = D.ID"
                    + " INNER JOIN TRANSACTIONS_REGISTER_POSITION TRG ON TRG.ID = T.ID"
                    + " WHERE D.TYPE IN (?)"
                    + " AND D.STATE = ?"
                    + " AND D.SESSION_NUMBER = ?"
                    , selectionArgs);
            cursor.moveToNext();

            return SqlHelper.divideAsDecimal(cursor.getLong(0), TOTAL_SCALE_2B);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The parent's result is cast to CursorIterator to get its raw cursor, so the parent must
     * return that type. Query arguments are passed on only when the query is a QueryArgs;
     * otherwise null.
     */
    @Override
    protected Cursor2<Transaction> query(String sql,
                                               QueryBase query,
                                               boolean includeId,
                                               String groupBy,
                                               Long operationId,
                                               Value... keys) {
        CursorIterator iterator = (CursorIterator) super.query(sql, query, includeId, groupBy, operationId, keys);
        android.database.Cursor cursor = iterator.getCursor();
        QueryArgs args = query instanceof QueryArgs ? (QueryArgs) query : null;
        return new TransactionCursor(cursor, includeId, this, args, keys);
    }

    @Override
    public long getMaxId(QueryArgs query) {
        long result = 0L;
        // Returns the highest TRANSACTIONS.ID that matches the filter. The joins
        // match selectQuery so the same WHERE columns resolve.
        String sql = QueryBuilder.buildQuery("SELECT MAX(TRANSACTIONS.ID)  from TRANSACTIONS"
                + " INNER JOIN DOCUMENTS"
                + " ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID"
                + " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS"
                + " ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE"
                + " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS"
                + " ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE"
                + " LEFT JOIN USERS AS TRANSACTIONS_USERS"
                + " ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE",
                whereClause(query), null, null, null);
        // The cast requires the argument to also be a QueryBase. The argument order must follow
        // the placeholders that whereClause produced.
        String[] selectionArgs = toArgs((QueryBase) query);

        SQLiteDatabase db = connection.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            // The 0L default is returned when the cursor holds no row.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                result = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public long getMinId(QueryArgs query) {
        // Has the same QueryBase cast and 0L default as getMaxId.
        long result = 0L;
        // Returns the lowest matching TRANSACTIONS.ID, with the same joins and filter as
        // getMaxId.
        String sql = QueryBuilder.buildQuery("SELECT MIN(TRANSACTIONS.ID)  from TRANSACTIONS"
                + " INNER JOIN DOCUMENTS"
                + " ON TRANSACTIONS.DOCUMENT_ID = DOCUMENTS.ID"
                + " LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS"
                + " ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE"
                + " LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS"
                + " ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE"
                + " LEFT JOIN USERS AS TRANSACTIONS_USERS"
                + " ON TRANSACTIONS.USER_CODE = TRANSACTIONS_USERS.CODE",
                whereClause(query), null, null, null);
        String[] selectionArgs = toArgs((QueryBase) query);

        SQLiteDatabase db = connection.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                result = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
