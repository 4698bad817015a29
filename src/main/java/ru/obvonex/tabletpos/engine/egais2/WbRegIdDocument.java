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
        c.e.b.i.b(owner, "owner");
        c.e.b.i.b(wbregId, "wbregId");
        this.wbregId = wbregId;
    }
}
