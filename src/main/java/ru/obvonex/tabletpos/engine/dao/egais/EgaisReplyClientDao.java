/*
 * Maps SimpleDocument rows of EGAIS_REPLY_CLIENT, each sharing its ID with a UTM_DOCUMENTS row.
 * Reads use one query that joins the two tables and adds the UTM columns, while writes store only
 * ID and OWNER. For OperandSet filters the UTM DAO adds its conditions and arguments after the
 * base ones.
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
import ru.obvonex.tabletpos.engine.egais2.SimpleDocument;

public class EgaisReplyClientDao extends AbstractDao {

    /**
     * Provides UTM_DOCUMENTS filter conditions and arguments for OperandSet filters.
     */
    private UtmDocumentsDao utmDao;

    /**
     * The inner join returns only client replies that have a matching UTM_DOCUMENTS row, and this
     * query is used for every read.
     */
    public static final String selectQuery = "select EGAIS_REPLY_CLIENT.*, " + UtmDocumentsDao.columns + " from EGAIS_REPLY_CLIENT INNER JOIN UTM_DOCUMENTS ON EGAIS_REPLY_CLIENT.ID = UTM_DOCUMENTS.ID";

    @Override
    public SimpleDocument mapRow(Cursor c, boolean forList, String prefix) {
        // ID and OWNER are read as nullable values, so a row holding nulls still becomes a
        // document with null fields.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int colIndexOwnerId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", prefix));
        return new SimpleDocument(
                QueryBuilder.getNullableLong(c, colIndexId),
                QueryBuilder.getNullableString(c, colIndexOwnerId)
        );
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return toContentValues((SimpleDocument) entity);
    }

    @Override
    public String selectSql(boolean forList) {
        return selectQuery;
    }

    public EgaisReplyClientDao(TransactionManager db, UtmDocumentsDao utmDao) {
        super(db);
        this.utmDao = utmDao;
    }

    /**
     * ID is put only when the document has one, while OWNER is always written, even when it is
     * null.
     */
    protected ContentValues toContentValues(SimpleDocument doc) {
        final ContentValues values = new ContentValues();
        if (doc.getId() != null) {
            values.put("ID", doc.getId());
        }
        values.put("OWNER", doc.getOwner());

        return values;
    }

    @Override
    public String getTableName() {
        return "EGAIS_REPLY_CLIENT";
    }

    @Override
    public List<String> getWhereColumns(QueryBase filter) {
        // UTM conditions are added only for an OperandSet filter, after the base ones.
        // getSelectColumns must keep the same order.
        List<String> resultList = super.getWhereColumns(filter);
        // With no filter only the base conditions are returned.
        if (filter == null) {
            return resultList;
        }
        if (filter instanceof OperandSet) {
            OperandSet operandSet = (OperandSet) filter;
            List<String> utm = utmDao.getWhereColumns(operandSet);
            resultList.addAll(utm);
        }
        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase filter) {
        // The append order must match getWhereColumns, so the values line up with the
        // placeholders.
        List<String> resultList = super.getSelectColumns(filter);
        // With no filter only the base arguments are returned, matching getWhereColumns.
        if (filter == null) {
            return resultList;
        }
        if (filter instanceof OperandSet) {
            OperandSet operandSet = (OperandSet) filter;
            List<String> utm = utmDao.getSelectColumns(operandSet);
            resultList.addAll(utm);
        }
        return resultList;
    }
}
