/*
 * A concrete list cursor whose getCurrentId gives the current row's id when the row is an
 * IdentifiedEntity, and 0 otherwise.
 */
package ru.obvonex.tabletpos.engine.data;

import java.util.List;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public class SimpleListCursor<T> extends ListCursor<T> {
    public SimpleListCursor(List<T> items) {
        super(items);
    }

    @Override
    public long getCurrentId() {
        T current = getCurrent();
        return current instanceof IdentifiedEntity ? ((IdentifiedEntity) current).getId() : 0;
    }
}
