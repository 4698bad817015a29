/*
 * Converts TransferRequestDocument headers between cursor rows and ContentValues for
 * EGAIS_TRANSFER_TO_SHOP, without any join. toValues and readTransfer are the write and read sides
 * of one column mapping: the date passes through SqlHelper, and the state is stored by its enum
 * name. An OperandPairAlt query filters by transfer date on its left operand and by state on its
 * right. getSelectColumns gathers that query's arguments in the same left-then-right order.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.OperandPairAlt;
import ru.obvonex.tabletpos.engine.data.filter.TransferRequestQuery;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.TransferRequestDocument;

/**
 * Stores TransferRequestDocument headers in EGAIS_TRANSFER_TO_SHOP. As a TransferRequestQuery it also
 * supplies ordering by TRANSFER_DATE.
 */
public final class TransferToShopDao extends AbstractDao<TransferRequestDocument> implements TransferRequestQuery {
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    protected ContentValues toValues(TransferRequestDocument entity) {
        ContentValues v = new ContentValues();
        if (entity.getId() != null) {
            v.put("ID", entity.getId());
        }
        // Document fields take other names in the table: documentId goes to IDENTITY,
        // transferNumber to NUMBER and comment to NOTE, and readTransfer reads them back from
        // those same columns.
        v.put("IDENTITY", entity.getDocumentId());
        v.put("OWNER", entity.getOwner());
        v.put("NUMBER", entity.getTransferNumber());
        // The date is written with SqlHelper.toSqlValue and parsed back with
        // SqlHelper.parseSqlDate, so the two must agree on the stored format.
        v.put("TRANSFER_DATE", SqlHelper.toSqlValue(entity.getTransferDate()));
        v.put("NOTE", entity.getComment());
        // State is stored as the enum constant's name, and a null state throws
        // NullPointerException here. Renaming a constant would leave rows already stored
        // unreadable by valueOf in readTransfer.
        v.put("STATE", entity.getState().name());
        return v;
    }

    public TransferRequestDocument readTransfer(Cursor c, boolean fullRead, String prefix) {
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", prefix));
        int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", prefix));
        int colIndexNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NUMBER", prefix));
        int colIndexDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TRANSFER_DATE", prefix));
        int colIndexNote = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NOTE", prefix));
        int colIndexState = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATE", prefix));
        // A NULL ID yields null instead of a document. Constructor arguments run id, owner,
        // identity, number, date, note, state. STATE goes through RequestState.valueOf, which
        // throws if the stored text is null or names no constant.
        return c.isNull(colIndexId) ? null : new TransferRequestDocument(QueryBuilder.getNullableLong(c, colIndexId), QueryBuilder.getNullableString(c, colIndexOwner), QueryBuilder.getNullableString(c, colIndexIdentity), QueryBuilder.getNullableString(c, colIndexNumber), SqlHelper.parseSqlDate(c.getString(colIndexDate)), QueryBuilder.getNullableString(c, colIndexNote), TransferRequestDocument.RequestState.valueOf(c.getString(colIndexState)));
    }

    @Override
    public String getTableName() {
        return "EGAIS_TRANSFER_TO_SHOP";
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> resultList = super.getWhereColumns(query);
        if (query != null) {
            String conditionToSql;
            if (query instanceof OperandPairAlt) {
                // The left operand filters on the table-qualified TRANSFER_DATE and the right on
                // STATE. Each side is added only when conditionToSql returns a condition, so
                // either may be absent.
                conditionToSql = QueryBuilder.conditionToSql(getTableName() + '.' + "TRANSFER_DATE", ((OperandPairAlt) query).getLeft());
                if (conditionToSql != null) {
                    resultList.add(conditionToSql);
                }
                conditionToSql = QueryBuilder.conditionToSql(getTableName() + '.' + "STATE", ((OperandPairAlt) query).getRight());
                if (conditionToSql != null) {
                    resultList.add(conditionToSql);
                }
            }
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        List<String> resultList = super.getSelectColumns(query);
        if (query != null) {
            if (query instanceof OperandPairAlt) {
                // Arguments are collected left before right, matching the order in which
                // getWhereColumns adds the TRANSFER_DATE and STATE conditions.
                QueryBuilder.collectArguments(resultList, ((OperandPairAlt) query).getLeft());
                QueryBuilder.collectArguments(resultList, ((OperandPairAlt) query).getRight());
            }
        }
        return resultList;
    }

    @Override
    public TransferRequestDocument mapRow(Cursor c, boolean fullRead, String prefix) {
        return readTransfer(c, fullRead, prefix);
    }

    @Override
    public ContentValues toContentValues(TransferRequestDocument entity) {
        return toValues((TransferRequestDocument) entity);
    }

    @Override
    public Value getProduct(boolean ascending) {
        // Orders by TRANSFER_DATE, ascending when asked and otherwise with the DESCENDIG
        // direction; unlike the where conditions, the column name here carries no table prefix.
        return ascending ? new OrderExpression("TRANSFER_DATE") : new OrderExpression("TRANSFER_DATE", OrderExpression.Direction.DESCENDIG);
    }

    public TransferToShopDao(TransactionManager db) {
        super(db);
    }
}
