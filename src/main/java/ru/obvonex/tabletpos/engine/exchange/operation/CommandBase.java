/*
 * Base for exchange commands: execute clears the shared results list and then delegates to
 * doExecute, so results hold only the output of the latest run. execute is final so subclasses
 * cannot skip the clearing.
 */
package ru.obvonex.tabletpos.engine.exchange.operation;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportCache;

public abstract class CommandBase
{
	public final void execute(DaoProvider daoProvider, String[] args, ImportCache cache) throws CommandException
	{
		results.clear();
		doExecute(daoProvider, args, cache);
	}
	
	protected abstract void doExecute(DaoProvider daoProvider, String[] args, ImportCache cache) throws CommandException;

	public List<String> getResults()
	{
		// The list itself is returned, so callers see later runs clear and refill it.
		return results;
	}
	
	public abstract boolean isStandalone();
	
	//=============================================================================================
	// Protected fields
	//=============================================================================================
	
	protected final List<String> results = new ArrayList<>();
}
