/*
 * Base for import readers: it keeps the path resolver, password converter and logger given at
 * construction, plus a messages list that subclasses fill during read. getMessages returns that
 * same list, not a copy, so a later read changes what an earlier caller holds.
 */
package ru.obvonex.tabletpos.engine.exchange.importing;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor;
import ru.obvonex.tabletpos.engine.exchange.codec.Converter2;
import ru.obvonex.tabletpos.engine.exchange.paths.PathResolver;

public abstract class ImportParser {
	protected final List<String> messages = new ArrayList<>();
	protected PathResolver source;
	protected Converter2 passwordConverter;
	protected ScopedLogger logger;
	
	public ImportParser(PathResolver source, Converter2 passwordConverter, ScopedLogger logger) {
		this.source = source;
		this.passwordConverter = passwordConverter;
		this.logger = logger;
	}
	
	public List<String> getMessages() {
		return messages;
	}
	
	public abstract void read(BufferedReader reader, ExchangeMonitor monitor) throws ExchangeException, ExchangeException2;

}
