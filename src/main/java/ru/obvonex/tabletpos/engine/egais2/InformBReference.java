/*
 * Holds an InformB reference with the same final fields and parcel layout as InformBRecord, but as
 * a separate class. writeToParcel writes the IdentifiedEntity part and then number, identity and
 * informBRegId, the Parcel constructor reads them in that order, and CREATOR rebuilds instances
 * and arrays.
 */
package ru.obvonex.tabletpos.engine.egais2;

import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public final class InformBReference extends IdentifiedEntity implements Parcelable {

    /**
     * Must stay public, static and named CREATOR, since that is the field Android reads when
     * rebuilding the class from a Parcel.
     */
    public static final InformBReferenceCreator CREATOR = new InformBReferenceCreator();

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

    public InformBReference(Parcel parcel) {
        super(parcel);

        // Order must match writeToParcel exactly, after the super part: long, then identity, then
        // informBRegId; swapping the two strings would silently exchange their values.
        this.number = parcel.readLong();
        this.identity = parcel.readString();
        this.informBRegId = parcel.readString();
    }

    public InformBReference(Long id, long number, String identity, String informBRegId) {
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
        // 0, as no file descriptors are written.
        return 0;
    }

    public static final class InformBReferenceCreator implements Parcelable.Creator {
        private InformBReferenceCreator() {
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            Parcel source = parcel;

            return this.fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            // Returns a typed InformBReference array of the requested size, with every slot null.
            return this.createArray(size);
        }

        public InformBReference fromParcel(Parcel parcel) {
            return new InformBReference(parcel);
        }

        public InformBReference[] createArray(int size) {
            return new InformBReference[size];
        }
    }
}
