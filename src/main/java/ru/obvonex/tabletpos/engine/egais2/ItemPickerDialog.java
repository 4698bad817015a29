/*
 * ItemPickerDialog holds the parts of an address as immutable strings, from country through
 * street, house, flat and post code to a free-text description, and carries them across Android
 * components as a Parcelable. The public constructor requires country and description, and both
 * must again be non-null when read from a parcel; all other parts may be null. writeToParcel and
 * the private Parcel constructor walk the eleven fields in the same order, so a field added to one
 * must go into the other at the same position. AddressCompanion has no members, and its single
 * instance is held in the static companion field.
 */
package ru.obvonex.tabletpos.engine.egais2;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class ItemPickerDialog implements Parcelable {
	public static final class AddressCompanion {
		private AddressCompanion() {
		}
	}

	public static final AddressCompanion companion = new AddressCompanion();
	private final String country;
	private final String region;
	private final String district;
	private final String city;
	private final String locality;
	private final String street;
	private final String house;
	private final String building;
	private final String flat;
	private final String postCode;
	private final String description;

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

	public final String getFlat() {
		return this.flat;
	}

	public final String getPostCode() {
		return this.postCode;
	}

	public final String getDescription() {
		return this.description;
	}

	/**
	 * Only country and description are checked; the Intrinsics calls throw on null before any
	 * field is assigned.
	 */
	public ItemPickerDialog(String country, String region, String district, String city, String locality, String street, String house, String building, String flat, String postCode, String description) {
		Intrinsics.checkParameterIsNotNull(country, "country");
		Intrinsics.checkParameterIsNotNull(description, "description");
		this.country = country;
		this.region = region;
		this.district = district;
		this.city = city;
		this.locality = locality;
		this.street = street;
		this.house = house;
		this.building = building;
		this.flat = flat;
		this.postCode = postCode;
		this.description = description;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		Intrinsics.checkParameterIsNotNull(dest, "dest");
		dest.writeString(this.country);
		dest.writeString(this.region);
		dest.writeString(this.district);
		dest.writeString(this.city);
		dest.writeString(this.locality);
		dest.writeString(this.street);
		dest.writeString(this.house);
		dest.writeString(this.building);
		dest.writeString(this.flat);
		dest.writeString(this.postCode);
		dest.writeString(this.description);
	}

	/**
	 * Private, so it is reached only through CREATOR. It reads in writeToParcel's order, and a
	 * null country or description fails its check.
	 */
	private ItemPickerDialog(Parcel parcel) {
		String value = parcel.readString();
		Intrinsics.checkExpressionValueIsNotNull(value, "parcel.readString()");
		this.country = value;
		this.region = parcel.readString();
		this.district = parcel.readString();
		this.city = parcel.readString();
		this.locality = parcel.readString();
		this.street = parcel.readString();
		this.house = parcel.readString();
		this.building = parcel.readString();
		this.flat = parcel.readString();
		this.postCode = parcel.readString();
		value = parcel.readString();
		Intrinsics.checkExpressionValueIsNotNull(value, "parcel.readString()");
		this.description = value;
	}

	/**
	 * Client(Parcel) rebuilds its address through this CREATOR when it calls readParcelable.
	 */
	public static final Creator<ItemPickerDialog> CREATOR = new Creator<ItemPickerDialog>() {
		public ItemPickerDialog createFromParcel(Parcel parcel) {
			Intrinsics.checkParameterIsNotNull(parcel, "parcel");
			return new ItemPickerDialog(parcel);
		}

		public ItemPickerDialog[] newArray(int size) {
			return new ItemPickerDialog[size];
		}
	};

}
