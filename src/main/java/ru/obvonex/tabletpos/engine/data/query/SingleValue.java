/*
 * Value wrapping one item; ValueFactory.wrapValue creates it only for non-null input.
 */
package ru.obvonex.tabletpos.engine.data.query;

public class SingleValue<T> implements Value {
    public T value;

    SingleValue(T value) {
        this.value = value;
    }
}
