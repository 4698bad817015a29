/*
 * Collects the date and number of an outgoing transfer-to-shop document. onCreateView fills the
 * date with the start of today and the number with a random UUID, and its button clears the
 * number. getTransferData packs the current values into
 * EgaisSendTransferToShopActivity.DocumentInfo. Both bound view properties depend on the view
 * built in onCreateView, so getTransferData works only while that view exists.
 */
package ru.obvonex.tabletpos.ui.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotterknife.bindView
import ru.obvonex.common.DateUtils
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.ui.activities.egais.transfer_to_shop.EgaisSendTransferToShopActivity
import ru.obvonex.tabletpos.ui.widget.DatePickerText
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText
import java.util.UUID

class EgaisOutgoingTransferToShopInfoFragment : BaseFragment() {
    val datePickerText : DatePickerText by bindView<DatePickerText>(R.id.date_picker)
    val editNumber : MultiboxEditText by bindView<MultiboxEditText>(R.id.edit_number)

    override fun getLayoutId(): Int = R.layout.fragment_egais_outgoing_transfer_to_shop_info
    override fun requiresHostListener(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // A null view from the base class fails here with NullPointerException rather than later.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)!!

        rootView.isFocusableInTouchMode = true

        // set date picker view
        val datePicker = rootView.findViewById<android.view.View>(R.id.date_picker) as DatePickerText
        datePicker.setFocusableView(rootView)
        datePicker.setDate(DateUtils.getStartOfToday())

        val numberEdit = rootView.findViewById<android.view.View>(R.id.edit_number) as MultiboxEditText
        // Each new form gets a distinct 36-character UUID string as its default number, and the
        // user can edit it.
        numberEdit.setText(UUID.randomUUID().toString())
        numberEdit.setOnButtonClickListener(ClearTextOnClickListener(numberEdit))

        return rootView
    }

    /**
     * Takes the date and text as they are now; a cleared number field gives an empty string in
     * DocumentInfo.
     */
    fun getTransferData() = EgaisSendTransferToShopActivity.DocumentInfo(datePickerText.date, editNumber.text.toString())

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private class ClearTextOnClickListener(private val editText: MultiboxEditText) : View.OnClickListener {
        override fun onClick(v: View?) {
            editText.setText("")
        }
    }

    companion object Factory {
        fun create(): EgaisOutgoingTransferToShopInfoFragment {
            return EgaisOutgoingTransferToShopInfoFragment()
        }
    }
}
