/*
 * Stores a client id and a WaybillType under the id and owner kept by the egais2 OwnedDocument
 * base. The super call runs before the owner null check, so a null owner reaches the base
 * constructor before this class rejects it.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.OwnedDocument;

public final class WaybillRequestEntity extends ru.obvonex.tabletpos.engine.egais2.OwnedDocument {
    private final String clientId;
    private final WaybillType wbType;

    public final String getClientId() {
        return this.clientId;
    }

    public final WaybillType getWbType() {
        return this.wbType;
    }

    public WaybillRequestEntity(Long id, String owner, String clientId, WaybillType wbTypeUsed) {
        super(id, owner);
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(clientId, "clientId");
        Intrinsics.checkParameterIsNotNull(wbTypeUsed, "wbTypeUsed");
        this.clientId = clientId;
        this.wbType = wbTypeUsed;
    }
}
