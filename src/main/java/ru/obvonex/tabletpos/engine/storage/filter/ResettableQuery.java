/*
 * EntityDao over ReceiptEvent entries that adds a no-argument reset operation.
 */
package ru.obvonex.tabletpos.engine.storage.filter;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.kass.ReceiptEvent;

public interface ResettableQuery extends EntityDao<ReceiptEvent> {

	void reset();
}
