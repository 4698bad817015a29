/*
 * An OwnedDocument with no data beyond its id and owner; the owner must be non-null.
 */
package ru.obvonex.tabletpos.engine.egais2;

import kotlin.jvm.internal.Intrinsics;

public final class OwnerOnlyDocument extends OwnedDocument {
    public OwnerOnlyDocument(Long id, String owner) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
    }
}
