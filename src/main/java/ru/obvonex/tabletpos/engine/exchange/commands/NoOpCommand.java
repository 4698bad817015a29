/*
 * A command that does nothing when executed, declares zero required arguments and reports itself
 * as standalone.
 */
package ru.obvonex.tabletpos.engine.exchange.commands;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;

public class NoOpCommand extends ArgumentCommand
{
	//=============================================================================================
	// Constructor
	//=============================================================================================

	public NoOpCommand()
	{}

	//=============================================================================================
	// Override methods
	//=============================================================================================

	@Override
	protected void doExecute(DaoProvider daoProvider, String[] args, ImportCache cache) {}

	@Override
	public boolean isStandalone()
	{
		return true;
	}

	@Override
	protected int expectedArgCount()
	{
		// With zero, validateArgs passes any non-null args array, even an empty one, though
		// doExecute here never calls it.
		return 0;
	}
}
