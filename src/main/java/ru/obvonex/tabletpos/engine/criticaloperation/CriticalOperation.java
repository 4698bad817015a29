package ru.obvonex.tabletpos.engine.criticaloperation;

import org.json.JSONObject;

import ru.obvonex.tabletpos.engine.error.CriticalOperationException;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.DeviceInfo;

/**
 * Критическая операция.
 */
public abstract class CriticalOperation
{
	/**
	 * Подготовить (сохранить данные до операции).
	 * 
	 * @param deviceInfo Текущее состояние устройства (опционально). Может не использоваться.
	 * @param fprintService Экземпляр сервиса.
	 */
	public abstract void prepare(DeviceInfo deviceInfo, FprintService fprintService);

	/**
	 * Проверить факт выполнения операции.
	 * 
	 * @param fprintService Экземпляр сервиса.
	 * @return Выполнена (<code>true</code>) или нет (<code>false</code>).
	 * @throws CriticalOperationException
	 *             исключение, если результат операции неоднозначен.
	 */
	public abstract boolean checkResult(FprintService fprintService) throws CriticalOperationException;

	/**
	 * Загрузить из JSON.
	 * 
	 * @param json
	 *            JSON-данные.
	 */
	public abstract void loadFrom(JSONObject json);
	
	/**
	 * Сохранить в JSON.
	 * 
	 * @param json JSON-объект.
	 */
	public abstract void saveTo(JSONObject json);
	
	/**
	 * Получить тип операции.
	 * 
	 * @return Тип операции.
	 */
	public abstract CriticalOperationType getType();
}
