/*
 * Links an owned registration id string to a TtnDocument. owner and wbRegId must be non-null,
 * while ttn may be null.
 */
package ru.obvonex.tabletpos.engine.egais2;

import kotlin.jvm.internal.Intrinsics;

public final class LinkedWbRegDocument extends OwnedDocument {
    private String wbRegId;
    /**
     * Not final, but it has no setter, so it keeps the reference given at construction.
     */
    private TtnDocument ttn;

    public LinkedWbRegDocument(Long id, String owner, String wbRegId, TtnDocument ttn) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(wbRegId, "wbRegId");
        this.wbRegId = wbRegId;
        this.ttn = ttn;
    }

    public final String getWbRegId() {
        return wbRegId;
    }

    public final TtnDocument getTtn() {
        return ttn;
    }
}
