/*
 * Value holding an array of Values; ValueFactory.combine passes its varargs array directly.
 */
package ru.obvonex.tabletpos.engine.data.query;

public class ValueArray implements Value {
    public Value[] array;

    ValueArray(Value[] array) {
        this.array = array;
    }
}
