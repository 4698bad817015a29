/*
 * Reads register positions of open-tare documents created in a date range and turns each row into
 * a ShiftRecord. The rows can be narrowed to chosen document states and to one mark. queryOpenTare
 * builds the SQL from FILTER through buildFilter, binds the begin and end dates to its two
 * placeholders and passes the result to query. wrap and mapRow both send each row through
 * readPosition. readPosition looks up the column aliases chosen in the SELECT, so the two lists of
 * names must stay in step.
 */
package ru.obvonex.tabletpos.engine.data.sql.totals;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.service.ItemService;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.CursorIterator;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.report.record.ShiftRecord;

public class OpenTareQuery extends BaseQuery implements ItemService {

    /**
     * The two placeholders are bound in order to the begin and end dates, and BETWEEN includes
     * both ends. %1$s receives the DocumentState values as ordinals, which matches how
     * readPosition decodes STATE.
     */
    private static final String FILTER = "DOCUMENTS.TYPE = '" + DocType.OPEN_TARE.name() + "' AND TRANSACTIONS.CREATION_DATE BETWEEN ? and ? AND DOCUMENTS.STATE IN (%1$s)";


    /**
     * Delegates to readPosition with the caller's prefix, so the same mapping can read rows whose
     * column names carry a prefix.
     */
    @Override
    public Object mapRow(Cursor cursor, boolean closeCursor, String prefix) {
        return readPosition(cursor, closeCursor, prefix);
    }

    public OpenTareQuery(TransactionManager transactionManager) {
        super(transactionManager);
    }

    @Override
    public Cursor2<ShiftRecord> wrap(Cursor cursor, boolean closeCursor) {
        // Each step of the iterator maps the cursor's current row through readPosition with no
        // prefix, so the cursor must expose the plain aliases selected in queryOpenTare.
        return new CursorIterator(cursor, closeCursor) {
            @Override
            public Object getCurrent() {
                return current();
            }

            public ShiftRecord current() {
                return OpenTareQuery.this.readPosition(cursor, closeCursor, null);
            }

            // Every row reports the same id, 0.
            @Override
            public long getCurrentId() {
                return 0;
            }
        };
    }

    @Override
    public Cursor2<ShiftRecord> queryOpenTare(Date begin, Date end, List<DocumentState> states, String mark) {
        String query = QueryBuilder.buildQuery(
                "SELECT " +
                        "TRANSACTIONS_REGISTER_POSITION.COMMODITY_NAME as NAME, " +
                        "TRANSACTIONS_REGISTER_POSITION.COMMODITY_TYPE as COMMODITY_TYPE, " +
                        "TRANSACTIONS.CREATION_DATE as DATE, " +
                        "TRANSACTIONS_REGISTER_POSITION.ID as ID, " +
                        "TRANSACTIONS_REGISTER_POSITION.COMMODITY_CODE as COMMODITY_CODE, " +
                        "TRANSACTIONS_REGISTER_POSITION.ALCOHOL_PRODUCT_KIND_CODE as ALCOHOL_PRODUCT_KIND_CODE, " +
                        "TRANSACTIONS_REGISTER_POSITION.TARE_VOLUME as TARE_VOLUME, " +
                        "TRANSACTIONS_REGISTER_POSITION.MARK as MARK, " +
                        "TRANSACTIONS_REGISTER_POSITION.PRICE as PRICE, " +
                        "TRANSACTIONS_REGISTER_POSITION.ALCOHOL_BY_VOLUME as ALCOHOL_BY_VOLUME, " +
                        "TRANSACTIONS_REGISTER_POSITION.BARCODE as BARCODE, " +
                        "DOCUMENTS.STATE as STATE, " +
                        "DOCUMENTS.NUMBER as DOCUMENT_NUMBER " +
                        "FROM TRANSACTIONS " +
                        "INNER JOIN TRANSACTIONS_REGISTER_POSITION on TRANSACTIONS.ID=TRANSACTIONS_REGISTER_POSITION.ID " +
                        "INNER JOIN DOCUMENTS on TRANSACTIONS.DOCUMENT_ID=DOCUMENTS.ID",
                buildFilter(states, mark), null, null, null);
        // Order matters: the first value fills the lower bound of BETWEEN in FILTER and the second
        // fills the upper bound.
        String[] args = new String[]{SqlHelper.toSqlValue(begin), SqlHelper.toSqlValue(end)};
        return query(query, args, true);
    }

    private String buildFilter(List<DocumentState> states, String mark) {
        // States are written as ordinals, so reordering the DocumentState constants changes which
        // stored rows match.
        String filter = String.format(FILTER, SqlHelper.ordinalsToString(states));

        // A null mark adds no mark condition. An empty string is not null, so it matches only rows
        // whose MARK equals the empty string.
        if (mark != null) {
            // quotes are doubled so the mark stays inside the SQL literal
            filter = filter + String.format(" AND TRANSACTIONS_REGISTER_POSITION.MARK='%1$s'", mark.replace("'", "''"));
        }

        return filter;
    }

    public ShiftRecord readPosition(Cursor cursor, boolean closeCursor, String prefix) {
        // Every lookup uses getColumnIndexOrThrow, so a cursor missing any of these columns fails
        // with IllegalArgumentException before any value is read.
        int dateIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DATE", prefix));
        int volumeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TARE_VOLUME", prefix));
        int productKindIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ALCOHOL_PRODUCT_KIND_CODE", prefix));
        int mark = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("MARK", prefix));

        int codeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COMMODITY_CODE", prefix));
        int commodityIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", prefix));
        int commodityTypeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COMMODITY_TYPE", prefix));
        int barcodeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BARCODE", prefix));
        int stateIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATE", prefix));

        int priceIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRICE", prefix));
        int alkoIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ALCOHOL_BY_VOLUME", prefix));
        int numberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DOCUMENT_NUMBER", prefix));

        // A row without a commodity code maps to null instead of a record, so code iterating this
        // cursor must expect null entries.
        if (cursor.isNull(codeIndex)) {
            return null;
        }

        // Volume, price and alcohol content are stored as scaled integers and divided back into
        // decimals, each by its own scale constant.
        Date date = SqlHelper.parseSqlDate(cursor.getString(dateIndex));
        BigDecimal volume = SqlHelper.divideAsDecimal(cursor.getLong(volumeIndex), SCALE_3C);
        BigDecimal price = SqlHelper.divideAsDecimal(cursor.getLong(priceIndex), TOTAL_SCALE_2B);
        BigDecimal alko = SqlHelper.divideAsDecimal(cursor.getLong(alkoIndex), SCALE_3B);
        // STATE holds the enum ordinal, so a stored value outside the range of
        // DocumentState.values() throws ArrayIndexOutOfBoundsException.
        DocumentState state = DocumentState.values()[cursor.getInt(stateIndex)];

        // CommodityType.valueOf throws IllegalArgumentException when the stored type name has no
        // matching constant.
        return new ShiftRecord(
                cursor.getString(codeIndex),
                cursor.getString(commodityIndex),
                CommodityType.valueOf(cursor.getString(commodityTypeIndex)),
                cursor.getString(barcodeIndex),
                cursor.getString(mark),
                cursor.getLong(productKindIndex),
                volume,
                price,
                alko,
                state,
                date,
                cursor.getLong(numberIndex));
    }
}
