package ru.obvonex.tabletpos.engine.egais2

import android.os.Parcel
import android.os.Parcelable
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity
import java.math.BigDecimal

class PricedProductPosition : IdentifiedEntity, Parcelable {
    val number: Long?

    val identity: String?

    val productInfo: ProductInfo

    val mark: String?

    val quantity: BigDecimal

    val price: BigDecimal

    val serialNumber: String?

    val manufacturer: String?

    val series: String?

    val batch: String?

    val comment: String?

    constructor(
        id: Long?,
        number: Long?,
        identity: String?,
        productInfo: ProductInfo,
        mark: String?,
        quantity: BigDecimal,
        price: BigDecimal,
        serialNumber: String?,
        manufacturer: String?,
        series: String?,
        batch: String?,
        comment: String?
    ) : super(id) {
        this.number = number
        this.identity = identity
        this.productInfo = productInfo
        this.mark = mark
        this.quantity = quantity
        this.price = price
        this.serialNumber = serialNumber
        this.manufacturer = manufacturer
        this.series = series
        this.batch = batch
        this.comment = comment
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The parcel constructor reads these back in this same order after the superclass id; here
     * productInfo comes third, before mark, which differs from the other position classes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(number)
        dest.writeString(identity)
        dest.writeParcelable(productInfo, flags)
        dest.writeString(mark)
        dest.writeSerializable(quantity)
        // Java serialization keeps BigDecimal scale, so a price of 1.50 comes back as 1.50, not
        // 1.5.
        dest.writeSerializable(price)
        dest.writeString(serialNumber)
        dest.writeString(manufacturer)
        dest.writeString(series)
        dest.writeString(batch)
        dest.writeString(comment)
    }

    private constructor(parcel: Parcel): super(parcel) {
        number = parcel.readSerializable() as Long?
        identity = parcel.readString()
        // productInfo is non-null in the constructor, so !! rejects a parcel holding null instead
        // of storing it.
        productInfo = parcel.readParcelable(javaClass.classLoader)!!
        mark = parcel.readString()
        quantity = parcel.readSerializable() as BigDecimal
        price = parcel.readSerializable() as BigDecimal
        serialNumber = parcel.readString()
        manufacturer = parcel.readString()
        series = parcel.readString()
        batch = parcel.readString()
        comment = parcel.readString()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PricedProductPosition> {
            override fun createFromParcel(parcel: Parcel) = PricedProductPosition(parcel)
            override fun newArray(size: Int) = arrayOfNulls<PricedProductPosition>(size)
        }
    }
}
