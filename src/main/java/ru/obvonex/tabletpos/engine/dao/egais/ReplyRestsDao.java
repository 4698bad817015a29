/*
 * Stores RestsDateDocument entities in EGAIS_REPLY_RESTS and reads them back joined with
 * UTM_DOCUMENTS on a shared ID. The table and column names live in private static fields, reached
 * through static getters and the Companion. SELECT_QUERY is built from those names when the class
 * loads. Every read uses that join query, and OperandSet filters also get the where conditions and
 * select arguments that the injected UtmDocumentsDao builds for the same filter.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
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
import ru.obvonex.tabletpos.engine.egais2.RestsDateDocument;

public final class ReplyRestsDao extends AbstractDao {

    /**
     * Builds the UTM_DOCUMENTS part of OperandSet filters; set once in the constructor and never
     * replaced.
     */
    private final UtmDocumentsDao utmDocumentDao;

    @Override
    public String getTableName() {
        return COMPANION.getTableName();
    }

    public ReplyRestsDao(TransactionManager db, UtmDocumentsDao utmDocumentDao) {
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
        return readRest(cursor, z, str);
    }

    @Override
    public ContentValues toContentValues(IdentifiedEntity identifiedEntity) {
        return entityToValues((RestsDateDocument) identifiedEntity);
    }

    /**
     * The smart flag is ignored and every select runs SELECT_QUERY. Because of the inner join,
     * only rests rows whose ID has a matching UTM_DOCUMENTS row are returned.
     */
    @Override
    public String selectSql(boolean smart) {
        return COMPANION.getSelectQuery();
    }

    protected ContentValues entityToValues(RestsDateDocument entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        ContentValues values = new ContentValues();
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        // The column names come from the Companion, the same names that readRest and SELECT_QUERY
        // use, so changing a field here changes all three.
        values.put(COMPANION.getOwnerColumn(), entity.getOwner());
        values.put(COMPANION.getRestsDateColumn(), SqlHelper.toSqlValue(entity.getRestsDate()));
        return values;
    }

    /**
     * Column names are prefixed with str before lookup, and a missing column throws. ID may be
     * null, but a null owner or a null parsed rests date fails the checks with
     * IllegalStateException.
     */
    public RestsDateDocument readRest(Cursor cursor, boolean z, String str) {
        Intrinsics.checkParameterIsNotNull(cursor, "c");
        int colIndexId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", str));
        int colIndexOwner = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COMPANION.getOwnerColumn(), str));
        int colIndexRestsDate = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn(COMPANION.getRestsDateColumn(), str));
        Long id = QueryBuilder.getNullableLong(cursor, colIndexId);
        String owner = QueryBuilder.getNullableString(cursor, colIndexOwner);
        Intrinsics.checkExpressionValueIsNotNull(owner, "getString(c, colIndexOwner)");
        Date restsDate = SqlHelper.parseSqlDate(cursor.getString(colIndexRestsDate));
        Intrinsics.checkExpressionValueIsNotNull(restsDate, "DBUtils.convertDateFromD\u2026tring(colIndexRestsDate))");
        return new RestsDateDocument(id, owner, restsDate);
    }

    @Override
    public List<String> getWhereColumns(QueryBase queryBase) {
        List<String> resultList = super.getWhereColumns(queryBase);
        if (queryBase == null) {
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        } else {
            if (queryBase instanceof OperandSet) {
                // For an OperandSet, the conditions that UtmDocumentsDao builds for the same
                // filter are appended after the base ones; any other filter type gets only the
                // base list.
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
                // Select arguments from UtmDocumentsDao are appended the same way, after the base
                // arguments, matching the order used in getWhereColumns.
                List<String> valuesAsList = utmDocumentDao.getSelectColumns(queryBase);
                Intrinsics.checkExpressionValueIsNotNull(valuesAsList, "sqlUtmDocumentDAO.getSelectColumns(filter)");
                resultList.addAll(valuesAsList);
            }
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        }
        return resultList;
    }

    /**
     * Forwards each name request to the static getters, which read the private static fields.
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

        public String getSelectQuery() {
            return getSelectQueryValue();
        }
    }

    /**
     * Static fields initialise in textual order. These three must stay above COMPANION and
     * SELECT_QUERY, because SELECT_QUERY reads TABLE_NAME through COMPANION. If TABLE_NAME came
     * later, the query would contain "null" as the table name; if COMPANION came after
     * SELECT_QUERY, class initialisation would throw NullPointerException.
     */
    private static String TABLE_NAME = "EGAIS_REPLY_RESTS";
    private static String COLUMN_OWNER = "OWNER";
    private static String COLUMN_RESTS_DATE = "RESTS_DATE";
    public static final Companion COMPANION = new Companion(null);
    /**
     * Selects every rests column plus UtmDocumentsDao.columns. The inner join drops rests rows
     * that have no UTM_DOCUMENTS entry with the same ID.
     */
    private static final String SELECT_QUERY = "\n                select " + COMPANION.getTableName() + ".*,\n                " + UtmDocumentsDao.columns + "\n                from " + COMPANION.getTableName() + "\n                    INNER JOIN UTM_DOCUMENTS\n                        ON " + COMPANION.getTableName() + ".ID = UTM_DOCUMENTS.ID\n                ";
}
