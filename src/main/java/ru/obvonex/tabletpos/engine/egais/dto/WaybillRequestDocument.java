/*
 * Holds a client id and a WaybillType; toEntity adds the owner and yields a WaybillRequestEntity
 * with a null id. All three values are required, so the entity's own checks cannot fail on data
 * that already passed this constructor and toEntity.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import kotlin.jvm.internal.Intrinsics;

public final class WaybillRequestDocument extends Document2 {
    private final String clientId;
    private final WaybillType wbType;

    public final String getClientId() {
        return this.clientId;
    }

    public final WaybillType getWbType() {
        return this.wbType;
    }

    public WaybillRequestDocument(String clientId, WaybillType wbTypeUsed) {
        Intrinsics.checkParameterIsNotNull(clientId, "clientId");
        Intrinsics.checkParameterIsNotNull(wbTypeUsed, "wbTypeUsed");
        this.clientId = clientId;
        this.wbType = wbTypeUsed;
    }

    public final WaybillRequestEntity toEntity(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new WaybillRequestEntity(null, owner, this.clientId, this.wbType);
    }
}
