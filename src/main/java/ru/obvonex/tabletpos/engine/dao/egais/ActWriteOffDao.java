/*
 * Stores write-off documents in EGAIS_ACT_WRITE_OFF and supplies the filter and sort pieces that
 * the AbstractDao base combines into queries. Writing turns the three enums into their names and
 * the date into SqlHelper's SQL form, and reading reverses each step with valueOf and
 * parseSqlDate. Filtering uses an OptionalOperandPair: its first operand becomes a condition on
 * ACT_DATE and its second a condition on STATE, while getSelectColumns collects the operands'
 * arguments in that same first-then-second order. getItem supplies ordering by act date.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.ItemQuery;
import ru.obvonex.tabletpos.engine.data.filter.OptionalOperandPair;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument;

public final class ActWriteOffDao extends AbstractDao<WriteOffDocument> implements ItemQuery {

    public static final Companion Companion = new Companion(null);

    public ActWriteOffDao(TransactionManager db) {
        super(db);
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    @Override
    public WriteOffDocument mapRow(@NotNull Cursor c, boolean isJoinedQuery, String prefix) {
        return mapEntity(c, isJoinedQuery, prefix);
    }

    @Override
    public ContentValues toContentValues(@NotNull WriteOffDocument entity) {
        return entityToValues((WriteOffDocument) entity);
    }

    @Override
    public Value getItem(boolean ascending) {
        if (ascending) {
            return new OrderExpression("ACT_DATE");
        } else {
            return new OrderExpression("ACT_DATE", OrderExpression.Direction.DESCENDIG);
        }
    }

    @NotNull
    protected ContentValues entityToValues(@NotNull WriteOffDocument entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");

        ContentValues values = new ContentValues();
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        // mapEntity must read each column back into the matching constructor position.
        values.put("IDENTITY", entity.getIdentity());
        values.put("OWNER", entity.getOwner());
        // Enums are stored by name(), so renaming a WriteOffReason, WriteOffDocumentState or
        // ApiVersion constant leaves existing rows unreadable by valueOf in mapEntity; reason,
        // state and version must be non-null here.
        values.put("TYPE_WRITE_OFF", entity.getReason().name());
        values.put("NUMBER", entity.getNumber());
        // The date is stored in SqlHelper's SQL form, and ACT_DATE is also the sort column in
        // getItem and the first filter column, so ordering and conditions run on this stored
        // value.
        values.put("ACT_DATE", SqlHelper.toSqlValue(entity.getDate()));
        values.put("NOTE", entity.getNote());
        values.put("STATE", entity.getState().name());
        values.put("VERSION", entity.getVersion().name());
        return values;
    }

    @Nullable
    public WriteOffDocument mapEntity(@NotNull Cursor c, boolean isJoinedQuery, String prefix) {
        Intrinsics.checkParameterIsNotNull(c, "c");

        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", prefix));
        int colIndexSerialId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", prefix));
        int colIndexTypeWriteOff = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TYPE_WRITE_OFF", prefix));
        int colIndexNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NUMBER", prefix));
        int colIndexActDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACT_DATE", prefix));
        int colIndexNote = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NOTE", prefix));
        int colIndexState = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATE", prefix));
        int colIndexVersion = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("VERSION", prefix));

        WriteOffDocument entity = null;
        // A null ID yields null, so a row with no document maps to nothing rather than to an empty
        // entity.
        if (!c.isNull(colIndexId)) {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException for a null one, so TYPE_WRITE_OFF, STATE and VERSION must hold
            // valid constant names.
            entity = new WriteOffDocument(
                    QueryBuilder.getNullableLong(c, colIndexId),
                    QueryBuilder.getNullableString(c, colIndexOwner),
                    QueryBuilder.getNullableString(c, colIndexSerialId),
                    WriteOffDocument.WriteOffReason.valueOf(c.getString(colIndexTypeWriteOff)),
                    QueryBuilder.getNullableString(c, colIndexNumber),
                    SqlHelper.parseSqlDate(c.getString(colIndexActDate)),
                    QueryBuilder.getNullableString(c, colIndexNote),
                    WriteOffDocument.WriteOffDocumentState.valueOf(c.getString(colIndexState)),
                    ApiVersion.valueOf(QueryBuilder.getNullableString(c, colIndexVersion))
            );
        }
        return entity;
    }

    @NotNull
    @Override
    public String getTableName() {
        return "EGAIS_ACT_WRITE_OFF";
    }

    @NotNull
    @Override
    public List<String> getWhereColumns(@Nullable QueryBase query) {
        // Starts from the base class's conditions and appends to that same list.
        List<String> resultList = super.getWhereColumns(query);

        if (query == null) {
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
            return resultList;
        }

        // Each operand adds a condition only when conditionToSql returns SQL for it; a null result
        // adds nothing for that half of the pair.
        if (query instanceof OptionalOperandPair) {
            String sql;

            // Columns are qualified with the table name, giving for example
            // EGAIS_ACT_WRITE_OFF.ACT_DATE, so the condition names its column unambiguously.
            sql = QueryBuilder.conditionToSql(getTableName() + ".ACT_DATE", ((OptionalOperandPair) query).getFirst());
            if (sql != null) {
                resultList.add(sql);
            }

            sql = QueryBuilder.conditionToSql(getTableName() + ".STATE", ((OptionalOperandPair) query).getSecond());
            if (sql != null) {
                resultList.add(sql);
            }
        }

        Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        return resultList;
    }

    @NotNull
    @Override
    public List<String> getSelectColumns(@Nullable QueryBase query) {
        List<String> resultList = super.getSelectColumns(query);

        if (query == null) {
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
            return resultList;
        }

        // Arguments of the first operand are collected before those of the second, matching the
        // order in which getWhereColumns adds the ACT_DATE and STATE conditions.
        if (query instanceof OptionalOperandPair) {
            QueryBuilder.collectArguments(resultList, ((OptionalOperandPair) query).getFirst());
            QueryBuilder.collectArguments(resultList, ((OptionalOperandPair) query).getSecond());
        }

        Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        return resultList;
    }

    /**
     * Holds no members; it exists only as the static Companion instance.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
