/*
 * Stores documents in two levels: a shared DOCUMENTS row holding the header, and one row in a
 * subtype table chosen by the document's DocType through tableFor. Inserts, updates and deletes
 * touch both levels, with the shared row first except in deleteClosedBefore. Reading a row loads
 * the subtype object by ID, then overwrites its header from the current cursor row. Report queries
 * combine header conditions built here with the subtype DAO's own conditions, and checkAccess sets
 * one export flag column for a list of IDs.
 */
package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.data.service.DocumentsReportRequest;
import ru.obvonex.tabletpos.engine.data.service.ItemQueryService;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.access.Item;

/**
 * Blanket access object for retrieval and saving of documents
 *
 */
public class DocumentTable extends AbstractDao<Document2> implements ItemQueryService {

    /**
     * Every subtype DAO is created here with the same transaction manager; userDao is kept for
     * reading the opening and closing users in non-strict mode.
     */
    public DocumentTable(TransactionManager transactionManager, UserDao userDao) {
        super(transactionManager);
        this.userDao = userDao;
        acceptTable = new DocumentAcceptTable(transactionManager);
        cashIncomeTable = new CashInputTable(transactionManager);
        cashOutcomeTable = new CashOutputTable(transactionManager);
        inventoryTable = new InventoryDocumentTable(transactionManager);
        paybackTable = new PaybackDocumentTable(transactionManager);
        returnTable = new ReturnDocumentTable(transactionManager);
        sellTable = new SellDocumentTable(transactionManager);
        writeOffTable = new WriteOffDocumentDao(transactionManager);
        fprintTable = new DocumentFprintTable(transactionManager);
        openSessionTable = new OpenSessionDocumentTable(transactionManager);
        closeSessionTable = new CloseSessionTable(transactionManager);
        revaluationTable = new RevaluationDocumentTable(transactionManager);
        openTareTable = new OpenTareDocumentTable(transactionManager);
    }

    @Override
    public Document2 mapRow(Cursor cursor, boolean strict, String subPrefix) {
        return readDocument(cursor, strict, subPrefix);
    }

    /**
     * Routed through insertDocument, which writes the subtype row after the DOCUMENTS row.
     */
    @Override
    public boolean insert(Document2 item) {
        return insertDocument((Document2) item);
    }

    /**
     * Same routing for updates, through updateDocument.
     */
    @Override
    public boolean update(Document2 item) {
        return updateDocument((Document2) item);
    }


