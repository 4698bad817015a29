/*
 * Marker Value without data, returned for a null value and to signal stripped null list entries.
 */
package ru.obvonex.tabletpos.engine.data.query;

public class NullValue implements Value {
    NullValue() {
    }
}
