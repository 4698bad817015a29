/*
 * Maps a file reference key to a path string, or to null when it cannot.
 */
package ru.obvonex.tabletpos.engine.exchange.paths;

public interface PathResolver
{
	public String resolve(String fileReferenceKey);
	
}
