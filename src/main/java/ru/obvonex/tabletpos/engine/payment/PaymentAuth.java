/*
 * Carries a card operation's request and the terminal's answer between components as a Parcelable.
 * writeToParcel and the Parcel constructor serialize the same eight fields, and CREATOR rebuilds
 * the object on the receiving side.
 */
package ru.obvonex.tabletpos.engine.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Authorization of a card operation on the payment terminal (extra "user_auth").
 * operType: 1 purchase, 2 refund, 3 cancel, 4 repeat, 5 close session (report).
 */
public class PaymentAuth implements Parcelable {
    public int operType;
    public BigDecimal sum;
    public String currency;
    public String rrn;
    public Integer responseCode;
    public String responseCodeDescription;
    public Integer errorCode;
    public String errorDescription;

    public PaymentAuth() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, so a new field must go in the same position
     * in both methods.
     */
    protected PaymentAuth(Parcel in) {
        operType = in.readInt();
        sum = (BigDecimal) in.readSerializable();
        currency = in.readString();
        rrn = in.readString();
        // readValue restores the null that writeValue stores for a missing code, which readInt
        // could not do.
        responseCode = (Integer) in.readValue(Integer.class.getClassLoader());
        responseCodeDescription = in.readString();
        errorCode = (Integer) in.readValue(Integer.class.getClassLoader());
        errorDescription = in.readString();
    }

    /**
     * The terminal approved the operation: response code 0 and no error.
     */
    public boolean isSuccessful() {
        // The null check comes first because responseCode == 0 unboxes the Integer and would throw
        // on null.
        return errorCode == null && responseCode != null && responseCode == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(operType);
        // The BigDecimal goes as a Serializable, which keeps its scale.
        dest.writeSerializable(sum);
        dest.writeString(currency);
        dest.writeString(rrn);
        dest.writeValue(responseCode);
        dest.writeString(responseCodeDescription);
        dest.writeValue(errorCode);
        dest.writeString(errorDescription);
    }

    public static final Creator<PaymentAuth> CREATOR = new Creator<PaymentAuth>() {
        @Override
        public PaymentAuth createFromParcel(Parcel in) {
            return new PaymentAuth(in);
        }

        @Override
        public PaymentAuth[] newArray(int size) {
            return new PaymentAuth[size];
        }
    };
}
