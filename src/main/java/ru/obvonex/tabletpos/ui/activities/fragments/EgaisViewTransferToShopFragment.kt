/*
 * Shows one transfer-to-shop document: its positions in a list, the totals, the state and the
 * note, plus menu actions that open its status history and related documents. Loading starts in
 * loadData, which builds an ActivityCallbacks object. Its getSubscriptions fetches the exchange
 * document, the transfer request and the acts for the host's transferId into the fragment fields,
 * and refresh later pushes them into the adapter, title and totals. The load is an RxJava Single
 * subscribed on a new thread and observed on the main thread, with a progress dialog shown while
 * it runs. When no transfer request is found, or the load fails, an alert is shown and its
 * listener finishes the host activity.
 */
package ru.obvonex.tabletpos.ui.activities.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import kotterknife.bindView
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashSet
import rx.Single
import rx.SingleSubscriber
import rx.Subscription
import rx.functions.Func2
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import ru.obvonex.common.QuantityMath
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.SimpleListCursor
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable
import ru.obvonex.tabletpos.engine.egais2.ExcisePositionBatch
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.engine.egais2.TransferRequestDocument
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks
import ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity
import ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.format.MoneyFormatter
import ru.obvonex.tabletpos.ui.format2.EgaisStatusFormatter2

class EgaisViewTransferToShopFragment : BaseFragment() {

    /**
     * Bound lazily by kotterknife, so these views are looked up on first access and may only be
     * touched once the fragment's view exists, as updateTotals does when called from refresh.
     */
    val tvTotalPositions by bindView<TextView>(R.id.total_positions)

    val tvTotalQuantity by bindView<TextView>(R.id.total_quantity)

    val tvState by bindView<TextView>(R.id.state)

    val tvNote by bindView<TextView>(R.id.note)

    /**
     * Filled by loadSources, which only checks it for null to decide whether acts are fetched.
     */
    private var transfer: ExchangeDocument? = null

    /**
     * Null until loadSources finds a transfer request. The menu actions, the title and the state
     * and note fields all depend on it, and if it is still null after loading, refresh shows the
     * connection error.
     */
    private var ttn: TransferRequestDocument? = null

    /**
     * Starts empty, so the list and totals show zero when the host is not a listener or no
     * documents were found.
     */
    private var items: List<ExcisePositionBatch> = ArrayList()

    private var adapter: ItemAdapter? = null

    /**
     * Kept so that onDestroy can cancel a load that is still running.
     */
    private var loadSubscription: Subscription? = null

    /**
     * The host need not be a listener; when it does not implement EgaisViewTransferToShopListener,
     * loadSources leaves the list empty and sets no ttn.
     */
    override fun requiresHostListener(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_egais_view_transfer_to_shop
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater!!.inflate(R.menu.egais_view_transfer_to_shop_fragment, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)

        initList(root!!)

        // Without this, the menu inflated in onCreateOptionsMenu would not be shown.
        setHasOptionsMenu(true)

        return root
    }

    override fun onDestroy() {
        // Cancelling stops ResultSubscriber from calling refresh or showing dialogs after the
        // fragment is gone, since both use activity and fragmentManager.
        loadSubscription?.unsubscribe()
        loadSubscription = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        var result = true

        when (item!!.itemId) {
            R.id.action_utm_doc_status_history -> {
                val intent = Intent(context, EgaisTtnStatusHistoryActivity::class.java)
                // Requires ttn to be set by loadSources. Choosing the action before loading
                // finishes does nothing.
                val currentTtn = ttn ?: return true
                EgaisTtnStatusHistoryActivity.companion.putTtnId(intent, currentTtn.id)
                startActivityForResult(intent, abstractActivity.requestCodeFor(EgaisTtnStatusHistoryActivity::class.java))
            }

            R.id.action_utm_doc_related_documents -> {
                val intent = Intent(context, EgaisTtnRelatedDocumentsActivity::class.java)
                val currentTtn = ttn ?: return true
                EgaisTtnRelatedDocumentsActivity.companion.putTtnId(intent, currentTtn.id)
                startActivityForResult(intent, abstractActivity.requestCodeFor(EgaisTtnRelatedDocumentsActivity::class.java))
            }

            else -> result = super.onOptionsItemSelected(item)
        }

        return result
    }

    private fun initList(root: View) {
        // The adapter starts with no source; refresh gives it the cursor once loading succeeds.
        adapter = ItemAdapter(activity!!, null)
        (root.findViewById<android.view.View>(R.id.list) as ListView).apply {
            adapter = this@EgaisViewTransferToShopFragment.adapter
            setOnItemClickListener { parent, view, position, id ->
                val item = this@EgaisViewTransferToShopFragment.adapter!!.getItem(position)
                // The template receives the display name, the alcohol code, the quantity with no
                // decimal places and the excise mark, in that order; item.productInfo must be
                // non-null here.
                val message = String.format(getString(R.string.egais_view_transfer_to_shop_f_position_info_template),
                        ProductInfo.formatDisplayName(item.productInfo),
                        item.productInfo!!.alcCode,
                        MoneyFormatter.formatDecimal(item.quantity, 0),
                        item.mark)
                val dialog = AlertDialogObservable.showMessage(
                        message,
                        fragmentManager)
                dialog.subscribe()
            }
        }
    }

    private fun loadItems() {
        val callbacks = createListener()

        // Zipping the callbacks with the item load keeps the callbacks object next to the loaded
        // result, so ResultSubscriber can call its refresh on the main thread once the item load
        // emits.
        loadSubscription = Single.just(callbacks)
                .zipWith(ActivityItemsObservable.create(callbacks).toSingle(), PairCombiner)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { ProgressDialogFragment.newInstance().showIn(fragmentManager) }
                .doAfterTerminate { ProgressDialogFragment.dismissExisting(fragmentManager) }
                .subscribe(ResultSubscriber())
    }

