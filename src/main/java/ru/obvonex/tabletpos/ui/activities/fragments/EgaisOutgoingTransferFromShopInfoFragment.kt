/*
 * Collects the date and number of an outgoing transfer-from-shop document. onCreateView fills the
 * date with the start of today and the number with a random UUID. It also makes the number field's
 * button clear that field. getTransferData then reads both current values into
 * EgaisSendTransferFromShopActivity.DocumentInfo. The bound view properties resolve against the
 * view built in onCreateView, so call getTransferData only while that view exists.
 */
package ru.obvonex.tabletpos.ui.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotterknife.bindView
import ru.obvonex.common.DateUtils
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.ui.activities.egais.transfer_from_shop.EgaisSendTransferFromShopActivity
import ru.obvonex.tabletpos.ui.widget.DatePickerText
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText
import java.util.UUID

class EgaisOutgoingTransferFromShopInfoFragment : BaseFragment() {
    val datePickerText : DatePickerText by bindView<DatePickerText>(R.id.date_picker)
    val editNumber : MultiboxEditText by bindView<MultiboxEditText>(R.id.edit_number)

    override fun getLayoutId(): Int = R.layout.fragment_egais_outgoing_transfer_from_shop_info
    override fun requiresHostListener(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The !! turns a null view from the base class into an immediate NullPointerException
        // instead of passing null on.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)!!

        rootView.isFocusableInTouchMode = true

        // set date picker view
        val datePicker = rootView.findViewById<android.view.View>(R.id.date_picker) as DatePickerText
        datePicker.setFocusableView(rootView)
        datePicker.setDate(DateUtils.getStartOfToday())

        val numberEdit = rootView.findViewById<android.view.View>(R.id.edit_number) as MultiboxEditText
        // A random UUID string has 36 characters in five dash-separated hex groups, which gives
        // each new form a distinct default number that the user may overwrite.
        numberEdit.setText(UUID.randomUUID().toString())
        numberEdit.setOnButtonClickListener(ClearTextOnClickListener(numberEdit))

        return rootView
    }

    /**
     * Reads the values as they stand at call time; if the user cleared the number, DocumentInfo
     * receives an empty string.
     */
    fun getTransferData() = EgaisSendTransferFromShopActivity.DocumentInfo(datePickerText.date, editNumber.text.toString())

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private class ClearTextOnClickListener(private val editText: MultiboxEditText) : View.OnClickListener {
        override fun onClick(v: View?) {
            editText.setText("")
        }
    }

    companion object Factory {
        fun create(): EgaisOutgoingTransferFromShopInfoFragment {
            return EgaisOutgoingTransferFromShopInfoFragment()
        }
    }
}
