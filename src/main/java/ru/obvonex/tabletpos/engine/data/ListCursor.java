/*
 * Serves a Cursor2 from an in-memory list and tracks a position that starts before the first row.
 * The cursor is its own iterator, so next advances the same position that moveToPosition and
 * getCurrent use. A second pass needs moveToBeforeFirst first. After close, getCount reports 0 and
 * isClosed reports true.
 */
package ru.obvonex.tabletpos.engine.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.NonNull;

public abstract class ListCursor<T> implements Cursor2<T> {
    protected List<T> items;

    /**
     * -1 means before the first row, so the first next call reads index 0.
     */
    private int position = -1;

    public ListCursor(List<T> items) {
        this.items = items;
    }

    @Override
    public void close() {
        items = null;
    }

    @Override
    public boolean isClosed() {
        return items == null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean moveToPosition(int position) {
        // The position is stored even when it is out of range. With 3 items, moveToPosition(5)
        // returns false and leaves position 5, and getCurrent then gives null.
        this.position = position;
        return items.size() > position;
    }

    @Override
    public boolean moveToFirst() {
        if (items.size() > 0) {
            position = 0;
            return true;
        }

        return false;
    }

    @Override
    public boolean moveToBeforeFirst() {
        // On an empty list this returns false and leaves the position unchanged.
        if (items.size() > 0) {
            position = -1;
            return true;
        }

        return false;
    }

    @Override
    public T getCurrent() {
        return items.size() > position && position >= 0 ?
                items.get(position) : null;
    }

    @Override
    public boolean hasNext() {
        // With 3 items, position 1 gives true and position 2 gives false.
        return position < items.size() - 1;
    }

    @Override
    public T next() {
        return items.get(++position);
    }

    @Override
    public T getItemAt(int position) {
        // This moves the cursor, so a later next continues after the requested index.
        return moveToPosition(position) ? getCurrent() : null;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public List<T> toList() {
        // The copy is independent of the cursor position and of any later close.
        return new ArrayList<>(items);
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return this;
    }

    @Override
    public void remove() {
        throw new RuntimeException("Not implemented!");
    }
}
