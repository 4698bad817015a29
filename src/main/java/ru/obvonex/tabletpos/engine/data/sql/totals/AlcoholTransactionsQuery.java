/*
 * Lists alcohol transaction positions, both marked and not marked, from SELL, PAYBACK and
 * OPEN_TARE documents in the CLOSED state within a date range, and maps each row into a
 * LedgerRecord. query() joins transactions to their register positions, documents and commodities,
 * and applies a fixed selection with the two dates bound as parameters. It then hands the SQL to
 * the base query machinery. mapRow delegates to readTransaction, which finds each column by its
 * alias and converts the stored integer amounts to decimals.
 */
package ru.obvonex.tabletpos.engine.data.sql.totals;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.service.ReportService;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model.ledger.LedgerRecord;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentState;

public class AlcoholTransactionsQuery extends BaseQuery<LedgerRecord> implements ReportService {

    /**
     * Enum names and the CLOSED ordinal are written into the SQL text when the class loads; only
     * the two BETWEEN placeholders are bound at run time, startDate first and endDate second.
     * Renaming an enum constant or reordering DocumentState changes which rows match, even though
     * no stored data changes.
     */
    private static final String selectionClause = "TRANSACTIONS_REGISTER_POSITION.COMMODITY_TYPE IN ('" + CommodityType.ALCOHOL_MARKED.name() +
            "', '" + CommodityType.ALCOHOL_NOT_MARKED.name() +
            "') AND TRANSACTION_DATE BETWEEN ? and ? AND " +
            "DOCUMENTS.STATE = '" + DocumentState.CLOSED.ordinal() +
            "' AND DOCUMENTS.TYPE IN ('" + DocType.SELL.name() +
            "', '" + DocType.PAYBACK.name() + "', '" + DocType.OPEN_TARE.name() + "')";

    public AlcoholTransactionsQuery(TransactionManager manager) {
        super(manager);
    }

    @Override
    public Cursor2<LedgerRecord> query(Date startDate, Date endDate, Value... sortCriteria) {
        // The quantity is multiplied by SIGN in SQL, so each row arrives already signed. Every
        // alias here must match a name readTransaction looks up with getColumnIndexOrThrow, or
        // reading throws. The LEFT JOIN on COMMODITY keeps positions that have no matching
        // commodity row; their COMMODITY_NAME comes back null.
        String query = "SELECT TRANSACTIONS.TRANSACTION_TYPE as TRANSACTION_TYPE, " +
                "TRANSACTIONS.CREATION_DATE as TRANSACTION_DATE, " +
                "COMMODITY.NAME as COMMODITY_NAME, " +
                "TRANSACTIONS_REGISTER_POSITION.QUANTITY * TRANSACTIONS_REGISTER_POSITION.SIGN as TRANSACTIONS_REGISTER_POSITION_QUANTITY, " +
                "TRANSACTIONS_REGISTER_POSITION.ALCOHOL_PRODUCT_KIND_CODE as TRANSACTIONS_REGISTER_POSITION_ALCOHOL_PRODUCT_KIND_CODE, " +
                "TRANSACTIONS_REGISTER_POSITION.TARE_VOLUME as TRANSACTIONS_REGISTER_POSITION_TARE_VOLUME, " +
                "TRANSACTIONS_REGISTER_POSITION.MARK as MARK" +
                " FROM TRANSACTIONS" +
                " INNER JOIN TRANSACTIONS_REGISTER_POSITION on TRANSACTIONS.ID=TRANSACTIONS_REGISTER_POSITION.ID" +
                " INNER JOIN DOCUMENTS on TRANSACTIONS.DOCUMENT_ID=DOCUMENTS.ID" +
                " LEFT JOIN COMMODITY on TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE=COMMODITY.CODE";

        // The selection clause becomes the where part and the sort criteria become order text; the
        // string array binds the two placeholders in selectionClause in the order given.
        return query(QueryBuilder.buildQuery(query, selectionClause, null, toSql(sortCriteria), null), new String[]{
                SqlHelper.toSqlValue(startDate), SqlHelper.toSqlValue(endDate)
        }, true);
    }

    @Override
    public LedgerRecord mapRow(Cursor cursor, boolean closeCursor, String prefix) {
        return readTransaction(cursor, closeCursor, prefix);
    }

    public LedgerRecord readTransaction(Cursor cursor, boolean closeCursor, String prefix) {
        // Each column is found by its alias with the optional prefix applied, so a missing alias
        // fails here rather than yielding a default value.
        int TRANSACTION_TYPE_COLUMN_INDEX = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSACTION_TYPE", prefix));
        int TRANSACTION_DATE_COLUMN_INDEX = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSACTION_DATE", prefix));
        int REGISTER_POSITION_QUANTITY_COLUMN_INDEX = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSACTIONS_REGISTER_POSITION_QUANTITY", prefix));
        int COMMODITY_NAME_COLUMN_INDEX = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COMMODITY_NAME", prefix));
        int REGISTER_POSITION_ALCOHOL_PRODUCT_KIND_CODE_COLUMN_INDEX = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSACTIONS_REGISTER_POSITION_ALCOHOL_PRODUCT_KIND_CODE", prefix));
        int REGISTER_POSITION_TARE_VOLUME_COLUMN_INDEX = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSACTIONS_REGISTER_POSITION_TARE_VOLUME", prefix));
        int MARK_COLUMN_INDEX = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("MARK", prefix));

        LedgerRecord record;
        // A null TRANSACTION_TYPE produces a null record instead of a LedgerRecord, so code that
        // iterates the result must accept null entries.
        if (cursor.isNull(TRANSACTION_TYPE_COLUMN_INDEX)) {
            record = null;
        } else {
            Date movementDate = SqlHelper.parseSqlDate(cursor.getString(TRANSACTION_DATE_COLUMN_INDEX));
            // Tare volume and quantity are stored as scaled integers and are divided by different
            // scale constants; the quantity already carries the sign applied in SQL.
            BigDecimal tareVolume = SqlHelper.divideAsDecimal(cursor.getLong(REGISTER_POSITION_TARE_VOLUME_COLUMN_INDEX), SCALE_3C);
            BigDecimal quantity = SqlHelper.divideAsDecimal(cursor.getLong(REGISTER_POSITION_QUANTITY_COLUMN_INDEX), SCALE_3);
            record = new LedgerRecord(movementDate, cursor.getString(MARK_COLUMN_INDEX), cursor.getString(COMMODITY_NAME_COLUMN_INDEX), cursor.getLong(REGISTER_POSITION_ALCOHOL_PRODUCT_KIND_CODE_COLUMN_INDEX), tareVolume, quantity);
        }

        return record;
    }

    @Override
    public ru.obvonex.tabletpos.engine.data.query.Value getFilter() {
        // Transactions are ordered by creation date.
        return new OrderExpression("TRANSACTIONS.CREATION_DATE");
    }

}
