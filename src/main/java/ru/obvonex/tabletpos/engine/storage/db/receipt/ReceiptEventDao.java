/*
 * Persists receipt events in the RECEIPT_EVENT table. toContentValues flattens a ReceiptEvent into
 * column values, and fromCursor rebuilds one from a row, with mapRow as the read entry point
 * AbstractDao calls. Money totals are kept as longs scaled by Scale.MONEY, and the date as an SQL
 * string via SqlHelper, so the write and read paths must use matching conversions. When the query
 * is an OptionalFilter, getWhereColumns and getSelectColumns extend the base query with its value.
 * reset flags every stored event as ready for sending.
 */
package ru.obvonex.tabletpos.engine.storage.db.receipt;

import android.content.ContentValues;
import android.database.Cursor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.kass.ReceiptEvent;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.storage.db.Scale;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.storage.filter.OptionalFilter;
import ru.obvonex.tabletpos.engine.storage.filter.ResettableQuery;

public final class ReceiptEventDao
    extends AbstractDao<ReceiptEvent>
    implements ResettableQuery
{
    public static final Companion Companion = new Companion(null);

    @Override

    public ReceiptEvent mapRow(Cursor cursor, boolean withId, String prefix){
        return this.fromCursor(cursor, withId, prefix);
    }
    public ReceiptEventDao(TransactionManager db) {
        super(db);
        // Throws if db is null.
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    @Override
    protected ContentValues toContentValues(ReceiptEvent entity) {
        // Throws on a null entity before any field is read.
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        ContentValues result = new ContentValues();
        // A null ID is left out, so an insert writes the row without an explicit ID value.
        if (entity.getId() != null) {
            result.put("ID", entity.getId());
        }

        result.put("TYPE", entity.getType());
        result.put("CLIENT_EMAIL", entity.getClientEmail());
        result.put("HEADER", entity.getHeader());
        // The date is written with SqlHelper.toSqlValue and read back with SqlHelper.parseSqlDate,
        // so the two must agree on the stored format.
        result.put("DATE", SqlHelper.toSqlValue(entity.getDate()));
        result.put("ADDRESS", entity.getAddress());
        result.put("USER", entity.getUser());
        result.put("USER_ROLE", entity.getUserRole());
        result.put("SESSION", entity.getSession());
        // the column name begins with a Cyrillic letter
        result.put("\u0421HECK_NUMBER", entity.getCheckNumber());
        result.put("INN", entity.getInn());
        result.put("DEVICE_NUMBER", entity.getDeviceNumber());
        // Each money total is stored as a long after SqlHelper.multiplyAsLong with Scale.MONEY,
        // and fromCursor divides by the same scale. Changing the scale on only one side would
        // shift every stored amount.
        result.put("TOTAL_COST", SqlHelper.multiplyAsLong(entity.getTotalCost(), Scale.MONEY));
        result.put("TOTAL_COST_CASH", SqlHelper.multiplyAsLong(entity.getTotalCostCash(), Scale.MONEY));
        result.put("TOTAL_COST_CARD", SqlHelper.multiplyAsLong(entity.getTotalCostCard(), Scale.MONEY));
        result.put("TOTAL_COST_EMONEY", SqlHelper.multiplyAsLong(entity.getTotalCostEmoney(), Scale.MONEY));
        result.put("TOTAL_DISCOUNT", SqlHelper.multiplyAsLong(entity.getTotalDiscount(), Scale.MONEY));
        result.put("TOTAL_CASHBACK", SqlHelper.multiplyAsLong(entity.getTotalCashback(), Scale.MONEY));
        result.put("FISCAL_KKT", entity.getFiscalKkt());
        result.put("FISCAL_FN", entity.getFiscalFn());
        result.put("FISCAL_FD", entity.getFiscalFd());
        result.put("FISCAL_FPD", entity.getFiscalFpd());
        result.put("QRCODE", entity.getQrcode());
        // Read back through QueryBuilder.getBoolean. reset sets this column to true on all rows.
        result.put("READY_FOR_SEND", entity.isReadyForSend());
        return result;
    }

    public ReceiptEvent fromCursor(Cursor c, boolean converToUtc, String alias) {
        Intrinsics.checkParameterIsNotNull(c, "c");
        // Every column index is resolved before the ID null check. A cursor missing any of these
        // prefixed columns therefore throws, even when the row would map to null.
        int idID = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int idType = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TYPE", alias));
        int idClientEmail = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CLIENT_EMAIL", alias));
        int idHeader = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("HEADER", alias));
        int idDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DATE", alias));
        int idAddress = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ADDRESS", alias));
        int idUser = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("USER", alias));
        int idUserRole = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("USER_ROLE", alias));
        int idSession = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SESSION", alias));
        // This name must match the one used in toContentValues and getWhereColumns exactly, including
        // its first letter. Otherwise the lookup throws.
        int idCheckNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("\u0421HECK_NUMBER", alias));
        int idInn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INN", alias));
        int idDeviceNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DEVICE_NUMBER", alias));
        int idTotalCost = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TOTAL_COST", alias));
        int idTotalCostCash = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TOTAL_COST_CASH", alias));
        int idTotalCostCard = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TOTAL_COST_CARD", alias));
        int idTotalCostEMoney = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TOTAL_COST_EMONEY", alias));
        int idTotalDiscount = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TOTAL_DISCOUNT", alias));
        int idTotalCashback = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TOTAL_CASHBACK", alias));
        int idFiscalKkt = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("FISCAL_KKT", alias));
        int idFiscalFn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("FISCAL_FN", alias));
        int idFiscalFd = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("FISCAL_FD", alias));
        int idFiscalFpd = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("FISCAL_FPD", alias));
        int idQrcode = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QRCODE", alias));
        int idReadyForSend = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("READY_FOR_SEND", alias));
        // A null ID maps to null rather than to an event with empty fields. The other columns are
        // read only when the ID is present.
        return c.isNull(idID)
            ? (ReceiptEvent) null
            : new ReceiptEvent(
                c.getLong(idID),
                c.getString(idType),
                c.getString(idClientEmail),
                c.getString(idHeader),
                SqlHelper.parseSqlDate(c.getString(idDate)),
                c.getString(idAddress),
                c.getString(idUser),
                c.getString(idUserRole),
                c.getLong(idSession),
                c.getLong(idCheckNumber),
                c.getString(idInn),
                c.getString(idDeviceNumber),
                SqlHelper.divideAsDecimal(c.getLong(idTotalCost), Scale.MONEY),
                SqlHelper.divideAsDecimal(c.getLong(idTotalCostCash), Scale.MONEY),
                SqlHelper.divideAsDecimal(c.getLong(idTotalCostCard), Scale.MONEY),
                SqlHelper.divideAsDecimal(c.getLong(idTotalCostEMoney), Scale.MONEY),
                SqlHelper.divideAsDecimal(c.getLong(idTotalDiscount), Scale.MONEY),
                SqlHelper.divideAsDecimal(c.getLong(idTotalCashback), Scale.MONEY),
                c.getString(idFiscalKkt),
                c.getString(idFiscalFn),
                c.getString(idFiscalFd),
                c.getString(idFiscalFpd),
                c.getString(idQrcode),
                QueryBuilder.getBoolean(c, idReadyForSend)
            );
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        // Starts from the base conditions and, for an OptionalFilter, adds one on the check-number
        // column qualified by the table name. When conditionToSql returns null nothing is added,
        // and the query stays unfiltered by check number.
        List resultList = super.getWhereColumns(query);
        if (query instanceof OptionalFilter) {
            String condition = QueryBuilder.conditionToSql(getTableName() + ".\u0421HECK_NUMBER", (((OptionalFilter) query).getValue()));
            if (condition != null) {
                resultList.add(condition);
            }
        }
        // Throws if the base class returned a null list.
        Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List result = super.getSelectColumns(query);

        // Uses the same OptionalFilter value that getWhereColumns turns into a condition, handing
        // it to QueryBuilder.collectArguments together with the base select list.
        if (query instanceof OptionalFilter) {
            QueryBuilder.collectArguments(result, (((OptionalFilter) query).getValue()));
        }

        Intrinsics.checkExpressionValueIsNotNull(result, "resultList");
        return result;
    }

    @Override
    public void reset() {
        // Passing null as the where clause updates every row of RECEIPT_EVENT. Every stored event
        // becomes ready for sending, whatever its current flag.
        ContentValues values = new ContentValues();
        values.put("READY_FOR_SEND", true);
        TransactionManager db = this.connection;
        Intrinsics.checkExpressionValueIsNotNull(db, "db");
        // The table name is a literal here, so it must stay equal to what getTableName returns.
        db.getWritableDatabase().update("RECEIPT_EVENT", values, null, null);
    }

    @Override
    public String getTableName() {
        return "RECEIPT_EVENT";
    }

    /**
     * Holds no state. The public constructor taking a DefaultConstructorMarker only delegates to
     * the private one, and the static Companion field holds the instance.
     */
    public static final class Companion {
        private Companion() {
        }
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
