package ru.obvonex.tabletpos.engine.criticaloperation;

/**
 * Фабрика для критических операций.
 */
public class CriticalOperationFactory
{
	/**
	 * Создать экземпляр.
	 * 
	 * @param type Тип.
	 * @return Экземпляр или <code>null</code>, если type == null.
	 */
	public static CriticalOperation create(CriticalOperationType type)
	{
		CriticalOperation res;
		
		// A null type returns null rather than throwing.
		if (null == type)
			res = null;
		else
		{
			switch (type)
			{
			case CASH:
				res = new CashCriticalOperation();
				break;
				
			case CLOSE_FISCAL_DOCUMENT:
				res = new FiscalDocumentCriticalOperation();
				break;
				
			// Any type added to the enum without a case here fails at runtime.
			default:
				throw new IllegalArgumentException("Unsupported critical operation type: " + type.name());
			}
		}
		
		return res;
	}
}
