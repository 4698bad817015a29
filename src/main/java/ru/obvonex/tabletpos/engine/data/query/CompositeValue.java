/*
 * Value grouping several Values in an array; its package-private constructor limits creation to
 * this package.
 */
package ru.obvonex.tabletpos.engine.data.query;

public class CompositeValue implements Value {
    public Value[] values;

    CompositeValue(Value[] values) {
        this.values = values;
    }
}
