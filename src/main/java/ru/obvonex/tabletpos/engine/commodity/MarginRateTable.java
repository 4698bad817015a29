/*
 * Maps Rate objects to rows of the MARGIN_RATE table and back. Decimal values are stored as longs
 * scaled by TOTAL_SCALE_2 or TOTAL_SCALE_2B, and divided by the same scales when read. When a rate
 * has no name, a generated code is stored, and afterInsert copies the stored CODE back into the
 * object's name.
 */
package ru.obvonex.tabletpos.engine.commodity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.catalog.RoundType;

/**
 * Таблица ставок наценки
 */
public class MarginRateTable extends AbstractDao {

    /**
     * These six columns, aliased by MARGIN_RATE, are the same ones readEntry requires, so a query
     * built from them can be read by readEntry with that alias.
     */
    public static final String SELECT_COLUMNS = QueryBuilder.aliasColumn("ID", "MARGIN_RATE") + ", "
	    + QueryBuilder.aliasColumn("CODE", "MARGIN_RATE") + ", "
	    + QueryBuilder.aliasColumn("NAME", "MARGIN_RATE") + ", "
	    + QueryBuilder.aliasColumn("VALUE", "MARGIN_RATE") + ", "
	    + QueryBuilder.aliasColumn("ROUND_TYPE", "MARGIN_RATE") + ", "
	    + QueryBuilder.aliasColumn("PRECISION", "MARGIN_RATE");

    public MarginRateTable(TransactionManager manager) {
	super(manager);
	searchEnabled = true;
    }

    /**
     * The rate's name is stored in CODE and its code in NAME. A null name makes getNextCode supply
     * CODE. The value is scaled by TOTAL_SCALE_2 and the limit by TOTAL_SCALE_2B. The round type
     * is stored by enum name, so it must not be null.
     */
    protected ContentValues toContentValues(Rate tax) {
	ContentValues values = new ContentValues();
	if(tax.getId() != null) values.put("ID", tax.getId());
	if(tax.getName() == null) {
	    values.put("CODE", getNextCode());
	} else values.put("CODE", tax.getName());
	values.put("NAME", tax.getCode());
	values.put("VALUE", SqlHelper.multiplyAsLong(tax.getValue(), TOTAL_SCALE_2));
	values.put("ROUND_TYPE", tax.getRoundType().name());
	values.put("PRECISION", SqlHelper.multiplyAsLong(tax.getLimit(), TOTAL_SCALE_2B));
	return values;
    }

    @Override
    public String getTableName() {
	return "MARGIN_RATE";
    }

    /**
     * Returns null when ID is null. The scaled longs are divided by the same scales used when
     * writing. RoundType.valueOf throws if the stored name is null or not a constant of the enum.
     */
    public Rate readEntry(Cursor cursor, boolean nested, String alias) {
	int cId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
	int cLabel = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CODE", alias));
	int cName = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", alias));
	int cAmount = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("VALUE", alias));
	int cRoundType = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ROUND_TYPE", alias));
	int cPrecision = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRECISION", alias));
	Rate snapshot = null;
	if(!cursor.isNull(cId)) snapshot = new Rate(
		cursor.getLong(cId),
		cursor.getString(cLabel),
		cursor.getString(cName),
		SqlHelper.divideAsDecimal(cursor.getLong(cAmount), TOTAL_SCALE_2),
		RoundType.valueOf(cursor.getString(cRoundType)),
		SqlHelper.divideAsDecimal(cursor.getLong(cPrecision), TOTAL_SCALE_2B));
	return snapshot;
    }

    @Override
    protected boolean afterInsert(SQLiteDatabase db, ContentValues values, IdentifiedEntity object) throws Exception {
        // Copying CODE back means that, after the insert, the caller's object holds the code
        // generated by getNextCode.
        return setCodeFromValues(db, values, (Rate)object);
    }

    protected boolean setCodeFromValues(SQLiteDatabase db, ContentValues values, Rate object) {
        object.setName(values.getAsString("CODE"));
        return true;
    }

    @Override
    public Object mapRow(Cursor cursor, boolean nested, String suffix) {
        return readEntry(cursor, nested, suffix);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        // This bridges the raw AbstractDao signature to the Rate overload; any other entity type
        // fails the cast.
        return toContentValues((Rate) entity);
    }
}
