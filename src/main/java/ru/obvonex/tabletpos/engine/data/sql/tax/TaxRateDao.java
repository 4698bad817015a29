/*
 * Maps tax rates in TAX_RATE to Goods entities holding code, name, percent and a KKM_TAX_ID index.
 * toValues scales the percent to an integer for storage, and readTaxRate reverses that from
 * aliased columns, which lets TaxGroupRateDao read a rate out of its joined query with the alias
 * TAX_RATE. The class extends the raw AbstractDao, so the hooks take IdentifiedEntity and cast to
 * Goods. After an insert, afterInsert copies the stored CODE back into the entity; no update hook
 * is overridden.
 */
package ru.obvonex.tabletpos.engine.data.sql.tax;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.goods.Goods;

public class TaxRateDao extends AbstractDao {

    /**
     * Embedded in TaxGroupRateDao.SELECT_JOINED; readTaxRate looks up all five names, so dropping
     * one here makes it throw.
     */
    public static final String TAX_RATE_COLUMNS = QueryBuilder.aliasColumn("ID", "TAX_RATE") + ", "
            + QueryBuilder.aliasColumn("CODE", "TAX_RATE") + ", "
            + QueryBuilder.aliasColumn("NAME", "TAX_RATE") + ", "
            + QueryBuilder.aliasColumn("VALUE", "TAX_RATE") + ", "
            + QueryBuilder.aliasColumn("KKM_TAX_ID", "TAX_RATE");

    public TaxRateDao(TransactionManager transactionManager) {
        super(transactionManager);
        this.searchEnabled = true;
    }

    protected ContentValues toValues(Goods tr) {
        ContentValues vals = new ContentValues();
        // ID is written only when the entity already has one.
        if (tr.getId() != null) {
            vals.put("ID", tr.getId());
        }
        // A null code falls back to getLabel() for CODE; saveTaxRate copies it back into the
        // entity.
        if (tr.getCode() == null) {
            vals.put("CODE", getNextCode());
        } else {
            vals.put("CODE", tr.getCode());
        }
        vals.put("NAME", tr.getName());
        // Stored as an integer scaled by TOTAL_SCALE_2; readTaxRate divides by the same scale, so
        // both must change together.
        vals.put("VALUE", SqlHelper.multiplyAsLong(tr.getPercent(), TOTAL_SCALE_2));
        // The entity's vat index is stored in KKM_TAX_ID and read back with getInt.
        vals.put("KKM_TAX_ID", tr.getVatIndex());
        return vals;
    }

    public Goods readTaxRate(Cursor cursor, boolean shallow, String alias) {
        int idxId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int idxCode = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CODE", alias));
        int idxName = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", alias));
        int idxValue = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("VALUE", alias));
        int idxKkmTaxId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("KKM_TAX_ID", alias));

        // A null ID yields null; otherwise VALUE is divided by TOTAL_SCALE_2 back into a decimal
        // percent.
        return cursor.isNull(idxId) ? null : new Goods(cursor.getLong(idxId), cursor.getString(idxCode), cursor.getString(idxName), SqlHelper.divideAsDecimal(cursor.getLong(idxValue), TOTAL_SCALE_2), cursor.getInt(idxKkmTaxId));
    }

    /**
     * Writes nothing itself and always returns true; it only aligns the entity's code with the
     * stored CODE.
     */
    protected boolean saveTaxRate(SQLiteDatabase db, ContentValues vals, Goods entity) {
        entity.setCode(vals.getAsString("CODE"));
        return true;
    }

    @Override
    protected boolean afterInsert(SQLiteDatabase db, ContentValues values, IdentifiedEntity entity) throws Exception {
        return this.saveTaxRate(db, values, (Goods) entity);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return toValues((Goods) entity);
    }

    @Override
    public String getTableName() {
        return "TAX_RATE";
    }

    @Override
    public Object mapRow(Cursor cursor, boolean shallow, String alias) {
        return this.readTaxRate(cursor, shallow, alias);
    }
}
