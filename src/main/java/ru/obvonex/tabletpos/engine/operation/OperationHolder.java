/*
 * Marker subtype exposing a primary and a secondary Value.
 */
package ru.obvonex.tabletpos.engine.operation;

import ru.obvonex.tabletpos.engine.data.query.Value;

public interface OperationHolder extends OperationMarker {

    Value getPrimaryValue();

    Value getSecondaryValue();

}
