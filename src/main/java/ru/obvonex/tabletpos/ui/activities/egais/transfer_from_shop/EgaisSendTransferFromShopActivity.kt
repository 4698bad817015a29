/*
 * Lets the user build a list of EGAIS product lines, each with an inform B registration id and a
 * quantity, and send them as one transfer document. The add button opens a picker over stored
 * product items and then a two-field dialog. That dialog's validator checks the entry and merges
 * it into the shared items list. refreshViews then redraws the list and switches between the send
 * buttons and the empty-list hint. The send button reads the number and date from the info
 * fragment, builds an OwnedDocument from items and sends it on a background thread; the activity
 * finishes only after the success message is dismissed.
 */
package ru.obvonex.tabletpos.ui.activities.egais.transfer_from_shop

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
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.AppSettings
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.engine.egais2.Client
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.engine.egais2.ProductItem
import ru.obvonex.tabletpos.engine.data.filter.ValuePairFilter
import ru.obvonex.tabletpos.engine.data.query.ValueFactory
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument
import ru.obvonex.tabletpos.engine.egais.dto.TransferDocDto
import ru.obvonex.tabletpos.ui.activities.AbstractActivity
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisOutgoingTransferFromShopInfoFragment
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment
import ru.obvonex.tabletpos.ui.dialog.InputType
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog
import ru.obvonex.tabletpos.ui.dialog.TwoValueDialog
import ru.obvonex.tabletpos.ui.format.MoneyFormatter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.Single
import rx.SingleSubscriber
import rx.functions.Action0
import rx.schedulers.Schedulers
import java.math.BigDecimal
import java.util.Date

class EgaisSendTransferFromShopActivity : AbstractActivity() {

    companion object {
        /**
         * tag is read through a getter, so it returns whatever fragmentTag holds at the moment of
         * each call.
         */
        private val tag: String
            get() = fragmentTag

        private var fragmentTag = "TAG_DOCUMENT_INFO_FRAGMENT"
    }

    private var infoFragment: EgaisOutgoingTransferFromShopInfoFragment? = null
    private var buttonLayout: ViewGroup? = null
    private var adapter: ReceiptItemAdapter? = null
    private var hintImage: ImageView? = null
    private var hintText: TextView? = null
    /**
     * Single list instance shared by the adapter, addItem, the swipe delete listener and
     * buildTransferDocument. addItem merges entries, so each informBRegId and productInfo pair
     * appears at most once.
     */
    private val items = ArrayList<EgaisReceiptItem>()

