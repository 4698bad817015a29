package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.List;

import ru.obvonex.tabletpos.engine.egais2.SimpleDocument;

import kotlin.jvm.internal.Intrinsics;

public final class ClientsDto extends Document2 {
    private final List<OrgInfoDto> clients;

    public final List<OrgInfoDto> getClients() {
        return clients;
    }

    public ClientsDto(List<OrgInfoDto> clients) {
        super();
        // An empty list passes this check; only null is rejected.
        Intrinsics.checkParameterIsNotNull(clients, "clients");
        this.clients = clients;
    }

    public final SimpleDocument toDocument(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new SimpleDocument(null, owner);
    }
}
