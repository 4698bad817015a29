/*
 * Holds a single string value set once in the constructor and read back.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

public final class NameDto {
	private String value;

	public NameDto(String value) {
		this.value = value;
	}

	public final String getValue() {
		return this.value;
	}
}
