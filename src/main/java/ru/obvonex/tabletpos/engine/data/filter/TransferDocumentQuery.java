/*
 * Extends EntityDao for TransferDocument with getOperand, which maps a boolean flag to a query
 * Value.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.egais2.TransferDocument;

public interface TransferDocumentQuery extends EntityDao<TransferDocument> {
    Value getOperand(boolean flag);
}
