/*
 * Holds one marked line of an alcohol document and carries it between Android components through
 * Parcel. The public constructor fills the fields directly. writeToParcel and the private Parcel
 * constructor write and read the superclass part first, then the fields in one fixed order.
 * CREATOR rebuilds instances, and the nested ProductInfo travels as its own Parcelable.
 */
package ru.obvonex.tabletpos.engine.egais2

import android.os.Parcel
import android.os.Parcelable
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity
import java.math.BigDecimal

/** Позиция в документе ЕГАИС с маркировкой. */
class MarkedPosition2 : IdentifiedEntity, Parcelable {
    /**
     * Порядковый (видимый пользователю) номер позиции в документе.
     */
    var serialNumber: Long?

    /**
     * Уникальный ключ идентификации.
     */
    val identity: String?

    /**
     * Количество.
     */
    val quantity: BigDecimal

    /**
     * Серийный номер марки (акцизная марка).
     */
    val serialCode: String?

    /**
     * Код упаковки (акцизная марка).
     */
    val packageCode: String?

    /**
     * Распаршенные данные марки.
     */
    val markCodeInfo: List<String>

    /**
     * Данные продукции, соответствующие этой позиции.
     */
    val productInfo: ProductInfo?

    constructor(id: Long?, serialNumber: Long, identity: String, quantity: BigDecimal,
                serialCode: String?, packageCode: String?,
                markCodeInfo: List<String>, productInfo: ProductInfo?) : super(id) {
        this.serialNumber = serialNumber
        this.identity = identity
        this.quantity = quantity
        this.serialCode = serialCode
        this.packageCode = packageCode
        this.markCodeInfo = markCodeInfo
        this.productInfo = productInfo
    }

    /**
     * Reads in exactly the order writeToParcel writes: superclass part, serialNumber, identity,
     * quantity, serialCode, packageCode, mark data, product. Any change on one side must be
     * mirrored on the other.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        this.serialNumber = parcel.readSerializable() as Long
        this.identity = parcel.readString()
        this.quantity = parcel.readSerializable() as BigDecimal
        this.serialCode = parcel.readString()
        this.packageCode = parcel.readString()
        // readStringList fills the list it is given, so a fresh ArrayList receives the strings
        // stored by writeStringList.
        this.markCodeInfo = ArrayList<String>().also { parcel.readStringList(it) }
        this.productInfo = parcel.readParcelable<ProductInfo>(javaClass.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        // The Long and the BigDecimal go through writeSerializable, so the reader gets them back
        // with readSerializable and a cast.
        dest.writeSerializable(this.serialNumber)
        dest.writeString(this.identity)
        dest.writeSerializable(this.quantity)
        dest.writeString(this.serialCode)
        dest.writeString(this.packageCode)
        dest.writeStringList(this.markCodeInfo)
        // productInfo may be null here; writeParcelable then stores a null marker, and
        // readParcelable returns null for it.
        dest.writeParcelable(this.productInfo, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MarkedPosition2> {
            override fun createFromParcel(parcel: Parcel): MarkedPosition2 {
                return MarkedPosition2(parcel)
            }

            override fun newArray(size: Int): Array<MarkedPosition2?> {
                return arrayOfNulls(size)
            }
        }
    }
}
