/*
 * Builds and sends an EGAIS write-off act for shop stock. The user picks shop positions from local
 * storage and adds each one either by scanning a mark in ScanMarkActivity or by typing a quantity,
 * and each position becomes a row in the shared items list shown through ReceiptItemAdapter.
 * Pressing send reads the header from the info fragment. When commodity linking is enabled, the
 * first send only exports the items to sessionManager keyed by list index and opens
 * EgaisLinkCommodityActivity. onActivityResult then copies the linked values back and calls
 * sendDocument again. The send itself runs on a new thread, and when linking is enabled the
 * returned document id is used to reserve remains.
 */
package ru.obvonex.tabletpos.ui.activities.egais.act_write_off_shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.baoyz.swipemenulistview.SwipeMenu
import com.baoyz.swipemenulistview.SwipeMenuItem
import com.baoyz.swipemenulistview.SwipeMenuListView
import com.crashlytics.android.Crashlytics
import kotterknife.bindView
import ru.obvonex.common.Limits
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.AppSettings
import ru.obvonex.tabletpos.engine.ItemLookup
import ru.obvonex.tabletpos.engine.SessionState
import ru.obvonex.tabletpos.engine.data.EngineHandle
import ru.obvonex.tabletpos.engine.data.filter.ValuePairFilter
import ru.obvonex.tabletpos.engine.data.query.ValueFactory
import ru.obvonex.tabletpos.engine.egais.EgaisException
import ru.obvonex.tabletpos.engine.egais.ThrowingConsumer
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto
import ru.obvonex.tabletpos.engine.egais.dto.TypedWriteOffDocument
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.engine.catalog.Commodity
import ru.obvonex.tabletpos.engine.catalog.CommodityType
import ru.obvonex.tabletpos.engine.catalog.ExciseCodes
import ru.obvonex.tabletpos.engine.catalog.Unit
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition
import ru.obvonex.tabletpos.engine.egais2.Client
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.engine.egais2.ProductItem
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffReason
import ru.obvonex.tabletpos.ui.activities.AbstractActivity
import ru.obvonex.tabletpos.ui.activities.EgaisLinkCommodityActivity
import ru.obvonex.tabletpos.ui.activities.ScanMarkActivity
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisOutgoingActWriteOffShopInfoFragment
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment
import ru.obvonex.tabletpos.ui.dialog.InputType
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog
import ru.obvonex.tabletpos.ui.format.MoneyFormatter
import ru.evotor.utils.NumberUtils
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.math.BigDecimal
import java.util.Date

/**
 * Every change to items must be followed by refreshViews, because the adapter reads the same list
 * and the empty-state views depend on its size.
 */
class EgaisSendActWriteOffShopActivity : AbstractActivity() {

    /**
     * Holds the send button; refreshViews shows it only while the list has at least one row.
     */
    val sendGroup: ViewGroup by bindView(R.id.button_layout)

    /**
     * hintImage and hintText form the empty-list placeholder and are visible only while items is
     * empty.
     */
    val hintImage: ImageView by bindView(R.id.hint_image)
    val hintText: TextView by bindView(R.id.hint_text)

    /**
     * Looked up by tag on recreation, so buildResult keeps returning what the user already
     * entered.
     */
    private var infoFragment: EgaisOutgoingActWriteOffShopInfoFragment? = null
    private var adapter: ReceiptItemAdapter? = null
    /**
     * Passed by reference to the adapter. List indices also serve as session keys during linking,
     * so the order must not change between askLinkCommodities and onActivityResult.
     */
    private val items: MutableList<EgaisReceiptItem> = arrayListOf()

    companion object {
        private val TAG_DOCUMENT_INFO_FRAGMENT = "TAG_DOCUMENT_INFO_FRAGMENT"
    }

    /**
     * Editing is allowed only if the current user holds the EGAIS write-off right.
     */
    override fun isEditMode(): Boolean {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_egais_send_act_write_off_shop)

        // The adapter is created before setupList because setupList attaches it to the list view.
        adapter = ReceiptItemAdapter(this@EgaisSendActWriteOffShopActivity, items)
        setupList()

