/*
 * Marker Value without data; ValueFactory returns it for a null object.
 */
package ru.obvonex.tabletpos.engine.data.query;

public class EmptyValue implements Value {
    EmptyValue() {
    }
}
