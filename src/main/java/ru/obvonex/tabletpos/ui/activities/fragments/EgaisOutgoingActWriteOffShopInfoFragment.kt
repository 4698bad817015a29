/*
 * Collects the header of an outgoing EGAIS shop write-off act and returns it as a
 * WriteOffDocumentInfo. The write-off reason is fixed by create, which saves the enum name under
 * "typeName" in the fragment arguments. getWriteOffType parses that name back to show the reason's
 * text and to fill the result. onCreateView sets the editable date to the start of today and the
 * number to a random UUID. buildResult reads the current views, so the host may call it only once
 * the view exists.
 */
package ru.obvonex.tabletpos.ui.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.UUID
import ru.obvonex.common.DateUtils
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument
import ru.obvonex.tabletpos.ui.activities.egais.act_write_off_shop.EgaisSendActWriteOffShopActivity
import ru.obvonex.tabletpos.ui.format2.ActTypeFormatter
import ru.obvonex.tabletpos.ui.widget.DatePickerText
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText
import kotterknife.bindView

class EgaisOutgoingActWriteOffShopInfoFragment : BaseFragment() {
    companion object Factory {
        /**
         * Keeping the reason as its name in the arguments lets getWriteOffType rebuild it later.
         * Any instance made without this factory lacks "typeName".
         */
        fun create(type: WriteOffDocument.WriteOffReason): EgaisOutgoingActWriteOffShopInfoFragment {
            return EgaisOutgoingActWriteOffShopInfoFragment().apply {
                arguments = Bundle().apply {
                    putString("typeName", type.name)
                }
            }
        }
    }

    val datePickerText: DatePickerText by bindView(R.id.date_picker)
    val editNumber: MultiboxEditText by bindView(R.id.edit_number)

    override fun getLayoutId(): Int {
        return R.layout.fragment_egais_outgoing_act_write_off_shop_info
    }

    override fun requiresHostListener(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = super.onCreateView(inflater, container, savedInstanceState)!!

        (result.findViewById<android.view.View>(R.id.edit_write_off_shop_type) as MultiboxEditText)
                .setText(getString(ActTypeFormatter.INSTANCE.getTextRes(getWriteOffType())))

        result.isFocusableInTouchMode = true

        // The date picker is given the root view, which is focusable in touch mode. Its initial
        // date is the start of the current day.
        with(result.findViewById<android.view.View>(R.id.date_picker) as DatePickerText) {
            setFocusableView(result)
            date = DateUtils.getStartOfToday()
        }

        with(result.findViewById<android.view.View>(R.id.edit_number) as MultiboxEditText) {
            // A random UUID is the default document number. The clear button leaves the field
            // empty, and buildResult passes along that empty text.
            setText(UUID.randomUUID().toString())
            setOnButtonClickListener(ClearTextListener(this))
        }

        return result
    }

    fun buildResult(): EgaisSendActWriteOffShopActivity.WriteOffDocumentInfo {
        // The date and number come from the live views, and the reason always comes from the
        // arguments.
        return EgaisSendActWriteOffShopActivity.WriteOffDocumentInfo(datePickerText.date,
                editNumber.text.toString(),
                getWriteOffType())
    }

    fun getWriteOffType(): WriteOffDocument.WriteOffReason {
        // Maps the stored name back to the same WriteOffReason constant. A missing or unknown name
        // throws.
        return WriteOffDocument.WriteOffReason.valueOf(arguments!!.getString("typeName")!!)
    }

    private class ClearTextListener(private val editText: MultiboxEditText) : View.OnClickListener {
        override fun onClick(v: View?) {
            editText.setText("")
        }

    }
}
