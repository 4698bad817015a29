/*
 * Pairs an organization record with a request id, note and waybill status, and merges them into a
 * Client.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import ru.obvonex.tabletpos.engine.egais2.Client;

import java.util.List;

public final class OrgInfoRequestDto {
	private final String id;
	private final OrgInfoDto orgInfo;
	private final List<AddressDto> addresses;
	private final String note;
	private final WaybillType status;

	public OrgInfoRequestDto(String id, OrgInfoDto orgInfoV2Dto, List<AddressDto> addresses, String note, WaybillType status) {
		this.id = id;
		this.orgInfo = orgInfoV2Dto;
		this.addresses = addresses;
		this.note = note;
		this.status = status;
	}

	/**
	 * Builds the Client from the nested record, then overwrites its inn with id, so the record's
	 * own inn is replaced, and sets the comment and the waybill version.
	 */
	public final Client toOrgInfo() {

		Client orgInfo = this.orgInfo.toOrgInfo();
		orgInfo.setInn(id);
		orgInfo.setComment(note);
		orgInfo.setWaybillVersion(status);
		return orgInfo;
	}
}