    /**
     * Edit mode follows the result of performOperation for the EGAIS movement right.
     */
    override fun isEditMode() = performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_MOVEMENT)

    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_egais_send_transfer_from_shop)
        buttonLayout = findViewById<android.view.View>(R.id.button_layout) as ViewGroup
        // The adapter must exist before setupList runs, because setupList attaches it to the list
        // view.
        adapter = ReceiptItemAdapter(this, items)
        setupList()
        // Reuses the info fragment the manager already holds under tag, for example after the
        // activity is recreated, so only one copy is added to container_org_info.
        var fragment = supportFragmentManager.findFragmentByTag(tag) as EgaisOutgoingTransferFromShopInfoFragment?
        if (fragment == null) {
            fragment = EgaisOutgoingTransferFromShopInfoFragment.create()
            supportFragmentManager.beginTransaction()
                    .add(R.id.container_org_info, fragment!!, tag)
                    .commit()
        }
        infoFragment = fragment

        setTitle(R.string.egais_send_transfer_from_shop_a_caption)
        hintImage = findViewById<android.view.View>(R.id.hint_image) as ImageView
        hintText = findViewById<android.view.View>(R.id.hint_text) as TextView
        findViewById<android.view.View>(R.id.button_add)!!.setOnClickListener { showCommodityPicker() }
        // The fragment's number and date are read when the button is clicked, not when the
        // activity is created.
        findViewById<android.view.View>(R.id.button_send)!!.setOnClickListener { sendTransfer(infoFragment!!.getTransferData()) }
    }

    private fun showCommodityPicker() {
        // The dialog returns an index into this same commodities list, so the list must keep its
        // order while the dialog is open.
        val commodities = egaisStorage.findActsByFilter(ValuePairFilter(null, ValueFactory.flagged<BigDecimal>(BigDecimal.ZERO, false)))
        ItemPickerDialog<ProductItem>(this, getString(R.string.egais_send_transfer_from_shop_f_select_commodity_text), commodities,
                object : ListSelectDialog.ResultListener {
                    override fun onSelected(integer: Int?) {
                        // A null index means nothing was selected, and nothing happens.
                        if (integer != null) {
                            val productItem = commodities[integer]
                            // The importer and producer organizations of the selected product are
                            // looked up, and both results go to Client.companion.hasType.
                            val x1 = egaisStorage.findOrgInfoById(productItem.productInfo.importerId)
                            val x2 = egaisStorage.findOrgInfoById(productItem.productInfo.producerId)
                            // both organizations must be registered in a format newer than version 1
                            if (Client.companion.hasType(x1) && Client.companion.hasType(x2))
                                // The quantity dialog opens only when both checks pass. Otherwise
                                // an alert is shown and nothing is added.
                                showQuantityDialog(productItem)
                            else
                                AlertDialogFragment.newInstance().setMessageResource(R.string.egais_send_transfer_from_shop_a_can_not_add_commodity_with_version_1_text).showIn(supportFragmentManager)
                        }
                    }
                }, ProductLabelProvider).showList(null, false)
    }

    /**
     * The first field starts empty and takes the registration id. The second field starts with the
     * default quantity text. The item is added inside the validator, so adding happens only when
     * validation succeeds.
     */
    private fun showQuantityDialog(productItem: ProductItem) {
        val dialog = TwoValueDialog(this,
                getString(R.string.egais_send_transfer_from_shop_a_set_inform_b_reg_id_and_quantity_text),
                "",
                getString(R.string.egais_send_transfer_from_shop_a_def_quantity_text))
        dialog.setCallback(object : TwoValueDialog.PairValidator {
            // Returning false keeps the dialog open with an error on one field, and returning true
            // lets it close. If either value is null, nothing is checked or added and the result
            // is true.
            override fun validate(s1: String?, s2: String?): Boolean {
                if (s1 != null && s2 != null) {
                    if (s1.isEmpty()) {
                        dialog.setError(TwoValueDialog.Field.FIRST, getString(R.string.egais_send_transfer_from_shop_a_info_b_reg_id_can_not_be_empty_text))
                        return false
                    } else if (s2.isEmpty()) {
                        dialog.setError(TwoValueDialog.Field.SECOND, getString(R.string.egais_send_transfer_from_shop_a_quantity_can_not_be_empty_text))
                        return false
                    } else if (BigDecimal(s2).add(findMatchingItem(items, EgaisReceiptItem(productItem.productInfo, s1, BigDecimal.ZERO))?.quantity ?: BigDecimal.ZERO).compareTo(productItem.quantity) == 1) {
                        dialog.setError(TwoValueDialog.Field.SECOND, getString(R.string.egais_send_transfer_from_shop_a_more_then_max_quantity_text))
                        return false
                    } else {
                        addItem(EgaisReceiptItem(productItem.productInfo, s1, BigDecimal(s2)))
                        refreshViews()
                    }
                }
                return true
            }
        })
        dialog.setLabel(TwoValueDialog.Field.FIRST, getString(R.string.egais_send_transfer_from_shop_a_inform_b_reg_id_text))
        dialog.setLabel(TwoValueDialog.Field.SECOND, getString(R.string.egais_send_transfer_from_shop_a_quantity_text))
        dialog.setInputType(TwoValueDialog.Field.SECOND, InputType.INTEGER)
        // The range caps a single entry at the whole product quantity. The cumulative limit comes
        // from the check in the validator.
        dialog.setRange(TwoValueDialog.Field.SECOND, BigDecimal.ZERO, productItem.quantity)
        dialog.show()
    }

    /**
     * A document without a number never reaches the service and only produces an alert.
     */
    private fun sendTransfer(documentInfo: DocumentInfo) {
        if (!isDocumentFilled(documentInfo)) {
            AlertDialogFragment.newInstance().setMessageResource(R.string.egais_send_transfer_from_shop_a_not_filled_document_info_text).showIn(supportFragmentManager)
        } else {
            val ownedDocument = buildTransferDocument(documentInfo)
            // sendDocument runs inside the Single on a new thread, and any exception it throws
            // reaches onError. The returned id is passed to onSuccess but is not used there.
            Single.create(Single.OnSubscribe<Long> {
                val _id = egaisService.sendDocument(ownedDocument.owner, ownedDocument.document)
                it.onSuccess(_id)
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(Action0 { ProgressDialogFragment.newInstance().setMessageResource(R.string.egais_send_transfer_from_shop_a_send_document_wait_dialog_text).showIn(supportFragmentManager) })
                    .doAfterTerminate(Action0 { ProgressDialogFragment.dismissExisting(supportFragmentManager) })
                    .subscribe(object : SingleSubscriber<Long>() {
                        override fun onSuccess(value: Long?) {
                            // The activity finishes only when the user dismisses this success
                            // alert, not as soon as the send completes.
                            AlertDialogFragment.newInstance().setMessageResource(R.string.egais_send_transfer_from_shop_a_send_document_success_text).setCallback(object : AlertDialogFragment.DismissCallback {
                                override fun onDismissed() {
                                    AlertDialogFragment.dismissExisting(supportFragmentManager)
                                    this@EgaisSendTransferFromShopActivity.finish()
                                }
                            }).showIn(supportFragmentManager)
                        }

                        // The activity stays open with its items intact, so the user can press
                        // send again.
                        override fun onError(error: Throwable) {
                            error.printStackTrace()
                            Crashlytics.logException(error)
                            AlertDialogObservable.showMessage(error.message, supportFragmentManager).subscribe()
                        }

                    })
        }
    }

    /**
     * quantity is mutable because addItem adds new amounts into an existing entry instead of
     * appending a duplicate.
     */
    private class EgaisReceiptItem(val productInfo: ProductInfo, val informBRegId: String, var quantity: BigDecimal)

    class DocumentInfo(val date: Date, val number: String)

    private fun buildTransferDocument(documentInfo: DocumentInfo): OwnedDocument
    {
        val settings = AppSettings.getInstance()
        // Positions are numbered by list index as the strings "0", "1" and so on. Each position
        // carries the alcCode, the quantity, an ItemDto holding only the registration id, and the
        // product info.
        val positions = ArrayList<TransferDocDto.TransferPositionDto>(items.size)
        for (i in 0 until items.size) {
            val item = items[i]
            val info = item.productInfo
            positions.add(TransferDocDto.TransferPositionDto(i.toString(), info.alcCode, item.quantity,
                    ItemDto(item.informBRegId, null, null), info))
        }
        // The owner is the fsrarId from AppSettings. The header takes the number and date, and its
        // remaining field is null.
        return OwnedDocument(settings.fsrarId, TransferDocDto(null, TransferDocDto.TransferHeaderDto(
                documentInfo.number, documentInfo.date, null), positions));
    }

    /**
     * Only the number is checked. An empty number makes the document count as not filled.
     */
    private fun isDocumentFilled(documentInfo: DocumentInfo?): Boolean {
        return documentInfo != null && !documentInfo!!.number.isEmpty()
    }

    private fun setupList() {
        val _list = findViewById<android.view.View>(R.id.list) as SwipeMenuListView
        // The footer is added as not selectable.
        _list.addFooterView(layoutInflater.inflate(R.layout.item_footer, _list, false), null, false)
        _list.setAdapter(adapter)
        _list.setMenuCreator(object : SwipeMenuCreator {
            override fun create(menu: SwipeMenu) {
                val res = resources
                val openItem = SwipeMenuItem(this@EgaisSendTransferFromShopActivity)
                openItem.setBackground(R.color.item_delete_button_color)
                openItem.setWidth(res.getDimension(R.dimen.list_item_delete_button_width).toInt())
                openItem.setTitle(res.getString(R.string.item_button_delete))
                openItem.setTitleSize(res.getDimension(R.dimen.textsize_item_button_delete).toInt())
                openItem.setTitleColor(res.getColor(R.color.item_delete_button_text_color))
                menu.addMenuItem(openItem)
            }
        })
        _list.setOnMenuItemClickListener(object : SwipeMenuListView.OnMenuItemClickListener {
            override fun onMenuItemClick(position: Int, menu: SwipeMenu, index: Int): Boolean {
                // Index 0 is the only swipe menu item, the delete button created above.
                if (index == 0) {
                    // Removes the entry from the shared list. refreshViews then updates the
                    // adapter and hides the send buttons if the list is now empty.
                    items.removeAt(position)
                    refreshViews()
                }
                return false
            }
        })
    }

    private fun addItem(item: EgaisReceiptItem) {
        // Adding the same product and registration id again increases the existing quantity. For
        // example, adding 2 to an existing 3 leaves one entry with 5.
        val existing = findMatchingItem(items, item)
        if (existing != null) {
            existing.quantity = existing.quantity.add(item.quantity)
        } else
            items.add(item)
    }

    private fun findMatchingItem(list: List<EgaisReceiptItem>, item: EgaisReceiptItem): EgaisReceiptItem? {
        for (element in list) {
            // ProductInfo is compared with ==, which calls its equals. Both fields must match for
            // an entry to count as the same line.
            if (element.informBRegId == item.informBRegId && element.productInfo == item.productInfo)
                return element
        }
        return null
    }

    /**
     * Must be called after every change to items. A non-empty list shows the buttons and hides the
     * hint, and an empty list does the opposite.
     */
    private fun refreshViews() {
        adapter!!.notifyDataSetChanged()
        buttonLayout!!.visibility = if (items.size > 0) View.VISIBLE else View.GONE
        hintImage!!.visibility = if (items.size > 0) View.GONE else View.VISIBLE
        hintText!!.visibility = if (items.size > 0) View.GONE else View.VISIBLE
    }

    /**
     * The items parameter is the activity's own list passed in, so changes made elsewhere show up
     * after notifyDataSetChanged.
     */
    private inner class ReceiptItemAdapter(private val context: Context, private val items: List<EgaisReceiptItem>) : BaseAdapter() {

        override fun getCount() = items.size

        override fun getItem(position: Int): Any = items[position]

        /**
         * Row ids come from ProductInfo.id, which must be non-null for every listed item.
         */
        override fun getItemId(position: Int) = items[position].productInfo.id!!

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row view is reused when the list provides one; otherwise a new row is
            // inflated.
            val v = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_egais_transfer_from_shop_list, parent, false)
            val item = getItem(position) as EgaisReceiptItem
            val name = v.findViewById<android.view.View>(R.id.name) as TextView
            val quantity = v.findViewById<android.view.View>(R.id.quantity) as TextView
            name.text = ProductInfo.formatDisplayName(item.productInfo)
            // The quantity is displayed through MoneyFormatter.formatAmount.
            quantity.text = MoneyFormatter.formatAmount(item.quantity)
            return v
        }
    }
}
