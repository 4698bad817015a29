/*
 * Shows the header of an outgoing EGAIS write-off act: the text of its write-off reason, plus an
 * editable date and number. buildResult turns these into a WriteOffHeader. The reason is fixed at
 * creation: create stores its enum name in the fragment arguments, and getWriteOffType parses it
 * back both for the label and for buildResult. onCreateView sets the date to the start of today
 * and the number to a random UUID. buildResult reads the live views, so it needs the view to
 * exist.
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
import ru.obvonex.tabletpos.ui.activities.egais.act_write_off.EgaisSendActWriteOffActivity
import ru.obvonex.tabletpos.ui.format2.ActTypeFormatter
import ru.obvonex.tabletpos.ui.widget.DatePickerText
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText
import kotterknife.bindView

class EgaisOutgoingActWriteOffInfoFragment : BaseFragment() {
    companion object Factory {
        /**
         * The reason is stored by name in the arguments bundle. Instances must come from here,
         * because getWriteOffType requires the "typeName" argument.
         */
        fun create(type: WriteOffDocument.WriteOffReason): EgaisOutgoingActWriteOffInfoFragment {
            return EgaisOutgoingActWriteOffInfoFragment().apply {
                arguments = Bundle().apply {
                    putString("typeName", type.name)
                }
            }
        }
    }

    val datePickerText: DatePickerText by bindView(R.id.date_picker)
    val editNumber: MultiboxEditText by bindView(R.id.edit_number)

    override fun getLayoutId(): Int {
        return R.layout.fragment_egais_outgoing_act_write_off_info
    }

    override fun requiresHostListener(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = super.onCreateView(inflater, container, savedInstanceState)!!

        (result.findViewById<android.view.View>(R.id.edit_write_off_type) as MultiboxEditText)
                .setText(getString(ActTypeFormatter.INSTANCE.getTextRes(getWriteOffType())))

        result.isFocusableInTouchMode = true

        // The root, made focusable just above, is handed to the date picker, and the date defaults
        // to the start of today.
        with(result.findViewById<android.view.View>(R.id.date_picker) as DatePickerText) {
            setFocusableView(result)
            date = DateUtils.getStartOfToday()
        }

        with(result.findViewById<android.view.View>(R.id.edit_number) as MultiboxEditText) {
            // The default number is a random UUID. The field's button clears it, and an empty
            // number then goes into the header as it is.
            setText(UUID.randomUUID().toString())
            setOnButtonClickListener(ClearTextListener(this))
        }

        return result
    }

    fun buildResult(): EgaisSendActWriteOffActivity.WriteOffHeader {
        return EgaisSendActWriteOffActivity.WriteOffHeader(datePickerText.date, editNumber.text.toString(), getWriteOffType())
    }

    fun getWriteOffType(): WriteOffDocument.WriteOffReason {
        // valueOf reverses the name stored by create, giving back the same constant. It throws if
        // the name is missing or unknown.
        return WriteOffDocument.WriteOffReason.valueOf(arguments!!.getString("typeName")!!)
    }

    /**
     * Empties the wrapped field when its button is clicked.
     */
    private class ClearTextListener(private val editText: MultiboxEditText) : View.OnClickListener {
        override fun onClick(v: View?) {
            editText.setText("")
        }

    }
}
