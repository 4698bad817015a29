/*
 * Holds one registration id string for an owned document. owner and wbregId must be non-null, and
 * the id is fixed after construction.
 */
package ru.obvonex.tabletpos.engine.egais2;

import kotlin.jvm.internal.Intrinsics;

public final class WbRegIdDocument extends OwnedDocument {
    private final String wbregId;

    public final String getWbregId() {
        return wbregId;
    }

    public WbRegIdDocument(Long id, String owner, String wbregId) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(wbregId, "wbregId");
        this.wbregId = wbregId;
    }
}
