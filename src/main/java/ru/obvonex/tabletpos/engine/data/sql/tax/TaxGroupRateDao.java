/*
 * Maps TAX_GROUP_RATE, the link table tying a tax rate to a tax group at a given position, as
 * GoodsPosition entities. Every select uses SELECT_JOINED, so each row carries the link's columns
 * plus aliased TAX_RATE and TAX_GROUP columns, which readTaxGroupRate hands to TaxRateDao and
 * TaxGroupDao to build the rate and the group. Those two DAOs are wired in after construction
 * through the setters and are needed for reading and for building WHERE clauses. PositionData
 * criteria serve as filters: price for the rate id, quantity for the group id, total for the group
 * code and discount for the rate code.
 */
package ru.obvonex.tabletpos.engine.data.sql.tax;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.position.PositionData;
import ru.obvonex.tabletpos.engine.position.PositionListener;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.goods.Goods;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.engine.goods.GoodsPosition;

public class TaxGroupRateDao extends AbstractDao<GoodsPosition> implements PositionListener {

    /**
     * TAX_GROUP_RATE.* keeps the link columns under their own names, while the two lists add
     * table-aliased columns read with the aliases TAX_RATE and TAX_GROUP. The inner joins leave
     * out any link whose group or rate row is missing.
     */
    public static final String SELECT_JOINED = "select TAX_GROUP_RATE.*, "
            + TaxRateDao.TAX_RATE_COLUMNS + ", "
            + TaxGroupDao.TAX_GROUP_COLUMNS
            + " from TAX_GROUP_RATE"
            + " INNER JOIN TAX_GROUP ON TAX_GROUP_RATE.TAX_GROUP_ID = TAX_GROUP.ID"
            + " INNER JOIN TAX_RATE ON TAX_GROUP_RATE.TAX_RATE_ID = TAX_RATE.ID";
    /**
     * Set through setters rather than the constructor: TaxGroupDao takes this DAO in its own
     * constructor, so the back reference can be added only once both exist.
     */
    private TaxRateDao taxRateDao;
    private TaxGroupDao taxGroupDao;

    public TaxGroupRateDao(TransactionManager transactionManager) {
        super(transactionManager);
        this.searchEnabled = true;
    }

    @Override
    public String selectSql(boolean all) {
        // The all flag is ignored; every query selects the joined columns, so readTaxGroupRate
        // always finds the rate and group columns.
        return SELECT_JOINED;
    }

    protected ContentValues toValues(GoodsPosition tv) {
        ContentValues vals = new ContentValues();
        if (tv.getId() != null) {
            vals.put("ID", tv.getId());
        }
        // The group must be set and the rate must have an id. TAX_RATE_ORDER holds the rate's
        // order.
        vals.put("TAX_GROUP_ID", tv.getGroup().getId());
        vals.put("TAX_RATE_ID", tv.getRate().getId());
        vals.put("TAX_RATE_ORDER", tv.getOrder());
        return vals;
    }

    public GoodsPosition readTaxGroupRate(Cursor cursor, boolean shallow, String alias) {
        int idxId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int idxRateOrder = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TAX_RATE_ORDER", alias));

        GoodsPosition tv = null;
        // A row missing its ID or TAX_RATE_ORDER yields null instead of a position.
        if (!cursor.isNull(idxId) && !cursor.isNull(idxRateOrder)) {
            Goods r = this.taxRateDao.readTaxRate(cursor, shallow, "TAX_RATE");
            // shallow is passed on, so a non-shallow read makes each row's group run its own rate
            // query through this DAO.
            GoodsGroup taxGroup = this.taxGroupDao.readTaxGroup(cursor, shallow, "TAX_GROUP");
            tv = new GoodsPosition(cursor.getLong(idxId), r, taxGroup, cursor.getLong(idxRateOrder));
        }

        return tv;
    }

    public boolean update(GoodsPosition eci) {
        // insert calls update and update calls insertRow, so both write through the same insert
        // path; an entity with an ID has it included by toValues.
        return insertRow(eci);
    }

    @Override
    public boolean insertAll(List c) {
        boolean result = true;
        try {
            // Stops at the first row whose insertRow returns false; any exception is logged and
            // also reported as false. The list is raw, so an element of another type fails the
            // cast and ends in the catch as ClassCastException.
            for (Object o : c) {
                if (!insertRow((GoodsPosition) o)) {
                    result = false;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("TabletPOS", e.getMessage());
            result = false;
        }
        return result;
    }

    public boolean deleteByGroupId(Long id) {
        boolean result = true;
        try {
            // Returns true whether or not any row matched; a null id fails unboxing inside the
            // try, so it is logged and reported as false.
            connection.getWritableDatabase().delete(getTableName(), "TAX_GROUP_ID = ?", new String[]{Long.toString(id)});
        } catch (Exception e) {
            Log.e("TabletPOS", e.getMessage());
            result = false;
        }
        return result;
    }

    @Override
    public String getTableName() {
        return "TAX_GROUP_RATE";
    }

    @Override
    public List<String> getWhereColumns(QueryBase criteria) {
        List<String> result = super.getWhereColumns(criteria);
        if (criteria instanceof PositionData) {
            String clause;
            PositionData eicc = (PositionData) criteria;
            // Each filter adds a clause only when conditionToSql returns non-null for its field;
            // the CODE columns are qualified with their table names because both joined tables
            // have one.
            clause = QueryBuilder.conditionToSql(getTableName() + ".TAX_RATE_ID", eicc.price);
            if (clause != null) {
                result.add(clause);
            }
            clause = QueryBuilder.conditionToSql(getTableName() + ".TAX_GROUP_ID", eicc.quantity);
            if (clause != null) {
                result.add(clause);
            }
            clause = QueryBuilder.conditionToSql(taxGroupDao.getTableName() + ".CODE", eicc.total);
            if (clause != null) {
                result.add(clause);
            }
            clause = QueryBuilder.conditionToSql(taxRateDao.getTableName() + ".CODE", eicc.discount);
            if (clause != null) {
                result.add(clause);
            }
        }
        return result;
    }


    @Override
    public List<String> getSelectColumns(QueryBase criteria) {
        List<String> result = super.getSelectColumns(criteria);
        if (criteria instanceof PositionData) {
            PositionData eicc = (PositionData) criteria;
            // Arguments come from the same four fields in the same order as getWhereColumns adds
            // their clauses.
            QueryBuilder.collectArguments(result, eicc.price);
            QueryBuilder.collectArguments(result, eicc.quantity);
            QueryBuilder.collectArguments(result, eicc.total);
            QueryBuilder.collectArguments(result, eicc.discount);
        }
        return result;
    }

    @Override
    public boolean insert(GoodsPosition entity) {
        return update(entity);
    }

    @Override
    public GoodsPosition mapRow(Cursor cursor, boolean shallow, String alias) {
        return this.readTaxGroupRate(cursor, shallow, alias);
    }

    @Override
    protected ContentValues toContentValues(GoodsPosition entity) {
        return toValues(entity);
    }

    /**
     * Must be called before any row is read or any WHERE clause is built, since both dereference
     * this field.
     */
    public void setTaxRateDao(TaxRateDao taxRateDao) {
        this.taxRateDao = taxRateDao;
    }

    public void setTaxGroupDao(TaxGroupDao taxGroupDao) {
        this.taxGroupDao = taxGroupDao;
    }
}
