/*
 * Data-access contract over Transaction records that extends EntityDao with calls to start an
 * operation, query id ranges, fetch typed parts, convert long values to BigDecimal and delete
 * records closed before a date. getPart only accepts OperationMarker subtypes such as
 * OperationHolder.
 */
package ru.obvonex.tabletpos.engine.operation;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.tabletpos.engine.transaction.TransactionType;

public interface OperationService extends EntityDao<Transaction> {

    Cursor2<Transaction> startOperation(TransactionType type, QueryArgs operationHolder, Value... preLoadLists);

    long getMaxId(QueryArgs queryArgs);

    long getMinId(QueryArgs queryArgs);

    <T extends OperationMarker> T getPart(Class<T> partClass);

    BigDecimal roundToScale(long value);

    BigDecimal toBigDecimal(long value);

    boolean deleteClosedBefore(Date date);

}
