/*
 * Stores tax groups as GoodsGroup rows in TAX_GROUP and keeps their rate links in TAX_GROUP_RATE
 * in step through the TaxGroupRateDao given to the constructor. The afterInsert and afterUpdate
 * hooks delete the group's link rows and insert its current rate list. beforeDelete removes the
 * links before the group row goes. Reading goes the other way: readTaxGroup builds a group from
 * aliased columns and, unless shallow, queries the rate DAO by group id to fill its rates.
 * queryByTaxRate maps link rows back to the groups that hold a given rate.
 */
package ru.obvonex.tabletpos.engine.data.sql.tax;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.MappingCursor;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.position.PositionData;
import ru.obvonex.tabletpos.engine.position.PositionLoader;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.engine.goods.GoodsPosition;

public class TaxGroupDao extends AbstractDao<GoodsGroup> implements PositionLoader {

    /**
     * Table-aliased column list that TaxGroupRateDao.SELECT_JOINED embeds; readTaxGroup with alias
     * TAX_GROUP reads these through prefixColumn, so the three names here must match the three it
     * looks up.
     */
    public static final String TAX_GROUP_COLUMNS = QueryBuilder.aliasColumn("ID", "TAX_GROUP") + ", "
            + QueryBuilder.aliasColumn("CODE", "TAX_GROUP") + ", "
            + QueryBuilder.aliasColumn("NAME", "TAX_GROUP");
    /**
     * Source of the rate links; readTaxGroup, queryByTaxRate, replaceRates and beforeDelete all go
     * through it, so it must not be null.
     */
    private TaxGroupRateDao rateDao;

    public TaxGroupDao(TransactionManager transactionManager, TaxGroupRateDao rateDao) {
        super(transactionManager);
        this.searchEnabled = true;
        this.rateDao = rateDao;
    }

    protected ContentValues toValues(GoodsGroup taxGroup) {
        ContentValues vals = new ContentValues();
        // ID is written only when the entity already has one, so a new group leaves it out of the
        // values.
        if (taxGroup.getId() != null) {
            vals.put("ID", taxGroup.getId());
        }
        // A null code falls back to getLabel() for CODE; saveTaxGroup copies CODE back into the
        // entity so it matches the stored value.
        if (taxGroup.getCode() == null) {
            vals.put("CODE", getNextCode());
        } else {
            vals.put("CODE", taxGroup.getCode());
        }
        vals.put("NAME", taxGroup.getName());
        return vals;
    }

    public GoodsGroup readTaxGroup(Cursor cursor, boolean shallow, String alias) {
        // Each name is the base column prefixed by the alias, so one reader serves plain and
        // joined queries; a missing column makes getColumnIndexOrThrow throw
        // IllegalArgumentException.
        int idxId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int idxCode = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CODE", alias));
        int idxName = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", alias));

        GoodsGroup result = null;
        // A null ID yields null instead of a group, so callers must handle a null result.
        if (!cursor.isNull(idxId)) {
            result = new GoodsGroup(cursor.getLong(idxId), cursor.getString(idxCode), cursor.getString(idxName));
            if (!shallow) {
                // Load the group's rates ordered by TAX_RATE_ORDER
                PositionData criteria = new PositionData();
                // The group id goes into quantity, which TaxGroupRateDao.getWhereColumns turns
                // into a TAX_GROUP_ID condition, so only this group's links come back.
                criteria.quantity = ValueFactory.wrapValue(result.getId());
                Cursor2<GoodsPosition> rs = null;
                try {
                    rs = this.rateDao.query(criteria, true, new Value[]{new OrderExpression("TAX_RATE_ORDER")});
                    // Rates are appended in TAX_RATE_ORDER order, so getRates keeps the stored
                    // sequence.
                    while (rs.hasNext()) {
                        GoodsPosition e = rs.next();
                        result.getRates().add(e);
                    }
                } finally {
                    // Closing in finally keeps the rate cursor from staying open when reading
                    // throws.
                    if (rs != null) {
                        rs.close();
                    }
                }
            }
        }

        return result;
    }

    @Override
    public Cursor2<GoodsGroup> queryByTaxRate(Long taxRateId) {
        // In TaxGroupRateDao price filters TAX_RATE_ID, so the result lists the groups holding
        // that rate. The returned cursor stays open for the caller to close.
        PositionData criteria = new PositionData();
        criteria.price = ValueFactory.wrapValue(taxRateId);
        // Each matching link row is turned into its group, so the cursor yields one group per link
        // that holds the rate.
        return new MappingCursor<GoodsPosition, GoodsGroup>(this.rateDao.query(criteria, true, new Value[]{new OrderExpression("TAX_RATE_ORDER")})) {
            @Override
            protected GoodsGroup convert(GoodsPosition tv) {
                return tv.getGroup();
            }
        };
    }

    /**
     * Aligns the entity's code with the stored CODE before rewriting the rates.
     */
    protected boolean saveTaxGroup(SQLiteDatabase db, ContentValues vals, GoodsGroup entity) {
        boolean saved;
        // CODE may have been generated by getNextCode in toValues, so copying it back makes the
        // in-memory group carry the code actually written.
        entity.setCode(vals.getAsString("CODE"));
        saved = replaceRates(entity);
        return saved;
    }

    /**
     * Only the rates are rewritten here; the code is not copied back from CODE.
     */
    protected boolean saveWithRates(SQLiteDatabase db, ContentValues vals, GoodsGroup entity) {
        return replaceRates(entity);
    }

    @Override
    protected boolean afterInsert(SQLiteDatabase db, ContentValues values, GoodsGroup entity) throws Exception {
        // After an insert both the code copy and the rate rewrite run; after an update only the
        // rates are rewritten.
        return this.saveTaxGroup(db, values, entity);
    }

    @Override
    protected boolean afterUpdate(SQLiteDatabase db, ContentValues values, GoodsGroup entity) throws Exception {
        return saveWithRates(db, values, entity);
    }

    @Override
    protected void beforeDelete(SQLiteDatabase db, Long id) {
        // Link rows refer to the group by TAX_GROUP_ID, so they are deleted before the group row;
        // the delete's boolean result is dropped here.
        deleteRatesByGroup(id);
    }

    @Override
    protected ContentValues toContentValues(GoodsGroup entity) {
        return toValues(entity);
    }

    private boolean deleteRatesByGroup(Long id) {
        return rateDao.deleteByGroupId(id);
    }

    // Deletes the stored rates of the group and inserts its current ones
    private boolean replaceRates(GoodsGroup taxGroup) {
        boolean result;
        // The assignment inside the condition keeps the delete result: if deleting fails, nothing
        // is inserted and false is returned. Rates that already have an ID are reinserted under
        // that same ID, since TaxGroupRateDao.toValues writes it.
        if (result = deleteRatesByGroup(taxGroup.getId())) {
            // TaxGroupRateDao.toValues takes TAX_GROUP_ID from each rate's group, so it must
            // be set before inserting.
            for (GoodsPosition groupRate : taxGroup.getRates()) {
                groupRate.setGroup(taxGroup);
            }
            // insertAll stops at the first failing row; an empty rate list inserts nothing and
            // returns true, leaving the group with no links.
            result = this.rateDao.insertAll(taxGroup.getRates());
        }
        return result;
    }

    @Override
    public String getTableName() {
        return "TAX_GROUP";
    }

    @Override
    public GoodsGroup mapRow(Cursor cursor, boolean shallow, String alias) {
        // Delegates to readTaxGroup, so shallow decides whether each mapped group also loads its
        // rates.
        return this.readTaxGroup(cursor, shallow, alias);
    }
}
