/*
 * Holds an owned rests date. owner and restsDate must be non-null, and the date is stored and
 * returned by reference, so mutating it changes this document.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class RestsDateDocument extends OwnedDocument {
    private final Date restsDate;

    public RestsDateDocument(Long id, String owner, Date restsDate) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(restsDate, "restsDate");
        this.restsDate = restsDate;
    }

    public final Date getRestsDate() {
        return restsDate;
    }
}
