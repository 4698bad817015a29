/*
 * Wraps a single query Value as QueryArgs criteria. The constructor runs the Kotlin null check
 * before storing it, so a null argument throws and getCriteria never returns null.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class FixBarcodeIdCriteria extends QueryArgs {
    private final Value criteria;

    public final Value getCriteria() {
        return this.criteria;
    }

    public FixBarcodeIdCriteria(Value actFixBarcodeIdCriteria) {
        Intrinsics.checkParameterIsNotNull(actFixBarcodeIdCriteria, "actFixBarcodeIdCriteria");
        this.criteria = actFixBarcodeIdCriteria;
    }
}
