package ru.obvonex.tabletpos.engine.egais2;

/**
 * Holds one wbregId string beside the owner; it has no setter.
 */
public final class WbRegIdDocument extends OwnedDocument {
    private final String wbregId;

    public final String getWbregId() {
        return wbregId;
    }

    public WbRegIdDocument(Long id, String owner, String wbregId) {
        super(id, owner);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(owner, "owner");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(wbregId, "wbregId");
        this.wbregId = wbregId;
    }
}
