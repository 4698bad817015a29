/*
 * Holds an owned name-value pair with a date. owner, param, value and date must all be non-null,
 * and none of them changes after construction.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class ParamDocument extends OwnedDocument {
    private final String param;
    private final String value;
    private final Date date;

    public final String getParam() {
        return param;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this document.
     */
    public final Date getDate() {
        return date;
    }

    public ParamDocument(Long id, String owner, String param, String value, Date date) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(value, "value");
        Intrinsics.checkParameterIsNotNull(date, "date");
        this.param = param;
        this.value = value;
        this.date = date;
    }
}
