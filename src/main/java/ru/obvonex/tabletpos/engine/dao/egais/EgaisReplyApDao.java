/*
 * Maps OwnerOnlyDocument rows of EGAIS_REPLY_AP, each of which shares its ID with a UTM_DOCUMENTS
 * row. Reads always go through a fixed query that joins the two tables and adds the UTM columns,
 * while writes carry only ID and OWNER. For OperandSet filters the UTM DAO supplies extra
 * conditions and arguments, which are appended after the base ones.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.filter.OperandSet;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.OwnerOnlyDocument;

/**
 * Dao for entity {@link OwnerOnlyDocument}
 */
public final class EgaisReplyApDao extends AbstractDao {

    /**
     * Supplies the UTM_DOCUMENTS conditions and their arguments for OperandSet filters.
     */
    private final UtmDocumentsDao utmDao;

    /**
     * Assigned in the static block and read through the TableNames instance.
     */
    private static String tableName;
    private static String ownerColumn;
    private static final String selectQuery;

    /**
     * Collection of table names and other things associated with the table
     */
    public static final TableNames names;

    static {
        // tableName must be assigned before selectQuery is built below, because the query reads it
        // through names.getTableName(); in the reverse order the string "null" would appear in the
        // query as the table name.
        tableName = "EGAIS_REPLY_AP";
        ownerColumn = "OWNER";

        names = new TableNames();
        // Selects every column of this table plus UtmDocumentsDao.columns and joins on equal IDs,
        // so only replies with a matching UTM_DOCUMENTS row are returned.
        selectQuery = "\n" +
                "                select " + names.getTableName() + ".*,\n" +
                "                " + UtmDocumentsDao.columns + "\n" +
                "                from " + names.getTableName() + "\n" +
                "                    INNER JOIN UTM_DOCUMENTS\n" +
                "                        ON " + names.getTableName() + ".ID = UTM_DOCUMENTS.ID\n" +
                "                ";

    }


    /**
     * Collections of table names and some queries
     */
    public static final class TableNames {

        /**
         * Private, so only EgaisReplyApDao can create an instance, which it does once for names.
         */
        private TableNames() {
        }

        /**
         * Genuine table name
         */
        public String getTableName() {
            return EgaisReplyApDao.tableName;
        }

        /**
         * Owner column name
         */
        public String getOwnerColumn() {
            return EgaisReplyApDao.ownerColumn;
        }

        /**
         * Select query
         */
        public String getSelectQuery() {
            return EgaisReplyApDao.selectQuery;
        }

    }


    public EgaisReplyApDao(final TransactionManager db, UtmDocumentsDao sqlUtmDocumentDAO) {
        super(db);
        this.utmDao = sqlUtmDocumentDAO;
    }

    @Override
    public ContentValues toContentValues(final IdentifiedEntity entity) {
        return toContentValues((OwnerOnlyDocument)entity);
    }


    @Override
    public String selectSql(final boolean forList) {
        return names.getSelectQuery();
    }

    protected ContentValues toContentValues(final OwnerOnlyDocument entity) {
        final ContentValues values = new ContentValues();
        // ID is put only when it is set. The owner goes into the column whose name is held in
        // names.
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        values.put(names.getOwnerColumn(), entity.getOwner());
        return values;
    }

    @Override
    public String getTableName() {
        return names.getTableName();
    }


    @Override
    public OwnerOnlyDocument mapRow(final Cursor c, final boolean forList, final String prefix) {
        final int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        final int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(names.getOwnerColumn(), prefix));
        return new OwnerOnlyDocument(QueryBuilder.getNullableLong(c, colIndexId), QueryBuilder.getNullableString(c, colIndexOwner));
    }

    @Override
    public List<String> getWhereColumns(final QueryBase filter) {
        // Base conditions come first and UTM conditions are appended after them. getSelectColumns
        // appends its values in the same order, so each placeholder gets its own value.
        List<String> resultList = super.getWhereColumns(filter);
        // Without a filter only the base conditions apply.
        if (filter == null) {
            return resultList;
        }
        if (filter instanceof OperandSet) {
            List<String> utm = utmDao.getWhereColumns(filter);
            resultList.addAll(utm);
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(final QueryBase filter) {
        // The append order must match getWhereColumns, or the arguments would bind to the
        // wrong conditions.
        List<String> resultList = super.getSelectColumns(filter);
        if (filter == null) {
            return resultList;
        }
        if (filter instanceof OperandSet) {
            List<String> utm = utmDao.getSelectColumns(filter);
            resultList.addAll(utm);
        }
        return resultList;
    }
}
