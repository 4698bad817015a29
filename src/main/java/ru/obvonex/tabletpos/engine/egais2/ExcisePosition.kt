/*
 * Holds one excise position: a required product code and BigDecimal quantity, with an optional
 * identity, source shop id, informBRegId and ProductInfo. It is Parcelable, so it can travel
 * inside a Parcel. writeToParcel writes the superclass part first and then each field in a fixed
 * order. The private Parcel constructor, reached only through CREATOR, reads them back in the same
 * order. Both lists must change together, or every later field is read from the wrong slot.
 */
package ru.obvonex.tabletpos.engine.egais2

import android.os.Parcel
import android.os.Parcelable
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity
import java.math.BigDecimal

class ExcisePosition : IdentifiedEntity, Parcelable {
    val transferFromShopId: Long?

    val identity: String?

    val productCode: String

    /**
     * This is written with writeSerializable, so the BigDecimal keeps its exact scale through the
     * parcel: 1.50 comes back as 1.50, not 1.5.
     */
    val quantity: BigDecimal

    val informBRegId: String?

    val productInfo: ProductInfo?

    constructor(
        id: Long?,
        transferFromShopId: Long?,
        identity: String,
        productCode: String,
        quantity: BigDecimal,
        informBRegId: String?,
        productInfo: ProductInfo?
    ) : super(id) {
        this.transferFromShopId = transferFromShopId
        this.identity = identity
        this.productCode = productCode
        this.quantity = quantity
        this.informBRegId = informBRegId
        this.productInfo = productInfo
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(transferFromShopId)
        dest.writeString(identity)
        dest.writeString(productCode)
        dest.writeSerializable(quantity)
        dest.writeString(informBRegId)
        // productInfo may be null; writeParcelable then writes a null marker, which readParcelable
        // turns back into null.
        dest.writeParcelable(productInfo, flags)
    }

    private constructor(parcel: Parcel): super(parcel) {
        // A null transferFromShopId survives the round trip, since writeSerializable stores null and the cast
        // is to Long?.
        transferFromShopId = parcel.readSerializable() as Long?
        identity = parcel.readString()
        // productCode is non-null, so the !! throws a NullPointerException if this slot of the
        // parcel holds a null string.
        productCode = parcel.readString()!!
        quantity = parcel.readSerializable() as BigDecimal
        informBRegId = parcel.readString()
        // This class's class loader resolves the ProductInfo class named in the parcel.
        productInfo = parcel.readParcelable(javaClass.classLoader)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ExcisePosition> {
            override fun createFromParcel(parcel: Parcel) = ExcisePosition(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ExcisePosition>(size)
        }
    }
}
