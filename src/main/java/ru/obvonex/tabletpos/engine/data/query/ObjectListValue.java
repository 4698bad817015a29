/*
 * Value wrapping a list of objects; ValueFactory.objectListValue builds it from a copy with nulls
 * removed.
 */
package ru.obvonex.tabletpos.engine.data.query;

import java.util.List;

public class ObjectListValue<T> implements Value {
    public List<T> objects;

    ObjectListValue(List<T> objects) {
        this.objects = objects;
    }
}
