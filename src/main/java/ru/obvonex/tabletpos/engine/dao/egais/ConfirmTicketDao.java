/*
 * Maps EGAIS_CONFIRM_TICKET rows to ReceiptDocument objects and back for the AbstractDao base
 * class, which reaches buildValues and readEntity through toContentValues and mapRow. Every select
 * joins UTM_DOCUMENTS on a shared ID, so a ticket only comes back when a UTM_DOCUMENTS row with
 * the same ID exists. For an OperandWithSetArgs query, the operand filters on WB_REG_ID and the
 * nested set is passed to UtmDocumentsDao. Both filter methods append the operand's part before
 * the set's part, keeping WHERE fragments and collected arguments in the same order.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.filter.OperandWithSetArgs;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;
import ru.obvonex.tabletpos.engine.egais2.ReceiptDocument;

public class ConfirmTicketDao extends AbstractDao {

    /**
     * utmDocumentDao is used by both filter methods. Without it, any OperandWithSetArgs query
     * throws.
     */
    public ConfirmTicketDao(final TransactionManager pManager, final UtmDocumentsDao pUtmDocumentDao) {
        super(pManager);
        utmDocumentDao = pUtmDocumentDao;
    }

    @Override
    public Object mapRow(final Cursor pCursor, final boolean pAliased, final String pAlias){
        return readEntity(pCursor, pAliased, pAlias);
    }

    @Override
    protected ContentValues toContentValues(final IdentifiedEntity pContainer){
        // The cast throws ClassCastException if the base class passes any entity other than a
        // ReceiptDocument.
        return buildValues((ReceiptDocument)pContainer);
    }

    protected ContentValues buildValues(final ReceiptDocument entity) {
        ContentValues values = new ContentValues();
        // A new entity with no id leaves ID out of the values instead of writing NULL into it.
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        values.put("OWNER", entity.getOwner());
        values.put("IDENTITY", entity.getIdentity());
        // The enum is stored by name and read back with valueOf, so renaming a ConfirmationResult
        // constant makes existing rows unreadable.
        values.put("IS_CONFIRM", entity.getResult().name());
        values.put("TICKET_NUMBER", entity.getNumber());
        // Written with SqlHelper.toSqlValue and read with SqlHelper.parseSqlDate, so the two must
        // keep matching formats.
        values.put("TICKET_DATE", SqlHelper.toSqlValue(entity.getDate()));
        values.put("WB_REG_ID", entity.getWbRegId());
        values.put("NOTE", entity.getNote());
        return values;
    }

    public ReceiptDocument readEntity(Cursor pCursor, boolean pAliased, String pAlias) {
        // Each column is looked up under pAlias; getColumnIndexOrThrow throws
        // IllegalArgumentException if the cursor lacks that column.
        int colIndexId = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("ID", pAlias));
        int colIndexOwner = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("OWNER", pAlias));
        int colIndexIdentity = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("IDENTITY", pAlias));
        int colIndexIsConfirm = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("IS_CONFIRM", pAlias));
        int colIndexTicketNumber = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("TICKET_NUMBER", pAlias));
        int colIndexTicketDate = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("TICKET_DATE", pAlias));
        int colIndexWbRegId = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("WB_REG_ID", pAlias));
        int colIndexNote = pCursor.getColumnIndexOrThrow(QueryBuilder.aliasColumn("NOTE", pAlias));
        // A NULL ID yields null rather than an entity, while a NULL or unknown IS_CONFIRM name
        // makes valueOf throw.
        return pCursor.isNull(colIndexId) ? null : new ReceiptDocument(
                QueryBuilder.getNullableLong(pCursor, colIndexId),
                QueryBuilder.getNullableString(pCursor, colIndexOwner),
                QueryBuilder.getNullableString(pCursor, colIndexIdentity),
                ConfirmationResult.valueOf(QueryBuilder.getNullableString(pCursor, colIndexIsConfirm)),
                QueryBuilder.getNullableString(pCursor, colIndexTicketNumber),
                SqlHelper.parseSqlDate(QueryBuilder.getNullableString(pCursor, colIndexTicketDate)),
                QueryBuilder.getNullableString(pCursor, colIndexWbRegId),
                QueryBuilder.getNullableString(pCursor, colIndexNote)
                );
    }

    @Override
    public String getTableName() {
        return "EGAIS_CONFIRM_TICKET";
    }

    @Override
    public List<String> getWhereColumns(final QueryBase pQuery) {
        List<String> resultList = super.getWhereColumns(pQuery);
        if (pQuery != null && pQuery instanceof OperandWithSetArgs) {
            // Qualified with the table name because the select joins a second table.
            String whereCondition = QueryBuilder.conditionToSql(getTableName() + ".WB_REG_ID", ((OperandWithSetArgs)pQuery).operand);
            // A null result means the operand adds no condition, so nothing is appended.
            if (whereCondition != null){
                resultList.add(whereCondition);
            }
            // The nested set's conditions come after the WB_REG_ID condition, in the same order
            // getSelectColumns adds arguments.
            resultList.addAll(utmDocumentDao.getWhereColumns(((OperandWithSetArgs)pQuery).set));
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(final QueryBase pQuery) {
        List<String> resultList = super.getSelectColumns(pQuery);
        if (pQuery != null && pQuery instanceof OperandWithSetArgs) {
            QueryBuilder.collectArguments(resultList, ((OperandWithSetArgs)pQuery).operand);
            resultList.addAll(utmDocumentDao.getSelectColumns(((OperandWithSetArgs)pQuery).set));
        }
        return resultList;
    }

    private UtmDocumentsDao utmDocumentDao;

    /**
     * The INNER JOIN drops tickets that have no UTM_DOCUMENTS row with the same ID.
     */
    public final static String SELECT_QUERY = "select EGAIS_CONFIRM_TICKET.*, " + UtmDocumentsDao.columns
            + " from EGAIS_CONFIRM_TICKET INNER JOIN UTM_DOCUMENTS ON EGAIS_CONFIRM_TICKET.ID = UTM_DOCUMENTS.ID";

    @Override
    public String selectSql(final boolean pWithJoins){
        // pWithJoins is ignored; the joined query is returned in both cases.
        return SELECT_QUERY;
    }

}
