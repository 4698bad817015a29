/*
 * Holds a mark string with an optional number, on top of the superclass id, and can be passed in a
 * Parcel. The write and read paths use the same order: superclass part, number, mark.
 */
package ru.obvonex.tabletpos.engine.egais2

import android.os.Parcel
import android.os.Parcelable
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity

class MarkCodePosition : IdentifiedEntity, Parcelable {
    val number: Long?

    val mark: String

    constructor(id: Long?, number: Long?, mark: String) : super(id) {
        this.number = number
        this.mark = mark
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(number)
        dest.writeString(mark)
    }

    private constructor(parcel: Parcel): super(parcel) {
        // A nullable number reads back as null. A null in the mark slot makes the !! throw.
        number = parcel.readSerializable() as Long?
        mark = parcel.readString()!!
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MarkCodePosition> {
            override fun createFromParcel(parcel: Parcel) = MarkCodePosition(parcel)
            override fun newArray(size: Int) = arrayOfNulls<MarkCodePosition>(size)
        }
    }
}
