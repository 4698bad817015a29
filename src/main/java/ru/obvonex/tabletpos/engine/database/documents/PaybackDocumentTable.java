/*
 * Maps payback documents to and from DOCUMENTS_PAYBACK, whose row holds a description, a fiscal
 * flag and a DOCUMENT_SELL_ID. Reads run through selectSql and fromCursor. Filtered queries also
 * pass through getWhereColumns and getSelectColumns, which narrow the results by DOCUMENT_SELL_ID
 * when given a PaybackFilter. The condition text and its arguments come from the same filter
 * field, so the two lists grow in step.
 */
package ru.obvonex.tabletpos.engine.database.documents;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.service.PaybackFilter;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.Payback;

public class PaybackDocumentTable extends AbstractDao {
    public static final String columns = DocumentTable.BASE_COLUMNS + ", " +
            QueryBuilder.aliasColumn("ID", "DOCUMENTS_PAYBACK") + ", " +
            QueryBuilder.aliasColumn("DESCRIPTION", "DOCUMENTS_PAYBACK") + ", " +
            QueryBuilder.aliasColumn("IS_FISCAL", "DOCUMENTS_PAYBACK") + ", " +
            QueryBuilder.aliasColumn("DOCUMENT_SELL_ID", "DOCUMENTS_PAYBACK");
    /**
     * Joining DOCUMENTS_PAYBACK under its own table name is what lets the filter condition refer
     * to DOCUMENTS_PAYBACK.DOCUMENT_SELL_ID.
     */
    public static final String query = "select " + columns + " from DOCUMENTS " +
            "LEFT JOIN USERS AS DOCUMENTS_OPEN_USERS ON DOCUMENTS.OPEN_USER_CODE = DOCUMENTS_OPEN_USERS.CODE " +
            "LEFT JOIN USERS AS DOCUMENTS_CLOSE_USERS ON DOCUMENTS.CLOSE_USER_CODE = DOCUMENTS_CLOSE_USERS.CODE " +
            "INNER JOIN DOCUMENTS_PAYBACK ON DOCUMENTS_PAYBACK.ID = DOCUMENTS.ID";

    public PaybackDocumentTable(TransactionManager tm) {
        super(tm);
    }

    @Override
    public Object mapRow(Cursor cursor, boolean onlyThis, String docAlias) {
        return fromCursor(cursor, onlyThis, docAlias);
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return toContentValues((Payback) entity);
    }

    @Override
    public String selectSql(boolean onlyThis) {
        if (onlyThis) {
            return super.selectSql(onlyThis);
        }
        return query;
    }

    @Override
    public String getTableName() {
        return "DOCUMENTS_PAYBACK";
    }

    protected ContentValues toContentValues(Payback item) {
        ContentValues values = new ContentValues();

        if (item.getId() != null) {
            values.put("ID", item.getId());
        }

        // DESCRIPTION is put as an explicit null rather than left out, so an update with no reason
        // clears the stored text instead of keeping it.
        if (item.getReason() == null) {
            values.putNull("DESCRIPTION");
        } else {
            values.put("DESCRIPTION", item.getReason());
        }

        // DOCUMENT_SELL_ID is filled from getCardId and IS_FISCAL from isPaidByCard; fromCursor
        // reads them back into the same constructor positions.
        values.put("DOCUMENT_SELL_ID", item.getCardId());
        values.put("IS_FISCAL", item.isPaidByCard());

        return values;
    }

    public Payback fromCursor(Cursor cursor, boolean onlyThis, String docAlias) {
        if (!onlyThis && (docAlias == null || docAlias.isEmpty())) {
            docAlias = "DOCUMENTS_PAYBACK";
        }

        // All four column indexes are looked up before the NULL check, so a missing column throws
        // even when the row would map to null.
        int idCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", docAlias));
        int descriptionCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DESCRIPTION", docAlias));
        int cardIdCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DOCUMENT_SELL_ID", docAlias));
        int isFiscalCol = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IS_FISCAL", docAlias));

        if (cursor.isNull(idCol))
            return null;

        return new Payback(cursor.getLong(idCol),
                cursor.getString(descriptionCol),
                cursor.getLong(cardIdCol),
                QueryBuilder.getBoolean(cursor, isFiscalCol));
    }

    @Override
    public List<String> getWhereColumns(QueryBase item) {
        // The base conditions come first; the DOCUMENT_SELL_ID condition is appended after them.
        List<String> whereColumns = super.getWhereColumns(item);

        if (item instanceof PaybackFilter) {
            PaybackFilter selectedItem = (PaybackFilter) item;
            // no condition is built when the filter has no sell document set
            String condition = QueryBuilder.conditionToSql(getTableName() + ".DOCUMENT_SELL_ID",
                    selectedItem.bonus);
            if (condition != null) {
                whereColumns.add(condition);
            }
        }

        return whereColumns;
    }

    @Override
    public List<String> getSelectColumns(QueryBase item) {
        List<String> selectArgs = super.getSelectColumns(item);

        if (item instanceof PaybackFilter) {
            PaybackFilter selectedItem = (PaybackFilter) item;
            // Collects the arguments for the same bonus value that getWhereColumns turned into a
            // condition, so a change to one method needs the matching change in the other. Any
            // other query object returns the base list unchanged.
            QueryBuilder.collectArguments(selectArgs, selectedItem.bonus);
        }

        return selectArgs;
    }
}
