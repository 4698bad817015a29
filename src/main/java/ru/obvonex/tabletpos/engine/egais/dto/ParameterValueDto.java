/*
 * Immutable name/value string pair that the parameter wrappers read to build documents for an
 * owner.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

public final class ParameterValueDto {
	private final String name;

	private final String value;

	public ParameterValueDto(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return this.name;
	}

	public final String getValue() {
		return this.value;
	}
}
