/*
 * Empty marker type bounding the parts that OperationService.getPart returns.
 */
package ru.obvonex.tabletpos.engine.operation;

public interface OperationMarker {
}
