/*
 * Abstract base that adds an owner string, set once by the constructor, to an IdentifiedEntity;
 * the act, waybill and write-off types reach it through super(id, owner).
 */
package ru.obvonex.tabletpos.engine.egais2;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public abstract class OwnedDocument extends IdentifiedEntity {

    private final String owner;

    public final String getOwner() {
        return owner;
    }

    public OwnedDocument(Long id, String owner) {
        super(id);

        this.owner = owner;
    }
}
