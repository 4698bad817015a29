/*
 * Maps ParcelableRecord entities to and from rows of EGAIS_TTN_INFORM_B_REG_POSITION, where each
 * row points to its parent record through TTN_INFORM_B_REG_ID. toContentValues and mapRow handle
 * the four columns. When a query is a MutableOperand, its single operand filters rows by that
 * parent id in getWhereColumns, and getSelectColumns collects the same operand's arguments.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.filter.MutableOperand;
import ru.obvonex.tabletpos.engine.egais2.ParcelableRecord;

public class TtnInformBRegPositionDao extends AbstractDao<ParcelableRecord>{

    public TtnInformBRegPositionDao(TransactionManager tm) {
        super(tm);
    }

    @Override
    protected ContentValues toContentValues(ParcelableRecord entity) {
        ContentValues result = new ContentValues();

        // ID is written only when present, so an entity without an id leaves it out of the values.
        if (entity.getId() != null) {
            result.put("ID", entity.getId());
        }
        result.put("TTN_INFORM_B_REG_ID", entity.getTtnInformBRegId());
        result.put("IDENTITY", entity.getIdentity());
        result.put("INFORM_B_REG_ID", entity.getInformBRegId());
        return result;
    }

    @Override
    public ParcelableRecord mapRow(Cursor c, boolean primaryOnly, String tableAlias) {
        // All four columns must exist under the alias-prefixed names before the null check, since
        // getColumnIndexOrThrow throws on a missing one.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableAlias));
        int colIndexTtnInformBRegId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TTN_INFORM_B_REG_ID", tableAlias));
        int colIndexTitle  = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", tableAlias));
        int colIndexNote = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_REG_ID", tableAlias));

        // A row with a null ID maps to null rather than to an empty record.
        if (c.isNull(colIndexId)) {
            return null;
        }

        return new ParcelableRecord(
                QueryBuilder.getNullableLong(c, colIndexId),
                QueryBuilder.getNullableLong(c, colIndexTtnInformBRegId),
                QueryBuilder.getNullableString(c, colIndexTitle),
                QueryBuilder.getNullableString(c, colIndexNote)
        );
    }

    @Override
    public String getTableName() {
        return "EGAIS_TTN_INFORM_B_REG_POSITION";
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> resultList = super.getWhereColumns(query);

        if (query != null && query instanceof MutableOperand) {
            MutableOperand context = (MutableOperand) query;

            // The parent column is qualified with the table name. A null condition from
            // conditionToSql leaves the base list unchanged.
            String sql = QueryBuilder.conditionToSql(getTableName() + "." + "TTN_INFORM_B_REG_ID", context.operand);
            if (sql != null) {
                resultList.add(sql);
            }
        }

        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List<String> resultList = super.getSelectColumns(query);

        if (query != null && query instanceof MutableOperand) {
            MutableOperand options = (MutableOperand) query;

            QueryBuilder.collectArguments(resultList, options.operand);
        }

        return resultList;
    }
}
