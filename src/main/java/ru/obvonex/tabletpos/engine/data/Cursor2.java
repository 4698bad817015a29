/*
 * Declares a positioned, closable cursor over typed rows that is also its own Iterable and
 * Iterator, with index access and list copying.
 */
package ru.obvonex.tabletpos.engine.data;

import java.util.Iterator;
import java.util.List;

public interface Cursor2<T> extends Iterable<T>, Iterator<T> {
    void close();

    boolean moveToPosition(int index);

    T getItemAt(int index);

    boolean isClosed();

    int getCount();

    boolean moveToFirst();

    boolean moveToBeforeFirst();

    T getCurrent();

    int getPosition();

    List<T> toList();

    long getCurrentId();
}
