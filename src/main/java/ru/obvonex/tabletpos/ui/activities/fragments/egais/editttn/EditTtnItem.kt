/*
 * Holds one editable line of a document: a priced product position, its record, a selection flag,
 * a quantity and a list of mark strings. It can be passed between components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order:
 * position, record, flag as an int, quantity as a Serializable, then marks. toSalePosition
 * combines the commodity line's quantity, identity and name with this item's price, quantity and
 * product info values parsed from strings.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import ru.obvonex.tabletpos.engine.catalog.Unit
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition
import ru.obvonex.tabletpos.engine.egais2.ParcelableRecord
import ru.obvonex.tabletpos.engine.egais2.PricedProductPosition
import ru.evotor.utils.NumberUtils

class EditTtnItem : Parcelable {
    val position: PricedProductPosition
    val positionTtnInformBReg: ParcelableRecord
    var isSelected: Boolean = false
    var quantity: BigDecimal? = BigDecimal.ZERO
    val marks: ArrayList<String> = ArrayList()

    constructor(position: PricedProductPosition, positionTtnInformBReg: ParcelableRecord, selected: Boolean, quantity: BigDecimal, marks: List<String>) {
        this.position = position
        this.positionTtnInformBReg = positionTtnInformBReg
        this.isSelected = selected
        this.quantity = quantity
        // The marks are copied into this item's own list, so later changes to the caller's list do
        // not reach it.
        this.marks.addAll(marks)
    }

    private constructor(del: Parcel) {
        // Uses this class's loader to rebuild the nested Parcelables; !! throws if a null was
        // written for them.
        position = del.readParcelable<PricedProductPosition>(javaClass.classLoader)!!
        positionTtnInformBReg = del.readParcelable<ParcelableRecord>(javaClass.classLoader)!!
        // Any int other than 1 reads as unselected, matching the 1/0 written by writeToParcel.
        isSelected = del.readInt() == 1
        quantity = del.readSerializable() as BigDecimal
        val marks: MutableList<String> = ArrayList()
        del.readStringList(marks)
        this.marks.addAll(marks)
    }

    fun toSalePosition(measure: Unit, commodityInfo: CommodityLine): SalePosition {
        // The position's price is passed in two slots. The product info's alcVolume,
        // productVersionCode and capacity are parsed from strings, with 0 given as the fallback
        // for the version code.
        return SalePosition(
                -1,
                commodityInfo.quantity,
                commodityInfo.identity,
                commodityInfo.name,
                measure,
                position.price,
                position.price,
                quantity,
                null,
                null,
                BigDecimal.ZERO, NumberUtils.parseDecimal(position.productInfo.alcVolume),
                NumberUtils.parseLong(position.productInfo.productVersionCode, 0),
                NumberUtils.parseDecimal(position.productInfo.capacity)
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(position, 0)
        dest.writeParcelable(positionTtnInformBReg, 0)
        // Parcel has no boolean field here, so the flag is stored as 1 or 0.
        dest.writeInt(if (isSelected) 1 else 0)
        dest.writeSerializable(quantity)
        dest.writeStringList(marks)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditTtnItem> = object : Parcelable.Creator<EditTtnItem> {
            override fun createFromParcel(del: Parcel): EditTtnItem {
                return EditTtnItem(del)
            }

            override fun newArray(size: Int): Array<EditTtnItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