    override fun loadData() {
        super.loadData()

        // Loading runs only while wasResumed is false, so a later loadData with wasResumed set
        // does not fetch the documents again.
        if (!wasResumed) {
            loadItems()
        }
    }

    fun createListener(): ActivityCallbacks {
        return object : ActivityCallbacks {
            /**
             * Set in getSubscriptions and read in refresh, which runs only after the load Single
             * succeeds.
             */
            private var cursor: Cursor2<ExcisePositionBatch>? = null

            // Loads the documents and their positions, then wraps the positions in a cursor for the list.
            override fun getSubscriptions(): MutableSet<Cursor2<*>> {
                    loadSources()

                    this.cursor = SimpleListCursor(items)

                    // No cursors are returned for observing; the list is fed through cursor
                    // instead.
                    return HashSet<Cursor2<*>>()
                }

            private fun loadSources() {
                val activity = activity
                // Both documents are looked up by the same transferId.
                if (activity != null && activity is EgaisViewTransferToShopListener) {
                    val transferId = activity.transferId

                    transfer = egaisService.getExchangeDocument(transferId)
                    ttn = egaisService.getTransferRequestDocument(transferId)

                    val ttn = ttn
                    if (transfer != null && ttn != null) {
                        // Acts are fetched only when both documents exist. Otherwise items keeps
                        // its earlier value, which on a first load is the empty list.
                        items = egaisService.findActs(ttn.id)
                    }
                } else {
                    items = ArrayList<ExcisePositionBatch>()
                }
            }

            override fun refresh() {
                // Setting the source replaces whatever the list showed before.
                adapter!!.source = cursor

                val ttn = ttn
                if (ttn != null) {
                    // The title shows the transfer number through the caption template.
                    activity!!.title = String.format(getString(R.string.egais_view_transfer_to_shop_f_caption_template),
                            ttn.transferNumber)

                    updateTotals()
                } else {
                    // With no transfer request there is nothing to show, so the alert's listener
                    // finishes the host activity.
                    AlertDialogObservable.showResourceWithListener(R.string.can_not_connect_to_utm, View.OnClickListener { activity!!.finish() }, fragmentManager).subscribe()
                }
            }
        }
    }

    private fun updateTotals() {
        var quantity = BigDecimal.ZERO

        // Each batch's quantity is combined with QuantityMath.addQuantity, starting from zero, so
        // an empty list shows 0.
        for (act in items) {
            quantity = QuantityMath.addQuantity(quantity, act.quantity)
        }

        // The position count is the number of batches; for example, three batches show 3.
        tvTotalPositions.text = MoneyFormatter.formatDecimal(BigDecimal(items.size), 0)
        tvTotalQuantity.text = MoneyFormatter.formatDecimal(quantity, 0)

        // ttn is read again through the property each time.
        if (ttn != null) {
            tvState.setText(EgaisStatusFormatter2.INSTANCE.getTextRes(ttn!!.state))
            tvNote.text = ttn!!.comment
        }
    }

    /**
     * Implemented by the host activity to supply the id used to look up both documents.
     */
    interface EgaisViewTransferToShopListener {

        val transferId: Long
    }

    /**
     * Each row shows a batch's display name and quantity. A recycled convertView keeps its
     * ViewHolder in the tag, so the two TextViews are not searched for again.
     */
    private class ItemAdapter(context: Context, source: Cursor2<ExcisePositionBatch>?) : DataSourceAdapter<ExcisePositionBatch>(source) {

        private val inflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                view = inflater.inflate(R.layout.item_view_act_charge_on_shop, parent, false)

                val holder = ViewHolder()
                holder.name = view!!.findViewById<android.view.View>(R.id.name) as TextView
                holder.quantity = view.findViewById<android.view.View>(R.id.quantity) as TextView

                view.setTag(holder)
            }

            val item = getItem(position)
            val holder = view!!.getTag() as ViewHolder
            holder.name!!.setText(ProductInfo.formatDisplayName(item.productInfo))
            holder.quantity!!.setText(MoneyFormatter.formatDecimal(item.quantity, 0))
            view.setTag(holder)

            return view
        }

        class ViewHolder {

            var name: TextView? = null

            var quantity: TextView? = null
        }
    }

    /**
     * Keeps the callbacks and the set from getSubscriptions together as one value for the zip in
     * loadItems.
     */
    private object PairCombiner : Func2<ActivityCallbacks, Set<Cursor2<*>>, Pair<ActivityCallbacks, Set<Cursor2<*>>>> {

        override fun call(callbacks: ActivityCallbacks, cursors: Set<Cursor2<*>>): Pair<ActivityCallbacks, Set<Cursor2<*>>> {
            return Pair(callbacks, cursors)
        }
    }

    /**
     * Inner so that its handlers can reach the fragment's activity and fragmentManager.
     */
    private inner class ResultSubscriber : SingleSubscriber<Pair<ActivityCallbacks, Set<Cursor2<*>>>>() {

        override fun onSuccess(value: Pair<ActivityCallbacks, Set<Cursor2<*>>>) {
            // first is the callbacks object from createListener, whose refresh fills the list,
            // title and totals.
            value.first!!.refresh()
        }

        /**
         * Errors are logged and, as when the reply is not found, the user is told and the screen closes.
         */
        override fun onError(error: Throwable) {
            error.printStackTrace()
            Crashlytics.logException(error)
            AlertDialogObservable.showResourceWithListener(R.string.can_not_connect_to_utm, View.OnClickListener { activity!!.finish() }, fragmentManager).subscribe()
        }
    }
}
