/*
 * Immutable postal address, built either from eleven separate strings or copied from an
 * ItemPickerDialog. OrgInfoDto.toOrgInfo reads it back field by field to rebuild an
 * ItemPickerDialog, so the field order matters in both places.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import ru.obvonex.tabletpos.engine.egais2.ItemPickerDialog;

public final class AddressDto {
	private final String country;
	private final String region;
	private final String district;
	private final String city;
	private final String locality;
	private final String street;
	private final String house;
	private final String building;
	private final String apartment;
	private final String postalCode;
	private final String description;

	/**
	 * Stores each argument as given; none is checked, so any may be null.
	 */
	public AddressDto(String country, String region, String district, String city, String locality, String street, String house, String building, String apartment, String postalCode, String description) {
		this.country = country;
		this.region = region;
		this.district = district;
		this.city = city;
		this.locality = locality;
		this.street = street;
		this.house = house;
		this.building = building;
		this.apartment = apartment;
		this.postalCode = postalCode;
		this.description = description;
	}

	public final String getCountry() {
		return this.country;
	}

	public final String getRegion() {
		return this.region;
	}

	public final String getDistrict() {
		return this.district;
	}

	public final String getCity() {
		return this.city;
	}

	public final String getLocality() {
		return this.locality;
	}

	public final String getStreet() {
		return this.street;
	}

	public final String getHouse() {
		return this.house;
	}

	public final String getBuilding() {
		return this.building;
	}

	public final String getApartment() {
		return this.apartment;
	}

	public final String getPostalCode() {
		return this.postalCode;
	}

	public final String getDescription() {
		return this.description;
	}

	/**
	 * Copies the picker's eleven fields in constructor order; getFlat feeds apartment and
	 * getPostCode feeds postalCode. A null picker throws NullPointerException on the first getter
	 * call.
	 */
	public AddressDto(ItemPickerDialog orgAddress) {
		this(orgAddress.getCountry(),
				orgAddress.getRegion(),
				orgAddress.getDistrict(),
				orgAddress.getCity(),
				orgAddress.getLocality(),
				orgAddress.getStreet(),
				orgAddress.getHouse(),
				orgAddress.getBuilding(),
				orgAddress.getFlat(),
				orgAddress.getPostCode(),
				orgAddress.getDescription());
	}
}
