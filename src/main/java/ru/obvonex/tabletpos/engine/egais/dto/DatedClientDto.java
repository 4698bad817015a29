/*
 * Pairs a date, which the constructor requires, with a client, which is not checked and may be
 * null.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class DatedClientDto extends Document2 {
    private final Date date;
    private final OrgInfoDto client;

    public final OrgInfoDto getClient() {
        return client;
    }

    public DatedClientDto(Date date, OrgInfoDto client) {
        super();
        Intrinsics.checkParameterIsNotNull(date, "date");
        this.date = date;
        this.client = client;
    }
}
