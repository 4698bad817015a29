/*
 * Holds an owned rests date together with an informBRegId string. owner, the date and the id must
 * all be non-null and are fixed after construction. The date is stored and returned by reference,
 * not copied.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class RestsDocument extends OwnedDocument {
    private final Date restsDate;
    private final String informBRegId;

    public RestsDocument(Long id, String owner, Date restsDate, String informBRegId) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(restsDate, "restsDate");
        Intrinsics.checkParameterIsNotNull(informBRegId, "informBRegId");
        this.restsDate = restsDate;
        this.informBRegId = informBRegId;
    }

    public final Date getRestsDate() {
        return restsDate;
    }

    public final String getInformBRegId() {
        return informBRegId;
    }
}
