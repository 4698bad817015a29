/*
 * Reuses the transfer-to-shop sending screen but swaps in a write-off info fragment and builds a
 * write-off document instead. The reason comes from the "inType" intent extra as a WriteOffReason
 * name. The info fragment returns a WriteOffHeader, whose type, number and date buildDocument
 * reads. Each picked item becomes one position, and the document is paired with the fsrarId from
 * AppSettings.
 */
package ru.obvonex.tabletpos.ui.activities.egais.act_write_off

import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.AppSettings
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto
import ru.obvonex.tabletpos.engine.egais.dto.NameDto
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument
import ru.obvonex.tabletpos.engine.egais.dto.WriteOffDocument
import ru.obvonex.tabletpos.engine.egais2.ApiVersion
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffReason
import ru.obvonex.tabletpos.ui.activities.egais.transfer_to_shop.EgaisSendTransferToShopActivity
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisOutgoingActWriteOffInfoFragment

/**
 * Write-off act of register 1: the transfer-to-shop screen (rests picked with a quantity) with the
 * act's header (reason "inType") and an ActWriteOff document.
 */
class EgaisSendActWriteOffActivity : EgaisSendTransferToShopActivity() {

    private var infoFragment: EgaisOutgoingActWriteOffInfoFragment? = null

    override fun isEditMode(): Boolean =
            performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF)

    override fun addInfoFragment() {
        // Reuses the fragment the manager restored after recreation, so the info fragment is added
        // only once.
        var fragment = supportFragmentManager.findFragmentByTag(TAG) as EgaisOutgoingActWriteOffInfoFragment?
        if (fragment == null) {
            // A missing "inType" extra fails the !!, and a name that is not a WriteOffReason makes
            // valueOf throw.
            fragment = EgaisOutgoingActWriteOffInfoFragment.create(WriteOffReason.valueOf(intent.getStringExtra("inType")!!))
            supportFragmentManager.beginTransaction().add(R.id.container_org_info, fragment, TAG).commit()
        }
        infoFragment = fragment
        setTitle(R.string.egais_send_act_write_off_a_caption)
    }

    /**
     * Requires addInfoFragment to have run first; otherwise infoFragment is null and the !!
     * throws.
     */
    override fun readInfo(): DocumentInfo = infoFragment!!.buildResult()

    override fun buildDocument(info: DocumentInfo): OwnedDocument {
        // Position identifiers are the zero-based list indices as strings: three items give "0",
        // "1" and "2".
        val positions = items.withIndex().map { (idx, it) ->
            WriteOffDocument.WriteOffPosition(idx.toString(), it.quantity, NameDto(it.egaisCommodity.informAId),
                    ItemDto(it.egaisCommodity.informBId, null, null), emptyList(), it.egaisCommodity.productInfo)
        }
        // The cast assumes readInfo returned a WriteOffHeader; any other DocumentInfo throws
        // ClassCastException here.
        val header = WriteOffDocument.WriteOffHeader((info as WriteOffHeader).type, info.number, info.date, null)
        return OwnedDocument(AppSettings.getInstance().fsrarId, WriteOffDocument(null, header, positions, ApiVersion.V2))
    }

    /** The act header the info fragment gives: date, number and write-off reason. */
    class WriteOffHeader(date: java.util.Date, number: String, val type: WriteOffReason) : DocumentInfo(date, number)

    companion object {
        private const val TAG = "TAG_DOCUMENT_INFO_FRAGMENT"
    }
}
