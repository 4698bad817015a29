/*
 * Value wrapping a list of items; ValueFactory builds it only from a copy with nulls removed.
 */
package ru.obvonex.tabletpos.engine.data.query;

import java.util.List;

public class ListValue<T> implements Value {
    public List<T> items;

    ListValue(List<T> items) {
        this.items = items;
    }
}
