/*
 * Value whose SQL text is a column followed by a sort keyword, ready for the lists that
 * BaseQuery.toSql joins.
 */
package ru.obvonex.tabletpos.engine.core;

import ru.obvonex.tabletpos.engine.data.query.Value;

/**
 * Sort expression: column followed by ASC or DESC
 */
public class OrderExpression implements Value {

	public enum Direction {
		ASCENDING, DESCENDIG;
	}

	private String column;
	private Direction direction;

	public OrderExpression(String column, boolean ascending) {
		// true maps to ASCENDING, false to DESCENDIG.
		this(column, ascending ? Direction.ASCENDING : Direction.DESCENDIG);
	}


	public OrderExpression(String column, Direction direction) {
		this.column = column;
		this.direction = direction;
	}

	public OrderExpression(String column) {
		this(column, Direction.ASCENDING);
	}

	@Override
	public String toString() {
		String dir;
		switch (direction) {
			case ASCENDING:
				dir = "ASC";
				break;
			case DESCENDIG:
				dir = "DESC";
				break;
			default:
				dir = "";
				break;
		}
		// OrderExpression("price", false) yields "price DESC"; the one-argument constructor yields
		// "price ASC".
		return column + " " + dir;
	}

}
