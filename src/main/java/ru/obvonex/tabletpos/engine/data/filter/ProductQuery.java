/*
 * Extends EntityDao for WriteOffAct with getProduct, which maps a boolean flag to a query Value.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.egais2.WriteOffAct;

public interface ProductQuery extends EntityDao<WriteOffAct> {
    Value getProduct(boolean flag);
}
