/*
 * Stores exchange documents in the UTM_DOCUMENTS table and keeps their XML files in UtmFileStorage
 * in step with the rows. On write, toContentValues hands the bean's XML file to the storage and
 * records only the stored file name. On read, mapRow and the after-insert and after-update hooks
 * turn that name back into a storage path. Writes that do not import a file, and both delete
 * hooks, raise the xmlMissing flag, and cleanupIfNeeded later runs deleteOrphanFiles to remove
 * stored files that no row names. Filters follow the OperandSet fields, and selectWares lists
 * processed documents in an order given by the caller's type list.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.filter.OperandSet;
import ru.obvonex.tabletpos.engine.data.filter.WareSelector;
import ru.obvonex.tabletpos.engine.egais.UtmFileStorage;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;

public class UtmDocumentsDao extends AbstractDao<ExchangeDocument> implements WareSelector {

    /**
     * Base of selectWares. Only rows whose STATUS holds the PROCESSED constant name are returned,
     * whatever types the caller passes.
     */
    private static final String selectQuery =
            "SELECT * FROM UTM_DOCUMENTS" +
                    " WHERE UTM_DOCUMENTS.STATUS = '" + ExchangeDocument.Status.PROCESSED.name() + "' ";

    /**
     * Column list of this table, each column run through QueryBuilder.aliasColumn with the table
     * name. WayBillActDao appends it to its joinQuery, so the names here must stay the ones mapRow
     * looks up.
     */
    public final static String columns =
            QueryBuilder.aliasColumn("ID", "UTM_DOCUMENTS") + ", " +
                    QueryBuilder.aliasColumn("DIRECTION", "UTM_DOCUMENTS") + ", " +
                    QueryBuilder.aliasColumn("REPLY_ID", "UTM_DOCUMENTS") + ", " +
                    QueryBuilder.aliasColumn("STATUS", "UTM_DOCUMENTS") + ", " +
                    QueryBuilder.aliasColumn("XML_NAME", "UTM_DOCUMENTS") + ", " +
                    QueryBuilder.aliasColumn("XML_HASH", "UTM_DOCUMENTS") + ", " +
                    QueryBuilder.aliasColumn("TYPE", "UTM_DOCUMENTS") + ", " +
                    QueryBuilder.aliasColumn("REJECT_COMMENT", "UTM_DOCUMENTS") + ", " +
                    QueryBuilder.aliasColumn("DATE", "UTM_DOCUMENTS");

    // Set when stored XML files may no longer match the table rows.
    private boolean xmlMissing = false;

    public UtmDocumentsDao(TransactionManager transactionManager) {
        super(transactionManager);
    }

    /**
     * getDirection() and getStatus() must not be null, since name() is called on them. TYPE is the
     * only enum column written as NULL when the bean has no value, and ID is written only when the
     * bean already has one.
     */
    @Override
    protected ContentValues toContentValues(ExchangeDocument bean) {
        ContentValues values = new ContentValues();
        if (bean.getId() != null) {
            values.put("ID", bean.getId());
        }
        values.put("DIRECTION", bean.getDirection().name());
        values.put("REPLY_ID", bean.getReplyId());
        values.put("STATUS", bean.getStatus().name());

        // Only the file's plain name goes into XML_NAME. The storage path is rebuilt from it on
        // every read.
        String fileName = null;
        UtmFileStorage fileStorage = UtmFileStorage.getInstance();
        String oldFileName = bean.getXmlPath();

        // If importFile accepts the file, its own name is stored. Otherwise the name returned by
        // moveFileIn is stored and the flag is raised. A bean with no xml path stores a NULL name
        // and also raises the flag, so the next cleanupIfNeeded scans the storage.
        if (oldFileName != null) {
            File file = new File(oldFileName);
            if (fileStorage.importFile(file)) {
                fileName = file.getName();
            } else {
                fileName = fileStorage.moveFileIn(oldFileName);
                xmlMissing = true;
            }
        } else {
            xmlMissing = true;
        }

        values.put("XML_NAME", fileName);
        values.put("XML_HASH", bean.getXmlHash());

        if (bean.getMessageType() == null) {
            values.putNull("TYPE");
        } else {
            values.put("TYPE", bean.getMessageType().name());
        }

        values.put("REJECT_COMMENT", bean.getComment());
        // Written with SqlHelper.toSqlValue and read back with SqlHelper.parseSqlDate in mapRow,
        // so both must agree on the format.
        values.put("DATE", SqlHelper.toSqlValue(bean.getCreatedAt()));
        return values;
    }

    /**
     * Every column name passes through prefixColumn, so the same code reads both plain and joined
     * selects. getColumnIndexOrThrow fails when a column is missing from the cursor, even for a
     * row whose ID is NULL.
     */
    @Override
    public ExchangeDocument mapRow(Cursor cursor, boolean full, String columnsPrefix) {
        ExchangeDocument bean = null;

        /* Identity. */
        int indexId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", columnsPrefix));

        /* Document. */
        int indexDocType = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DIRECTION", columnsPrefix));
        int indexDocId = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("REPLY_ID", columnsPrefix));
        int indexStatus = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATUS", columnsPrefix));
        int indexFilename = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("XML_NAME", columnsPrefix));
        int indexFileHash = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("XML_HASH", columnsPrefix));
        int indexMessageType = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TYPE", columnsPrefix));
        int indexComment = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("REJECT_COMMENT", columnsPrefix));
        int indexDate = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DATE", columnsPrefix));

        // A row with a NULL ID maps to null.
        if (!cursor.isNull(indexId)) {
            String messageType = QueryBuilder.getNullableString(cursor, indexMessageType);
            String filename = QueryBuilder.getNullableString(cursor, indexFilename);
            String path = null;
            // The stored name is turned back into a storage path. A NULL name gives a null xml
            // path.
            if (filename != null) {
                UtmFileStorage fileStorage = UtmFileStorage.getInstance();
                path = fileStorage.resolvePath(filename);
            }

            // DIRECTION and STATUS must hold enum constant names, since valueOf throws on anything
            // else. TYPE is the only nullable enum, and a NULL there gives a null message type.
            bean = new ExchangeDocument(
                    cursor.getLong(indexId),
                    ExchangeDocument.Direction.valueOf(cursor.getString(indexDocType)),
                    cursor.getString(indexDocId),
                    path,
                    cursor.getString(indexFileHash),
                    ExchangeDocument.Status.valueOf(cursor.getString(indexStatus)),
                    messageType == null ? null : ExchangeDocument.MessageType.valueOf(messageType),
                    QueryBuilder.getNullableString(cursor, indexComment),
                    SqlHelper.parseSqlDate(cursor.getString(indexDate)));
        }
        return bean;
    }

    @Override
    public String getTableName() {
        return "UTM_DOCUMENTS";
    }

    /**
     * OperandSet fields first, second, third, direction, fifth and sixth filter STATUS, XML_HASH, REPLY_ID, DIRECTION, TYPE and
     * DATE. Conditions are added in the same order as getSelectColumns collects their arguments,
     * so keep both methods in step.
     */
    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> where = super.getWhereColumns(query);
        // Any other query type gets only the base class's conditions.
        if (query != null && query instanceof OperandSet) {
            OperandSet operands = (OperandSet)query;

            // A null from conditionToSql adds no condition for that field.
            String tempWhere = QueryBuilder.conditionToSql(getTableName() + ".STATUS", operands.first);
            if (tempWhere != null) {
                where.add(tempWhere);
            }

            tempWhere = QueryBuilder.conditionToSql(getTableName() + ".XML_HASH", operands.second);
            if (tempWhere != null) {
                where.add(tempWhere);
            }

            tempWhere = QueryBuilder.conditionToSql(getTableName() + ".REPLY_ID", operands.third);
            if (tempWhere != null) {
                where.add(tempWhere);
            }

            tempWhere = QueryBuilder.conditionToSql(getTableName() + ".DIRECTION", operands.direction);
            if (tempWhere != null) {
                where.add(tempWhere);
            }

            tempWhere = QueryBuilder.conditionToSql(getTableName() + ".TYPE", operands.fifth);
            if (tempWhere != null) {
                where.add(tempWhere);
            }

            tempWhere = QueryBuilder.conditionToSql(getTableName() + ".DATE", operands.sixth);
            if (tempWhere != null) {
                where.add(tempWhere);
            }
        }
        return where;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        // Bind arguments come after the base class's arguments, field by field in the order
        // getWhereColumns adds conditions, so each ? placeholder lines up with its value.
        List<String> arguments = super.getSelectColumns(query);
        if (query != null && query instanceof OperandSet) {
            OperandSet operands = (OperandSet)query;
            QueryBuilder.collectArguments(arguments, operands.first);
            QueryBuilder.collectArguments(arguments, operands.second);
            QueryBuilder.collectArguments(arguments, operands.third);
            QueryBuilder.collectArguments(arguments, operands.direction);
            QueryBuilder.collectArguments(arguments, operands.fifth);
            QueryBuilder.collectArguments(arguments, operands.sixth);
        }
        return arguments;
    }

    /**
     * The types only decide the order of the rows and never filter them. A null or empty array
     * adds no ORDER BY, so the order is whatever SQLite returns.
     */
    @Override
    public List<ExchangeDocument> selectWares(ExchangeDocument.MessageType... types) {
        SQLiteDatabase db = connection.getReadableDatabase();
        StringBuilder qry = new StringBuilder();
        qry.append(selectQuery);

        // Order by the position of the document type in the given list.
        if (types != null && types.length != 0) {
            // Builds one WHEN per type, ranked by its position in the list. For example, types {A,
            // B} give WHEN TYPE = 'A' THEN ' 1' WHEN TYPE = 'B' THEN ' 2'. %2d pads to width 2, so
            // the ranks compare in order as text for lists of up to 99 types.
            qry.append(" ORDER BY CASE ");
            for (int i = 0; i < types.length; i++) {
                qry.append(String.format(
                        Locale.US,
                        " WHEN UTM_DOCUMENTS.TYPE = '%1s' THEN '%2d'",
                        types[i].name(),
                        i + 1));
            }
            // A document whose type is not in the list falls to ELSE and sorts by its own TYPE
            // text against the padded ranks.
            qry.append(" ELSE UTM_DOCUMENTS.TYPE END ASC ");
        }

        Cursor2<ExchangeDocument> sqliteCursor = null;
        try {
            // The query has no placeholders, so an empty argument array is passed.
            sqliteCursor = wrap(db.rawQuery(qry.toString(), new String[0]), true);
            return sqliteCursor.toList();

        } finally {
            // The cursor is closed even when toList throws.
            if (sqliteCursor != null) {
                sqliteCursor.close();
            }
        }
    }

    /**
     * After insert or update, the bean's xml path points at the stored file's path instead of the
     * path it came from.
     */
    @Override
    protected boolean afterInsert(SQLiteDatabase db, ContentValues values, ExchangeDocument bean) throws IOException {
        restoreXmlName(values, bean);
        return true;
    }

    @Override
    protected boolean afterUpdate(SQLiteDatabase db, ContentValues values, ExchangeDocument bean) throws IOException {
        restoreXmlName(values, bean);
        return true;
    }

    /**
     * A NULL XML_NAME leaves the bean with a null xml path.
     */
    private void restoreXmlName(ContentValues values, ExchangeDocument bean) {
        // Reads back the name that toContentValues put into values. The bean's path then follows
        // whichever name the storage returned, the imported or the moved one.
        String filename = values.getAsString("XML_NAME");
        String newPath = null;
        if (filename != null) {
            newPath = UtmFileStorage.getInstance().resolvePath(filename);
        }
        bean.setXmlPath(newPath);
    }

    @Override
    protected void afterDelete(SQLiteDatabase db, Long id) {
        // A deleted row may leave its XML file behind, so the next cleanupIfNeeded scans for
        // orphans.
        xmlMissing = true;
    }

    @Override
    protected void afterDeleteAll(SQLiteDatabase db) {
        xmlMissing = true;
    }

    /**
     * The flag is cleared only after deleteOrphanFiles returns, so if the scan throws, it runs
     * again on the next call.
     */
    public void cleanupIfNeeded() {
        if (xmlMissing) {
            deleteOrphanFiles();
            xmlMissing = false;
        }
    }

    // Deletes stored files that no document row refers to.
    public void deleteOrphanFiles() {
        // All referenced names are read and the cursor is closed before any file is touched.
        Cursor cursor = null;

        Set<String> existingDocumentNames = new HashSet<String>();

        SQLiteDatabase db = connection.getReadableDatabase();

        try {
            String sql = "SELECT XML_NAME FROM UTM_DOCUMENTS WHERE XML_NAME NOT NULL";
            cursor = db.rawQuery(sql, null);
            int columnXmlName = cursor.getColumnIndexOrThrow("XML_NAME");
            if (cursor.moveToFirst()) {
                do {
                    String val = cursor.getString(columnXmlName);
                    if (val != null) {
                        existingDocumentNames.add(val);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        UtmFileStorage fileStorage = UtmFileStorage.getInstance();
        File[] files = fileStorage.listFiles();
        // A null file list is skipped and nothing is deleted.
        if (files != null) {
            for (File file : files) {
                // A file is kept only when its name exactly equals some XML_NAME value. A file
                // that cannot be deleted is logged and the loop moves on.
                if (file.exists() && !existingDocumentNames.contains(file.getName())) {
                    if (!FileUtils.deleteQuietly(file)) {
                        Log.e("TabletPOS", "Can not delete file: " + file.getPath());
                    }
                }
            }
        }
    }
}
