/*
 * Holds one marked line of a simplified alcohol document and carries it between Android components
 * through Parcel. writeToParcel and the private Parcel constructor write and read the superclass
 * part first, then the fields in one fixed order, and CREATOR rebuilds instances. Unlike
 * MarkedPosition2, it has no package code, and its product data is non-null.
 */
package ru.obvonex.tabletpos.engine.egais2

import android.os.Parcel
import android.os.Parcelable
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity
import java.math.BigDecimal

/**
 * Позиция в упрощённом документе ЕГАИС с маркировкой.
 */
class MarkedPositionLite : IdentifiedEntity, Parcelable {
    /**
     * Порядковый (видимый пользователю) номер позиции в документе.
     */
    val serialNumber: Long?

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
     * Распаршенные данные марки.
     */
    val markCodeInfo: List<String>

    /**
     * Данные продукции, соответствующие этой позиции.
     */
    val productInfo: ProductInfo

    constructor(id: Long?, serialNumber: Long, identity: String, quantity: BigDecimal,
                serialCode: String?,  markCodeInfo: List<String>, productInfo: ProductInfo) : super(id) {
        this.serialNumber = serialNumber
        this.identity = identity
        this.quantity = quantity
        this.serialCode = serialCode
        this.markCodeInfo = markCodeInfo
        this.productInfo = productInfo
    }

    /**
     * Field order must match writeToParcel exactly. There is no packageCode slot, so this layout
     * cannot be read as a MarkedPosition2 parcel or the other way round.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        this.serialNumber = parcel.readSerializable() as Long
        this.identity = parcel.readString()
        this.quantity = parcel.readSerializable() as BigDecimal
        this.serialCode = parcel.readString()
        // A fresh list is filled by readStringList with the strings written by writeStringList.
        this.markCodeInfo = ArrayList<String>().also { parcel.readStringList(it) }
        // The writer always stores a non-null productInfo, so parcels written by this class read
        // back a value here; a null marker would make !! throw.
        this.productInfo = parcel.readParcelable<ProductInfo>(javaClass.classLoader)!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeSerializable(this.serialNumber)
        dest.writeString(this.identity)
        dest.writeSerializable(this.quantity)
        dest.writeString(this.serialCode)
        dest.writeStringList(this.markCodeInfo)
        dest.writeParcelable(this.productInfo, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MarkedPositionLite> {
            override fun createFromParcel(parcel: Parcel): MarkedPositionLite {
                return MarkedPositionLite(parcel)
            }

            // Returns a null-filled array of the requested size, used when a Parcel reads arrays
            // of this type.
            override fun newArray(size: Int): Array<MarkedPositionLite?> {
                return arrayOfNulls(size)
            }
        }
    }
}
