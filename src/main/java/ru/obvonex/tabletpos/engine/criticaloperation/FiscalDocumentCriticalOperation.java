/*
 * Detects whether closing a fiscal document took effect. It keeps the device state seen before the
 * close and compares its receipt number with a new device reading. prepare stores that state,
 * either handed in by the caller or queried from the service. saveTo and loadFrom persist it under
 * the same criticalOperation JSON keys the cash operation uses, plus device-specific ones.
 * checkResult needs that state to be set first.
 */
package ru.obvonex.tabletpos.engine.criticaloperation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvonex.tabletpos.engine.error.CriticalOperationException;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.DeviceInfo;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;

/**
 * Критическая операция по закрытию фискального документа.
 */
public class FiscalDocumentCriticalOperation extends CriticalOperation
{
	/**
	 * Holds the device state captured before the close. It stays null until prepare or loadFrom
	 * runs.
	 */
	private DeviceInfo fiscalResult;
	
	@Override
	public void prepare(DeviceInfo deviceInfo, FprintService fprintService)
	{
		/* сохранить результат, чтобы потом сравнить */
		if (null != deviceInfo)
		{
			// A state the caller already holds is reused, which avoids a second device query.
			fiscalResult = deviceInfo;
		}
		else
		{
			fiscalResult = fprintService.getDeviceInfo();
		}
	}
	
	@Override
	public boolean checkResult(FprintService fprintService) throws CriticalOperationException
	{
		DeviceInfo deviceInfo = fprintService.getDeviceInfo();
		
		// If there is no baseline, no reading, or a reading whose code is not OK, this throws with
		// the fresh reading (possibly null) instead of guessing.
		if (fiscalResult == null || deviceInfo == null
			|| deviceInfo.resultCode != ResultCode.PE_RES_OK)
		{
			throw new CriticalOperationException(deviceInfo);
		}
		
		// Only the receipt number decides the result. A baseline of 41 and a current value of 42
		// return true, meaning the document was closed; equal numbers return false.
		return fiscalResult.receiptNumber != deviceInfo.receiptNumber;
	}

	@Override
	public void saveTo(JSONObject container)
	{
		if (null != fiscalResult)
		{
			try
			{
				container.put("criticalOperationResultCode", fiscalResult.resultCode != null ? fiscalResult.resultCode.name() : null);
				container.put("criticalOperationErrorCode", fiscalResult.errorCode);
				container.put("criticalOperationErrorDescription", fiscalResult.errorDescription);
				container.put("criticalOperationFakeResult", fiscalResult.fakeResult);
				container.put("criticalOperationMode", fiscalResult.mode);
				container.put("criticalOperationSubmode", fiscalResult.submode);
				container.put("criticalOperationReceiptState", fiscalResult.receiptState);
				container.put("criticalOperationReceiptNumber", fiscalResult.receiptNumber);
				container.put("criticalOperationDocumentNumber", fiscalResult.documentNumber);
			}
			catch (JSONException e)
			{
				/* ignore */
			}
		}
	}
	
	@Override
	public void loadFrom(JSONObject container)
	{
		fiscalResult = new DeviceInfo();
		String resultCodeName = container.optString("criticalOperationResultCode", null);
		fiscalResult.resultCode = resultCodeName != null ? ResultCode.valueOf(resultCodeName) : null;
		fiscalResult.errorCode = container.optInt("criticalOperationErrorCode", 0);
		fiscalResult.errorDescription = container.optString("criticalOperationErrorDescription", null);
		fiscalResult.fakeResult = Boolean.parseBoolean(container.optString("criticalOperationFakeResult", "false"));
		fiscalResult.mode = container.optInt("criticalOperationMode", 0);
		fiscalResult.submode = container.optInt("criticalOperationSubmode", 0);
		fiscalResult.receiptState = container.optInt("criticalOperationReceiptState", 0);
		// Missing keys load as 0, so a baseline saved without a receipt number is compared as 0
		// against the device's current number.
		fiscalResult.receiptNumber = container.optInt("criticalOperationReceiptNumber", 0);
		fiscalResult.documentNumber = container.optInt("criticalOperationDocumentNumber", 0);
	}
	
	@Override
	public CriticalOperationType getType()
	{
		return CriticalOperationType.CLOSE_FISCAL_DOCUMENT;
	}
}
