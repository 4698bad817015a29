/*
 * Builds an outgoing EGAIS transfer-to-shop document from a list of commodity rows and sends it on
 * a background thread. The user picks a stored commodity and enters a quantity, which is checked
 * against the commodity's available amount; rows with the same informBId are merged into one, and
 * a swipe action deletes rows. The header data comes from an info fragment that is attached once,
 * by tag. Each row becomes a transfer position numbered by its list index. The adapter reads the
 * shared items list, so each change is followed by updateViews to refresh the list, the buttons
 * and the hint.
 */
package ru.obvonex.tabletpos.ui.activities.egais.transfer_to_shop

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.baoyz.swipemenulistview.SwipeMenu
import com.baoyz.swipemenulistview.SwipeMenuCreator
import com.baoyz.swipemenulistview.SwipeMenuItem
import com.baoyz.swipemenulistview.SwipeMenuListView
import com.crashlytics.android.Crashlytics
import java.math.BigDecimal
import java.util.Date
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.AppSettings
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument
import ru.obvonex.tabletpos.engine.egais.dto.TransferDocument
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.engine.egais2.Client
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.engine.egais2.ProductRecord
import ru.obvonex.tabletpos.ui.activities.AbstractActivity
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisOutgoingTransferToShopInfoFragment
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment
import ru.obvonex.tabletpos.ui.dialog.InputType
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog
import ru.obvonex.tabletpos.ui.format.MoneyFormatter
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class EgaisSendTransferToShopActivity : AbstractActivity() {

    private lateinit var buttonLayout: ViewGroup
    private lateinit var adapter: ItemAdapter
    private lateinit var hintImage: ImageView
    private lateinit var hintText: TextView

    /**
     * Backing list, shared by reference with the adapter. Rows are added, merged and removed here
     * while the adapter only reads it, so each change must be followed by updateViews for the list
     * to redraw.
     */
    protected val items = mutableListOf<EgaisReceiptItem>()

    private var infoFragment: EgaisOutgoingTransferToShopInfoFragment? = null

    /**
     * Editing is allowed only when performOperation grants the EGAIS movement commodity right.
     */
    override fun isEditMode(): Boolean =
            performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_MOVEMENT)

    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_egais_send_transfer_to_shop)

        buttonLayout = findViewById<android.view.View>(R.id.button_layout) as ViewGroup

        // The adapter must exist before setupList, which assigns it to the list; the lateinit
        // field would throw if it were read first.
        adapter = ItemAdapter(this, items)

        setupList()

        addInfoFragment()

        // No updateViews call happens during creation, so the first visibility of the hint and
        // button views is whatever the layout declares.
        hintImage = findViewById<android.view.View>(R.id.hint_image) as ImageView
        hintText = findViewById<android.view.View>(R.id.hint_text) as TextView

        findViewById<android.view.View>(R.id.button_add)!!.setOnClickListener { showCommodityPicker() }
        // The header is read at click time, so the number and date entered in the info fragment at
        // that moment are the ones validated and sent.
        findViewById<android.view.View>(R.id.button_send)!!.setOnClickListener { sendDocument(readInfo()) }
    }

    /** Adds the document info fragment (once) and sets the title. */
    protected open fun addInfoFragment() {
        // Find fragment
        var fragment = supportFragmentManager.findFragmentByTag(documentInfoTag) as EgaisOutgoingTransferToShopInfoFragment?

        // If fragment is null, create fragment
        if (fragment == null) {
            fragment = EgaisOutgoingTransferToShopInfoFragment.create()
            supportFragmentManager.beginTransaction()
                    .add(R.id.container_org_info, fragment!!, documentInfoTag)
                    .commit()
        }

        // Reusing the tagged fragment avoids adding a second copy to the container when the
        // fragment manager has restored one after recreation, and readInfo then reads that same
        // instance.
        infoFragment = fragment

        setTitle(R.string.egais_send_transfer_to_shop_a_caption)
    }

    // infoFragment is assigned in addInfoFragment, before any click can arrive, so the assertion
    // holds while the activity exists.
    protected open fun readInfo(): DocumentInfo = infoFragment!!.getTransferData()

    /**
     * Stops with an alert when the header lacks a number. Otherwise it converts the rows to a
     * document and sends it through egaisService off the main thread, with results delivered on
     * the main thread.
     */
    private fun sendDocument(info: DocumentInfo) {
        if (!isInfoFilled(info)) {
            AlertDialogFragment.newInstance()
                    .setMessageResource(R.string.egais_send_transfer_to_shop_a_not_filled_document_info_text)
                    .showIn(supportFragmentManager)

            return
        }

        // Build document
        val docToSend = buildDocument(info)

        // Try to send
        Observable.create(Observable.OnSubscribe<Long> {
            // The blocking send runs on the new thread chosen by subscribeOn, and its returned
            // Long is the only value emitted before completion.
            subscriber -> subscriber.onNext(egaisService.sendDocument(docToSend.owner, docToSend.document))
            subscriber.onCompleted()
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The progress dialog is shown as the subscription starts, before the send
                    // begins, and doOnTerminate removes it on either outcome.
                    ProgressDialogFragment.newInstance()
                            .setMessageResource(R.string.egais_send_transfer_to_shop_a_send_document_wait_dialog_text)
                            .showIn(supportFragmentManager)
                }
                .doOnTerminate{ // Will be executed in both success and error scenarios
                    ProgressDialogFragment.dismissExisting(supportFragmentManager)
                }
                .subscribe(object : Subscriber<Long>() {
                    override fun onNext(id: Long?) {
                        // On success the user must dismiss the message; only then is the activity
                        // finished, so the confirmation is always seen before leaving.
                        AlertDialogFragment.newInstance()
                                .setMessageResource(R.string.egais_send_transfer_to_shop_a_send_document_success_text)
                                .setCallback(object : AlertDialogFragment.DismissCallback {
                                    override fun onDismissed() {
                                        AlertDialogFragment.dismissExisting(supportFragmentManager)
                                        this@EgaisSendTransferToShopActivity.finish()
                                    }
                                })
                                .showIn(supportFragmentManager)
                    }

                    override fun onCompleted() {
                    }

                    // Failures are printed, reported to Crashlytics and shown with the exception
                    // message. The activity stays open with its rows intact, so sending can be
                    // tried again.
                    override fun onError(error: Throwable) {
                        error.printStackTrace()
                        Crashlytics.logException(error)

                        AlertDialogObservable.showMessage(error.message, supportFragmentManager).subscribe()
                    }
                })
    }

    /**
     * Each row becomes one position whose identifier is its index in items, so rows [A, B] give
     * "0" and "1". A position carries the product's alcCode, the row quantity, an ItemDto holding
     * the row's informBId, and the product info. The header takes the number and date from info,
     * and the document owner is the fsrarId from AppSettings.
     */
    protected open fun buildDocument(info: DocumentInfo)    : OwnedDocument {
        val parameters = AppSettings.getInstance()
        val txsPositions = mutableListOf<TransferDocument.TransferPosition>()

        for ((idx, it) in items.withIndex()) {
            val ownerProductInfo = it.egaisCommodity.productInfo

            txsPositions.add(
                    TransferDocument.TransferPosition(
                            idx.toString(),
                            ownerProductInfo.alcCode,
                            it.quantity,
                            ItemDto(it.egaisCommodity.informBId, null, null),
                            ownerProductInfo
                    )
            )
        }

        val txsDoc = TransferDocument(
                null,
                TransferDocument.TransferHeader(info.number, info.date, null),
                txsPositions
        )

        return OwnedDocument(parameters.fsrarId, txsDoc)
    }

    /**
     * A null info or an empty number fails the check; the date is not examined.
     */
    private fun isInfoFilled(info: DocumentInfo?): Boolean = info != null && info.number.isNotEmpty()

    private fun showCommodityPicker() {
        val commodities = egaisStorage.selectCommodities()

        ItemPickerDialog(
                this,
                getString(R.string.egais_send_transfer_to_shop_f_select_commodity_text),
                commodities,
                object : ListSelectDialog.ResultListener{
                    override fun onSelected(position: Int?) {
                        // A null position means nothing was chosen, and the picker then changes
                        // nothing.
                        if (position != null) {
                            val selected = commodities[position]

                            // Check version
                            val x1 = egaisStorage.findOrgInfoById(selected.productInfo.importerId)
                            val x2 = egaisStorage.findOrgInfoById(selected.productInfo.producerId)

                            // Both looked-up records must pass Client.companion.hasType, otherwise a
                            // message is shown and no quantity is asked for.
                            if (Client.companion.hasType(x1) && Client.companion.hasType(x2)) {
                                showQuantityDialog(selected)
                            } else {
                                AlertDialogFragment.newInstance()
                                        .setMessageResource(R.string.egais_send_transfer_to_shop_a_can_not_add_commodity_with_version_1_text)
                                        .showIn(supportFragmentManager)
                            }
                        }
                    }
                },
                EgaisCommodityNameFormatter
        ).showList(null, false)
    }

    /**
     * The entered quantity is checked against product.quantity together with any row that already
     * holds the same informBId.
     */
    private fun showQuantityDialog(product: ProductRecord ) {
        val quantityDialog = SingleValueDialog(this@EgaisSendTransferToShopActivity,
                getString(R.string.egais_send_transfer_to_shop_a_set_quantity_text),
                getString(R.string.egais_send_transfer_to_shop_a_def_quantity_text), null)

        quantityDialog.setCallback(object : SingleValueDialog.Validator {
            override fun validate(s: String?): Boolean {
                // Empty or null input adds nothing but still returns true, which closes the
                // dialog. Parsing relies on the INTEGER input type, since BigDecimal throws on
                // non-numeric text.
                if (s != null && !s.isEmpty()) {
                    val quantity = BigDecimal(s)
                    val existing = findItem(items, EgaisReceiptItem(product, quantity))
                    // Example: with product.quantity 10 and an existing row of 6, entering 5 gives
                    // a total of 11 and is rejected, while entering 4 gives exactly 10 and is
                    // accepted. The > comparison uses BigDecimal.compareTo, so 10 and 10.0 count
                    // as equal.
                    val total = if (existing != null) existing.quantity.add(quantity) else quantity

                    // Quantities that, together with an existing row, exceed the product's available
                    // amount keep the dialog open with an error.
                    if (total > product.quantity) {
                        quantityDialog.setError(
                                getString(R.string.egais_send_transfer_to_shop_a_more_then_max_quantity_text))

                        return false
                    }

                    // appendItem merges into the existing row rather than adding a second one, so
                    // the stored total matches the total checked above.
                    appendItem(EgaisReceiptItem(product, quantity))
                }

                updateViews()
                return true
            }
        })

        quantityDialog.setLabel(getString(R.string.egais_send_transfer_to_shop_a_quantity_text))
        quantityDialog.setInputType(InputType.INTEGER)
        // The range bounds a single entry only; the cumulative limit across existing rows is
        // enforced by the validator.
        quantityDialog.setRange(BigDecimal.ZERO, product.quantity)

        quantityDialog.show()
    }

    private fun setupList() {
        val list = findViewById<android.view.View>(R.id.list) as SwipeMenuListView

        // The footer is added before the adapter is set, as older ListView versions require, and
        // is passed as not selectable.
        list.addFooterView(layoutInflater.inflate(R.layout.item_footer, list, false), null, false)
        list.adapter = adapter

        // Every row gets the same one-button delete menu, so that button always has index 0.
        list.setMenuCreator(object : SwipeMenuCreator {
            override fun create(menu: SwipeMenu) {
                val resources = this@EgaisSendTransferToShopActivity.resources

                val deleteMenuItem = SwipeMenuItem(this@EgaisSendTransferToShopActivity)
                deleteMenuItem.setBackground(R.color.item_delete_button_color)
                deleteMenuItem.width = resources.getDimension(R.dimen.list_item_delete_button_width).toInt()
                deleteMenuItem.title = resources.getString(R.string.item_button_delete)
                deleteMenuItem.titleSize = resources.getDimension(R.dimen.textsize_item_button_delete).toInt()
                deleteMenuItem.setTitleColor(R.color.item_delete_button_text_color)

                menu.addMenuItem(deleteMenuItem)
            }
        })

        list.setOnMenuItemClickListener(object : SwipeMenuListView.OnMenuItemClickListener {
            override fun onMenuItemClick(position: Int, menu: SwipeMenu, index: Int): Boolean {
                when (index) {
                    0 -> {
                        // The footer sits after all rows and no header is added, so the clicked
                        // position is also the index in items.
                        items.removeAt(position)

                        updateViews()
                    }
                }

                // Returning false lets the list close the swipe menu after the click.
                return false
            }
        })
    }

    /**
     * Rows are keyed by informBId, and a match gets the new quantity added in place. Adding 3 and
     * then 2 of the same commodity leaves one row of 5.
     */
    private fun appendItem(item: EgaisReceiptItem) {
        val foundItem = findItem(items, item)

        if (foundItem != null) {
            foundItem.quantity = foundItem.quantity.add(item.quantity)

        } else {
            items.add(item)
        }
    }

    /**
     * A linear scan returns the first row whose informBId equals the reference row's. Kotlin ==
     * compares with equals and treats two nulls as equal.
     */
    private fun findItem(source: List<EgaisReceiptItem>, etalon: EgaisReceiptItem): EgaisReceiptItem? {
        for (item in source) {
            if (item.egaisCommodity.informBId == etalon.egaisCommodity.informBId) {
                return item
            }
        }

        return null
    }

    private fun updateViews() {
        adapter.notifyDataSetChanged()

        // The send button area appears only when there is at least one row, while the hint image
        // and text show only when the list is empty.
        buttonLayout.visibility = if (items.size > 0) View.VISIBLE else View.GONE

        hintImage.visibility = if (items.size > 0) View.GONE else View.VISIBLE

        hintText.visibility = if (items.size > 0) View.GONE else View.VISIBLE
    }

    /**
     * quantity is mutable because appendItem adds to it when the same commodity is entered again.
     */
    protected class EgaisReceiptItem(val egaisCommodity: ProductRecord, var quantity: BigDecimal)

    /**
     * Holds the date and number read from the info fragment; an empty number blocks sending.
     */
    open class DocumentInfo(val date: java.util.Date, val number: String)

    private inner class ItemAdapter(private var context: Context,
                                    private var egaisReceiptItems: List<EgaisReceiptItem>) : BaseAdapter() {

        override fun getCount(): Int = egaisReceiptItems.size

        override fun getItem(i: Int): Any = egaisReceiptItems[i]

        /**
         * The row id is the commodity's id, which must be non-null here or the assertion throws.
         */
        override fun getItemId(i: Int): Long = egaisReceiptItems[i].egaisCommodity.id!!

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View? {
            // A recycled view is reused when the list supplies one; otherwise the row layout is
            // inflated without attaching it to the parent.
            val resultView = view ?: LayoutInflater.from(context)
                    .inflate(R.layout.item_egais_transfer_to_shop_list, viewGroup, false)

            val item = getItem(i) as EgaisReceiptItem

            val name = resultView.findViewById<android.view.View>(R.id.name) as TextView
            val quantity = resultView.findViewById<android.view.View>(R.id.quantity) as TextView

            name.text = ProductInfo.formatDisplayName(item.egaisCommodity.productInfo)
            // The name uses ProductInfo.formatDisplayName, the same label the commodity picker
            // shows.
            quantity.text = MoneyFormatter.formatAmount(item.quantity)

            return resultView
        }
    }

    /**
     * Labels picker entries with the same display name used for list rows, so a chosen commodity
     * looks identical once added.
     */
    private object EgaisCommodityNameFormatter : ItemPickerDialog.ItemLabelProvider<ProductRecord> {
        override fun provideLabel(item: ProductRecord): String
        {
            return ProductInfo.formatDisplayName(item.productInfo)
        }
    }

    companion object {
        /**
         * The tag lets addInfoFragment find a fragment the fragment manager restored instead of
         * adding a duplicate.
         */
        private var documentInfoTag = "TAG_DOCUMENT_INFO_FRAGMENT"
    }
}
