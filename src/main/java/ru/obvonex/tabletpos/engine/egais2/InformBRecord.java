/*
 * Keeps one InformB entry (number, identity, informBRegId) in final fields and lets it cross an
 * Android Parcel. writeToParcel puts the IdentifiedEntity part first and then the three fields,
 * the Parcel constructor reads them back in that same order, and CREATOR rebuilds single records
 * and arrays.
 */
package ru.obvonex.tabletpos.engine.egais2;

import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public final class InformBRecord extends IdentifiedEntity implements Parcelable {

    /**
     * Android looks up a public static field with exactly this name to unparcel the class, so the
     * name and modifiers must stay as they are.
     */
    public static final InformBRecordCreator CREATOR = new InformBRecordCreator();

    private final long number;

    private final String identity;

    private final String informBRegId;

    public final long getNumber() {
        return number;
    }

    public final String getIdentity() {
        return identity;
    }

    public final String getInformBRegId() {
        return informBRegId;
    }

    public InformBRecord(Parcel parcel) {
        super(parcel);

        // Must mirror writeToParcel: a long, then two strings, after the super part; a field added
        // on one side only shifts every later read.
        this.number = parcel.readLong();
        this.identity = parcel.readString();
        this.informBRegId = parcel.readString();
    }

    public InformBRecord(Long id, long number, String identity, String informBRegId) {
        super(id);

        this.number = number;
        this.identity = identity;
        this.informBRegId = informBRegId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeLong(this.number);
        parcel.writeString(this.identity);
        parcel.writeString(this.informBRegId);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final class InformBRecordCreator implements Parcelable.Creator {
        private InformBRecordCreator() {
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            Parcel source = parcel;

            // Delegates to fromParcel, which builds the record through the Parcel constructor.
            return this.fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }

        public InformBRecord fromParcel(Parcel parcel) {
            return new InformBRecord(parcel);
        }

        public InformBRecord[] createArray(int size) {
            return new InformBRecord[size];
        }
    }
}
