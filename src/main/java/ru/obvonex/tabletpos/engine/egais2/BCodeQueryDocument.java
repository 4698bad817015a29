/*
 * Holds an owned query made of a parameter type, a value and a date. All three and the owner must
 * be non-null, and none of them can change after construction.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class BCodeQueryDocument extends OwnedDocument {
    private final QueryBCodeParamType paramType;
    private final String value;
    private final Date date;

    public final QueryBCodeParamType getParamType() {
        return paramType;
    }

    public final String getValue() {
        return value;
    }

    public final Date getDate() {
        return date;
    }

    public BCodeQueryDocument(Long id, String owner, QueryBCodeParamType paramType, String value, Date date) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        // A null paramType is reported under the name queryRestBCodeParamType. The date is stored
        // and returned by reference.
        Intrinsics.checkParameterIsNotNull(paramType, "queryRestBCodeParamType");
        Intrinsics.checkParameterIsNotNull(value, "value");
        Intrinsics.checkParameterIsNotNull(date, "date");
        this.paramType = paramType;
        this.value = value;
        this.date = date;
    }
}
