/*
 * Wraps one name/value parameter and turns it into a ParamDocument for a given owner, stamped with
 * the time of the call.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

import ru.obvonex.tabletpos.engine.egais2.ParamDocument;

import java.util.Date;

public final class AccountParameterDto extends Document2 {
	public static final Companion Companion = new Companion();

	private final ParameterValueDto parameter;

	public final ParameterValueDto getParameter() {
		return this.parameter;
	}

	public AccountParameterDto(ParameterValueDto parameter) {
		this.parameter = parameter;
	}

	/**
	 * The first argument is always null, and a new Date is taken on each call, so two calls give
	 * different timestamps.
	 */
	public final ParamDocument buildAccount(String owner) {
		return new ParamDocument(null,
				owner,
				this.parameter.getName(),
				this.parameter.getValue(),
				new Date());
	}

	public static final class Companion {
		private Companion() {
		}
	}
}
