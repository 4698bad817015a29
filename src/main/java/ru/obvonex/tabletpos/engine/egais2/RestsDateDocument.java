package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

/**
 * restsDate is returned by reference; mutating it changes this document.
 */
public final class RestsDateDocument extends OwnedDocument {
    private final Date restsDate;

    public RestsDateDocument(Long id, String owner, Date restsDate) {
        super(id, owner);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(owner, "owner");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(restsDate, "restsDate");
        this.restsDate = restsDate;
    }

    public final Date getRestsDate() {
        return restsDate;
    }
}