        // After a configuration change the fragment manager already holds the fragment, and
        // reusing it avoids adding a second copy.
        infoFragment = supportFragmentManager.findFragmentByTag(TAG_DOCUMENT_INFO_FRAGMENT) as EgaisOutgoingActWriteOffShopInfoFragment?
        if (infoFragment == null) {
            // The fragment is created from inType, which parses an intent extra; a reason name not
            // in WriteOffReason throws from valueOf.
            infoFragment = EgaisOutgoingActWriteOffShopInfoFragment.create(inType)
            supportFragmentManager.beginTransaction()
                    .add(R.id.container_org_info, infoFragment!!, TAG_DOCUMENT_INFO_FRAGMENT)
                    .commit()
        }

        setTitle(R.string.egais_send_act_write_off_shop_a_caption)
        findViewById<android.view.View>(R.id.button_add)!!.setOnClickListener { showCommodityPicker() }
        // The first press passes checkRemains true, so the linking step runs before anything is
        // sent if the setting is on.
        findViewById<android.view.View>(R.id.button_send)!!.setOnClickListener { sendDocument(infoFragment!!.buildResult(), true) }
    }

    /**
     * With linking on, the first call only opens linking. onActivityResult calls again with
     * checkRemains false, and that call sends. The progress dialog appears on subscribe and is
     * removed after success or error.
     */
    private fun sendDocument(document: WriteOffDocumentInfo?, checkRemains: Boolean) {
        // A missing header or an empty number stops the send with an alert before anything is
        // built.
        if (!isDocumentFilled(document)) {
            AlertDialogFragment.newInstance()
                    .setMessageResource(R.string.egais_send_act_write_off_shop_a_not_filled_document_info_text)
                    .showIn(supportFragmentManager)
            return
        }

        val settings = appSettings

        if (settings.isLinkEgaisCommodity && checkRemains) {
            askLinkCommodities()
        } else {
            // The request is built on the main thread before subscribing, so the producer and
            // importer storage lookups happen here and not on the worker thread.
            val pair = buildSendRequest(document!!)

            Observable.create<Long> { o ->
                o.onNext(egaisService.sendDocument(pair.first.owner, pair.first.document))
                o.onCompleted()
            }
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(Action0 {
                        ProgressDialogFragment.newInstance()
                                .setMessageResource(R.string.egais_send_act_write_off_shop_a_send_document_wait_dialog_text)
                                .showIn(supportFragmentManager)
                    }).doAfterTerminate(Action0 {
                        ProgressDialogFragment.dismissExisting(supportFragmentManager)
                    }).flatMap(Func1<Long, Observable<Long>> {
                        val settings = appSettings
                        if (settings.isLinkEgaisCommodity) {
                            try {
                                // Throws EgaisException when reserveRemains returns false.
                                pair.second.process(it)
                            } catch (ex: EgaisException) {
                                return@Func1 Observable.error(ex)
                            }
                        }

                        Observable.just(it)
                    }).subscribe(object : Subscriber<Long>() {
                        // The activity closes only when the success dialog is dismissed, not when
                        // it appears.
                        override fun onNext(item: Long) {
                            AlertDialogFragment.newInstance()
                                    .setMessageResource(R.string.egais_send_act_write_off_shop_a_send_document_success_text)
                                    .setCallback(object : AlertDialogFragment.DismissCallback {
                                        override fun onDismissed() {
                                            finish()
                                        }
                                    })
                                    .showIn(supportFragmentManager)
                        }

                        // Failures from sending and from reservation both end here: they are
                        // logged to Crashlytics and the exception message is shown to the user.
                        override fun onError(ex: Throwable) {
                            ex.printStackTrace()
                            Crashlytics.logException(ex)
                            AlertDialogObservable.showMessage(ex.message, supportFragmentManager).subscribe()
                        }

                        override fun onCompleted() {}
                    })
        }
    }

    /**
     * Memoizes storage lookups per id, including null results, because containsKey tells a cached
     * null apart from a missing key. For example, three rows with producer id 5 cause one
     * findOrgInfoById call. A null id returns null without a lookup or a cache entry.
     */
    private fun resolveProducer(key: Long?, cache: MutableMap<Long, Client?>): Client? {
        return when {
            key == null -> {
                null
            }
            cache.containsKey(key) -> {
                cache[key]
            }
            else -> {
                val item = egaisStorage.findOrgInfoById(key)
                cache[key] = item
                item
            }
        }
    }

    /**
     * Returns the document paired with a deferred action, since remains can be reserved only after
     * sending yields the new document id.
     */
    private fun buildSendRequest(document: WriteOffDocumentInfo)
            : Pair<OwnedDocument, ThrowingConsumer<Long>> {
        val commodities = arrayListOf<SalePosition>()

        // The unit found by this id is passed to every SalePosition built below.
        val thingsMeasure = ItemLookup.findById(1L)
        // The cache is shared by the importer and producer lookups of all rows, so an organization
        // that appears in both roles is fetched once.
        val cache = hashMapOf<Long, Client?>()
        val parameters = AppSettings.getInstance()

        // The row index is used as both the position identifier and the product identifier; for
        // example, the third row gets "2" for both.
        val typeItems = this.items.mapIndexed { i, item ->
            val productInfo = item.shopPositionCommodity.productInfo

            val importer = resolveProducer(productInfo.importerId, cache)
            val producer = resolveProducer(productInfo.producerId, cache)

            val position = TypedWriteOffDocument.TypedWriteOffPosition(
                    i.toString(),
                    item.quantity,
                    item.marks,
                    ProductDto(
                        i.toString(),
                        productInfo,
                        producer,
                        importer)
            )
            // commodities is filled as a side effect of the mapping, so it stays in the same order
            // as typeItems.
            commodities.add(item.toDocumentItem(thingsMeasure))
            position
        }

        val dto = TypedWriteOffDocument(
                null,
                TypedWriteOffDocument.TypedWriteOffHeader(
                        document.number,
                        document.date,
                        document.typeWriteOff,
                        null
                ),
                typeItems)


        // The owner is the fsrarId from the AppSettings singleton, and the second element captures
        // commodities and the header number for the reservation.
        return Pair(OwnedDocument(parameters.fsrarId, dto),
                object : ThrowingConsumer<Long> {
            override fun process(new: Long) {
                val settings = appSettings
                // The linking setting is checked again, so nothing is reserved when linking is
                // off. The reservation description embeds the document number.
                if (settings.isLinkEgaisCommodity &&
                        !engineState.reserveRemains(getString(R.string.based_on_egais_document, document.number),
                                commodities, null, new, EngineHandle())) {
                    throw EgaisException(getString(R.string.cannot_change_remains_based_on_egais_document))
                }
            }
        })
    }

    /**
     * Only the header's presence and its non-empty number are checked; date and write-off type are
     * not validated here.
     */
    private fun isDocumentFilled(document: WriteOffDocumentInfo?): Boolean {
        return !(document == null
                || document.number.isEmpty())
    }

    private fun showCommodityPicker() {
        // Offers shop positions from storage; the filter passes a null first value and a flagged
        // zero.
        val list = egaisStorage.findActsByFilter(
                ValuePairFilter(null, ValueFactory.flagged(BigDecimal.ZERO, false)))
        ItemPickerDialog(this,
                getString(R.string.egais_send_act_write_off_shop_f_select_commodity_text),
                list,
                object : ListSelectDialog.ResultListener {
                    override fun onSelected(index: Int?) {
                        if (index != null) {
                            val al1 = list[index]

                            val x1 = egaisStorage.findOrgInfoById(al1.productInfo.producerId)
                            val x2 = egaisStorage.findOrgInfoById(al1.productInfo.importerId)

                            // A position can be added only if both its producer and its importer
                            // organization pass Client.companion.hasType; otherwise an alert is
                            // shown and nothing is added.
                            if (Client.companion.hasType(x1) && Client.companion.hasType(x2)) {
                                // Positions for which isWriteOffAllowed holds go to mark scanning,
                                // and all others go to manual quantity entry.
                                if (isWriteOffAllowed(al1.productInfo.productVersionCode)) {
                                    openMarkScanner(al1)
                                } else {
                                    showQuantityDialog(al1)
                                }
                            }
                            else {
                                AlertDialogFragment.newInstance()
                                        .setMessageResource(R.string.egais_send_act_write_off_shop_a_can_not_add_commodity_with_version_1_text)
                                        .showIn(supportFragmentManager)
                            }
                        }
                    }
                }, CommodityTitleMapper)
                .showList(null, false)
    }

    /**
     * True only when ExciseCodes says the code is not an excise code and the reason from inType is
     * ARREST, TEST or SELLING. For example, with any other reason the result is false whatever the
     * code.
     */
    private fun isWriteOffAllowed(exciseCode: String?): Boolean {
        val writeOffType = inType

        return ExciseCodes.INSTANCE.isNotExciseCode(exciseCode) && (writeOffType == WriteOffReason.ARREST ||
                writeOffType == WriteOffReason.TEST ||
                writeOffType == WriteOffReason.SELLING)
    }

    private fun openMarkScanner(al1: ProductItem) {
        // Sends the position id and the action value 1; onActivityResult reads both back, fetches
        // the position again by id and acts only on action 1.
        startActivityForResult(ScanMarkActivity.createIntentForDetails(context,
                ProductInfo.formatDisplayName(al1.productInfo),
                al1.id, null, 1),
                requestCodeFor(ScanMarkActivity::class.java))
    }

    /**
     * The allowed range runs from zero up to the position's own quantity, and the validator also
     * rejects values above Limits.MAX_QUANTITY while keeping the dialog open with an error.
     */
    private fun showQuantityDialog(al1: ProductItem) {
        val b = SingleValueDialog(this,
                getString(R.string.egais_send_act_write_off_shop_a_set_quantity_text),
                getString(R.string.egais_send_act_write_off_shop_a_def_quantity_text), null)
        b.setCallback (object : SingleValueDialog.Validator {
            override fun validate(text: String?): Boolean {
                // Empty input adds nothing but still returns true after refreshing the views.
                if (text != null && text.isNotEmpty()) {
                    if (BigDecimal(text).compareTo(Limits.MAX_QUANTITY) > 0) {
                        b.setError(getString(R.string.egais_send_act_write_off_shop_a_more_then_max_quantity_text))
                        return false
                    }
                    // An item for a position already in the list is merged: entering 3 and then 2
                    // for the same position gives one row with quantity 5.
                    addItem(EgaisReceiptItem(al1, BigDecimal(text)), null)
                }
                refreshViews()
                return true
            }
        })
        b.setLabel(getString(R.string.egais_send_act_write_off_shop_a_quantity_text))
        b.setInputType(InputType.INTEGER)
        // The upper bound is the stock quantity of the chosen shop position.
        b.setRange(BigDecimal.ZERO, al1.quantity)
        b.show()
    }

    /**
     * On first initialization, leftover session documents from an earlier linking run are cleared
     * so they cannot be matched to this list's indices.
     */
    override fun onPostInit() {
        if (!initialized) {
            val sessionData = sessionManager
            sessionData.clearDocuments()
        }
    }

    /**
     * One row of the act. marks collects the scanned marks for the position. code, name and kind
     * start null and are filled from a local commodity or from the linking result.
     */
    private class EgaisReceiptItem (val shopPositionCommodity: ProductItem,
                                    var quantity: BigDecimal,
                                    var code: String? = null,
                                    var name: String? = null,
                                    var kind: CommodityType? = null,
                                    val marks: MutableList<String> = arrayListOf()) {

        fun updateFromCommodity(commodity: Commodity) {
            this.code = commodity.name
            this.name = commodity.code
            this.kind = commodity.type
        }

        /**
         * Called with the values returned by the linking activity through the session documents.
         */
        fun update(code: String?, name: String?, kind: CommodityType?) {
            this.code = code
            this.name = name
            this.kind = kind
        }

        /**
         * Builds the line used for reserving remains: the price and sum fields are zero, the
         * version code falls back to 0 when it cannot be parsed, and the volume and capacity are
         * parsed as decimals.
         */
        fun toDocumentItem(measure: Unit): SalePosition {
            val productInfo = shopPositionCommodity.productInfo
            return SalePosition(-1, kind, code, name, measure, BigDecimal.ZERO,
                    BigDecimal.ZERO, quantity, null, null, BigDecimal.ZERO,
                    NumberUtils.parseDecimal(productInfo.alcVolume),
                    NumberUtils.parseLong(productInfo.productVersionCode, 0),
                    NumberUtils.parseDecimal(productInfo.capacity))
        }
    }

    /**
     * Renders each row as the product's display name and its formatted quantity.
     */
    private inner class ReceiptItemAdapter(private val context: Context, private val egaisReceiptItems: List<EgaisReceiptItem>) : BaseAdapter() {

        override fun getItemId(position: Int): Long {
            // The row id is the shop position id; the !! throws if that id is null.
            return egaisReceiptItems[position].shopPositionCommodity.id!!
        }

        override fun getCount(): Int {
            return egaisReceiptItems.size
        }

        override fun getItem(position: Int): Any {
            return egaisReceiptItems[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            // Inflates a view only when there is no recycled view to reuse.
            if (view == null) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.item_egais_act_write_off_shop_list, parent, false)
            }

            val item = getItem(position) as EgaisReceiptItem

            val tvName = view!!.findViewById<android.view.View>(R.id.name) as TextView
            val tvQuantity = view.findViewById<android.view.View>(R.id.quantity) as TextView

            tvName.text = ProductInfo.formatDisplayName(item.shopPositionCommodity.productInfo)
            tvQuantity.text = MoneyFormatter.formatAmount(item.quantity)

            return view
        }
    }

    /**
     * Header values that the info fragment returns from buildResult.
     */
    class WriteOffDocumentInfo (val date: Date,
                                val number: String,
                                val typeWriteOff: WriteOffReason)

    /**
     * Adds a non-selectable footer and one swipe action that deletes the row.
     */
    private fun setupList() {
        val list = findViewById<android.view.View>(R.id.list) as SwipeMenuListView

        val footer = layoutInflater.inflate(R.layout.item_footer, list, false)

        /**
         * The footer comes after all adapter rows, so the positions reported by the menu still
         * match indices into items.
         */
        list.addFooterView(footer, null, false)
        list.adapter = adapter

        list.setMenuCreator { menu ->
            val resources = resources
            val deleteItem = SwipeMenuItem(this)
            deleteItem.setBackground(R.color.item_delete_button_color)
            deleteItem.setWidth(resources.getDimension(R.dimen.list_item_delete_button_width).toInt())
            deleteItem.setTitle(resources.getString(R.string.item_button_delete))
            deleteItem.setTitleSize(resources.getDimension(R.dimen.textsize_item_button_delete).toInt())
            deleteItem.setTitleColor(resources.getColor(R.color.item_delete_button_text_color))
            menu.addMenuItem(deleteItem)
        }

        /**
         * Index 0 is the only menu item, the delete action. Returning false lets the swipe library
         * close the menu after the click.
         */
        list.setOnMenuItemClickListener{ position: Int, menu: SwipeMenu, index: Int ->
            if (index == 0) {
                items.removeAt(position)
                refreshViews()
            }
            return@setOnMenuItemClickListener false
        }
    }

    /**
     * For a position already in the list, a duplicate mark shows an alert and leaves the quantity
     * unchanged. A new mark is appended and the quantity is added. For example, scanning mark A
     * twice keeps quantity 1.
     */
    private fun addItem(d: EgaisReceiptItem, mark: String?) {

        val same = findSameItem(items, d)
        if (same != null) {
            if (mark != null) {
                if (same.marks.contains(mark)) {
                    AlertDialogFragment.newInstance()
                            .setMessageResource(R.string.egais_send_act_write_off_shop_a_mark_already_added)
                            .showIn(supportFragmentManager)
                    return
                } else {
                    same.marks.add(mark)
                }
            }

            same.quantity += d.quantity

        } else {
            // New rows are matched to a local commodity before being appended; merged rows keep
            // the values they already have.
            fillCommodityInfo(d)
            if (mark != null) {
                d.marks.add(mark)
            }
            items.add(d)
        }
    }

    /**
     * Looks up a local commodity by alcohol code; if none is found, code, name and kind stay as
     * they are.
     */
    private fun fillCommodityInfo(d: EgaisReceiptItem) {
        val real = egaisStorage.findCommodityByAlcCode(d.shopPositionCommodity.productInfo.alcCode)
        if (real != null) {
            d.updateFromCommodity(real)
        }
    }

    /**
     * Rows are matched by equality of their ProductItem, so at most one row exists per position.
     */
    private fun findSameItem(l: List<EgaisReceiptItem>, d: EgaisReceiptItem): EgaisReceiptItem? {
        for (i in l) {
            if (i.shopPositionCommodity == d.shopPositionCommodity) {
                return i
            }
        }
        return null
    }

    /**
     * Runs only after the dialog is dismissed. It replaces all session documents with one entry
     * per row, keyed by index, and opens the linking activity, which returns through
     * onActivityResult.
     */
    private fun askLinkCommodities() {
        AlertDialogFragment.newInstance().setMessageResource(R.string.need_link_commodities_to_egais_product)
                .setCallback(object : AlertDialogFragment.DismissCallback {
                    override fun onDismissed() {
                        val list = arrayListOf<SessionState.PaymentDocument>()

                        val sessionData = sessionManager
                        sessionData.clearDocuments()

                        items.forEachIndexed{ index, value ->
                            list.add(toSessionItem(positionKey(index), value))
                        }

                        sessionData.setDocuments(list)

                        launchActivity(EgaisLinkCommodityActivity::class.java)
                    }
                }).showIn(supportFragmentManager)
    }

    /**
     * Linked values are copied back whatever the result code, but the document is sent only on
     * RESULT_OK. A scan result adds a new row, or merges into an existing one, with quantity one
     * and the scanned mark.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == requestCodeFor(EgaisLinkCommodityActivity::class.java)) {
            val sessionData = sessionManager
            val paymentDocuments = sessionData.documents

            for (index in 0..items.size - 1) {
                val item = items[index]
                // Uses the same index key that askLinkCommodities wrote; rows without an entry
                // keep their values.
                val updated = paymentDocuments[positionKey(index)]
                if (updated != null) {
                    item.update(updated.articul, updated.description, updated.unit)
                }
            }

            if (resultCode == Activity.RESULT_OK) {
                // checkRemains false keeps this second call from opening linking again.
                sendDocument(infoFragment!!.buildResult(), false)
            }
        } else if (requestCode == requestCodeFor(ScanMarkActivity::class.java) && resultCode == Activity.RESULT_OK) {
            val id = ScanMarkActivity.getId(intent)

            // The position is fetched again by the returned id; if none is found the scan is
            // ignored.
            val al1 = egaisStorage.findShopPositionById(id)
            if (al1 != null) {
                when (ScanMarkActivity.getAction(intent)) {
                    1 -> {
                        addItem(EgaisReceiptItem(al1, BigDecimal.ONE), ScanMarkActivity.getMark(intent))
                        refreshViews()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The plain index string is the shared key format for writing and reading session documents.
     */
    private fun positionKey(index: Int): String {
        return index.toString()
    }

    /**
     * Carries the row's current code, name and kind together with the product attributes the
     * linking activity works with.
     */
    private fun toSessionItem(key: String, d: EgaisReceiptItem): SessionState.PaymentDocument {
        val productInfo = d.shopPositionCommodity.productInfo

        return SessionState.PaymentDocument(
                key, d.code, d.name, d.kind,
                productInfo.productVersionCode,
                productInfo.fullName,
                productInfo.alcCode,
                productInfo.capacity,
                productInfo.alcVolume)
    }

    /**
     * Must run after any change to items, because the adapter does not watch the list for changes.
     */
    private fun refreshViews() {
        adapter!!.notifyDataSetChanged()
        sendGroup.visibility = if (items.size > 0) View.VISIBLE else View.GONE
        hintImage.visibility = if (items.size > 0) View.GONE else View.VISIBLE
        hintText.visibility = if (items.size > 0) View.GONE else View.VISIBLE
    }

    /**
     * Parsed from the intent extra on every access.
     */
    val inType: WriteOffReason
        get() {
            val value = intent.getStringExtra("inType")
            return WriteOffReason.valueOf(value)
        }

    /**
     * Supplies the picker's row labels using the same display-name format as the list rows.
     */
    private object CommodityTitleMapper : ItemPickerDialog.ItemLabelProvider<ProductItem> {
        override fun provideLabel(item: ProductItem): String {
            return ProductInfo.formatDisplayName(item.productInfo)
        }
    }
}
