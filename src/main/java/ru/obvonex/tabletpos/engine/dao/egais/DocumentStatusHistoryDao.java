/*
 * Stores and loads document status transitions in EGAIS_DOCUMENTS_STATUS_HISTORY, each with a
 * document id, old and new state, comment and date. Writes pass a Transfer through
 * toContentValues. Reads go from mapRow to readStatusHistory, which reads every column through the
 * nullable helpers except the date, which goes through SqlHelper.parseSqlDate. For a query
 * filtered by an OperandArgs, getWhereColumns builds the DOC_ID condition and getSelectColumns
 * supplies its bound values.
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
import ru.obvonex.tabletpos.engine.data.filter.OperandArgs;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.Transfer;

public class DocumentStatusHistoryDao extends AbstractDao {

    @Override
    public Object mapRow(Cursor cursor, boolean colPrefix, String tablePrefix) {
        return this.readStatusHistory(cursor, colPrefix, tablePrefix);
    }


    /**
     * Casts to Transfer, so other entity types throw ClassCastException.
     */
    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return this.toContentValues((Transfer) entity);
    }


    public DocumentStatusHistoryDao(TransactionManager db) {
        super(db);
    }


    /**
     * ID is put only when present, so an unsaved Transfer leaves it out. The date is written
     * through SqlHelper.toSqlValue, the counterpart of the parseSqlDate call in readStatusHistory.
     */
    protected ContentValues toContentValues(Transfer entity) {
        ContentValues values = new ContentValues();
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        values.put("DOC_ID", entity.getDocId());
        values.put("STATE_OLD", entity.getOldState());
        values.put("STATE_NEW", entity.getNewState());
        values.put("COMMENT", entity.getComment());
        values.put("DATE", SqlHelper.toSqlValue(entity.getDate()));
        return values;
    }


    @Override
    public String getTableName() {
        return "EGAIS_DOCUMENTS_STATUS_HISTORY";
    }

    /**
     * Unlike the commodity readers, this one never rejects a row: id and doc id may come back
     * null. colPrefix is unused, and only tablePrefix shapes the column names.
     */
    public Transfer readStatusHistory(Cursor c, boolean colPrefix, String tablePrefix) {
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tablePrefix));
        int colIndexDocId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DOC_ID", tablePrefix));
        int colIndexStateOld = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATE_OLD", tablePrefix));
        int colIndexStateNew = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("STATE_NEW", tablePrefix));
        int colIndexComment = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COMMENT", tablePrefix));
        int colIndexDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DATE", tablePrefix));

        return new Transfer(QueryBuilder.getNullableLong(c, colIndexId),
                QueryBuilder.getNullableLong(c, colIndexDocId),
                QueryBuilder.getNullableString(c, colIndexStateOld),
                QueryBuilder.getNullableString(c, colIndexStateNew),
                QueryBuilder.getNullableString(c, colIndexComment),
                SqlHelper.parseSqlDate(c.getString(colIndexDate)));
    }


    /**
     * Only the DOC_ID operand of a OperandArgs adds a condition. Any other criteria type
     * leaves the base list unchanged.
     */
    @Override
    public List<String> getWhereColumns(QueryBase criteria) {
        List<String> list = super.getWhereColumns(criteria);

        if (criteria != null) {
            if (criteria instanceof OperandArgs) {
                String opDocId = QueryBuilder.conditionToSql(this.getTableName() + ".DOC_ID", ((OperandArgs) criteria).operand);
                if (opDocId != null) {
                    list.add(opDocId);
                }
            }
        }

        return list;
    }

    /**
     * Arguments come only from the OperandArgs operand, the same value that getWhereColumns turns
     * into the DOC_ID condition.
     */
    @Override
    public List<String> getSelectColumns(QueryBase criteria) {
        List<String> list = super.getSelectColumns(criteria);
        if (criteria != null) {
            if (criteria instanceof OperandArgs) {
                QueryBuilder.collectArguments(list, (((OperandArgs) criteria).operand));
            }
        }
        return list;
    }
}
