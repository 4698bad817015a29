/*
 * Base result shared by the device operations: an outcome code, an error code and text, and a fake
 * flag. It can be passed between Android components as a Parcel. Subclasses extend the parcel by
 * calling the base Parcel constructor and writeToParcel first, then appending their own fields in
 * a matching order.
 */
package ru.obvonex.tabletpos.engine.operation.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Результат операции.
 */
public class OperationResult implements Parcelable, Serializable
{
	/** Код результата выполнения операции */
    public ResultCode resultCode;
                                
    /** Код ошибки */
    public int errorCode;
                                
    /** Сообщение об ошибке */
    public String errorDescription;

    /** Флаг фейковой операции. */
    public boolean fakeResult = false;
    
    public OperationResult()
    {
    }
    
    /**
     * Copies only the four base fields, so a subclass built this way keeps default values in its
     * own fields.
     */
    public OperationResult(OperationResult other)
    {
    	this.resultCode = other.resultCode;
		this.errorCode = other.errorCode;
		this.errorDescription = other.errorDescription;
		this.fakeResult = other.fakeResult;
    }
    
    /**
     * Новый экземпляр результата.
     * 
     * @param resultCode Код операции.
     */
    public OperationResult(ResultCode resultCode)
    {
		this.resultCode = resultCode;
	}
    
    public OperationResult(Parcel in)
    {
    	int resultCode = in.readInt();

    	// A negative value is the marker written for a null code. Any other value is read as an
    	// ordinal, so both sides must share the same ResultCode constant order.
    	if (resultCode < 0)
    		this.resultCode = null;
    	else
    		this.resultCode = ResultCode.values()[resultCode];
    	
    	this.errorCode = in.readInt();
    	this.errorDescription = in.readString();
    	this.fakeResult = in.readInt() == 1;
    }

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// -1 stands for a null code because an ordinal is never negative.
		int resultCode = this.resultCode == null ? -1 : this.resultCode.ordinal();
		
		dest.writeInt(resultCode);
		dest.writeInt(errorCode);
		dest.writeString(errorDescription);
		// The boolean is written as 1 or 0; the Parcel constructor treats only 1 as true.
		dest.writeInt(fakeResult ? 1 : 0);
	}
	
	public static final Parcelable.Creator<OperationResult> CREATOR = new Parcelable.Creator<OperationResult>()
	{
		@Override
		public OperationResult createFromParcel(Parcel in)
		{
			return new OperationResult(in);
		}

		@Override
		public OperationResult[] newArray(int size)
		{
			return new OperationResult[size];
		}
	};
}
