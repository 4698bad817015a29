/*
 * Lets the user build a list of EGAIS products with quantities and send it as a charge-on-shop
 * act. Products come from egaisStorage through a picker and a quantity dialog, are merged into
 * receiptItems, and are shown by ReceiptItemAdapter in a swipe list whose delete action removes
 * rows. After each change to the list, updateViews must be called to refresh the rows and to
 * switch between the button layout and the empty hint. On send, the header from the info fragment
 * is checked, then buildOwnedDocument turns the rows into an ActDto owned by the configured
 * fsrarId. The document is sent on a background thread, and a success dialog closes the activity
 * once it is dismissed.
 */
package ru.obvonex.tabletpos.ui.activities.egais.act_charge_on_shop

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
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import ru.obvonex.common.Limits
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.AppSettings
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable
import ru.obvonex.tabletpos.engine.egais.dto.ActDto
import ru.obvonex.tabletpos.engine.egais.dto.ActDto.ActHeaderDto
import ru.obvonex.tabletpos.engine.egais.dto.ActDto.ActPositionDto
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto
import ru.obvonex.tabletpos.engine.egais2.ActDocument
import ru.obvonex.tabletpos.engine.egais2.Client
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.ui.activities.AbstractActivity
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisOutgoingActChargeOnShopInfoFragment
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog
import ru.obvonex.tabletpos.ui.dialog.InputType
import ru.obvonex.tabletpos.ui.format.MoneyFormatter

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class EgaisSendActChargeOnShopActivity : AbstractActivity() {

    companion object {
        /**
         * Lets onCreateContent find a fragment that the fragment manager already holds after
         * recreation, so a second copy is not added to the container.
         */
        private val documentInfoTag = "TAG_DOCUMENT_INFO_FRAGMENT"
    }

    /**
     * Header values produced by the info fragment; comments may be null, but isDocumentInfoFilled
     * requires them for RESORTING.
     */
    class DocumentInfo(val date: Date, val number: String, val typeChargeOn: ActDocument.ChargeOnType, val comments: String?)

    private inner class ReceiptItemAdapter(
            private var context: Context,
            private var receiptItems: List<EgaisReceiptItem>
    ) : BaseAdapter() {

        override fun getCount(): Int {
            return receiptItems.size
        }

        override fun getItem(position: Int): Any {
            return receiptItems[position]
        }

        override fun getItemId(position: Int): Long {
            // Row ids come from productInfo.id; the !! throws if a product has no id.
            return receiptItems[position].productInfo.id!!
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            // Reuses the recycled row view when the list supplies one, otherwise inflates a new
            // row.
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_egais_act_charge_on_shop_list, parent, false)

            val item = getItem(position) as EgaisReceiptItem

            val nameTextView = view.findViewById<android.view.View>(R.id.name) as TextView
            val quantityTextView = view.findViewById<android.view.View>(R.id.quantity) as TextView

            nameTextView.text = ProductInfo.formatDisplayName(item.productInfo)
            quantityTextView.text = MoneyFormatter.formatAmount(item.quantity)

            return view
        }
    }

    /**
     * Set in onCreateContent; the send button later reads the header from it through buildResult.
     */
    private var infoFragment: EgaisOutgoingActChargeOnShopInfoFragment? = null

    private var buttonLayout: ViewGroup? = null
    private var adapter: ReceiptItemAdapter? = null

    /**
     * The only store of rows: the adapter displays it, swipe deletion removes from it by list
     * position, and buildOwnedDocument turns it into act positions in the same order.
     */
    private val receiptItems = ArrayList<EgaisReceiptItem>()

    private var hintImage: ImageView? = null
    private var hintText: TextView? = null

    /**
     * Editing is allowed only when performOperation grants the EGAIS charge-on right.
     */
    override fun isEditMode(): Boolean {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_CHARGE_ON)
    }

    override fun onCreateContent(bundle: Bundle?) {
        setContentView(R.layout.activity_egais_send_act_charge_on_shop)

        buttonLayout = findViewById<android.view.View>(R.id.button_layout) as ViewGroup
        adapter = ReceiptItemAdapter(this, receiptItems)

        initList()

        // A fragment is created and added only when none is registered under the tag, so
        // recreation keeps the restored fragment and its entered header values.
        var fragment = supportFragmentManager.findFragmentByTag(documentInfoTag) as EgaisOutgoingActChargeOnShopInfoFragment?
        if (fragment == null) {
            fragment = EgaisOutgoingActChargeOnShopInfoFragment.create()
            supportFragmentManager.beginTransaction()
                    .add(R.id.container_org_info, fragment!!, documentInfoTag)
                    .commit()
        }

        infoFragment = fragment

        setTitle(R.string.egais_send_act_charge_on_shop_a_charge_on_shop_caption)

        hintImage = findViewById<android.view.View>(R.id.hint_image) as ImageView
        hintText = findViewById<android.view.View>(R.id.hint_text) as TextView

        findViewById<android.view.View>(R.id.button_add)!!.setOnClickListener { showCommodityPicker() }

        findViewById<android.view.View>(R.id.button_send)!!.setOnClickListener {
            // Relies on onCreateContent having already assigned infoFragment before any click can
            // occur.
            onSendRequested(infoFragment!!.buildResult())
        }
    }

    private fun onSendRequested(documentInfo: DocumentInfo) {

        // An incomplete header only raises an alert; nothing is built or sent.
        if (!isDocumentInfoFilled(documentInfo)) {
            AlertDialogFragment.newInstance()
                    .setMessageResource(R.string.egais_send_act_charge_on_shop_a_not_filled_document_info_text)
                    .showIn(supportFragmentManager)
        } else {
            val document = buildOwnedDocument(documentInfo)
            // sendDocument runs on a new thread, and its result is observed on the main thread so
            // the dialogs below can touch the fragment manager.
            Observable
                    .create<Long> { subscriber ->
                        subscriber.onNext(egaisService.sendDocument(document.owner, document.document))
                        subscriber.onCompleted()
                    }
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // Shows the progress dialog as soon as subscribe is called, before the
                        // send starts.
                        ProgressDialogFragment.newInstance()
                                .setMessageResource(R.string.egais_send_act_charge_on_shop_a_send_document_wait_dialog_text)
                                .showIn(supportFragmentManager)
                    }
                    .doOnTerminate {
                        // Runs on both completion and error, so the progress dialog is removed
                        // whatever the outcome.
                        ProgressDialogFragment.dismissExisting(supportFragmentManager)
                    }
                    .subscribe(object : Subscriber<Long>() {
                        // The returned value is not used; its arrival alone counts as success, and
                        // the activity finishes only when the success alert is dismissed.
                        override fun onNext(aLong: Long) {
                            AlertDialogFragment.newInstance()
                                    .setMessageResource(R.string.egais_send_act_charge_on_shop_a_send_document_success_text)
                                    .setCallback(object : AlertDialogFragment.DismissCallback {
                                        override fun onDismissed() {
                                            finish()
                                        }
                                    })
                                    .showIn(supportFragmentManager)
                        }

                        // The error is printed, reported to Crashlytics and shown as a message;
                        // the activity stays open with its rows so the user can send again.
                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                            Crashlytics.logException(e)
                            AlertDialogObservable.showMessage(e.message, supportFragmentManager).subscribe()
                        }

                        override fun onCompleted() {}
                    })
        }
    }

    // Looks up an organisation by id, caching the result in the given map
    private fun loadProduct(orgInfoId: Long?, provider: MutableMap<Long, Client>): Client? {

        // A missing id yields null without touching storage.
        return if (orgInfoId == null) {
            null
        } else {
            // Within one build, an organisation shared by several products is loaded once. For
            // example, three items with producer id 5 cause one findOrgInfoById call and two map
            // hits.
            if (provider.containsKey(orgInfoId)) {
                provider[orgInfoId]
            } else {

                val owner = egaisStorage.findOrgInfoById(orgInfoId)

                provider[orgInfoId] = owner

                owner
            }
        }
    }

    private fun buildOwnedDocument(documentInfo: DocumentInfo): OwnedDocument {

        // The cache exists only for this call, so every send reads organisations from storage
        // again.
        val clientProvider = HashMap<Long, Client>()

        val settings = AppSettings.getInstance()

        val products = ArrayList<ActPositionDto>(receiptItems.size)

        // Position and product ids are the row index as text. For example, the third row gets "2"
        // for both its ProductDto and its ActPositionDto.
        for (i in receiptItems.indices) {

            val item = receiptItems[i]
            val info = item.productInfo

            val producer = loadProduct(info.producerId, clientProvider)
            val importer = loadProduct(info.importerId, clientProvider)

            val product = ProductDto(i.toString(), info, producer, importer)
            products.add(ActPositionDto(i.toString(), item.quantity, product))
        }

        val header = ActHeaderDto(documentInfo.number, documentInfo.date, documentInfo.typeChargeOn, documentInfo.comments, null)

        // The owner is the fsrarId from AppSettings; the act id is passed as null.
        return OwnedDocument(settings.fsrarId, ActDto(null, header, products))
    }

    /**
     * Requires a non-empty number, and also non-empty comments for RESORTING. For example, number
     * "12" with RESORTING and null comments gives false, while the same number with any other type
     * gives true.
     */
    private fun isDocumentInfoFilled(documentInfo: DocumentInfo?): Boolean {

        if (documentInfo == null || documentInfo.number.isEmpty()) {
            return false
        }

        if (documentInfo.typeChargeOn == ActDocument.ChargeOnType.RESORTING) {
            return !(documentInfo.comments == null || documentInfo.comments.isEmpty())
        }

        return true
    }

    private fun showCommodityPicker() {

        // This list is both shown in the picker and indexed by the selected position, so the two
        // must stay the same list.
        val products = egaisStorage.findProductInfos(null)

        ItemPickerDialog(this,
                getString(R.string.egais_send_act_charge_on_shop_f_select_commodity_text),
                products,
                object : ListSelectDialog.ResultListener {
                    override fun onSelected(index: Int?) {
                        // A null index means nothing was chosen, and nothing happens.
                        if (index != null) {

                            val productInfo = products[index]

                            val importer = egaisStorage.findOrgInfoById(productInfo!!.importerId)
                            val producer = egaisStorage.findOrgInfoById(productInfo.producerId)

                            // A product is added only when both its importer and producer pass
                            // Client.companion.hasType; otherwise an alert is shown and the list
                            // is unchanged.
                            if (Client.companion.hasType(importer)
                                    && Client.companion.hasType(producer)) {
                                showQuantityDialog(productInfo)
                            } else {
                                AlertDialogFragment.newInstance()
                                        .setMessageResource(R.string.egais_send_act_charge_on_shop_a_can_not_add_commodity_with_version_1_text)
                                        .showIn(supportFragmentManager)
                            }
                        }
                    }
                },
                object : ItemPickerDialog.ItemLabelProvider<ProductInfo> {
                    override fun provideLabel(item: ProductInfo): String {
                        return ProductInfo.formatDisplayName(item)
                    }
                }).showList(null, false)
    }

    private fun showQuantityDialog(productInfo: ProductInfo) {
        val dialog: SingleValueDialog

        dialog = SingleValueDialog(this,
                getString(R.string.egais_send_act_charge_on_shop_a_set_quantity_text),
                getString(R.string.egais_send_act_charge_on_shop_a_def_quantity_text), null)

        // The validator also commits the input. A valid value adds or merges a row and refreshes
        // the views, and an empty value adds nothing but still returns true.
        dialog.setCallback(object : SingleValueDialog.Validator {
            override fun validate(value: String?): Boolean {
                if (value != null && !value.isEmpty()) {

                    val quantity = BigDecimal(value)

                    // A value above Limits.MAX_QUANTITY sets the dialog error and returns false,
                    // so nothing is added.
                    if (quantity > Limits.MAX_QUANTITY) {

                        dialog.setError(getString(R.string.egais_send_act_charge_on_shop_a_more_then_max_quantity_text))

                        return false
                    } else {

                        addReceiptItem(EgaisReceiptItem(productInfo, quantity))
                    }
                }

                updateViews()

                return true
            }
        })
        dialog.setLabel(getString(R.string.egais_send_act_charge_on_shop_a_quantity_text))
        dialog.setInputType(InputType.INTEGER)
        // Gives the dialog the same upper bound that validate enforces, with zero as the lower
        // bound.
        dialog.setRange(BigDecimal.ZERO, Limits.MAX_QUANTITY)
        dialog.show()
    }

    private fun initList() {
        val list = findViewById<android.view.View>(R.id.list) as SwipeMenuListView

        // The footer is added as non-selectable with no data, after the item rows, so menu
        // positions still match receiptItems indices.
        list.addFooterView(layoutInflater.inflate(R.layout.item_footer, list, false), null, false)
        list.adapter = adapter

        // Each row gets exactly one menu item, the delete button, which is why the click listener
        // handles only index 0.
        list.setMenuCreator(object : SwipeMenuCreator {
            override fun create(menu: SwipeMenu) {
                val resources = resources

                val deleteItem = SwipeMenuItem(this@EgaisSendActChargeOnShopActivity)

                deleteItem.setBackground(R.color.item_delete_button_color)
                deleteItem.width = resources.getDimension(R.dimen.list_item_delete_button_width).toInt()
                deleteItem.title = resources.getString(R.string.item_button_delete)
                deleteItem.titleSize = resources.getDimension(R.dimen.textsize_item_button_delete).toInt()
                deleteItem.setTitleColor(resources.getColor(R.color.item_delete_button_text_color))

                menu.addMenuItem(deleteItem)
            }
        })

        list.setOnMenuItemClickListener(object : SwipeMenuListView.OnMenuItemClickListener {
            override fun onMenuItemClick(position: Int, menu: SwipeMenu, index: Int): Boolean {
                when (index) {

                    0 -> {
                        // position is the adapter position, which matches the receiptItems index.
                        // updateViews then refreshes the list and the hint.
                        receiptItems.removeAt(position)
                        updateViews()
                    }

                    else -> {
                    }
                }

                // Returning false lets the swipe list close the open menu after the click.
                return false
            }
        })
    }

    /**
     * Merges by product: adding 2 and then 3 of the same product leaves one row with quantity 5.
     * It does not refresh the views, so callers must call updateViews.
     */
    private fun addReceiptItem(item: EgaisReceiptItem) {

        val existing = findReceiptItem(receiptItems, item)

        if (existing != null) {
            existing.quantity = existing.quantity.add(item.quantity)
        } else {
            receiptItems.add(item)
        }
    }

    private fun findReceiptItem(list: List<EgaisReceiptItem>, item: EgaisReceiptItem): EgaisReceiptItem? {
        for (d in list) {
            // Matching uses ProductInfo equality (==), not the product id.
            if (d.productInfo == item.productInfo) {
                return d
            }
        }

        return null
    }

    /**
     * Buttons are visible only when at least one row exists, and the hint image and text only when
     * the list is empty.
     */
    private fun updateViews() {
        adapter!!.notifyDataSetChanged()

        buttonLayout!!.visibility = if (receiptItems.size > 0) View.VISIBLE else View.GONE

        hintImage!!.visibility = if (receiptItems.size > 0) View.GONE else View.VISIBLE
        hintText!!.visibility = if (receiptItems.size > 0) View.GONE else View.VISIBLE
    }

    /**
     * quantity is mutable so that addReceiptItem can add to an existing row in place.
     */
    private class EgaisReceiptItem (val productInfo: ProductInfo, var quantity: BigDecimal)

}
