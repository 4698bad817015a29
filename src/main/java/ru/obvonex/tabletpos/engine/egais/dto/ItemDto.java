/*
 * Immutable holder of a name, a TypedRangesDto and a list of StringListDto entries; the list
 * reference is stored and returned as given, not copied.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.List;

public final class ItemDto {
	private final String name;

	private final TypedRangesDto type;

	private final List<StringListDto> items;

	public ItemDto(String name, TypedRangesDto type, List<StringListDto> items) {
		this.name = name;
		this.type = type;
		this.items = items;
	}

	public final String getName() {
		return this.name;
	}

	public final TypedRangesDto getType() {
		return this.type;
	}

	public final List<StringListDto> getItems() {
		return this.items;
	}
}
