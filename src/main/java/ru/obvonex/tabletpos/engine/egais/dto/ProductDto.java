package ru.obvonex.tabletpos.engine.egais.dto;

import ru.obvonex.tabletpos.engine.egais2.AlcoholKind;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.PackingType;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;

/**
 * Immutable product record. Volume and capacity are kept as the strings given, unparsed.
 */
public final class ProductDto {
	private final PackingType unitType;
	private final String code;
	private final AlcoholKind type;
	private final String fullName;
	private final String productCode;
	private final String alcCode;
	private final String volume;
	private final String capacity;
	private final OrgInfoDto producer;
	private final OrgInfoDto importer;
	private final String productVCode;

	public ProductDto(PackingType unitType, String code, AlcoholKind type, String fullName, String productCode, String alcCode, String volume, String capacity, OrgInfoDto producer, OrgInfoDto importer, String productVCode) {
		this.unitType = unitType;
		this.code = code;
		this.type = type;
		this.fullName = fullName;
		this.productCode = productCode;
		this.alcCode = alcCode;
		this.volume = volume;
		this.capacity = capacity;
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

	public final String getProductCode() {
		return this.productCode;
	}

	public final String getAlcCode() {
		return this.alcCode;
	}

	public final String getVolume() {
		return this.volume;
	}

	public final String getCapacity() {
		return this.capacity;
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
	 * Always marks the product PACKED. A null producer or importer stays null instead of failing.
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
	 * Only type, names, codes, volume and capacity carry over. unitType, code, producer and
	 * importer are dropped, and the first argument is always null. The org ids pass through
	 * unchanged, nulls included.
	 */
	public final ProductInfo toProductInfo(Long producerId, Long importerId) {
		return new ProductInfo(null,
				this.type,
				this.fullName,
				this.productCode,
				this.alcCode,
				this.volume,
				this.capacity,
				producerId,
				importerId,
				this.productVCode);
	}
}
