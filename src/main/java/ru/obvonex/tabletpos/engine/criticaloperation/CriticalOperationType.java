package ru.obvonex.tabletpos.engine.criticaloperation;

/**
 * Тип критической операции.
 */
public enum CriticalOperationType
{
	/** Закрыть фискальный документ */
	CLOSE_FISCAL_DOCUMENT,
	
	/** Внесение/выплата ДС */
	CASH;
}
