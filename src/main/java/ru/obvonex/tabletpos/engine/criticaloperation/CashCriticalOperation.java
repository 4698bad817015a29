/*
 * Guards a cash deposit or withdrawal by taking a snapshot of the shift cash amount from the
 * fiscal service before the operation and comparing it with a fresh reading afterwards. The
 * baseline comes from prepare, or from loadFrom when it was saved earlier as JSON by saveTo. One
 * of these must run before checkResult, or the baseline stays null and checkResult throws.
 */
package ru.obvonex.tabletpos.engine.criticaloperation;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvonex.tabletpos.engine.error.CriticalOperationException;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.CashResult;
import ru.obvonex.tabletpos.engine.operation.result.DeviceInfo;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;

/**
 * Критическая операция с денежными средствами.
 */
public class CashCriticalOperation extends CriticalOperation
{
	/** Результат операции с ДС */
	private CashResult cashResult;
	
	@Override
	public void prepare(DeviceInfo deviceInfo, FprintService fprintService)
	{
		// This snapshot, taken before the operation, is the baseline that checkResult compares
		// against.
		cashResult = fprintService.getShiftState();
	}
	
	@Override
	public boolean checkResult(FprintService fprintService) throws CriticalOperationException
	{
		CashResult result = fprintService.getShiftState();
		
		// When there is no baseline, no reading, or a non-OK reading, the outcome is ambiguous, so
		// this throws instead of guessing. The exception carries the fresh reading, which may
		// itself be null.
		if (result == null || result.resultCode != ResultCode.PE_RES_OK
			|| cashResult == null)
		{
			throw new CriticalOperationException(result);
		}
		
		// compareTo ignores scale, so a baseline of 1000.0 and a reading of 1000.00 count as
		// unchanged and return false. A baseline of 1000.00 and a reading of 1500.00 after a 500
		// deposit return true.
		return cashResult.amount.compareTo(result.amount) != 0;
	}
	
	@Override
	public void saveTo(JSONObject container)
	{
		if (null != cashResult)
		{
			try
			{
				container.put("criticalOperationResultCode", cashResult.resultCode != null ? cashResult.resultCode.name() : null);
				container.put("criticalOperationErrorCode", cashResult.errorCode);
				container.put("criticalOperationErrorDescription", cashResult.errorDescription);
				container.put("criticalOperationFakeResult", cashResult.fakeResult);
				container.put("criticalOperationSumm", cashResult.amount);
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
		cashResult = new CashResult();
		String resultCodeName = container.optString("criticalOperationResultCode", null);
		// A stored name that matches no ResultCode constant makes valueOf throw
		// IllegalArgumentException.
		cashResult.resultCode = resultCodeName != null ? ResultCode.valueOf(resultCodeName) : null;
		cashResult.errorCode = container.optInt("criticalOperationErrorCode", 0);
		cashResult.errorDescription = container.optString("criticalOperationErrorDescription", null);
		cashResult.fakeResult = Boolean.parseBoolean(container.optString("criticalOperationFakeResult", "false"));
		// A missing sum key falls back to "0.0", so the baseline becomes zero.
		cashResult.amount = new BigDecimal(container.optString("criticalOperationSumm", "0.0"));
	}
	
	@Override
	public CriticalOperationType getType()
	{
		return CriticalOperationType.CASH;
	}
}
