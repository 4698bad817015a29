/*
 * Maps MarkedPosition entities to and from rows of EGAIS_TTN_POSITION_MARK, where each row belongs
 * to a waybill position through TTN_POSITION_ID. mapRow and toContentValues handle the four
 * columns. An OptionalOperandMutable query filters marks by that position id through its operand
 * in getWhereColumns, and getSelectColumns collects the same operand's arguments.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.filter.OptionalOperandMutable;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition;

public final class TtnPositionMarkDao extends AbstractDao<MarkedPosition>{
    public TtnPositionMarkDao(TransactionManager tm){
        super(tm);
    }

    @Override
    public MarkedPosition mapRow(Cursor c, boolean primaryOnly, String tableAlias) {
        MarkedPosition result = null;

        // All four columns are looked up before the null check, so each must be in the cursor
        // under the alias-prefixed name or getColumnIndexOrThrow throws.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableAlias));
        int colIndexTtsPosId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TTN_POSITION_ID", tableAlias));
        int colIndexBoxNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("BOX_NUMBER", tableAlias));
        int colIndexMark = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("MARK", tableAlias));

        // Only a non-null ID produces an entity; otherwise null is returned.
        if (!c.isNull(colIndexId)) {
            result = new MarkedPosition(
                    QueryBuilder.getNullableLong(c, colIndexId),
                    QueryBuilder.getNullableLong(c, colIndexTtsPosId),
                    QueryBuilder.getNullableString(c, colIndexBoxNumber),
                    QueryBuilder.getNullableString(c, colIndexMark)
            );
        }

        return result;
    }

    @Override
    protected ContentValues toContentValues(MarkedPosition entity){
        ContentValues result = new ContentValues();

        // ID is written only when the entity has one, so a new mark leaves the column out of the
        // values.
        if (entity.getId() != null) {
            result.put("ID", entity.getId());
        }
        // TTN_POSITION_ID is filled from getNumber and BOX_NUMBER from getIdentity. mapRow passes
        // these two columns back as the second and third constructor arguments, so this pairing
        // and the constructor order must stay in step.
        result.put("TTN_POSITION_ID", entity.getNumber());
        result.put("BOX_NUMBER", entity.getIdentity());
        result.put("MARK", entity.getMark());
        return result;
    }

    @Override
    public String getTableName() {
        return "EGAIS_TTN_POSITION_MARK";
    }

    @Override
    public List<String> getWhereColumns(QueryBase query){
        List<String> resultList = super.getWhereColumns(query);

        // A null query keeps the base conditions unchanged.
        if (query == null) {
            return resultList;
        }

        if (query instanceof OptionalOperandMutable) {
            OptionalOperandMutable context = (OptionalOperandMutable) query;
            // The position id condition is qualified with the table name and skipped when
            // conditionToSql yields null.
            String sql = QueryBuilder.conditionToSql(getTableName() + "." + "TTN_POSITION_ID", context.getOperand());
            if (sql != null) {
                resultList.add(sql);
            }
        }

        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List<String> resultList = super.getSelectColumns(query);

        if (query == null) {
            return resultList;
        }

        if(query instanceof OptionalOperandMutable) {
            OptionalOperandMutable operand = (OptionalOperandMutable) query;

            // Collects arguments from the same operand that getWhereColumns turns into the
            // TTN_POSITION_ID condition.
            QueryBuilder.collectArguments(resultList, operand.getOperand());
        }

        return resultList;
    }

    /**
     * Has no members and a private constructor, so COMPANION is its only instance.
     */
    public static final class Companion {
        private Companion(){}
    }

    public static final Companion COMPANION = new Companion();
}
