package ru.obvonex.tabletpos.engine.egais.dto;

import ru.obvonex.tabletpos.engine.egais2.Address;
import ru.obvonex.tabletpos.engine.egais2.Client;

/**
 * Immutable organisation record with its address, converted from a Client and back to one.
 */
public final class OrgInfoDto {
	private final Client.ClientType orgForm;
	private final String inn;
	private final String clientRegId;
	private final String fullName;
	private final String ogrn;
	private final String kpp;
	private final String phone;
	private final String email;
	private final String head;
	private final AddressDto address;

	public OrgInfoDto(Client.ClientType orgForm, String inn, String clientRegId, String fullName, String ogrn, String kpp, String phone, String email, String head, AddressDto address) {
		this.orgForm = orgForm;
		this.inn = inn;
		this.clientRegId = clientRegId;
		this.fullName = fullName;
		this.ogrn = ogrn;
		this.kpp = kpp;
		this.phone = phone;
		this.email = email;
		this.head = head;
		this.address = address;
	}

	public final Client.ClientType getOrgForm() {
		return this.orgForm;
	}

	public final String getInn() {
		return this.inn;
	}

	public final String getClientRegId() {
		return this.clientRegId;
	}

	public final String getFullName() {
		return this.fullName;
	}

	public final String getOgrn() {
		return this.ogrn;
	}

	public final String getKpp() {
		return this.kpp;
	}

	public final String getPhone() {
		return this.phone;
	}

	public final String getEmail() {
		return this.email;
	}

	public final String getHead() {
		return this.head;
	}

	public final AddressDto getAddress() {
		return this.address;
	}

	/**
	 * The Client's address must not be null, because AddressDto reads its fields directly. A null
	 * address throws NullPointerException.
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
	 * Builds a fresh Client and Address on each call. The first argument and the last two are
	 * always null. A null address throws NullPointerException.
	 */
	public final Client toOrgInfo() {
		return new Client(null,
				orgForm,
				inn,
				clientRegId,
				fullName,
				ogrn,
				kpp,
				phone,
				email,
				head,
				new Address(address.getCountry(),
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
