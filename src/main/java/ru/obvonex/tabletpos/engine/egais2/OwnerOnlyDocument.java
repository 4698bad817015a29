package ru.obvonex.tabletpos.engine.egais2;

/**
 * Final document carrying nothing beyond id and owner.
 */
public final class OwnerOnlyDocument extends OwnedDocument {
    public OwnerOnlyDocument(Long id, String owner) {
        super(id, owner);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(owner, "owner");
    }
}
