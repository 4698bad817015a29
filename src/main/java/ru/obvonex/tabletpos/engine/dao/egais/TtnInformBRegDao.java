/*
 * Maps ExtendedDocument entities to and from rows of the EGAIS_TTN_INFORM_B_REG table for the
 * generic AbstractDao machinery. toContentValues turns an entity into column values for writing,
 * and mapRow rebuilds an entity from a cursor row. The two date columns go through SqlHelper in
 * both directions. When a query is an OperandPairMutable, getWhereColumns and getSelectColumns
 * extend the base query parts: the first operand filters on WB_REG_ID and the second on
 * WAY_BILL_ID.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.filter.OperandPairMutable;
import ru.obvonex.tabletpos.engine.egais2.ExtendedDocument;

public class TtnInformBRegDao extends AbstractDao<ExtendedDocument>{

    public TtnInformBRegDao(TransactionManager tm) {
        super(tm);
    }

    @Override
    protected ContentValues toContentValues(ExtendedDocument entity) {
        ContentValues result = new ContentValues();

        // ID is put only when the entity has one, so an entity without an id leaves the column out
        // of the values instead of writing null into it.
        if (entity.getId() != null) {
            result.put("ID", entity.getId());
        }
        result.put("OWNER", entity.getOwner());
        result.put("IDENTITY", entity.getIdentity());
        result.put("WB_REG_ID", entity.getWbRegId());
        result.put("EGAIS_FIX_NUMBER", entity.getEgaisFixNumber());
        // Both dates are stored as strings through DBUtils; readEntity reverses this with
        // parseSqlDate, so the two conversions must stay paired.
        result.put("EGAIS_FIX_DATE", SqlHelper.toSqlValue(entity.getEgaisFixDate()));
        result.put("WB_NUMBER", entity.getWbNumber());
        result.put("WB_DATE", SqlHelper.toSqlValue(entity.getWbDate()));
        result.put("SHIPPER_ID", entity.getShipperId());
        result.put("CONSIGNEE_ID", entity.getConsigneeId());
        result.put("SUPPLIER_ID", entity.getSupplierId());
        result.put("WAY_BILL_ID", entity.getWayBillId());
        return result;
    }

    @Override
    public ExtendedDocument mapRow(Cursor c, boolean primaryOnly, String tableAlias) {
        // Every index is looked up before the null check, so the cursor must contain all twelve
        // columns under the alias-prefixed names even for a row that maps to null, because
        // getColumnIndexOrThrow throws on a missing one.
        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tableAlias));
        int colIndexOwner = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("OWNER", tableAlias));
        int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", tableAlias));
        int colIndexW3gReference = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("WB_REG_ID", tableAlias));
        int colIndexEgaisFixNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("EGAIS_FIX_NUMBER", tableAlias));
        int colIndexEgaisFixDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("EGAIS_FIX_DATE", tableAlias));
        int colIndexInvoiceNumber = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("WB_NUMBER", tableAlias));
        int colIndexInvoiceDate = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("WB_DATE", tableAlias));
        int colIndexShipperId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SHIPPER_ID", tableAlias));
        int colIndexConsigneeId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CONSIGNEE_ID", tableAlias));
        int colIndexSupplierId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SUPPLIER_ID", tableAlias));
        int colIndexWayBillId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("WAY_BILL_ID", tableAlias));

        // A null ID means the row holds no record of this table, for example the empty side of an
        // outer join, and it maps to null rather than to a half-filled entity.
        if (c.isNull(colIndexId)) {
            return null;
        }

        // Arguments are positional and must follow the ExtendedDocument constructor order, which
        // here matches the column order written by toContentValues.
        return new ExtendedDocument(
                QueryBuilder.getNullableLong(c, colIndexId),
                QueryBuilder.getNullableString(c, colIndexOwner),
                QueryBuilder.getNullableString(c, colIndexIdentity),
                QueryBuilder.getNullableString(c, colIndexW3gReference),
                QueryBuilder.getNullableString(c, colIndexEgaisFixNumber),
                SqlHelper.parseSqlDate(c.getString(colIndexEgaisFixDate)),
                QueryBuilder.getNullableString(c, colIndexInvoiceNumber),
                SqlHelper.parseSqlDate(c.getString(colIndexInvoiceDate)),
                QueryBuilder.getNullableLong(c, colIndexShipperId),
                QueryBuilder.getNullableLong(c, colIndexConsigneeId),
                QueryBuilder.getNullableLong(c, colIndexSupplierId),
                QueryBuilder.getNullableLong(c, colIndexWayBillId));
    }

    @Override
    public String getTableName() {
        return "EGAIS_TTN_INFORM_B_REG";
    }

    @Override
    public List<String> getWhereColumns(QueryBase query) {
        // Starts from the base class conditions and appends up to two more. Each column is
        // qualified with the table name so it stays unambiguous when other tables are joined.
        List<String> resultList = super.getWhereColumns(query);

        if (query != null && query instanceof OperandPairMutable) {
            OperandPairMutable context = (OperandPairMutable) query;

            // A null result from conditionToSql adds nothing, so each of the two filters can apply
            // on its own or both together.
            String sql = QueryBuilder.conditionToSql(getTableName() + "." + "WB_REG_ID", context.first);
            if (sql != null) {
                resultList.add(sql);
            }

            sql = QueryBuilder.conditionToSql(getTableName() + "." + "WAY_BILL_ID", context.second);
            if (sql != null) {
                resultList.add(sql);
            }
        }

        return resultList;
    }

    @Override
    public List<String> getSelectColumns(QueryBase query) {
        // Collects the operands' arguments in the same order, first then second, in which
        // getWhereColumns appends their conditions.
        List<String> resultList = super.getSelectColumns(query);

        if (query != null && query instanceof OperandPairMutable) {
            OperandPairMutable options = (OperandPairMutable) query;

            QueryBuilder.collectArguments(resultList, options.first);
            QueryBuilder.collectArguments(resultList, options.second);
        }

        return resultList;
    }
}
