/*
 * Pairs any Document2 with the owner string it belongs to. Both are required and cannot change
 * after construction. This class is separate from the egais2 OwnedDocument that
 * WaybillRequestEntity extends.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import kotlin.jvm.internal.Intrinsics;

public final class OwnedDocument {
    private final String owner;
    private final Document2 document;

    public OwnedDocument(String owner, Document2 document) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(document, "document");
        this.owner = owner;
        this.document = document;
    }

    public final String getOwner() {
        return this.owner;
    }

    public final Document2 getDocument() {
        return this.document;
    }
}
