/*
 * Unit of measure with a name, an integer code and a precision, passable between Android
 * components as a Parcelable. writeToParcel writes the inherited IdentifiedEntity part first, then
 * name, code and precision. The Parcel constructor reads them back in that same order, so the two
 * methods must always change together.
 */
package ru.obvonex.tabletpos.engine.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public class Unit extends IdentifiedEntity implements Parcelable {

    private String name = null;

    private int code = 0;

    private int precision = 0;

    public Unit() {
        // The cast selects IdentifiedEntity's Long constructor, because a bare null would be
        // ambiguous with its Parcel constructor.
        super((Long) null);
    }

    public Unit(Long id, String name, int code, int precision) {
        super(id);
        this.name = name;
        this.code = code;
        this.precision = precision;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Android looks up this static CREATOR to rebuild Units from a Parcel. newArray only
     * allocates, so its slots start null.
     */
    public static final Parcelable.Creator<Unit> CREATOR = new Parcelable.Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel source) {
            return new Unit(source);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    public Unit(Parcel source) {
        super(source);
        name = source.readString();
        code = source.readInt();
        precision = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(code);
        dest.writeInt(precision);
    }
}
