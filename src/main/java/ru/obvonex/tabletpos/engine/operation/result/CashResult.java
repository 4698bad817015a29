/*
 * Holds a cash operation result: the base result fields plus the amount. The amount is written to
 * the parcel as a Serializable after the base fields.
 */
package ru.obvonex.tabletpos.engine.operation.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Результат операции с ДС.
 */
public class CashResult extends OperationResult
{
	public BigDecimal amount;
	
	public CashResult()
	{
		super();
	}

	public CashResult(ResultCode resultCode)
	{
		super(resultCode);
	}
	
	public CashResult(Parcel in)
	{
		super(in);
		
		// This must be read after super(in), in the same slot that writeToParcel writes it, or
		// every later field read would shift.
		amount = (BigDecimal) in.readSerializable();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeSerializable(amount);
	}
	
	public static final Parcelable.Creator<CashResult> CREATOR = new Parcelable.Creator<CashResult>()
	{
		@Override
		public CashResult createFromParcel(Parcel in)
		{
			return new CashResult(in);
		}

		@Override
		public CashResult[] newArray(int size)
		{
			return new CashResult[size];
		}
	};
}
