/*
 * Returns null for any key, leaving every file reference unresolved.
 */
package ru.obvonex.tabletpos.engine.exchange.paths;

public class UnresolvedPathResolver implements PathResolver
{
	@Override
	public String resolve(String fileReferenceKey) 
	{
		return null;
	}

}
