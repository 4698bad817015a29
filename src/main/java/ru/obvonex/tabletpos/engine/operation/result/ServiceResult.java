/*
 * Holds the result of a service-section operation: the base result plus an amount. The amount is
 * written to the parcel as a Serializable after the base fields and read back in the same order.
 */
package ru.obvonex.tabletpos.engine.operation.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Результат операции в секции "Сервис".
 */
public class ServiceResult extends OperationResult
{
	public BigDecimal amount;
	
	public ServiceResult()
	{
		super();
	}

	public ServiceResult(ResultCode resultCode)
	{
		super(resultCode);
	}
	
	public ServiceResult(Parcel in)
	{
		super(in);
		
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
		// Written last, so the Parcel constructor must read it last, after super(in).
		dest.writeSerializable(amount);
	}
	
	public static final Parcelable.Creator<ServiceResult> CREATOR = new Parcelable.Creator<ServiceResult>()
	{
		@Override
		public ServiceResult createFromParcel(Parcel in)
		{
			return new ServiceResult(in);
		}

		@Override
		public ServiceResult[] newArray(int size)
		{
			return new ServiceResult[size];
		}
	};
}
