/*
 * Query argument holding one final Value, which the no-argument constructor leaves null, so
 * callers of getValue must handle null.
 */
package ru.obvonex.tabletpos.engine.storage.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class OptionalFilter extends QueryArgs {

	private final Value value;

	public OptionalFilter(Value value) {
		super();
		this.value = value;
	}

	public OptionalFilter() {
		this(null);
	}

	public final Value getValue() {
		return value;
	}

}
