/*
 * Extends EntityDao for WayBill with getItem, which maps a boolean flag to a query Value.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.egais2.WayBill;

public interface WayBillQuery extends EntityDao<WayBill> {
    Value getItem(boolean flag);
}
