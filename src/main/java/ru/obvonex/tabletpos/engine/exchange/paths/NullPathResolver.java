/*
 * Resolves every key to null, so no file reference ever yields a path.
 */
package ru.obvonex.tabletpos.engine.exchange.paths;

public class NullPathResolver implements PathResolver {

	@Override
	public String resolve(String fileReferenceKey) {
		return null;
	}

}
