/*
 * Stores the line items of waybill acceptance acts in EGAIS_WAY_BILL_ACT_POSITION. Each row points
 * at its act through WAY_BILL_ACT_ID. An OperandOnly filter narrows rows by that act ID, and its
 * bind arguments are collected from the same operand so that each condition lines up with its
 * values.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.filter.OperandOnly;
import ru.obvonex.tabletpos.engine.egais2.ProductItem2;

public class WayBillActPositionDao extends AbstractDao<ProductItem2> {
    public WayBillActPositionDao(TransactionManager transactionManager) {
        super(transactionManager);
    }

    @Override
    public String getTableName() {
        return "EGAIS_WAY_BILL_ACT_POSITION";
    }

    /**
     * fromCursor passes the columns back in the same constructor order.
     */
    @Override
    protected ContentValues toContentValues(ProductItem2 bean) {
        ContentValues values = new ContentValues();
        if (bean.getId() != null) {
            values.put("ID", bean.getId());
        }
        // Links the position to its act. The OperandOnly filter in getWhereColumns matches on this
        // column.
        values.put("WAY_BILL_ACT_ID", bean.getWayBillActId());
        values.put("IDENTITY", bean.getIdentity());
        values.put("INFORM_B_REG_ID", bean.getInformBRegId());
        // The quantity is written through SCALE_3 and read back with readAmount. Change the scale
        // only together with how REAL_QUANTITY is read.
        values.put("REAL_QUANTITY", SqlHelper.multiplyAsLong(bean.getQuantity(), SCALE_3));
        return values;
    }

    @Override
    public ProductItem2 mapRow(Cursor cur, boolean full, String columnsPrefix) {
        // The row becomes a ProductItem2 in the same order toContentValues writes the columns.
        // REAL_QUANTITY goes through readAmount rather than a plain getter, so the scaled integer
        // is turned back into a quantity.
        int indexId = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", columnsPrefix));
        int indexWayBillActId = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("WAY_BILL_ACT_ID", columnsPrefix));
        int indexName = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", columnsPrefix));
        int indexCode = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_REG_ID", columnsPrefix));
        int indexQuantity = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("REAL_QUANTITY", columnsPrefix));

        // A row with a NULL ID maps to null. Every other column may be NULL and is passed on as
        // null.
        if (!cur.isNull(indexId)) {
            return new ProductItem2(
                    QueryBuilder.getNullableLong(cur, indexId),
                    QueryBuilder.getNullableLong(cur, indexWayBillActId),
                    QueryBuilder.getNullableString(cur, indexName),
                    QueryBuilder.getNullableString(cur, indexCode),
                    readAmount(cur, indexQuantity));
        } else {
            return null;
        }
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> where = super.getWhereColumns(query);
        // Any other query type gets only the base class's conditions. A null from conditionToSql
        // adds no condition.
        if (query != null && query instanceof OperandOnly) {
            OperandOnly operands = (OperandOnly)query;
            String tempWhere = QueryBuilder.conditionToSql(
                    getTableName() + ".WAY_BILL_ACT_ID",
                    operands.operand);
            if (tempWhere != null) {
                where.add(tempWhere);
            }
        }
        return where;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        // Arguments come from the same operand that getWhereColumns turns into the WAY_BILL_ACT_ID
        // condition, so the placeholders and values stay in step.
        List<String> arguments = super.getSelectColumns(query);
        if (query != null && query instanceof OperandOnly) {
            QueryBuilder.collectArguments(arguments, ((OperandOnly)query).operand);
        }
        return arguments;
    }
}
