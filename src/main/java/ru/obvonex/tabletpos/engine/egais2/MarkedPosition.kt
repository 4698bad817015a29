/*
 * Holds a required mark with an optional number and identity, on top of the superclass id, and is
 * Parcelable. The write and read paths list the superclass part, number, identity and mark in the
 * same order.
 */
package ru.obvonex.tabletpos.engine.egais2

import android.os.Parcel
import android.os.Parcelable
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity

class MarkedPosition : IdentifiedEntity, Parcelable {
    val number: Long?

    val identity: String?

    val mark: String

    constructor(id: Long?, number: Long?, identity: String?, mark: String) : super(id) {
        this.number = number
        this.identity = identity
        this.mark = mark
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(number)
        dest.writeString(identity)
        dest.writeString(mark)
    }

    private constructor(parcel: Parcel): super(parcel) {
        number = parcel.readSerializable() as Long?
        identity = parcel.readString()
        // identity and mark are adjacent strings. If only one side changed their order, the values
        // would swap silently, and reading would fail only when a null lands in mark.
        mark = parcel.readString()!!
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MarkedPosition> {
            override fun createFromParcel(parcel: Parcel) = MarkedPosition(parcel)
            override fun newArray(size: Int) = arrayOfNulls<MarkedPosition>(size)
        }
    }
}
