/*
 * Immutable organization record with an address, convertible to and from the Client model. The
 * Client-based constructor fills fields by position from Client getters, and toOrgInfo builds a
 * new Client from the fields, rebuilding the address as an ItemPickerDialog.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import ru.obvonex.tabletpos.engine.egais2.ItemPickerDialog;
import ru.obvonex.tabletpos.engine.egais2.Client;

public final class OrgInfoDto {
	private final Client.ClientType orgForm;
	private final String identity;
	private final String clientRegId;
	private final String fullName;
	private final String shortName;
	private final String inn;
	private final String kpp;
	private final String unp;
	private final String rnn;
	private final AddressDto address;

	public OrgInfoDto(Client.ClientType orgForm, String identity, String clientRegId, String fullName, String shortName, String inn, String kpp, String unp, String rnn, AddressDto address) {
		this.orgForm = orgForm;
		this.identity = identity;
		this.clientRegId = clientRegId;
		this.fullName = fullName;
		this.shortName = shortName;
		this.inn = inn;
		this.kpp = kpp;
		this.unp = unp;
		this.rnn = rnn;
		this.address = address;
	}

	public final Client.ClientType getOrgForm() {
		return this.orgForm;
	}

	public final String getIdentity() {
		return this.identity;
	}

	public final String getClientRegId() {
		return this.clientRegId;
	}

	public final String getFullName() {
		return this.fullName;
	}

	public final String getShortName() {
		return this.shortName;
	}

	public final String getInn() {
		return this.inn;
	}

	public final String getKpp() {
		return this.kpp;
	}

	public final String getUnp() {
		return this.unp;
	}

	public final String getRnn() {
		return this.rnn;
	}

	public final AddressDto getAddress() {
		return this.address;
	}

	/**
	 * Arguments are matched by position, not by name: identity gets getInn, shortName gets
	 * getContact, inn gets getPhone, kpp gets getFax, unp gets getBankAccount and rnn gets getBik.
	 * The address is copied through AddressDto, so a null Client address throws
	 * NullPointerException.
	 */
	public OrgInfoDto(Client orgInfo) {
		this(orgInfo.getType(),
				orgInfo.getInn(),
				orgInfo.getRegId(),
				orgInfo.getFullName(),
				orgInfo.getContact(),
				orgInfo.getPhone(),
				orgInfo.getFax(),
				orgInfo.getBankAccount(),
				orgInfo.getBik(),
				new AddressDto(orgInfo.getAddress()));
	}

	/**
	 * The first and the last two Client arguments are always null. A null address throws
	 * NullPointerException when its country is read.
	 */
	public final Client toOrgInfo() {
		return new Client(null,
				orgForm,
				identity,
				clientRegId,
				fullName,
				shortName,
				inn,
				kpp,
				unp,
				rnn,
				new ItemPickerDialog(address.getCountry(),
						address.getRegion(),
						address.getDistrict(),
						address.getCity(),
						address.getLocality(),
						address.getStreet(),
						address.getHouse(),
						address.getBuilding(),
						address.getApartment(),
						address.getPostalCode(),
						address.getDescription()),
				null,
				null);
	}
}
