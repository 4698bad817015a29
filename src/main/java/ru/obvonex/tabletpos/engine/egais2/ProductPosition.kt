/*
 * Holds a quantity with a number, identity and optional ProductInfo on top of the superclass id,
 * and is Parcelable. writeToParcel writes the superclass part, number, identity, quantity and
 * productInfo in that order, and the private constructor reads them back the same way.
 */
package ru.obvonex.tabletpos.engine.egais2

import android.os.Parcel
import android.os.Parcelable
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity
import java.math.BigDecimal

class ProductPosition : IdentifiedEntity, Parcelable {
    val number: Long?

    val identity: String?

    val quantity: BigDecimal

    val productInfo: ProductInfo?

    constructor(
        id: Long?,
        number: Long,
        identity: String,
        quantity: BigDecimal,
        productInfo: ProductInfo?
    ) : super(id) {
        // The constructor accepts only a non-null number and identity, so every instance built
        // through it has both set.
        this.number = number
        this.identity = identity
        this.quantity = quantity
        this.productInfo = productInfo
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(number)
        dest.writeString(identity)
        dest.writeSerializable(quantity)
        dest.writeParcelable(productInfo, flags)
    }

    private constructor(parcel: Parcel): super(parcel) {
        // The value is cast with as Long, which throws if the parcel holds null in this slot.
        number = parcel.readSerializable() as Long
        identity = parcel.readString()
        quantity = parcel.readSerializable() as BigDecimal
        // productInfo is optional: a null written by writeParcelable reads back as null.
        productInfo = parcel.readParcelable(javaClass.classLoader)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProductPosition> {
            override fun createFromParcel(parcel: Parcel) = ProductPosition(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ProductPosition>(size)
        }
    }
}
