/*
 * Holds a payment operation result: the base fields plus the deposited amount. The amount is
 * appended to the parcel as a Serializable after everything the base class writes, and the Parcel
 * constructor reads it back in the same order.
 */
package ru.obvonex.tabletpos.engine.operation.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Результат операции над платежом.
 */
public class PaymentResult extends OperationResult
{
	/** Внесенная сумма */
	public BigDecimal amount;
	
	public PaymentResult()
	{
		super();
	}

	public PaymentResult(ResultCode resultCode)
	{
		super(resultCode);
	}

	public PaymentResult(Parcel in)
	{
		super(in);
		
		// Read after super(in) has consumed the base fields, mirroring the order used in
		// writeToParcel.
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
	
	public static final Parcelable.Creator<PaymentResult> CREATOR = new Parcelable.Creator<PaymentResult>()
	{
		@Override
		public PaymentResult createFromParcel(Parcel in)
		{
			return new PaymentResult(in);
		}

		@Override
		public PaymentResult[] newArray(int size)
		{
			return new PaymentResult[size];
		}
	};
}
