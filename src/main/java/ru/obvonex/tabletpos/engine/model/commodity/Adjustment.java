/*
 * Holds one named, coded adjustment with a base and an amount, and lets it travel through Android
 * Parcels. writeToParcel and the Parcel constructor must keep the same field order (name, code,
 * base, amount), because a Parcel is read back strictly in the order it was written.
 */
package ru.obvonex.tabletpos.engine.model.commodity;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Adjustment
        implements Parcelable
{
    /**
     * Required by Parcelable. Both callbacks delegate to helper methods, so unparcelling always
     * goes through the Parcel constructor below.
     */
    public static final Creator<Adjustment> CREATOR = new Creator<Adjustment>() {
        @Override
        public Adjustment createFromParcel(Parcel parcel) {
            return createEntry(parcel);
        }

        @Override
        public Adjustment[] newArray(int size) {
            return createEntryArray(size);
        }

        public Adjustment createEntry(Parcel parcel) {
            return new Adjustment(parcel);
        }

        public Adjustment[] createEntryArray(int count) {
            return new Adjustment[count];
        }
    };

    private String name;
    private String code;
    private BigDecimal base;
    private BigDecimal amount;

    public Adjustment(String name, String code,
                      BigDecimal taxBase, BigDecimal taxAmount)
    {
        this.name = name;
        this.code = code;

        this.base = taxBase;
        this.amount = taxAmount;
    }

    public String getName()
    {
        return name;
    }

    public String getCode()
    {
        return code;
    }

    public BigDecimal getBase()
    {
        return base;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    /**
     * amount is the only field with a setter; name, code and base are fixed once the object is
     * constructed.
     */
    public void setAmount(BigDecimal value)
    {
        amount = value;
    }

    public Adjustment(Parcel parcel)
    {
        name = parcel.readString();
        code = parcel.readString();

        base = (BigDecimal)parcel.readSerializable();
        amount = (BigDecimal)parcel.readSerializable();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(name);
        parcel.writeString(code);

        // Parcel has no dedicated BigDecimal writer, so both values go through Java serialization
        // and are cast back on read.
        parcel.writeSerializable(base);
        parcel.writeSerializable(amount);
    }
}
