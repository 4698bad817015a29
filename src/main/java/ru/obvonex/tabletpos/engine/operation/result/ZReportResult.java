/*
 * Holds an X or Z report result. On top of the base result it carries the device mode, submode,
 * receipt state, receipt amount, and the receipt, document and session numbers. The parcel holds
 * the base fields followed by these seven values in a fixed order, which the Parcel constructor
 * and writeToParcel must keep identical.
 */
package ru.obvonex.tabletpos.engine.operation.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Результат операции, касающейся X- и Z-отчетов
 */
public class ZReportResult extends OperationResult
{
	public int mode;
	public int submode;
	public int receiptState;
	public BigDecimal receiptAmount;
	public int receiptNumber;
	public int documentNumber;
	public int sessionNumber;
	
	/**
	 * Wraps a plain result, such as an error reply, copying only the base fields. The report
	 * fields stay 0 and receiptAmount stays null.
	 */
	public ZReportResult(OperationResult result)
	{
		super(result);
	}

	public ZReportResult()
	{
		super();
	}

	public ZReportResult(ResultCode resultCode)
	{
		super(resultCode);
	}
	
	public ZReportResult(Parcel in)
	{
		super(in);
		
		mode = in.readInt();
		submode = in.readInt();
		receiptState = in.readInt();
		receiptAmount = (BigDecimal) in.readSerializable();
		receiptNumber = in.readInt();
		documentNumber = in.readInt();
		sessionNumber = in.readInt();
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
		dest.writeInt(mode);
		dest.writeInt(submode);
		dest.writeInt(receiptState);
		dest.writeSerializable(receiptAmount);
		dest.writeInt(receiptNumber);
		dest.writeInt(documentNumber);
		dest.writeInt(sessionNumber);
	}
	
	public static final Parcelable.Creator<ZReportResult> CREATOR = new Parcelable.Creator<ZReportResult>()
	{
		@Override
		public ZReportResult createFromParcel(Parcel in)
		{
			return new ZReportResult(in);
		}

		@Override
		public ZReportResult[] newArray(int size)
		{
			return new ZReportResult[size];
		}
	};
}
