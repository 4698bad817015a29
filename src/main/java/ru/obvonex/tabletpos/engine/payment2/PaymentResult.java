/*
 * Parcelable carrier for a payment outcome: a status, a PaymentAuth document, a count and a
 * message, all held in public mutable fields. Android rebuilds it through CREATOR from the layout
 * that writeToParcel produces.
 */
package ru.obvonex.tabletpos.engine.payment2;

import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.payment.PaymentAuth;

public class PaymentResult implements Parcelable {
    public static final Parcelable.Creator<PaymentResult> CREATOR
            = new Parcelable.Creator<PaymentResult>() {
        public PaymentResult createFromParcel(Parcel in) {
            return new PaymentResult(in);
        }

        public PaymentResult[] newArray(int size) {
            return new PaymentResult[size];
        }
    };

    public PaymentStatus status;
    public PaymentAuth document;

    public int count;

    public String message;


    public PaymentResult() {
    }

    /**
     * Field order must match writeToParcel exactly: status ordinal, document, count, message.
     */
    public PaymentResult(Parcel in) {
        int id = in.readInt();
        // -1 marks a null status. Any other value indexes PaymentStatus.values(), so reordering
        // the enum constants changes what an existing parcel decodes to.
        if (id >= 0) {
            status = PaymentStatus.values()[id];
        }
        document = in.readParcelable(PaymentAuth.class.getClassLoader());
        count = in.readInt();
        message = in.readString();
    }

    public PaymentResult(PaymentStatus result) {
        this.status = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, PE_ERR_PAY_SYSTEM_ERROR is written as ordinal 2 and a null status as -1.
        dest.writeInt(status == null ? -1 : status.ordinal());
        // writeParcelable also records the class, so a null document is written and read back as
        // null.
        dest.writeParcelable(document, 0);
        dest.writeInt(count);
        dest.writeString(message);
    }

}
