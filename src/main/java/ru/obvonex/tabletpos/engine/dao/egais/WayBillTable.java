/*
 * Stores WayBill entities in EGAIS_WAY_BILL and reads them back, by default joined with the
 * UTM_DOCUMENTS row that has the same ID. Reads go from mapRow to readEntity, which turns enum
 * names, date strings and nullable numbers in a cursor row into a WayBill; writes go from
 * toContentValues to toValues, the reverse mapping. For an OperandRecord query, getWhereColumns
 * adds one condition per filter field and getSelectColumns collects arguments for the same fields.
 * Both then append what the injected UtmDocumentsDao produces for the record's set field. getItem
 * supplies a DATE ordering and selectSql picks between the joined select and the base one.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.filter.WayBillQuery;
import ru.obvonex.tabletpos.engine.data.filter.OperandRecord;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.PackingType;
import ru.obvonex.tabletpos.engine.egais2.WayBill;
import ru.obvonex.tabletpos.engine.egais2.WayBillDirection;

public class WayBillTable extends AbstractDao<WayBill> implements WayBillQuery {
    /**
     * Because of the INNER JOIN, a waybill with no UTM_DOCUMENTS row of the same ID is not
     * returned by this select; the UtmDocumentsDao.columns follow all EGAIS_WAY_BILL columns.
     */
    public static final String SELECT_SQL = ("select EGAIS_WAY_BILL.*, " + UtmDocumentsDao.columns + " from EGAIS_WAY_BILL INNER JOIN UTM_DOCUMENTS ON EGAIS_WAY_BILL.ID = UTM_DOCUMENTS.ID");
    /**
     * Assigned once in the constructor and used only to build the filter parts for
     * operandRecord.set.
     */
    private UtmDocumentsDao utmDocuments;


    @Override
    public WayBill mapRow(Cursor cursor, boolean z, String str) {
        return readEntity(cursor, z, str);
    }

    @Override
    protected ContentValues toContentValues(WayBill entity) {
        return toValues(entity);
    }

    /**
     * productInfoXml is stored as utmDocuments.
     */
    public WayBillTable(TransactionManager transactionManager, UtmDocumentsDao productInfoXml) {
        super(transactionManager);
        utmDocuments = productInfoXml;
    }

    @Override
    public Value getItem(boolean z) {
        // z true orders by DATE ascending; false orders by DATE descending, so later dates come
        // first.
        return z ? new OrderExpression("DATE") : new OrderExpression("DATE", OrderExpression.Direction.DESCENDIG);
    }

    @Override
    public String selectSql(boolean z) {
        // z true uses the base class select; false uses SELECT_SQL with the UTM_DOCUMENTS join.
        return z ? super.selectSql(true) : SELECT_SQL;
    }

    protected ContentValues toValues(WayBill wayBill) {
        ContentValues contentValues = new ContentValues();
        // ID is put only when set, so an entity without an id yields values with no ID key.
        if (wayBill.getId() != null) {
            contentValues.put("ID", wayBill.getId());
        }
        contentValues.put("IDENTITY", wayBill.getIdentity());
        contentValues.put("OWNER", wayBill.getOwner());
        // TYPE, STATE and VERSION are stored as enum name() strings, so getDirection, getState and
        // getVersion must be non-null here, and readEntity turns them back with valueOf; renaming
        // a constant leaves existing rows unreadable.
        contentValues.put("TYPE", wayBill.getDirection().name());
        // UNIT_TYPE is the only enum column allowed to be null; readEntity checks for null before
        // calling valueOf.
        contentValues.put("UNIT_TYPE", wayBill.getPacking() == null ? null : wayBill.getPacking().name());
        contentValues.put("NUMBER", wayBill.getNumber());
        // Both dates go through SqlHelper.toSqlValue and are read back with
        // SqlHelper.parseSqlDate, so the two must stay in step.
        contentValues.put("DATE", SqlHelper.toSqlValue(wayBill.getDate()));
        contentValues.put("SHIPPING_DATE", SqlHelper.toSqlValue(wayBill.getShippingDate()));
        contentValues.put("TRANSPORT_TYPE", wayBill.getTransportType());
        contentValues.put("TRANSPORT_COMPANY", wayBill.getTransportCompany());
        contentValues.put("TRANSPORT_CAR", wayBill.getTransportCar());
        contentValues.put("TRANSPORT_TRAILER", wayBill.getTransportTrailer());
        contentValues.put("TRANSPORT_CUSTOMER", wayBill.getTransportCustomer());
        contentValues.put("TRANSPORT_DRIVER", wayBill.getTransportDriver());
        contentValues.put("TRANSPORT_LOADPOINT", wayBill.getTransportLoadPoint());
        contentValues.put("TRANSPORT_UNLOADPOINT", wayBill.getTransportUnloadPoint());
        contentValues.put("TRANSPORT_REDIRECT", wayBill.getTransportRedirect());
        contentValues.put("TRANSPORT_FORWARDER", wayBill.getTransportForwarder());
        contentValues.put("SHIPPER_ID", wayBill.getShipperId());
        contentValues.put("CONSIGNEE_ID", wayBill.getConsigneeId());
        contentValues.put("SUPPLIER_ID", wayBill.getSupplierId());
        contentValues.put("BASE", wayBill.getBase());
        contentValues.put("NOTE", wayBill.getNote());
        contentValues.put("STATE", wayBill.getState().name());
        contentValues.put("TTN_INFORM_B_REG_ID", wayBill.getTtnInformBRegId());
        contentValues.put("WB_REG_ID", wayBill.getWbRegId());
        contentValues.put("VERSION", wayBill.getVersion().name());
        return contentValues;
    }

    public WayBill readEntity(Cursor cursor, boolean z, String str) {


        // All 27 indexes are resolved before the ID check, so a cursor missing any of these
        // columns throws IllegalArgumentException even for a row whose ID is NULL.
        int columnIndexOrThrow = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", str));
        int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", str));
        int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", str));
        int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TYPE", str));
        int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("UNIT_TYPE", str));
        int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NUMBER", str));
        int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DATE", str));
        int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SHIPPING_DATE", str));
        int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSPORT_TYPE", str));
        int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSPORT_COMPANY", str));
        int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSPORT_CAR", str));
        int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSPORT_TRAILER", str));
        int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSPORT_CUSTOMER", str));
        int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSPORT_DRIVER", str));
        int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSPORT_LOADPOINT", str));
        int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSPORT_UNLOADPOINT", str));
        int columnIndexOrThrow17 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSPORT_REDIRECT", str));
        int columnIndexOrThrow18 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSPORT_FORWARDER", str));
        int columnIndexOrThrow19 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SHIPPER_ID", str));
        int columnIndexOrThrow20 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CONSIGNEE_ID", str));
        int columnIndexOrThrow21 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SUPPLIER_ID", str));
        int columnIndexOrThrow22 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BASE", str));
        int columnIndexOrThrow23 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NOTE", str));
        int columnIndexOrThrow24 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATE", str));
        int columnIndexOrThrow25 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TTN_INFORM_B_REG_ID", str));
        int columnIndexOrThrow26 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("WB_REG_ID", str));
        int columnIndexOrThrow27 = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("VERSION", str));

        WayBill wayBill;
        // A NULL ID yields null and no other column is converted.
        if (cursor.isNull(columnIndexOrThrow)) {
            wayBill = null;
        } else {
            // UNIT_TYPE is read raw so a NULL can map to a null PackingType instead of reaching
            // valueOf.
            String string = cursor.getString(columnIndexOrThrow5);
            // The arguments follow the WayBill constructor order, which differs from toValues:
            // OWNER comes before IDENTITY. TYPE, STATE and VERSION go straight to valueOf, which
            // throws NullPointerException on NULL and IllegalArgumentException on an unknown name.
            // SHIPPER_ID, CONSIGNEE_ID, SUPPLIER_ID and TTN_INFORM_B_REG_ID are read as nullable
            // Longs.
            wayBill = new WayBill(QueryBuilder.getNullableLong(cursor, columnIndexOrThrow), QueryBuilder.getNullableString(cursor, columnIndexOrThrow2), QueryBuilder.getNullableString(cursor, columnIndexOrThrow3), WayBillDirection.valueOf(cursor.getString(columnIndexOrThrow4)), string == null ? null : PackingType.valueOf(string), QueryBuilder.getNullableString(cursor, columnIndexOrThrow6), SqlHelper.parseSqlDate(cursor.getString(columnIndexOrThrow7)), SqlHelper.parseSqlDate(cursor.getString(columnIndexOrThrow8)), QueryBuilder.getNullableString(cursor, columnIndexOrThrow9), QueryBuilder.getNullableString(cursor, columnIndexOrThrow10), QueryBuilder.getNullableString(cursor, columnIndexOrThrow11), QueryBuilder.getNullableString(cursor, columnIndexOrThrow12), QueryBuilder.getNullableString(cursor, columnIndexOrThrow13), QueryBuilder.getNullableString(cursor, columnIndexOrThrow14), QueryBuilder.getNullableString(cursor, columnIndexOrThrow15), QueryBuilder.getNullableString(cursor, columnIndexOrThrow16), QueryBuilder.getNullableString(cursor, columnIndexOrThrow17), QueryBuilder.getNullableString(cursor, columnIndexOrThrow18), QueryBuilder.getNullableLong(cursor, columnIndexOrThrow19), QueryBuilder.getNullableLong(cursor, columnIndexOrThrow20), QueryBuilder.getNullableLong(cursor, columnIndexOrThrow21), QueryBuilder.getNullableString(cursor, columnIndexOrThrow22), QueryBuilder.getNullableString(cursor, columnIndexOrThrow23), WayBill.WayBillState.valueOf(cursor.getString(columnIndexOrThrow24)), QueryBuilder.getNullableLong(cursor, columnIndexOrThrow25), QueryBuilder.getNullableString(cursor, columnIndexOrThrow26), ApiVersion.valueOf(cursor.getString(columnIndexOrThrow27)));
        }
        return wayBill;

    }

    @Override
    public String getTableName() {
        return "EGAIS_WAY_BILL";
    }

    @Override
    public List<String> getWhereColumns(QueryBase queryBase) {
        // The base conditions come first; the waybill-specific ones are appended after them.
        List<String> whereColumns = super.getWhereColumns(queryBase);
        // Any other query type gets only the base conditions.
        if (queryBase != null && (queryBase instanceof OperandRecord)) {
            OperandRecord operandRecord = (OperandRecord) queryBase;
            // Each filter field is checked against its table-qualified column, and fields for
            // which conditionToSql returns null are skipped. For example, a record with only
            // number and state set adds two entries, NUMBER first and STATE second.
            String conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".IDENTITY", operandRecord.identity);
            if (conditionToSql != null) {
                whereColumns.add(conditionToSql);
            }
            conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".NUMBER", operandRecord.number);
            if (conditionToSql != null) {
                whereColumns.add(conditionToSql);
            }
            conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".DATE", operandRecord.date);
            if (conditionToSql != null) {
                whereColumns.add(conditionToSql);
            }
            conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".SHIPPER_ID", operandRecord.shipperId);
            if (conditionToSql != null) {
                whereColumns.add(conditionToSql);
            }
            conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".CONSIGNEE_ID", operandRecord.consigneeId);
            if (conditionToSql != null) {
                whereColumns.add(conditionToSql);
            }
            conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".TTN_INFORM_B_REG_ID", operandRecord.ttnInformBRegId);
            if (conditionToSql != null) {
                whereColumns.add(conditionToSql);
            }
            conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".WB_REG_ID", operandRecord.wbRegId);
            if (conditionToSql != null) {
                whereColumns.add(conditionToSql);
            }
            conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".TYPE", operandRecord.type);
            if (conditionToSql != null) {
                whereColumns.add(conditionToSql);
            }
            conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".STATE", operandRecord.state);
            if (conditionToSql != null) {
                whereColumns.add(conditionToSql);
            }
            // The UTM document conditions for operandRecord.set are appended last, after all
            // EGAIS_WAY_BILL conditions.
            whereColumns.addAll(utmDocuments.getWhereColumns(operandRecord.set));
        }
        return whereColumns;
    }

    @Override
    public List<String> getSelectColumns(QueryBase queryBase) {
        // The base entries come first, just as in getWhereColumns.
        List<String> selectColumns = super.getSelectColumns(queryBase);
        if (queryBase != null && (queryBase instanceof OperandRecord)) {
            OperandRecord operandRecord = (OperandRecord) queryBase;
            // The fields are visited in the same order as in getWhereColumns; a new filter field
            // must be added at the same position in both methods.
            QueryBuilder.collectArguments(selectColumns, operandRecord.identity);
            QueryBuilder.collectArguments(selectColumns, operandRecord.number);
            QueryBuilder.collectArguments(selectColumns, operandRecord.date);
            QueryBuilder.collectArguments(selectColumns, operandRecord.shipperId);
            QueryBuilder.collectArguments(selectColumns, operandRecord.consigneeId);
            QueryBuilder.collectArguments(selectColumns, operandRecord.ttnInformBRegId);
            QueryBuilder.collectArguments(selectColumns, operandRecord.wbRegId);
            QueryBuilder.collectArguments(selectColumns, operandRecord.type);
            QueryBuilder.collectArguments(selectColumns, operandRecord.state);
            // Appended last, matching where the UTM document conditions sit in getWhereColumns.
            selectColumns.addAll(utmDocuments.getSelectColumns(operandRecord.set));
        }
        return selectColumns;
    }
}
