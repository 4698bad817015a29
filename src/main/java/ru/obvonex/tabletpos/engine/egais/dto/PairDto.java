/*
 * Immutable pairing of a NameDto key with an ItemDto body; neither is checked, so both may be
 * null.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

public final class PairDto {
	private final NameDto key;

	private final ItemDto body;

	public PairDto(NameDto key, ItemDto body) {
		this.key = key;
		this.body = body;
	}

	public final NameDto getKey() {
		return this.key;
	}

	public final ItemDto getBody() {
		return this.body;
	}
}
