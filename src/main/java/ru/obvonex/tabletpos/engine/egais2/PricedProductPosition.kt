/*
 * Holds one priced line: a required ProductInfo, quantity and price, plus optional waybill id,
 * pack id, party, identity, registration ids and a mark-info JSON string. It is Parcelable so it
 * can be carried in a Parcel. writeToParcel emits the superclass part and then eleven fields, and
 * the private Parcel constructor reads the same eleven in the same order.
 */
package ru.obvonex.tabletpos.engine.egais2

import android.os.Parcel
import android.os.Parcelable
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity
import java.math.BigDecimal

class PricedProductPosition : IdentifiedEntity, Parcelable {
    val wayBillId: Long?

    val productInfoIdentity: String?

    val productInfo: ProductInfo

    val packId: String?

    val quantity: BigDecimal

    /**
     * price is a BigDecimal kept at its own scale. No rounding is applied here or in the parcel.
     */
    val price: BigDecimal

    val party: String?

    val identity: String?

    val informARegId: String?

    val informBRegId: String?

    val informBMarkInfoJson: String?

    constructor(
        id: Long?,
        wayBillId: Long?,
        productInfoIdentity: String?,
        productInfo: ProductInfo,
        packId: String?,
        quantity: BigDecimal,
        price: BigDecimal,
        party: String?,
        identity: String?,
        informARegId: String?,
        informBRegId: String?,
        informBMarkInfoJson: String?
    ) : super(id) {
        this.wayBillId = wayBillId
        this.productInfoIdentity = productInfoIdentity
        this.productInfo = productInfo
        this.packId = packId
        this.quantity = quantity
        this.price = price
        this.party = party
        this.identity = identity
        this.informARegId = informARegId
        this.informBRegId = informBRegId
        this.informBMarkInfoJson = informBMarkInfoJson
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The parcel constructor reads these back in this same order after the superclass id; here
     * productInfo comes third, before packId, which differs from the other position classes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(wayBillId)
        dest.writeString(productInfoIdentity)
        dest.writeParcelable(productInfo, flags)
        dest.writeString(packId)
        // quantity and price are both BigDecimal and sit next to each other. A swap on one side
        // would not fail but would exchange their values.
        dest.writeSerializable(quantity)
        dest.writeSerializable(price)
        dest.writeString(party)
        dest.writeString(identity)
        // Four nullable strings follow in a row. Any reordering that is not mirrored in the
        // constructor silently moves values between them.
        dest.writeString(informARegId)
        dest.writeString(informBRegId)
        // informBMarkInfoJson is stored as a plain string; nothing here parses or checks it.
        dest.writeString(informBMarkInfoJson)
    }

    private constructor(parcel: Parcel): super(parcel) {
        wayBillId = parcel.readSerializable() as Long?
        productInfoIdentity = parcel.readString()
        // Unlike in the other position classes, productInfo is required here, so the !! throws if
        // the parcel holds a null ProductInfo.
        productInfo = parcel.readParcelable(javaClass.classLoader)!!
        packId = parcel.readString()
        quantity = parcel.readSerializable() as BigDecimal
        price = parcel.readSerializable() as BigDecimal
        party = parcel.readString()
        identity = parcel.readString()
        informARegId = parcel.readString()
        informBRegId = parcel.readString()
        informBMarkInfoJson = parcel.readString()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PricedProductPosition> {
            override fun createFromParcel(parcel: Parcel) = PricedProductPosition(parcel)
            override fun newArray(size: Int) = arrayOfNulls<PricedProductPosition>(size)
        }
    }
}
