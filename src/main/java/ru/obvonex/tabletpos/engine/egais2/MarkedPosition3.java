package ru.obvonex.tabletpos.engine.egais2;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * Immutable link of two ids to a mark string. Both ids are primitives, so unlike id they can never
 * be null.
 */
public final class MarkedPosition3 extends IdentifiedEntity {

    private final long firstId;

    private final long secondId;

    private final String mark;

    public final long getFirstId() {
        return firstId;
    }

    public final long getSecondId() {
        return secondId;
    }

    public MarkedPosition3(Long id, long firstId, long secondId, String mark) {
        super(id);

        this.firstId = firstId;
        this.secondId = secondId;
        this.mark = mark;
    }

    public final String getMark() {
        return mark;
    }
}
