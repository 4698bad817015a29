/*
 * Describes an alcohol product, carries it between Android components through Parcel and builds a
 * display name for it. The kind is stored as its enum ordinal, the nullable producer and importer
 * ids as Serializable, and the text fields as strings. The Parcel constructor reads them back in
 * the order writeToParcel writes them, after the superclass part. formatDisplayName prefers the
 * short name, falls back to the full name, then to "-".
 */
package ru.obvonex.tabletpos.engine.egais2

import android.os.Parcel
import android.os.Parcelable
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity

/**
 * Данные о продукции.
 */
class ProductInfo : IdentifiedEntity, Parcelable {
    /**
     * Вид продукции.
     */
    val type: AlcoholKind

    /**
     * Полное наименование.
     */
    val fullName: String

    /**
     * Сокращённое наименование.
     */
    val shortName: String?

    /**
     * Код алкогольной продукции.
     */
    val alcCode: String

    /**
     * Ёмкость.
     */
    val capacity: String?

    /**
     * Содержание спирта.
     */
    val alcVolume: String?

    /**
     * Идентификатор производителя.
     */
    val producerId: Long?

    /**
     * Идентификатор импортёра.
     */
    val importerId: Long?

    /**
     * Код версии продукции.
     */
    val productVersionCode: String

    constructor(id: Long?, type: AlcoholKind, fullName: String, shortName: String?, alcCode: String,
                capacity: String?, alcVolume: String?, producerId: Long?,
                importerId: Long?, productVersionCode: String) : super(id) {
        this.type = type
        this.fullName = fullName
        this.shortName = shortName
        this.alcCode = alcCode
        this.capacity = capacity
        this.alcVolume = alcVolume
        this.producerId = producerId
        this.importerId = importerId
        this.productVersionCode = productVersionCode
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The stored ordinal only means the same kind if AlcoholKind keeps its constant order. An
        // out-of-range value such as -1 or values().size becomes 0, so it reads back as the first
        // constant instead of throwing.
        var enumOrdinal = parcel.readInt()
        if (enumOrdinal < 0 || enumOrdinal >= AlcoholKind.values().size) {
            enumOrdinal = 0
        }
        type = AlcoholKind.values()[enumOrdinal]
        // fullName, alcCode and productVersionCode are non-null in the writer, so !! holds for
        // parcels written by this class.
        fullName = parcel.readString()!!
        shortName = parcel.readString()
        alcCode = parcel.readString()!!
        capacity = parcel.readString()
        alcVolume = parcel.readString()
        // Serializable keeps null for producerId and importerId, which readLong cannot do.
        producerId = parcel.readSerializable() as Long?
        importerId = parcel.readSerializable() as Long?
        productVersionCode = parcel.readString()!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        // Only the ordinal int is written, so reordering or inserting AlcoholKind constants
        // changes which kind a stored value maps to.
        dest.writeInt(type.ordinal)
        dest.writeString(fullName)
        dest.writeString(shortName)
        dest.writeString(alcCode)
        dest.writeString(capacity)
        dest.writeString(alcVolume)
        dest.writeSerializable(producerId)
        dest.writeSerializable(importerId)
        dest.writeString(productVersionCode)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProductInfo> {
            override fun createFromParcel(parcel: Parcel): ProductInfo {
                return ProductInfo(parcel)
            }

            override fun newArray(size: Int): Array<ProductInfo?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Формирует удобочитаемое наименование продукции.
         */
        fun formatDisplayName(productInfo: ProductInfo?) : String {
            // A null product gives "-". Blank means empty after trimming every character up to '
            // ', which covers spaces and control characters. Example: short "  " with full "Vodka"
            // gives "Vodka". Short " A " gives " A ", which is returned untrimmed.
            return if (productInfo == null) "-" else {
                var name = if (!productInfo.shortName?.trim { it <= ' ' }.isNullOrEmpty())
                    productInfo.shortName
                else
                    productInfo.fullName
                if (name?.trim { it <= ' ' }.isNullOrEmpty()) {
                    name = productInfo.fullName
                }
                // This line is reached only when both names are blank, for example short null and
                // full "", and the result is then "-".
                if (name?.trim { it <= ' ' }.isNullOrEmpty()) {
                    name = "-"
                }
                // name is non-null here: it is a non-blank short name, the non-null fullName, or
                // "-", so !! cannot throw.
                name!!
            }
        }
    }
}
