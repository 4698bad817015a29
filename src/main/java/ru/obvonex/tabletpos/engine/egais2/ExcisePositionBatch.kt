/*
 * Holds one batch line: a required number, identity, product code and quantity, plus an optional
 * mark, serial number and ProductInfo. It is Parcelable so it can be passed in a Parcel.
 * writeToParcel and the private Parcel constructor walk the same field list, with the superclass
 * part first, and must stay in step.
 */
package ru.obvonex.tabletpos.engine.egais2

import android.os.Parcel
import android.os.Parcelable
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity
import java.math.BigDecimal

class ExcisePositionBatch : IdentifiedEntity, Parcelable {
    val number: Long

    val identity: String

    val productCode: String

    val quantity: BigDecimal

    val mark: String?

    val serialNumber: String?

    val productInfo: ProductInfo?

    constructor(
        id: Long?,
        number: Long,
        identity: String,
        productCode: String,
        quantity: BigDecimal,
        mark: String?,
        serialNumber: String?,
        productInfo: ProductInfo?
    ) : super(id) {
        this.number = number
        this.identity = identity
        this.productCode = productCode
        this.quantity = quantity
        this.mark = mark
        this.serialNumber = serialNumber
        this.productInfo = productInfo
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // number is a non-null Long, boxed by writeSerializable. The reader casts it back with as
        // Long, which throws if the slot holds null.
        dest.writeSerializable(number)
        dest.writeString(identity)
        dest.writeString(productCode)
        dest.writeSerializable(quantity)
        // mark and serialNumber are neighbouring nullable strings. Swapping them in only one of
        // the two methods would raise no error but would exchange their values.
        dest.writeString(mark)
        dest.writeString(serialNumber)
        dest.writeParcelable(productInfo, flags)
    }

    private constructor(parcel: Parcel): super(parcel) {
        number = parcel.readSerializable() as Long
        // identity and productCode are non-null here, so both reads use !!. A null in either slot
        // throws instead of building a half-filled object.
        identity = parcel.readString()!!
        productCode = parcel.readString()!!
        quantity = parcel.readSerializable() as BigDecimal
        mark = parcel.readString()
        serialNumber = parcel.readString()
        // A null productInfo written by writeParcelable reads back as null.
        productInfo = parcel.readParcelable(javaClass.classLoader)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ExcisePositionBatch> {
            override fun createFromParcel(parcel: Parcel) = ExcisePositionBatch(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ExcisePositionBatch>(size)
        }
    }
}
