/*
 * Marker interface with no methods, implemented by each query value class in this package.
 */
package ru.obvonex.tabletpos.engine.data.query;

public interface Value {
}
