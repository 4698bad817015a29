package ru.obvonex.tabletpos.engine.error;

import ru.obvonex.tabletpos.engine.operation.result.OperationResult;

/**
 * Исключение, связанное с выполнением критической операции.
 */
public class CriticalOperationException extends Exception
{
	private OperationResult result;
	
	/**
	 * result may be null when the device returned nothing.
	 */
	public CriticalOperationException(OperationResult result)
	{
		this.result = result;
	}
	
	/**
	 * Получить результат операции.
	 * 
	 * @return Результат операции.
	 */
	public OperationResult getResult()
	{
		return result;
	}
}
