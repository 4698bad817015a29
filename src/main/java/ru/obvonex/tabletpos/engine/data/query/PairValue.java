/*
 * Value holding two items of the same type, stored unchanged as first and second.
 */
package ru.obvonex.tabletpos.engine.data.query;

public class PairValue<T> implements Value {
    public T first;
    public T second;

    PairValue(T first, T second) {
        this.first = first;
        this.second = second;
    }
}
