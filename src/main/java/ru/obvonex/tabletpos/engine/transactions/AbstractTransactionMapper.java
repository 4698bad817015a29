/*
 * Extends the query that AbstractDao builds for transaction mappers, but only when the query
 * object is an OperationBase. In that case the document table's filters and select columns are
 * merged in, along with conditions on the TRANSACTIONS creation date and type. Both overrides add
 * to their lists in the same order: the document part, then op.quantity, then op.comment.
 */
package ru.obvonex.tabletpos.engine.transactions;

import java.util.List;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.operation.OperationBase;

public abstract class AbstractTransactionMapper<T extends IdentifiedEntity> extends AbstractDao<T> {
    /**
     * Gives the document-level where and select columns for op.source and is shared by both
     * overrides.
     */
    protected DocumentTable documentColumns;
    protected UserDao formatter;

    public AbstractTransactionMapper(TransactionManager mapperFactory, DocumentTable source, UserDao formatter) {
        super(mapperFactory);
        documentColumns = source;
        this.formatter = formatter;
    }

    @Override
    public List<String> getWhereColumns(QueryBase source) {
        // The list from super is added to in place, so super must return a mutable list. Sources
        // that are not OperationBase get it back unchanged.
        List<String> result = super.getWhereColumns(source);
        if (source instanceof OperationBase) {
            OperationBase op = (OperationBase) source;
            result.addAll(documentColumns.getWhereColumns(op.source));
            // A null from conditionToSql means there is no condition on that column, so nothing is
            // added.
            String temp = QueryBuilder.conditionToSql("TRANSACTIONS.CREATION_DATE", op.quantity);
            if (temp != null) {
                result.add(temp);
            }

            temp = QueryBuilder.conditionToSql("TRANSACTIONS.TRANSACTION_TYPE", op.comment);
            if (temp != null) {
                result.add(temp);
            }
        }
        return result;
    }

    @Override
    public List<String> getSelectColumns(QueryBase source) {
        List<String> result = super.getSelectColumns(source);
        if (source instanceof OperationBase) {
            OperationBase op = (OperationBase) source;
            result.addAll(documentColumns.getSelectColumns(op.source));

            QueryBuilder.collectArguments(result, op.quantity);
            QueryBuilder.collectArguments(result, op.comment);
        }
        return result;
    }
}
