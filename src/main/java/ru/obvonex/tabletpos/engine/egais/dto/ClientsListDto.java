package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.List;

import ru.obvonex.tabletpos.engine.egais2.SimpleDocument;

import kotlin.jvm.internal.Intrinsics;

public final class ClientsListDto extends Document2 {
    private final List<OrgInfoRequestDto> clients;

    public final List<OrgInfoRequestDto> getClients() {
        return clients;
    }

    public ClientsListDto(List<OrgInfoRequestDto> clients) {
        super();
        Intrinsics.checkParameterIsNotNull(clients, "clients");
        this.clients = clients;
    }

    /**
     * None of the list's entries reach the document.
     */
    public final SimpleDocument toDocument(String owner) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        return new SimpleDocument(null, owner);
    }
}
