/*
 * Data-access contract for label templates whose code lookup returns a cursor, so more than one
 * match can come back.
 */
package ru.obvonex.tabletpos.engine.data.lookup;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.model.label.LabelTemplate;

public interface ItemLookup extends EntityDao<LabelTemplate> {
    Cursor2<LabelTemplate> findByCode(String code);
}
