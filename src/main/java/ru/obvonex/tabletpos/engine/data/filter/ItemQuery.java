/*
 * Extends the EntityDao contract for WriteOffDocument with one method that maps a boolean flag to
 * a query Value.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument;

public interface ItemQuery extends EntityDao<WriteOffDocument> {
    Value getItem(boolean flag);
}
