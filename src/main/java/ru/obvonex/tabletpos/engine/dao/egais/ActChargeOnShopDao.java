/*
 * Maps act documents to and from rows of the EGAIS_ACT_CHARGE_ON_SHOP table for the AbstractDao
 * machinery. Writing goes through entityToValues, which turns an ActDocument into ContentValues.
 * Reading goes through readAct, which rebuilds one from a cursor row. Enum fields are stored by
 * name and parsed back with valueOf, so the two directions must stay in step. An OperandPair
 * filter adds a date condition and a state condition, and getOperand supplies the ACT_DATE
 * ordering.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.OperandPair;
import ru.obvonex.tabletpos.engine.data.filter.OperandQuery;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ActDocument;

public final class ActChargeOnShopDao extends AbstractDao<ActDocument> implements OperandQuery {

    @Override
    public String getTableName() {
        return "EGAIS_ACT_CHARGE_ON_SHOP";
    }

    public ActChargeOnShopDao(TransactionManager db) {
        super(db);

    }

    /**
     * The flag only switches direction on the act date: true gives an ACT_DATE order built without
     * a direction argument, and false gives the same column with DESCENDIG.
     */
    @Override
    public Value getOperand(boolean z) {
        return z ? (Value) new OrderExpression("ACT_DATE") : (Value) new OrderExpression("ACT_DATE", OrderExpression.Direction.DESCENDIG);
    }

    @Override // ru.obvonex.tabletpos.engine.core.AbstractDao
    public ActDocument mapRow(Cursor cursor, boolean z, String str) {
        return readAct(cursor, z, str);
    }

    @Override // ru.obvonex.tabletpos.engine.core.AbstractDao
    public ContentValues toContentValues(ActDocument identifiedEntity) {
        return entityToValues((ActDocument) identifiedEntity);
    }

    @Override
    public List<String> getWhereColumns(QueryBase queryBase) {
        // The base list is extended in place. For an OperandPair, the first operand becomes a
        // condition on ACT_DATE and the second a condition on STATE, both qualified with the table
        // name. An operand for which conditionToSql returns null adds nothing, so a pair with only
        // a state filter yields just the STATE condition.
        List<String> resultList = super.getWhereColumns(queryBase);
        if (queryBase == null) {
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        } else {
            if (queryBase instanceof OperandPair) {
                String conditionToSql = QueryBuilder.conditionToSql(getTableName() + ".ACT_DATE", ((OperandPair) queryBase).getFirst());
                if (conditionToSql != null) {
                    resultList.add(conditionToSql);
                }
                String conditionToSql2 = QueryBuilder.conditionToSql(getTableName() + ".STATE", ((OperandPair) queryBase).getSecond());
                if (conditionToSql2 != null) {
                    resultList.add(conditionToSql2);
                }
            }
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase queryBase) {
        // Arguments are gathered from the first operand and then from the second, the same order
        // in which getWhereColumns adds the ACT_DATE and STATE conditions; keep the two methods in
        // step when changing either.
        List<String> resultList = super.getSelectColumns(queryBase);
        if (queryBase == null) {
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        } else {
            if (queryBase instanceof OperandPair) {
                QueryBuilder.collectArguments(resultList, ((OperandPair) queryBase).getFirst());
                QueryBuilder.collectArguments(resultList, ((OperandPair) queryBase).getSecond());
            }
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        }
        return resultList;
    }

    protected ContentValues entityToValues(final ActDocument entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        final ContentValues values = new ContentValues();
        // An entity without an ID writes no ID column at all, rather than a null one.
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        values.put("IDENTITY", entity.getIdentity());
        values.put("OWNER", entity.getOwner());
        // Enums are stored by name(), and readAct parses them back with valueOf, so renaming a
        // constant makes rows already holding the old name unreadable.
        values.put("TYPE_ACT_CHARGE_ON_SHOP", entity.getTypeChargeOn().name());
        values.put("NUMBER", entity.getNumber());
        values.put("ACT_DATE", SqlHelper.toSqlValue(entity.getActDate()));
        // The mapping crosses over: extra2 goes to NOTE and extra1 to ACT_WRITE_OFF. readAct reads
        // them back the same way, so both directions must change together.
        values.put("NOTE", entity.getExtra2());
        values.put("ACT_WRITE_OFF", entity.getExtra1());
        values.put("STATE", entity.getState().name());
        return values;
    }

    /**
     * Holder with no members, reached only through the COMPANION instance; the marker constructor
     * just delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Every column index is resolved before anything is read. A cursor lacking any of the nine
     * columns, after prefixing with str, throws IllegalArgumentException even for a row whose ID
     * is null.
     */
    public ActDocument readAct(final Cursor c, final boolean z, final String str) {
        Intrinsics.checkParameterIsNotNull(c, "c");
        final int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", str));
        final int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", str));
        final int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", str));
        final int colIndexTypeActChargeOnShop = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TYPE_ACT_CHARGE_ON_SHOP", str));
        final int colIndexNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NUMBER", str));
        final int colIndexActDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACT_DATE", str));
        final int colIndexNote = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NOTE", str));
        final int colIndexActWriteOff = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACT_WRITE_OFF", str));
        final int colIndexState = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATE", str));
        // A null ID yields null instead of an entity, so callers of readAct and mapRow must handle
        // a null result.
        if (c.isNull(colIndexId)){
            return null;
        }
        else {
            final Long id = QueryBuilder.getNullableLong(c, colIndexId);
            final String owner = QueryBuilder.getNullableString(c, colIndexOwner );
            // Owner, number, act date, charge-on type and state must be non-null, or reading
            // throws. Identity, note and write-off may stay null.
            Intrinsics.checkExpressionValueIsNotNull(owner, "getString(c, colIndexOwner)");
            final String identity = QueryBuilder.getNullableString(c, colIndexIdentity);
            final String number = QueryBuilder.getNullableString(c, colIndexNumber);
            Intrinsics.checkExpressionValueIsNotNull(number, "getString(c, colIndexNumber)");
            final String sqlDate = c.getString(colIndexActDate);
            final Date actDate = SqlHelper.parseSqlDate(sqlDate);
            Intrinsics.checkExpressionValueIsNotNull(actDate, "DBUtils.convertDateFromD\u2026tString(colIndexActDate))");
            final String chargeOn = c.getString(colIndexTypeActChargeOnShop);
            Intrinsics.checkExpressionValueIsNotNull(chargeOn, "c.getString(colIndexTypeActChargeOnShop)");
            // valueOf throws IllegalArgumentException for a stored name that is not a ChargeOnType
            // constant; the same holds for STATE and DocState below.
            final ActDocument.ChargeOnType typeChargeOn = ActDocument.ChargeOnType.valueOf(chargeOn);
            final String extra2 = QueryBuilder.getNullableString(c, colIndexNote);
            final String extra1 = QueryBuilder.getNullableString(c, colIndexActWriteOff);
            final String docState = c.getString(colIndexState);
            Intrinsics.checkExpressionValueIsNotNull(docState, "c.getString(colIndexState)");
            final ActDocument.DocState state = ActDocument.DocState.valueOf(docState);
            // Arguments follow the constructor's order, with extra2 (read from NOTE) passed before
            // extra1 (read from ACT_WRITE_OFF).
            return new ActDocument(id, owner, identity, number, actDate, typeChargeOn, extra2, extra1, state);
        }

    }

    public static final Companion COMPANION = new Companion(null);
}
