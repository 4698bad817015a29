/*
 * Data-access contract for Transaction entities that adds a boolean existence check by Long id.
 */
package ru.obvonex.tabletpos.engine.data.lookup;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.model.label.Transaction;

public interface ExistenceCheck extends EntityDao<Transaction> {
    boolean existsById2(Long id);
}
