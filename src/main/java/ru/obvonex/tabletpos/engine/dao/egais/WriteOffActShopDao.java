/*
 * Maps write-off acts between EGAIS_ACT_WRITE_OFF_SHOP rows and WriteOffAct objects through the
 * typed AbstractDao<WriteOffAct> base. buildValues stores the reason and state enums by name and
 * the act date through SqlHelper, and readEntity reverses each of those encodings. An OperandPair
 * query filters ACT_DATE with its first operand and STATE with its second. The WHERE fragments and
 * their collected arguments are produced in that same order. As a ProductQuery it also supplies an
 * ACT_DATE ordering through getProduct.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.filter.ProductQuery;
import ru.obvonex.tabletpos.engine.data.filter.OperandPair;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.WriteOffAct;
import ru.obvonex.tabletpos.engine.egais2.WriteOffAct.WriteOffActState;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument;

public final class WriteOffActShopDao extends AbstractDao<WriteOffAct> implements ProductQuery {

    public WriteOffActShopDao(final TransactionManager pManager) {
        super(pManager);
    }

    @Override
    public WriteOffAct mapRow(final Cursor pCursor, final boolean pAliased, final String pAlias){
        return readEntity(pCursor, pAliased, pAlias);
    }

    @Override
    public ContentValues toContentValues(final WriteOffAct pContainer){
        return buildValues((WriteOffAct)pContainer);
    }

    protected ContentValues buildValues(final WriteOffAct entity) {
        ContentValues values = new android.content.ContentValues();
        // A new act with no id leaves ID out of the values instead of writing NULL.
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        // The IDENTITY column holds the act's reference, which readEntity passes back as the third
        // constructor argument.
        values.put("IDENTITY", entity.getReference());
        values.put("OWNER", entity.getOwner());
        // Both enums are stored by name, so renaming a WriteOffReason or WriteOffActState constant
        // makes existing rows unreadable.
        values.put("TYPE_ACT_WRITE_OFF", entity.getReason().name());
        values.put("NUMBER", entity.getNumber());
        values.put("ACT_DATE", SqlHelper.toSqlValue(entity.getActDate()));
        values.put("NOTE", entity.getComment());
        values.put("STATE", entity.getState().name());
        return values;
    }

    /**
     * Columns are looked up under pAlias, and pAliased is not used; a missing column makes
     * getColumnIndexOrThrow throw.
     */
    public WriteOffAct readEntity(final Cursor c, final boolean pAliased, final String pAlias) {
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.aliasColumn("ID", pAlias));
        int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.aliasColumn("OWNER", pAlias));
        int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.aliasColumn("IDENTITY", pAlias));
        int colIndexTypeActWriteOff = c.getColumnIndexOrThrow(QueryBuilder.aliasColumn("TYPE_ACT_WRITE_OFF", pAlias));
        int colIndexNumber = c.getColumnIndexOrThrow(QueryBuilder.aliasColumn("NUMBER", pAlias));
        int colIndexActDate = c.getColumnIndexOrThrow(QueryBuilder.aliasColumn("ACT_DATE", pAlias));
        int colIndexNote = c.getColumnIndexOrThrow(QueryBuilder.aliasColumn("NOTE", pAlias));
        int colIndexState = c.getColumnIndexOrThrow(QueryBuilder.aliasColumn("STATE", pAlias));
        // A NULL ID yields null, so a row without an act is skipped rather than turned into an
        // empty object.
        if (!c.isNull(colIndexId)) {
            Long id = QueryBuilder.getNullableLong(c, colIndexId);
            String owner = QueryBuilder.getNullableString(c, colIndexOwner);
            String identifier = QueryBuilder.getNullableString(c, colIndexIdentity);
            String number = QueryBuilder.getNullableString(c, colIndexNumber);
            // ACT_DATE, TYPE_ACT_WRITE_OFF and STATE are read with plain getString. A NULL reason
            // or state therefore reaches valueOf and throws, as does a name that matches no
            // constant.
            Date actDate = SqlHelper.parseSqlDate(c.getString(colIndexActDate));
            String typeStr = c.getString(colIndexTypeActWriteOff);
            WriteOffDocument.WriteOffReason type = WriteOffDocument.WriteOffReason.valueOf(typeStr);
            String note = QueryBuilder.getNullableString(c, colIndexNote);
            String stateStr = c.getString(colIndexState);
            WriteOffActState state = WriteOffActState.valueOf(stateStr);
            // Constructor order differs from column order: the date comes before the reason, and
            // the note comes before the state.
            return new WriteOffAct(id, owner, identifier, number, actDate, type, note, state);
        } else {
            return null;
        }
    }

    @Override
    public String getTableName() {
        return "EGAIS_ACT_WRITE_OFF_SHOP";
    }

    @Override
    public List<String> getWhereColumns(final QueryBase pQuery) {
        List<String> resultList = super.getWhereColumns(pQuery);
        if (pQuery == null){
            return resultList;
        }
        // Only OperandPair adds conditions; any other non-null query keeps just the base
        // conditions.
        if (pQuery instanceof OperandPair) {
            // An operand that gives a null condition is skipped, so either filter can be left
            // unset on its own.
            String actDateCondition = QueryBuilder.conditionToSql(getTableName() + ".ACT_DATE", ((OperandPair)pQuery).getFirst());
            if (actDateCondition != null){
                resultList.add(actDateCondition);
            }
            String stateCondition = QueryBuilder.conditionToSql(getTableName() + ".STATE", ((OperandPair)pQuery).getSecond());
            if (stateCondition != null){
                resultList.add(stateCondition);
            }
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(final QueryBase pQuery) {
        List<String> resultList = super.getSelectColumns(pQuery);
        if (pQuery == null){
            return resultList;
        }
        if (pQuery instanceof OperandPair) {
            // Arguments are collected first for the date and then for the state, matching the
            // order of the WHERE conditions above.
            QueryBuilder.collectArguments(resultList, ((OperandPair)pQuery).getFirst());
            QueryBuilder.collectArguments(resultList, ((OperandPair)pQuery).getSecond());
        }
        return resultList;
    }

    // Ascending by act date when true, descending otherwise.
    @Override
    public Value getProduct(final boolean pWithReversOrder) {
        return (pWithReversOrder) ?
                (Value) new OrderExpression("ACT_DATE") :
                (Value) new OrderExpression("ACT_DATE", OrderExpression.Direction.DESCENDIG);
    }

    /**
     * Carries no members; its private constructor leaves the Companion field as its only instance.
     */
    public final static class Companion {
        private Companion() {
        }
    }

    public final static Companion Companion = new Companion();
}
