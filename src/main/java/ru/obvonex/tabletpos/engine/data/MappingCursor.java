/*
 * Presents a Cursor2 of one type as a cursor of another. It delegates movement, count and close to
 * the source cursor and converts each row through the subclass's convert method when read. The
 * position lives only in the source, so reading through this wrapper also moves the source.
 */
package ru.obvonex.tabletpos.engine.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public abstract class MappingCursor<S, D> implements Cursor2<D> {
    private Cursor2<S> sourceCursor;

    public MappingCursor(Cursor2<S> sourceCursor) {
        this.sourceCursor = sourceCursor;
    }

    @Override
    public void close() {
        sourceCursor.close();
    }

    @Override
    public boolean isClosed() {
        return sourceCursor.isClosed();
    }

    @Override
    public int getCount() {
        return sourceCursor.getCount();
    }

    @Override
    public boolean moveToPosition(int index) {
        return sourceCursor.moveToPosition(index);
    }

    @Override
    public boolean moveToFirst() {
        return sourceCursor.moveToFirst();
    }

    @Override
    public boolean moveToBeforeFirst() {
        return sourceCursor.moveToBeforeFirst();
    }

    @Override
    public long getCurrentId() {
        D current = getCurrent();
        // Returns 0 when the converted row is not an IdentifiedEntity, and also when it is null.
        return current instanceof IdentifiedEntity ? ((IdentifiedEntity)current).getId() : 0;
    }

    @Override
    public boolean hasNext() {
        return sourceCursor.hasNext();
    }

    @Override
    public int getPosition() {
        return sourceCursor.getPosition();
    }

    @Override
    public D getCurrent() {
        // convert receives the source row as the source returns it, including null where the
        // source returns null.
        return convert(sourceCursor.getCurrent());
    }

    @Override
    public D next() {
        return convert(sourceCursor.next());
    }

    @Override
    public D getItemAt(int position) {
        return convert(sourceCursor.getItemAt(position));
    }

    @Override
    public List<D> toList() {
        // Saves the position, rewinds, converts every row and then restores the position. A cursor
        // at 2 of 5 rows yields 5 items and ends back at 2.
        final int position = sourceCursor.getPosition();

        List<D> lst = new ArrayList<>(sourceCursor.getCount());
        moveToBeforeFirst();
        while (hasNext())
            lst.add(next());

        moveToPosition(position);
        return lst;
    }

    @Override
    public Iterator<D> iterator() {
        return this;
    }

    protected abstract D convert(S source);
}
