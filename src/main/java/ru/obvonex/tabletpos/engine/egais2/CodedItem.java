/*
 * Immutable pair of a non-null code string and an integer rate, with a Long id passed to
 * IdentifiedEntity; the constructor rejects a null code through Intrinsics.
 */
package ru.obvonex.tabletpos.engine.egais2;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public final class CodedItem extends IdentifiedEntity {
    private final String code;
    private final int rate;

    public final String getCode() {
        return code;
    }

    public final int getRate() {
        return rate;
    }

    public CodedItem(Long id, String code, int rate) {
        super(id);
        Intrinsics.checkParameterIsNotNull(code, "code");
        this.code = code;
        this.rate = rate;
    }
}