    /**
     * The seventeen DOCUMENTS columns written by toContentValues, each passed through aliasColumn
     * with the DOCUMENTS table; SELECT_QUERY uses BASE_COLUMNS with DOCUMENTS.* instead.
     */
    public static final String COLUMNS = QueryBuilder.aliasColumn("ID", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("NUMBER", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("OPEN_DATE", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("CLOSE_DATE", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("STATE", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("OPEN_USER_CODE", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("CLOSE_USER_CODE", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("SESSION_NUMBER", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("SESSION_UUID", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("TYPE", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("CLOSE_SUMM", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("CLOSE_RESULT_SUMM", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("UUID", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("IS_EXPORTED_MS", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("IS_EXPORTED_YCLIENTS", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("IS_EXPORTED_ASTU", "DOCUMENTS") + ", " +
            QueryBuilder.aliasColumn("EGAIS_DOCUMENT_BASE_ID", "DOCUMENTS");

    /**
     * Adds the columns of both user aliases, so a query using it needs the same two joins as
     * SELECT_QUERY.
     */
    public static final String COLUMNS_WITH_USERS = DocumentTable.COLUMNS + ", " +
            UserDao.columnsFor("DOCUMENTS_OPEN_USERS") + ", " +
            UserDao.columnsFor("DOCUMENTS_CLOSE_USERS");

    public static final String BASE_COLUMNS = "DOCUMENTS.*, " +
            UserDao.columnsFor("DOCUMENTS_OPEN_USERS") + ", " +
            UserDao.columnsFor("DOCUMENTS_CLOSE_USERS");

    /**
     * LEFT JOINs keep a document when its user codes match no USERS row; the two aliases are the
     * fixed prefixes readDocumentDetails passes to userDao.readUser.
     */
    public static final String SELECT_QUERY = "select " + BASE_COLUMNS +
            " from DOCUMENTS " +
            "LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE " +
            "LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE";

    @Override
    public Cursor2<Document2> query(DocType type, QueryArgs queryArgs, Value... filter) {
        // The SQL comes from the subtype DAO for the type, so for FPRINT it is that DAO's
        // inner-join query, which returns only documents with a DOCUMENTS_FPRINT row; the cast to
        // Cursor2<Document2> is unchecked.
        Cursor2<? extends Document2> cursor2 = query(
                tableFor(type).selectSql(false), queryArgs, false, null, null, filter);
        return (Cursor2<Document2>) cursor2;
    }

    @Override
    public String selectSql(boolean withOrder) {
        // Unordered selects use the fixed user-join query; ordered ones come from the superclass.
        return withOrder ? super.selectSql(withOrder) : SELECT_QUERY;
    }

    /**
     * One subtype DAO per document type; tableFor picks among them, and deleteAll clears each one.
     */
    private DocumentAcceptTable acceptTable;
    private CashInputTable cashIncomeTable;
    private CashOutputTable cashOutcomeTable;
    private InventoryDocumentTable inventoryTable;
    private PaybackDocumentTable paybackTable;
    private ReturnDocumentTable returnTable;
    private SellDocumentTable sellTable;
    private WriteOffDocumentDao writeOffTable;
    private DocumentFprintTable fprintTable;
    private OpenSessionDocumentTable openSessionTable;
    private CloseSessionTable closeSessionTable;
    private RevaluationDocumentTable revaluationTable;
    private OpenTareDocumentTable openTareTable;

    private UserDao userDao;


    /**
     * Nullable header fields are handled two ways: CLOSE_DATE, CLOSE_USER_CODE, CLOSE_SUMM and
     * CLOSE_RESULT_SUMM are put as explicit nulls, so an update clears them, while ID, NUMBER,
     * OPEN_DATE, OPEN_USER_CODE and EGAIS_DOCUMENT_BASE_ID are left out when null, so an update
     * keeps the stored value.
     */
    protected ContentValues toContentValues(Document2 document) {
        ContentValues values = new ContentValues();
        if (document.getId() != null) {
            values.put("ID", document.getId());
        }
        if (document.getHeader().getNumber() != null) {
            values.put("NUMBER", document.getHeader().getNumber());
        }
        if (document.getHeader().getCreatedAt() != null) {
            values.put("OPEN_DATE", SqlHelper.toSqlValue(document.getHeader().getCreatedAt()));
        }
        if (document.getHeader().getClosedAt() == null) {
            values.putNull("CLOSE_DATE");
        } else {
            values.put("CLOSE_DATE", SqlHelper.toSqlValue(document.getHeader().getClosedAt()));
        }
        // STATE is stored as the enum ordinal and read back by DocumentState.values()[n], so
        // reordering DocumentState changes the meaning of stored rows.
        values.put("STATE", document.getHeader().getState().ordinal());
        if (document.getHeader().getOpenUserCode() != null) {
            values.put("OPEN_USER_CODE", document.getHeader().getOpenUserCode());
        }
        if (document.getHeader().getCloseUserCode() == null) {
            values.putNull("CLOSE_USER_CODE");
        } else {
            values.put("CLOSE_USER_CODE", document.getHeader().getCloseUserCode());
        }
        values.put("SESSION_NUMBER", document.getHeader().getSessionNumber());
        values.put("SESSION_UUID", document.getHeader().getSessionUuid());
        // TYPE is stored as the enum name and read back with DocType.valueOf, so renaming a
        // constant makes valueOf throw for rows stored under the old name.
        values.put("TYPE", document.getHeader().getDocumentType().name());
        if (document.getHeader().getTotal() == null) {
            values.putNull("CLOSE_SUMM");
        } else {
            // Totals are stored as longs: multiplied by TOTAL_SCALE_2B here and divided by it in
            // readDocumentDetails.
            values.put("CLOSE_SUMM", SqlHelper.multiplyAsLong(document.getHeader().getTotal(), TOTAL_SCALE_2B));
        }
        if (document.getHeader().getResultSum() == null) {
            values.putNull("CLOSE_RESULT_SUMM");
        } else {
            values.put("CLOSE_RESULT_SUMM", SqlHelper.multiplyAsLong(document.getHeader().getResultSum(), TOTAL_SCALE_2B));
        }
        values.put("UUID", document.getHeader().getUuid());
        // Export flags are stored as booleans and read back as integers greater than zero.
        values.put("IS_EXPORTED_MS", document.getHeader().isExportedMs());
        values.put("IS_EXPORTED_YCLIENTS", document.getHeader().isExportedYclients());
        values.put("IS_EXPORTED_ASTU", document.getHeader().isExportedAstu());
        if (document.getHeader().getParentId() != null) {
            values.put("EGAIS_DOCUMENT_BASE_ID", document.getHeader().getParentId());
        }
        return values;
    }

    /**
     * ID and TYPE pick the subtype DAO, whose findById loads the typed object by ID; its header is
     * then replaced with one read from this cursor row and the ID is set on it. A NULL ID returns
     * null without any lookup.
     */
    public Document2 readDocument(Cursor cursor, boolean strict, String subPrefix) {
        int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", subPrefix));
        int typeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TYPE", subPrefix));

        Document2 document = null;

        if (!cursor.isNull(idIndex)) {
            DocType docType = DocType.valueOf(cursor.getString(typeIndex));
            Long id = cursor.getLong(idIndex);
            document = (Document2) tableFor(docType).findById(id, strict);
            document.setHeader(readDocumentDetails(cursor, strict, subPrefix));
            document.setId(id);
        }

        return document;
    }

    /**
     * Every column index is looked up before the null check, so a cursor lacking any of these
     * columns throws IllegalArgumentException even for a row whose ID is NULL.
     */
    public DocumentHeader readDocumentDetails(Cursor cursor, boolean strict, String subPrefix) {
        int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", subPrefix));
        int numberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NUMBER", subPrefix));
        int openDateIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OPEN_DATE", subPrefix));
        int closeDateIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CLOSE_DATE", subPrefix));
        int stateIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATE", subPrefix));
        int sessionNumberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SESSION_NUMBER", subPrefix));
        int sessionUuidIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SESSION_UUID", subPrefix));
        int typeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TYPE", subPrefix));
        int closeSummIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CLOSE_SUMM", subPrefix));
        int closeResultSummIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CLOSE_RESULT_SUMM", subPrefix));
        int uuidIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("UUID", subPrefix));
        int isExportedMsIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IS_EXPORTED_MS", subPrefix));
        int isExportedYclientsIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IS_EXPORTED_YCLIENTS", subPrefix));
        int isExportedAstuIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IS_EXPORTED_ASTU", subPrefix));
        int openUserCodeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OPEN_USER_CODE", subPrefix));
        int closeUserCodeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CLOSE_USER_CODE", subPrefix));
        int egaisIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("EGAIS_DOCUMENT_BASE_ID", subPrefix));

        DocumentHeader header = null;

        // A NULL ID yields a null header.
        if (!cursor.isNull(idIndex)) {
            DocumentState docState = DocumentState.values()[cursor.getInt(stateIndex)];

            Item openBy = null;
            Item closedBy = null;
            // Item objects are read only in non-strict mode, with fixed prefixes that ignore
            // subPrefix. The closing user is skipped for NEW documents, which are not closed yet.
            if (!strict) {
                openBy = userDao.readUser(cursor, true, "DOCUMENTS_OPEN_USERS");
                if (docState != DocumentState.NEW) {
                    closedBy = userDao.readUser(cursor, true, "DOCUMENTS_CLOSE_USERS");
                }
            }

            DocType docType = DocType.valueOf(cursor.getString(typeIndex));
            Long id = cursor.getLong(idIndex);

            header = new DocumentHeader(id);
            header.setDocumentType(docType);
            header.setCreatedAt(SqlHelper.parseSqlDate(cursor.getString(openDateIndex)));
            header.setClosedAt(SqlHelper.parseSqlDate(cursor.getString(closeDateIndex)));
            header.setOpenUserCode(cursor.getString(openUserCodeIndex));
            header.setOpenUser(openBy);
            header.setCloseUserCode(cursor.getString(closeUserCodeIndex));
            header.setCloseUser(closedBy);
            header.setNumber(cursor.getLong(numberIndex));
            header.setSessionNumber(cursor.getLong(sessionNumberIndex));
            header.setSessionUuid(cursor.getString(sessionUuidIndex));
            header.setState(docState);
            // A NULL total stays null instead of becoming zero.
            header.setTotal(cursor.isNull(closeSummIndex) ? null : SqlHelper.divideAsDecimal(cursor.getLong(closeSummIndex), TOTAL_SCALE_2B));
            header.setResultSum(cursor.isNull(closeResultSummIndex) ? null : SqlHelper.divideAsDecimal(cursor.getLong(closeResultSummIndex), TOTAL_SCALE_2B));
            header.setUuid(cursor.getString(uuidIndex));
            header.setExportedMs(cursor.getInt(isExportedMsIndex) > 0);
            header.setExportedYclients(cursor.getInt(isExportedYclientsIndex) > 0);
            header.setExportedAstu(cursor.getInt(isExportedAstuIndex) > 0);
            header.setParentId(QueryBuilder.getNullableLong(cursor, egaisIndex));
        }

        return header;
    }

    @Override
    public String getTableName() {
        return "DOCUMENTS";
    }

    /**
     * Inserts the DOCUMENTS row, then the row of the subtype DAO chosen by the document type;
     * both must succeed.
     */
    public boolean insertDocument(Document2 document) {
        // && short-circuits, so the subtype insert runs only if the DOCUMENTS insert returned
        // true.
        return super.insert(document) && tableFor(document.getHeader().getDocumentType()).insert(document);
    }


    @Override
    public boolean insertAll(List documents) {
        // All DOCUMENTS rows are inserted first through super.insertAll, then each subtype row in
        // list order; the first subtype failure returns false. With three documents where the
        // second subtype insert fails, the third is not attempted.
        if (super.insertAll(documents)) {
            for (Object o : documents) {
                Document2 doc = (Document2)o;
                if (!tableFor(doc.getHeader().getDocumentType()).insert(doc)) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Same two-level rule as insertDocument, using update.
     */
    public boolean updateDocument(Document2 document) {
        return super.update(document) && tableFor(document.getHeader().getDocumentType()).update(document);
    }

    /**
     * The document is loaded first only to learn its type. Both the DOCUMENTS row and the subtype
     * row must be deleted.
     */
    @Override
    public boolean deleteById(Long id) {
        // A missing document returns false before anything is deleted; otherwise the DOCUMENTS row
        // is removed before the subtype row.
        Document2 document = (Document2) findById(id, true);
        return document != null && super.deleteById(id) && tableFor(document.getHeader().getDocumentType()).deleteById(id);
    }

    @Override
    public boolean deleteAll() {
        // The shared table is cleared first, then each subtype table; && stops at the first false,
        // leaving the remaining tables untouched.
        return super.deleteAll()
                && acceptTable.deleteAll()
                && cashIncomeTable.deleteAll()
                && cashOutcomeTable.deleteAll()
                && inventoryTable.deleteAll()
                && paybackTable.deleteAll()
                && returnTable.deleteAll()
                && sellTable.deleteAll()
                && writeOffTable.deleteAll()
                && fprintTable.deleteAll()
                && openSessionTable.deleteAll()
                && closeSessionTable.deleteAll()
                && revaluationTable.deleteAll()
                && openTareTable.deleteAll();
    }

    /**
     * Deletes the documents closed before the date, from DOCUMENTS and from each subtype's table.
     */
    @Override
    public boolean deleteClosedBefore(Date date) {
        // The ID subquery reads DOCUMENTS, so every subtype table is cleared before DOCUMENTS
        // itself; deleting DOCUMENTS first would leave the subquery empty and the subtype rows in
        // place.
        String ids = "SELECT ID FROM DOCUMENTS WHERE CLOSE_DATE < ?";
        String closeDate = SqlHelper.toSqlValue(date);
        boolean result = true;
        for (DocType type : DocType.values())
            result = result && tableFor(type).deleteByIds(ids, closeDate);
        return result && deleteByIds(ids, closeDate);
    }

    /**
     * Maps each document type to its subtype DAO; a type not listed yields null.
     */
    private AbstractDao tableFor(DocType docType) {
        AbstractDao result;
        switch (docType) {
            case ACCEPT:
                result = acceptTable;
                break;

            case CASH_INCOME:
                result = cashIncomeTable;
                break;

            case CASH_OUTCOME:
                result = cashOutcomeTable;
                break;

            case PAYBACK:
                result = paybackTable;
                break;

            case RETURN:
                result = returnTable;
                break;

            case SELL:
                result = sellTable;
                break;

            case WRITE_OFF:
                result = writeOffTable;
                break;

            case FPRINT:
                result = fprintTable;
                break;

            case OPEN_TARE:
                result = openTareTable;
                break;

            case INVENTORY:
                result = inventoryTable;
                break;

            case OPEN_SESSION:
                result = openSessionTable;
                break;

            case CLOSE_SESSION:
                result = closeSessionTable;
                break;
            case REVALUATION:
                result = revaluationTable;
                break;

            default:
                result = null;
                break;
        }

        return result;
    }

    @Override
    public List<String> getWhereColumns(QueryBase qb) {
        // Header conditions are added in a fixed order: state, number, type, open date, close
        // date, session number, base ID, export flag, then the subtype DAO's conditions.
        // getSelectColumns collects the arguments in the same order so they line up with these
        // conditions.
        List<String> whereColumns = super.getWhereColumns(qb);
        if (qb instanceof DocumentsReportRequest) {
            DocumentsReportRequest request = (DocumentsReportRequest) qb;
            String part = QueryBuilder.conditionToSql(getTableName() + ".STATE", request.state);
            // A null part is skipped, so unset request fields add no condition.
            if (part != null) {
                whereColumns.add(part);
            }

            part = QueryBuilder.conditionToSql(getTableName() + ".NUMBER", request.number);
            if (part != null) {
                whereColumns.add(part);
            }

            part = QueryBuilder.conditionToSql(getTableName() + ".TYPE", request.type);
            if (part != null) {
                whereColumns.add(part);
            }

            part = QueryBuilder.conditionToSql(getTableName() + ".OPEN_DATE", request.openDate);
            if (part != null) {
                whereColumns.add(part);
            }

            part = QueryBuilder.conditionToSql(getTableName() + ".CLOSE_DATE", request.closeDate);
            if (part != null) {
                whereColumns.add(part);
            }

            part = QueryBuilder.conditionToSql(getTableName() + ".SESSION_NUMBER", request.sessionNumber);
            if (part != null) {
                whereColumns.add(part);
            }

            part = QueryBuilder.conditionToSql(getTableName() + ".EGAIS_DOCUMENT_BASE_ID", request.egaisDocumentBaseId);
            if (part != null) {
                whereColumns.add(part);
            }

            // The export condition applies only when exportFilter.first maps to a flag column;
            // exportFilter.second is the condition on that column.
            if (request.exportFilter != null) {
                String columnName = exportFlagColumn(request.exportFilter.first);
                if (columnName != null) {
                    part = QueryBuilder.conditionToSql(getTableName() + '.' + columnName,
                            request.exportFilter.second);
                    if (part != null) {
                        whereColumns.add(part);
                    }
                }
            }

            // Conditions specific to the requested type are appended last, from its subtype DAO.
            if (request.getDocType() != null) {
                whereColumns.addAll(tableFor(request.getDocType()).getWhereColumns(request));
            }
        }
        return whereColumns;
    }

    /**
     * Null, and any system type other than MS, ASTU and YCLIENTS, give null, which callers treat
     * as no column to filter or update.
     */
    private String exportFlagColumn(ExchangeSystemType systemType) {
        String columnName = null;
        if (systemType != null) {
            switch (systemType) {
                case MS:
                    columnName = "IS_EXPORTED_MS";
                    break;
                case ASTU:
                    columnName = "IS_EXPORTED_ASTU";
                    break;
                case YCLIENTS:
                    columnName = "IS_EXPORTED_YCLIENTS";
                    break;
            }
        }
        return columnName;
    }

    @Override
    public List<String> getSelectColumns(QueryBase qb) {
        // The list holds query arguments, not columns; each collectArguments call matches one
        // condition in getWhereColumns, in the same order.
        List<String> selectionArgs = super.getSelectColumns(qb);
        if (qb instanceof DocumentsReportRequest) {
            DocumentsReportRequest request = (DocumentsReportRequest) qb;
            QueryBuilder.collectArguments(selectionArgs, request.state);
            QueryBuilder.collectArguments(selectionArgs, request.number);
            QueryBuilder.collectArguments(selectionArgs, request.type);
            QueryBuilder.collectArguments(selectionArgs, request.openDate);
            QueryBuilder.collectArguments(selectionArgs, request.closeDate);
            QueryBuilder.collectArguments(selectionArgs, request.sessionNumber);
            QueryBuilder.collectArguments(selectionArgs, request.egaisDocumentBaseId);

            // Same check as getWhereColumns, so an export value is collected only when its
            // condition was added.
            if (request.exportFilter != null) {
                String columnName = exportFlagColumn(request.exportFilter.first);
                if (columnName != null) {
                    QueryBuilder.collectArguments(selectionArgs, request.exportFilter.second);
                }
            }

            if (request.getDocType() != null) {
                selectionArgs.addAll(tableFor(request.getDocType())
                        .getSelectColumns(request));
            }
        }
        return selectionArgs;
    }

    @Override
    public boolean checkAccess(List<Long> ids, ExchangeSystemType exchangeSystemType) {
        // Null or empty ids return true with no update. Otherwise the system's export flag is set
        // to true on DOCUMENTS for the given IDs, and a system with no flag column returns true
        // without writing.
        boolean result = ids == null || ids.isEmpty();
        if (!result) {
            result = true;
            String columnName = exportFlagColumn(exchangeSystemType);
            if (columnName != null) {
                // обрабатываем документы пачками по 100
                for (int firstIndex = 0; firstIndex < ids.size(); firstIndex += 100) {
                    // The last slice is cut at the list end: 250 IDs give slices 0 to 100, 100 to
                    // 200 and 200 to 250.
                    int lastIndex = firstIndex + 100;
                    if (lastIndex > ids.size()) {
                        lastIndex = ids.size();
                    }
                    // subList is a view on ids, so ids must not change while the loop runs.
                    List idsSlice = ids.subList(firstIndex, lastIndex);
                    Value whereValue = ValueFactory.listValue(idsSlice);
                    // собираем аргументы условия для UPDATE'а
                    List params = new ArrayList();
                    QueryBuilder.collectArguments(params, whereValue);
                    // собираем значения для записи
                    ContentValues values = new ContentValues();
                    values.put(columnName, true);
                    // апдейтим документы
                    try {
                        // A RuntimeException from the update makes the result false and stops the
                        // loop; this method does not undo batches updated before it.
                        connection.getWritableDatabase().update("DOCUMENTS", values, QueryBuilder.conditionToSql(
                                getTableName() + ".ID", whereValue),
                                (String[]) params.toArray(new String[params.size()]));
                    } catch (RuntimeException e) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
