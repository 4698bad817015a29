/*
 * CommandException carrying the zero-based index of the field that failed.
 */
package ru.obvonex.tabletpos.engine.exchange.importing.errors;

import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;

public class IncorrectFieldException extends CommandException {
	
	private int column;
	
	public IncorrectFieldException(int column) {
		this.column = column;
	}
	
	/**
	 * Adds one, so index 0 is reported as column 1.
	 */
	public int getColumn() {
		return column + 1;
	}

}
