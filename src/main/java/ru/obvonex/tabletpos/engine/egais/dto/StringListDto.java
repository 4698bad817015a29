/*
 * Immutable pairing of a code with a list of strings; the list is stored and returned by
 * reference, not copied.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import java.util.List;

public final class StringListDto {
	private final String code;
	private final List<String> values;

	public StringListDto(String code, List<String> values) {
		this.code = code;
		this.values = values;
	}

	public final String getCode() {
		return this.code;
	}

	public final List<String> getValues() {
		return this.values;
	}

	/**
	 * Shared instance of the empty Companion holder.
	 */
	public static final Companion Companion = new Companion();

	public static final class Companion {
		private Companion() {
		}
	}
}
