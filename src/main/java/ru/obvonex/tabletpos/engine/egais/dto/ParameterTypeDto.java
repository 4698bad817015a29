/*
 * Wraps one name/value parameter as a Document2; unlike the sibling parameter classes it has no
 * method that builds a document from it.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

public final class ParameterTypeDto extends Document2 {
	public static final Companion Companion = new Companion();

	private final ParameterValueDto parameter;

	public final ParameterValueDto getParameter() {
		return this.parameter;
	}

	public ParameterTypeDto(ParameterValueDto parameter) {
		this.parameter = parameter;
	}

	public static final class Companion {
		private Companion() {
		}
	}
}
