package ru.obvonex.tabletpos.engine.egais2;

import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * Fields are read back in the order they are written: IdentifiedEntity's fields, then ttnInformBRegId,
 * identity and informBRegId. Changing one side without the other misreads every field after the change.
 */
public class ParcelableRecord extends IdentifiedEntity implements Parcelable {
    /**
     * Parcelable requires this public static CREATOR to rebuild instances.
     */
    public static final Creator<ParcelableRecord> CREATOR = new Creator<ParcelableRecord>() {
        @Override
        public ParcelableRecord createFromParcel(Parcel source) {
            return new ParcelableRecord(source);
        }

        @Override
        public ParcelableRecord[] newArray(int size) {
            return new ParcelableRecord[size];
        }
    };

    private Long ttnInformBRegId;
    private String identity;
    private String informBRegId;

    public ParcelableRecord(Long id, Long ttnInformBRegId, String identity, String informBRegId) {
        super(id);
        this.ttnInformBRegId = ttnInformBRegId;
        this.identity = identity;
        this.informBRegId = informBRegId;
    }

    public Long getTtnInformBRegId() {
        return ttnInformBRegId;
    }

    public void setTtnInformBRegId(Long ttnInformBRegId) {
        this.ttnInformBRegId = ttnInformBRegId;
    }

    public String getIdentity() {
        return identity;
    }

    public String getInformBRegId() {
        return informBRegId;
    }

    /**
     * 0 means the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as Serializable so a null ttnInformBRegId survives the round trip.
        dest.writeSerializable(ttnInformBRegId);
        dest.writeString(identity);
        dest.writeString(informBRegId);
    }

    private ParcelableRecord(Parcel parcel) {
        super(parcel);
        ttnInformBRegId = (Long)parcel.readSerializable();
        identity = parcel.readString();
        informBRegId = parcel.readString();
    }
}
