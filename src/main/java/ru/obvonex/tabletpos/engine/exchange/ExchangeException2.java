package ru.obvonex.tabletpos.engine.exchange;

/**
 * Исключение, выбрасываемое при необходимости прервать синхронизацию.
 */
public class ExchangeException2 extends Exception {
	
}
