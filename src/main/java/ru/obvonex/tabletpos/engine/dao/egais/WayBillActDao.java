/*
 * Stores waybill acceptance acts in EGAIS_WAY_BILL_ACT, where each act shares its ID with a
 * UTM_DOCUMENTS row. Every read goes through joinQuery, so an act is returned only when its
 * document row exists, and mapRow sees both tables' columns. Filters can combine a condition on
 * the act with document conditions built by the injected UtmDocumentsDao. Where conditions and
 * bind arguments are built in the same order: the act's WB_REG_ID first, then the document
 * conditions.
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
import ru.obvonex.tabletpos.engine.data.filter.OperandWithSet;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;

public class WayBillActDao extends AbstractDao<WayBillConfirmation> {

    /**
     * Used only to build the UTM_DOCUMENTS conditions and arguments for the set part of an
     * OperandWithSet filter.
     */
    private UtmDocumentsDao utmDocumentsDao;

    /**
     * The INNER JOIN on ID drops acts that have no UTM_DOCUMENTS row with the same ID. The
     * appended document columns let the set conditions refer to UTM_DOCUMENTS.
     */
    public static final String joinQuery =
            "select EGAIS_WAY_BILL_ACT.*, " + UtmDocumentsDao.columns +
                    " from EGAIS_WAY_BILL_ACT INNER JOIN UTM_DOCUMENTS ON EGAIS_WAY_BILL_ACT.ID = UTM_DOCUMENTS.ID";

    public WayBillActDao(TransactionManager transactionManager, UtmDocumentsDao utmDocumentsDao) {
        super(transactionManager);
        this.utmDocumentsDao = utmDocumentsDao;
    }

    /**
     * The full flag is ignored, so every select uses the join.
     */
    @Override
    public String selectSql(boolean full) {
        return joinQuery;
    }

    /**
     * Columns and getters pair up as written here. fromCursor
     * reads them back with the same pairing, so change both together. getState() and getVersion()
     * must not be null, since name() is called on them.
     */
    @Override
    protected ContentValues toContentValues(final WayBillConfirmation bean) {
        ContentValues values = new ContentValues();
        if (bean.getId() != null) {
            values.put("ID", bean.getId());
        }
        values.put("OWNER", bean.getOwner());
        values.put("IDENTITY", bean.getIdentity());
        values.put("ACCEPT_TYPE", bean.getState().name());
        values.put("NUMBER", bean.getNumber());
        // Written with SqlHelper.toSqlValue and read back with SqlHelper.parseSqlDate in mapRow.
        values.put("CREATION_DATE", SqlHelper.toSqlValue(bean.getDate()));
        values.put("WB_REG_ID", bean.getWbRegId());
        values.put("NOTE", bean.getNote());
        // TYPE is the only enum column that may be NULL. mapRow turns a NULL back into a null
        // scope.
        if (bean.getScope() == null) {
            values.putNull("TYPE");
        } else {
            values.put("TYPE", bean.getScope().name());
        }
        values.put("VERSION", bean.getVersion().name());
        return values;
    }

    /**
     * A row with a NULL ID maps to null. ACCEPT_TYPE and VERSION must hold enum constant names,
     * because valueOf is called on them with no null check.
     */
    @Override
    public WayBillConfirmation mapRow(Cursor cur, boolean full, String columnsPrefix) {
        WayBillConfirmation bean = null;
        int indexId = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", columnsPrefix));
        int indexOwner = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", columnsPrefix));
        int indexNumber = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", columnsPrefix));
        int indexState = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACCEPT_TYPE", columnsPrefix));
        int indexComment = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NUMBER", columnsPrefix));
        int indexDate = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CREATION_DATE", columnsPrefix));
        int indexSenderName = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("WB_REG_ID", columnsPrefix));
        int indexReceiverName = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NOTE", columnsPrefix));
        int indexScope = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TYPE", columnsPrefix));
        int indexItems = cur.getColumnIndexOrThrow(QueryBuilder.prefixColumn("VERSION", columnsPrefix));

        if (!cur.isNull(indexId)) {
            String strScope = QueryBuilder.getNullableString(cur, indexScope);
            bean = new WayBillConfirmation(
                    QueryBuilder.getNullableLong(cur, indexId),
                    QueryBuilder.getNullableString(cur, indexOwner),
                    QueryBuilder.getNullableString(cur, indexNumber),
                    WayBillConfirmation.AcceptanceState.valueOf(QueryBuilder.getNullableString(cur, indexState)),
                    QueryBuilder.getNullableString(cur, indexComment),
                    SqlHelper.parseSqlDate(QueryBuilder.getNullableString(cur, indexDate)),
                    QueryBuilder.getNullableString(cur, indexSenderName),
                    QueryBuilder.getNullableString(cur, indexReceiverName),
                    strScope == null ? null : WayBillConfirmation.AcceptanceScope.valueOf(strScope),
                    ApiVersion.valueOf(QueryBuilder.getNullableString(cur, indexItems)));
        }
        return bean;
    }

    @Override
    public String getTableName() {
        return "EGAIS_WAY_BILL_ACT";
    }

    /**
     * operand filters WB_REG_ID, which holds the wbRegId. set adds UTM_DOCUMENTS conditions,
     * which are valid only because selects run over joinQuery. The act condition comes before the
     * document ones, matching the argument order in getSelectColumns.
     */
    @Override
    public List<String> getWhereColumns(QueryBase query) {
        List<String> where = super.getWhereColumns(query);

        // Any other query type gets only the base class's conditions. The set is passed on to
        // UtmDocumentsDao even when operand adds no condition.
        if (query != null && query instanceof OperandWithSet) {
            OperandWithSet operandWithQuery = (OperandWithSet)query;
            String tempWhere = QueryBuilder.conditionToSql(
                    getTableName() + ".WB_REG_ID",
                    operandWithQuery.operand);
            if (tempWhere != null) {
                where.add(tempWhere);
            }
            where.addAll(utmDocumentsDao.getWhereColumns(operandWithQuery.set));
        }
        return where;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        // The operand's arguments come first, then the ones UtmDocumentsDao collects for the set.
        // This is the same order in which getWhereColumns adds their conditions.
        List<String> arguments = super.getSelectColumns(query);
        if (query != null && query instanceof OperandWithSet) {
            OperandWithSet where = (OperandWithSet)query;
            QueryBuilder.collectArguments(arguments, where.operand);
            arguments.addAll(utmDocumentsDao.getSelectColumns(where.set));
        }
        return arguments;
    }
}
