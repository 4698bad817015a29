/*
 * Value that emits the given SQL text unchanged, so BaseQuery.toSql joins it verbatim.
 */
package ru.obvonex.tabletpos.engine.core;

import ru.obvonex.tabletpos.engine.data.query.Value;

/**
 * Raw sql expression
 */
public class RawExpression implements Value {

	private String text;

	public RawExpression(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

}
