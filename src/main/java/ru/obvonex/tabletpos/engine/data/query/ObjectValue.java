/*
 * Value wrapping one object; ValueFactory.wrapObject creates it only for non-null input.
 */
package ru.obvonex.tabletpos.engine.data.query;

public class ObjectValue<T> implements Value {
    public T object;

    ObjectValue(T object) {
        this.object = object;
    }
}
