/*
 * Extends EntityDao for ActDocument with getOperand, which maps a boolean flag to a query Value.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.egais2.ActDocument;

public interface OperandQuery extends EntityDao<ActDocument> {
    Value getOperand(boolean flag);
}
