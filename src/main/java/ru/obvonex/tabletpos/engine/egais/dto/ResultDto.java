/*
 * Immutable record of a named confirmation result with a comment and date. The Date reference is
 * stored and returned as given, so a caller changing that Date object changes what getDate
 * returns.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;

import java.util.Date;

public final class ResultDto {
	private final String name;
	private final ConfirmationResult result;
	private final String comment;
	private final Date date;

	public ResultDto(String name, ConfirmationResult result, String comment, Date date) {
		this.name = name;
		this.result = result;
		this.comment = comment;
		this.date = date;
	}

	public final String getName() {
		return this.name;
	}

	public final ConfirmationResult getResult() {
		return this.result;
	}

	public final String getComment() {
		return this.comment;
	}

	public final Date getDate() {
		return this.date;
	}
}
