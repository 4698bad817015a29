/*
 * Value pairing one item with a boolean flag; both fields are public and can be changed after
 * construction.
 */
package ru.obvonex.tabletpos.engine.data.query;

public class FlaggedValue<T> implements Value {
    public T value;
    public boolean negated;

    FlaggedValue(T value, boolean negated) {
        this.value = value;
        this.negated = negated;
    }
}
