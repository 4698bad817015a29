/*
 * Collects the header of an outgoing EGAIS charge-on-shop act: its date, its number, the charge-on
 * type and, for resorting only, the write-off act number. onCreateView fills in defaults (start of
 * today, a random UUID, RECEIVED_BEFORE_01_01_2016). It also wires the type selector to show or
 * hide the write-off row. Focusing the write-off field opens a SingleValueDialog whose validator
 * copies the entered text back into the field. The host then calls buildResult to read the views
 * into a DocumentInfo, so that call needs the view to exist already.
 */
package ru.obvonex.tabletpos.ui.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TableRow
import java.util.UUID
import ru.obvonex.common.DateUtils
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.egais2.ActDocument
import ru.obvonex.tabletpos.ui.activities.egais.act_charge_on_shop.EgaisSendActChargeOnShopActivity
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog
import ru.obvonex.tabletpos.ui.format2.StateFormatter
import ru.obvonex.tabletpos.ui.widget.DatePickerText
import ru.obvonex.tabletpos.ui.widget.EnumField
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText
import kotterknife.bindView

class EgaisOutgoingActChargeOnShopInfoFragment : BaseFragment() {
    companion object Factory {
        fun create() = EgaisOutgoingActChargeOnShopInfoFragment()
    }

    /**
     * Kotterknife bindings resolve these views lazily, by the same ids that onCreateView looks up.
     * buildResult and showWriteOffNumberDialog read them, so use them only after the view is
     * created.
     */
    val datePickerText: DatePickerText by bindView(R.id.date_picker)
    val editNumber: MultiboxEditText by bindView(R.id.edit_number)
    val editActWriteOffNumber: MultiboxEditText by bindView(R.id.edit_act_write_off_number)
    val rowActWriteOffNumber: TableRow by bindView(R.id.row_act_write_off_number)
    /**
     * Nullable because it is only built in onCreateView; every later use asserts it is non-null.
     */
    private var chargeTypeSelector: EnumField<ActDocument.ChargeOnType>? = null

    override fun requiresHostListener(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_egais_outgoing_act_charge_on_shop_info
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view from the super call is asserted non-null, because every lookup below needs it.
        val result = super.onCreateView(inflater, container, savedInstanceState)!!

        val editChargeOnShopType = result.findViewById<android.view.View>(R.id.edit_charge_on_shop_type) as EditText
        // EnumField turns the plain EditText into a ChargeOnType picker. Each option is labelled
        // with the string resource that StateFormatter maps it to.
        chargeTypeSelector = EnumField(editChargeOnShopType,
                R.string.egais_send_act_charge_on_shop_a_charge_on_shop_type_edit_text,
                object : ItemPickerDialog.ItemLabelProvider<ActDocument.ChargeOnType> {
                    override fun provideLabel(item: ActDocument.ChargeOnType): String {
                        return getString(StateFormatter.INSTANCE.getTextRes(item))
                    }
                })

        chargeTypeSelector!!.value = ActDocument.ChargeOnType.RECEIVED_BEFORE_01_01_2016
        chargeTypeSelector!!.setValueListener(object : ListSelectDialog.ResultListener {
            // The selected index is used as a position in ChargeOnType.values(), so the picker's
            // order must match the enum's order. Hiding the row does not clear text typed earlier;
            // buildResult ignores that text instead.
            override fun onSelected(index: Int?) {
                // The write-off act number is only asked for on resorting
                if (ActDocument.ChargeOnType.values()[index!!] == ActDocument.ChargeOnType.RESORTING) {
                    rowActWriteOffNumber.visibility = View.VISIBLE
                } else {
                    rowActWriteOffNumber.visibility = View.GONE
                }
            }
        })

        result.isFocusableInTouchMode = true

        // The root was made focusable in touch mode just above, and the date picker is given the
        // root through setFocusableView. The date defaults to the start of today.
        with(result.findViewById<android.view.View>(R.id.date_picker) as DatePickerText) {
            setFocusableView(result)
            date = DateUtils.getStartOfToday()
        }

        with(result.findViewById<android.view.View>(R.id.edit_number) as MultiboxEditText) {
            // Each new view gets a fresh random UUID as the act number. The field's button empties
            // it, and buildResult returns whatever text is left, even an empty string.
            setText(UUID.randomUUID().toString())
            setOnButtonClickListener(ClearTextListener(this))
        }

        with(result.findViewById<android.view.View>(R.id.edit_act_write_off_number) as MultiboxEditText) {
            // Focusing the field opens an input dialog instead of editing in place
            onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View, hasFocus: Boolean) {
                    // Comparing against this@with limits the dialog to this field. Clearing focus
                    // afterwards lets the next tap focus the field again and reopen the dialog.
                    if (hasFocus && view == this@with) {
                        showWriteOffNumberDialog()
                        this@with.clearFocus()
                    }
                }

            }
        }

        return result
    }

    /**
     * The dialog is prefilled with the field's current text, so reopening it edits the last value
     * entered.
     */
    fun showWriteOffNumberDialog() {
        val dialog = SingleValueDialog(
                abstractActivity,
                R.string.egais_send_act_charge_on_shop_f_insert_act_write_off_number_text,
                editActWriteOffNumber.text.toString(),
                object : SingleValueDialog.Validator {
                    // Copies the input into the field and returns true, so every string is
                    // accepted, including an empty one.
                    override fun validate(s: String): Boolean {
                        editActWriteOffNumber.setText(s)
                        return true
                    }
                })
        dialog.show()
    }

    /**
     * When the type is RESORTING, the write-off number is passed as the barcode. For any other
     * type it is null, even if the hidden field still holds text.
     */
    fun buildResult(): EgaisSendActChargeOnShopActivity.DocumentInfo {
        val type = chargeTypeSelector!!.value
        val writeOffDocumentBarcode = if (type == ActDocument.ChargeOnType.RESORTING)
            editActWriteOffNumber.text.toString()
        else
            null

        return EgaisSendActChargeOnShopActivity.DocumentInfo(
                datePickerText.date,
                editNumber.text.toString(),
                type,
                writeOffDocumentBarcode
        )
    }

    /**
     * Empties the wrapped field on click; the clicked view passed in is not used.
     */
    private class ClearTextListener(private val editText: MultiboxEditText) : View.OnClickListener {
        override fun onClick(v: View?) {
            editText.setText("")
        }

    }
}
