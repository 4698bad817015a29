/*
 * Records one mark string against a document and an EGAIS commodity by their ids; all fields are
 * final and set by the constructor.
 */
package ru.obvonex.tabletpos.engine.egais2;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public final class MarkedPosition3 extends IdentifiedEntity {

    /**
     * Primitive long, so unlike the Long id it can never be null.
     */
    private final long documentId;

    private final long egaisCommodityId;

    private final String mark;

    public final long getDocumentId() {
        return documentId;
    }

    public final long getEgaisCommodityId() {
        return egaisCommodityId;
    }

    public MarkedPosition3(Long id, long documentId, long egaisCommodityId, String mark) {
        super(id);

        this.documentId = documentId;
        this.egaisCommodityId = egaisCommodityId;
        this.mark = mark;
    }

    public final String getMark() {
        return mark;
    }
}
