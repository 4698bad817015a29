package ru.obvonex.tabletpos.engine.egais2;

import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * Fields are read back in the order they are written: IdentifiedEntity's fields, then ownerId,
 * title and note. Changing one side without the other misreads every field after the change.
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

    private Long ownerId;
    private String title;
    private String note;

    public ParcelableRecord(Long id, Long ownerId, String title, String note) {
        super(id);
        this.ownerId = ownerId;
        this.title = title;
        this.note = note;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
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
        // Written as Serializable so a null ownerId survives the round trip.
        dest.writeSerializable(ownerId);
        dest.writeString(title);
        dest.writeString(note);
    }

    private ParcelableRecord(Parcel parcel) {
        super(parcel);
        ownerId = (Long)parcel.readSerializable();
        title = parcel.readString();
        note = parcel.readString();
    }
}
