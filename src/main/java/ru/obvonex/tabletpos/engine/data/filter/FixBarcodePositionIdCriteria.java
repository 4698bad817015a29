/*
 * Holds one query Value as QueryArgs criteria. The Kotlin null check in the constructor throws on
 * a null argument before assignment, so no instance carries a null criteria.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class FixBarcodePositionIdCriteria extends QueryArgs {
    private final Value criteria;

    public final Value getCriteria() {
        return this.criteria;
    }

    public FixBarcodePositionIdCriteria(Value actFixBarcodePositionIdCriteria) {
        Intrinsics.checkParameterIsNotNull(actFixBarcodePositionIdCriteria, "actFixBarcodePositionIdCriteria");
        this.criteria = actFixBarcodePositionIdCriteria;
    }
}
