/*
 * Stores DateDocument entities in EGAIS_REPLY_RESTS_SHOP and reads them through a join with
 * UTM_DOCUMENTS on ID. Table and column names come from private static fields, reached through
 * static getters and the Companion. SELECT_QUERY is assembled from them at class load. Every read
 * uses that query, and OperandSet filters also get the where conditions and select arguments
 * produced by the injected UtmDocumentsDao.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.OperandSet;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.DateDocument;

public final class ReplyRestsShopDao extends AbstractDao {

    /**
     * Used only to extend OperandSet filters; set once in the constructor.
     */
    private final UtmDocumentsDao utmDocumentDao;

    @Override
    public String getTableName() {
        return COMPANION.getTableName();
    }

    public ReplyRestsShopDao(TransactionManager db, UtmDocumentsDao utmDocumentDao) {
        super(db);
        Intrinsics.checkParameterIsNotNull(db, "db");
        Intrinsics.checkParameterIsNotNull(utmDocumentDao, "sqlUtmDocumentDAO");
        this.utmDocumentDao = utmDocumentDao;
    }

    public static final String getTableNameValue() {
        return TABLE_NAME;
    }

    public static final String getOwnerColumnValue() {
        return COLUMN_OWNER;
    }

    public static final String getRestsDateColumnValue() {
        return COLUMN_RESTS_DATE;
    }

    public static final String getSelectQueryValue() {
        return SELECT_QUERY;
    }

    @Override
    public Object mapRow(Cursor cursor, boolean z, String str) {
        return readRestShop(cursor, z, str);
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity identifiedEntity) {
        return entityToValues((DateDocument) identifiedEntity);
    }

    /**
     * smart is not consulted, so every select is the UTM_DOCUMENTS join defined in SELECT_QUERY.
     */
    @Override
    public String selectSql(boolean smart) {
        return COMPANION.getSelectQuery();
    }

    protected ContentValues entityToValues(DateDocument entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        ContentValues values = new ContentValues();
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        values.put(COMPANION.getOwnerColumn(), entity.getOwner());
        // The entity's date field is written to the RESTS_DATE column through
        // SqlHelper.toSqlValue, which readRestShop reverses with parseSqlDate.
        values.put(COMPANION.getRestsDateColumn(), SqlHelper.toSqlValue(entity.getDate()));
        return values;
    }

    /**
     * All three columns are looked up before any value is read, so a missing one throws. The
     * values go straight into the DateDocument constructor, and this method makes no null check of
     * its own on ID, owner or date.
     */
    public DateDocument readRestShop(Cursor cursor, boolean z, String str) {
        Intrinsics.checkParameterIsNotNull(cursor, "c");
        int colIndexId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", str));
        int colIndexOwner = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COMPANION.getOwnerColumn(), str));
        int colIndexRestsDate = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COMPANION.getRestsDateColumn(), str));
        return new DateDocument(QueryBuilder.getNullableLong(cursor, colIndexId), QueryBuilder.getNullableString(cursor, colIndexOwner), SqlHelper.parseSqlDate(cursor.getString(colIndexRestsDate)));
    }

    @Override
    public List<String> getWhereColumns(QueryBase queryBase) {
        List<String> resultList = super.getWhereColumns(queryBase);
        if (queryBase == null) {
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        } else {
            // Only OperandSet filters are forwarded to UtmDocumentsDao, and its conditions are
            // appended after the base list.
            if (queryBase instanceof OperandSet) {
                List<String> whereClauseAsList = utmDocumentDao.getWhereColumns(queryBase);
                Intrinsics.checkExpressionValueIsNotNull(whereClauseAsList, "sqlUtmDocumentDAO.getWhereColumns(filter)");
                resultList.addAll(whereClauseAsList);
            }
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase queryBase) {
        List<String> resultList = super.getSelectColumns(queryBase);
        if (queryBase == null) {
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        } else {
            if (queryBase instanceof OperandSet) {
                // Arguments follow the same rule and are appended after the base arguments, in
                // step with getWhereColumns.
                List<String> valuesAsList = utmDocumentDao.getSelectColumns(queryBase);
                Intrinsics.checkExpressionValueIsNotNull(valuesAsList, "sqlUtmDocumentDAO.getSelectColumns(filter)");
                resultList.addAll(valuesAsList);
            }
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        }
        return resultList;
    }

    /**
     * Textual order matters here. These fields must be set before COMPANION and SELECT_QUERY
     * below, because SELECT_QUERY calls COMPANION.getTableName(), which reads TABLE_NAME while the
     * class is initialising.
     */
    private static String TABLE_NAME = "EGAIS_REPLY_RESTS_SHOP";
    private static String COLUMN_OWNER = "OWNER";
    private static String COLUMN_RESTS_DATE = "RESTS_DATE";
    public static final Companion COMPANION = new Companion(null);
    /**
     * Example: with TABLE_NAME EGAIS_REPLY_RESTS_SHOP, the query selects EGAIS_REPLY_RESTS_SHOP.*
     * and UtmDocumentsDao.columns and inner-joins UTM_DOCUMENTS on EGAIS_REPLY_RESTS_SHOP.ID =
     * UTM_DOCUMENTS.ID, so shop rows with no matching document are left out.
     */
    private static final String SELECT_QUERY = "\n                select " + COMPANION.getTableName() + ".*,\n                " + UtmDocumentsDao.columns + "\n                from " + COMPANION.getTableName() + "\n                    INNER JOIN UTM_DOCUMENTS\n                    ON " + COMPANION.getTableName() + ".ID = UTM_DOCUMENTS.ID\n                ";

    /**
     * This nested class may be declared below the fields that use it; only the order of the static
     * field initialisers matters.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public String getTableName() {
            return getTableNameValue();
        }

        public String getOwnerColumn() {
            return getOwnerColumnValue();
        }

        public String getRestsDateColumn() {
            return getRestsDateColumnValue();
        }

        public String getSelectQuery(){
            return getSelectQueryValue();
        }
    }
}
