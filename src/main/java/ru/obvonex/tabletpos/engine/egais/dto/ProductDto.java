/*
 * Converts product data between a ProductInfo with its producer and importer Clients and this flat
 * record. The reverse trip through toProductInfo keeps the product fields but takes the
 * organization ids as arguments, since the record holds only OrgInfoDto copies, which carry no
 * ids.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import ru.obvonex.tabletpos.engine.egais2.AlcoholKind;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.PackingType;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;

/**
 * Immutable product record. Capacity and alcohol volume are kept as the strings given, unparsed.
 */
public final class ProductDto {
	/**
	 * Set to PACKED by the ProductInfo-based constructor; only the full constructor can give
	 * another value.
	 */
	private final PackingType unitType;
	private final String code;
	private final AlcoholKind type;
	private final String fullName;
	private final String shortName;
	private final String alcCode;
	private final String capacity;
	private final String alcVolume;
	/**
	 * Null when the source Client was null.
	 */
	private final OrgInfoDto producer;
	private final OrgInfoDto importer;
	/**
	 * Copied from and back to ProductInfo's product version code.
	 */
	private final String productVCode;

	/**
	 * Stores each argument as given; none is checked.
	 */
	public ProductDto(PackingType unitType, String code, AlcoholKind type, String fullName, String shortName, String alcCode, String capacity, String alcVolume, OrgInfoDto producer, OrgInfoDto importer, String productVCode) {
		this.unitType = unitType;
		this.code = code;
		this.type = type;
		this.fullName = fullName;
		this.shortName = shortName;
		this.alcCode = alcCode;
		this.capacity = capacity;
		this.alcVolume = alcVolume;
		this.producer = producer;
		this.importer = importer;
		this.productVCode = productVCode;
	}

	public final PackingType getUnitType() {
		return this.unitType;
	}

	public final String getCode() {
		return this.code;
	}

	public final AlcoholKind getType() {
		return this.type;
	}

	public final String getFullName() {
		return this.fullName;
	}

	public final String getShortName() {
		return this.shortName;
	}

	public final String getAlcCode() {
		return this.alcCode;
	}

	public final String getCapacity() {
		return this.capacity;
	}

	public final String getAlcVolume() {
		return this.alcVolume;
	}

	public final OrgInfoDto getProducer() {
		return this.producer;
	}

	public final OrgInfoDto getImporter() {
		return this.importer;
	}

	public final String getProductVCode() {
		return this.productVCode;
	}

	/**
	 * unitType is always PACKED here, whatever the source. A null producer or importer stays null;
	 * otherwise it is wrapped in a new OrgInfoDto. code comes from the caller, not from
	 * productInfo.
	 */
	public ProductDto(String code, ProductInfo productInfo, Client producer, Client importer) {
		this(PackingType.PACKED, code,
				productInfo.getType(),
				productInfo.getFullName(),
				productInfo.getShortName(),
				productInfo.getAlcCode(),
				productInfo.getCapacity(),
				productInfo.getAlcVolume(),
				(producer == null) ? null : new OrgInfoDto(producer),
				(importer == null) ? null : new OrgInfoDto(importer),
				productInfo.getProductVersionCode());
	}

	/**
	 * Only type, names, codes, capacity and alcohol volume carry over. unitType, code, producer and
	 * importer are dropped, and the first argument is always null. The org ids pass through
	 * unchanged, nulls included.
	 */
	public final ProductInfo toProductInfo(Long producerId, Long importerId) {
		return new ProductInfo(null,
				this.type,
				this.fullName,
				this.shortName,
				this.alcCode,
				this.capacity,
				this.alcVolume,
				producerId,
				importerId,
				this.productVCode);
	}
}
