/*
 * Stores the elements of a barcode template in BARCODE_TEMPLATE_ELEMENT, one row per element,
 * linked to its template by BARCODE_TEMPLATE_ID and carried in Transaction objects.
 * toContentValues and readEntity map Transaction's fields to the element columns in both
 * directions. getWhereColumns and getSelectColumns extend the inherited ID and CODE filters with a
 * filter on the parent template. existsById2 removes all elements of one template inside a nested
 * transaction.
 */
package ru.obvonex.tabletpos.engine.database.barcode;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.lookup.ExistenceCheck;
import ru.obvonex.tabletpos.engine.data.lookup.SelectCriteria;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model.label.BarcodeElementType;
import ru.obvonex.tabletpos.engine.model.label.LeadingZeroOption;
import ru.obvonex.tabletpos.engine.model.label.Transaction;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class BarcodeTemplateElementDao extends AbstractDao<Transaction>
        implements ExistenceCheck {

    /**
     * Every element column, each passed through QueryBuilder.aliasColumn with this table's name.
     */
    public static final String columns = new StringBuilder()
            .append(QueryBuilder.aliasColumn("ID", "BARCODE_TEMPLATE_ELEMENT"))
            .append(", ")
            .append(QueryBuilder.aliasColumn("BARCODE_TEMPLATE_ID", "BARCODE_TEMPLATE_ELEMENT"))
            .append(", ")
            .append(QueryBuilder.aliasColumn("TYPE", "BARCODE_TEMPLATE_ELEMENT"))
            .append(", ")
            .append(QueryBuilder.aliasColumn("LENGTH", "BARCODE_TEMPLATE_ELEMENT"))
            .append(", ")
            .append(QueryBuilder.aliasColumn("LEADING_ZERO_OPTION", "BARCODE_TEMPLATE_ELEMENT"))
            .append(", ")
            .append(QueryBuilder.aliasColumn("LEADING_ZERO_LENGTH", "BARCODE_TEMPLATE_ELEMENT"))
            .append(", ")
            .append(QueryBuilder.aliasColumn("AUTO_CALC_FLAG", "BARCODE_TEMPLATE_ELEMENT"))
            .append(", ")
            .append(QueryBuilder.aliasColumn("MULTIPLIER", "BARCODE_TEMPLATE_ELEMENT"))
            .toString();

    @Override
    public Transaction mapRow(Cursor cursor, boolean isCurrentLocation, String prefix) {
        return readEntity(cursor, isCurrentLocation, prefix);
    }

    public BarcodeTemplateElementDao(TransactionManager connection) {
        // searchEnabled stays false, so the inherited findByCode(String, boolean) returns null
        // without querying.
        super(connection);
    }

    @Override
    protected ContentValues toContentValues(Transaction entity) {
        ContentValues values = new ContentValues();
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        // getParentId becomes BARCODE_TEMPLATE_ID, getPaybackType TYPE, getQuantity LENGTH,
        // getOrder LEADING_ZERO_LENGTH, getCompleted AUTO_CALC_FLAG and getSum MULTIPLIER.
        values.put("BARCODE_TEMPLATE_ID", entity.getParentId());
        // A null element type makes name() throw; insertRow and update catch this and return
        // false.
        values.put("TYPE", entity.getPaybackType().name());
        values.put("LENGTH", entity.getQuantity());
        // Without an option the column is left out: an insert stores the column's default and an
        // update keeps the stored value.
        if (entity.getPaymentType() != null) {
            values.put("LEADING_ZERO_OPTION", entity.getPaymentType().name());
        }
        values.put("LEADING_ZERO_LENGTH", entity.getOrder());
        values.put("AUTO_CALC_FLAG", entity.getCompleted());
        // toPlainString keeps exponent notation out of the stored text, so a multiplier of 1E+2 is
        // stored as '100'; a null sum stores NULL.
        values.put("MULTIPLIER", entity.getSum() == null ? null : entity.getSum().toPlainString());
        return values;
    }

    public Transaction readEntity(Cursor cursor, boolean isCurrentLocation, String prefix) {
        int id = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int barcodeId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BARCODE_TEMPLATE_ID", prefix));
        int type = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TYPE", prefix));
        int length = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("LENGTH", prefix));
        int leadingZeroOption = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("LEADING_ZERO_OPTION", prefix));
        int leadingZeroLength = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("LEADING_ZERO_LENGTH", prefix));
        int autoCalcFlag = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("AUTO_CALC_FLAG", prefix));
        int multiplier = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("MULTIPLIER", prefix));

        // A null ID yields null. TYPE must hold a BarcodeElementType constant name, or valueOf
        // throws IllegalArgumentException; a null LEADING_ZERO_OPTION reads as null rather than
        // going through valueOf.
        return (!cursor.isNull(id) ? new Transaction(cursor.getLong(id), cursor.getLong(barcodeId)
                , BarcodeElementType.valueOf(cursor.getString(type)), cursor.getInt(length)
                , cursor.getString(leadingZeroOption) != null ? LeadingZeroOption.valueOf(cursor.getString(leadingZeroOption)) : null
                , QueryBuilder.getNullableInt(cursor, leadingZeroLength)
                , QueryBuilder.getBoolean(cursor, autoCalcFlag)
                , QueryBuilder.getNullableDecimal(cursor, multiplier)) : null);
    }

    @Override
    public List<String> getWhereColumns(QueryBase baseCriteria) {
        // The parent filter goes after the inherited ID and CODE conditions, and getSelectColumns
        // appends its argument last, so conditions and bind values stay in the same order.
        List<String> where = super.getWhereColumns(baseCriteria);
        if (baseCriteria instanceof SelectCriteria) {
            SelectCriteria objectCriteria = (SelectCriteria) baseCriteria;
            String whereCriteria = QueryBuilder.conditionToSql(getTableName() + ".BARCODE_TEMPLATE_ID", objectCriteria.criteria);
            if (whereCriteria != null) {
                where.add(whereCriteria);
            }
        }
        return where;
    }

    @Override
    public List<String> getSelectColumns(QueryBase baseCriteria) {
        List<String> args = super.getSelectColumns(baseCriteria);
        // Only SelectCriteria carry a parent filter; other criteria get just the inherited
        // arguments.
        if (baseCriteria instanceof SelectCriteria) {
            SelectCriteria objectCriteria = (SelectCriteria) baseCriteria;
            QueryBuilder.collectArguments(args, objectCriteria.criteria);
        }
        return args;
    }

    @Override
    public String getTableName() {
        return "BARCODE_TEMPLATE_ELEMENT";
    }

    @Override
    public boolean existsById2(Long id) {
        boolean result = false;

        connection.beginNestedTransaction();
        try {
            SQLiteDatabase db = connection.getWritableDatabase();
            // Deletes every element whose BARCODE_TEMPLATE_ID equals id and returns true whenever
            // nothing throws, even when no row was deleted. A null id fails to unbox in
            // Long.toString and gives false.
            db.delete(getTableName(), "BARCODE_TEMPLATE_ID = ?", new String[]{Long.toString(id)});
            connection.markNestedSuccessful();
            result = true;
        } catch (Exception e) {
            // Errors go to MoneyFormatter.logError, not to the printStackTrace and Crashlytics
            // calls the inherited writes use.
            MoneyFormatter.logError(e);
        } finally {
            connection.endNestedTransaction();
        }

        return result;
    }
}
