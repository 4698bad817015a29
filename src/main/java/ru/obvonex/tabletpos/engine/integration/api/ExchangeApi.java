/*
 * Fixes the decimal separator to COMMA for every ExchangeApi implementation.
 */
package ru.obvonex.tabletpos.engine.integration.api;

import ru.obvonex.tabletpos.engine.exchange.DecimalSeparator;
import ru.obvonex.tabletpos.engine.integration.alcohol.ProductApi;

public interface ExchangeApi extends ProductApi {
	public static final DecimalSeparator separator = DecimalSeparator.COMMA;
}
