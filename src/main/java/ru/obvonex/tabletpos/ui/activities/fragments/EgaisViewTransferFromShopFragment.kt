/*
 * Shows one shop transfer document read-only: its positions in a list, the position count, the
 * total quantity, its state and its note, plus menu actions that open status history and related
 * documents for it. Loading runs once, through loadData5, which zips the task from createLoadTask
 * with ActivityItemsObservable, subscribes on a new thread and delivers to ShopPairSubscriber on
 * the main thread. The task's getSubscriptions fills the shared fields header, document and
 * positions through egaisService. Its refresh later reads them to bind the list, the title and the
 * totals. Tapping a row shows that position's details in a message dialog.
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
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import kotterknife.bindView
import java.math.BigDecimal
import ru.obvonex.common.QuantityMath
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.SimpleListCursor
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument
import ru.obvonex.tabletpos.engine.egais2.ExcisePosition
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.engine.egais2.TransferDocument
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks
import ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity
import ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.format.MoneyFormatter
import ru.obvonex.tabletpos.ui.format2.StatusFormatter2
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.Single
import rx.SingleSubscriber
import rx.Subscription
import rx.functions.Func2
import rx.schedulers.Schedulers

class EgaisViewTransferFromShopFragment : BaseFragment() {

    val tvTotalPositions by bindView<TextView>(R.id.total_positions)
    val tvTotalQuantity by bindView<TextView>(R.id.total_quantity)
    val tvState by bindView<TextView>(R.id.state)
    val tvNote by bindView<TextView>(R.id.note)

    /**
     * Stays null until a load finds it. A null document turns both menu actions into no-ops and
     * makes refresh show the connection error dialog.
     */
    private var header: ExchangeDocument? = null
    private var document: TransferDocument? = null

    private var adapter: ItemAdapter? = null
    private var loadSubscription: Subscription? = null
    /**
     * Starts empty and is set to empty when the host is not a listener. When header or document is
     * missing it keeps its previous value. It backs both the list cursor and the totals.
     */
    private var positions: List<ExcisePosition> = ArrayList()

    /**
     * Built with a null cursor in setupList, so the list is empty until refresh assigns the loaded
     * cursor as source.
     */
    private class ItemAdapter(context: Context, cursor: Cursor2<ExcisePosition>?) : DataSourceAdapter<ExcisePosition>(cursor) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        // Inflates the row only when there is no recycled view, caching its two TextViews in a
        // ViewHolder tag. Recycled rows read the holder back from the tag instead of calling
        // findViewById again.
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                view = inflater.inflate(R.layout.item_view_act_charge_on_shop, parent, false)
                holder = ViewHolder()
                holder.nameView = view!!.findViewById<TextView>(R.id.name)!!
                holder.quantityView = view.findViewById<TextView>(R.id.quantity)!!
                view.tag = holder
            } else {
                holder = view.getTag() as ViewHolder
            }

            val item = getItem(position)
            holder.nameView.text = ProductInfo.formatDisplayName(item.productInfo)
            holder.quantityView.text = MoneyFormatter.formatDecimal(item.quantity, 0)

            view.tag = holder
            return view
        }

        class ViewHolder {
            lateinit var nameView: TextView
            lateinit var quantityView: TextView
        }
    }

    /**
     * The host activity supplies the document id through this interface. loadPositions checks for
     * it at load time instead of at attach time.
     */
    interface EgaisViewTransferFromShopListener {
        val documentId: Long
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_egais_view_transfer_from_shop
    }

    /**
     * Returns false, so a host without the listener is tolerated here; loadPositions then leaves
     * document null and refresh shows the error dialog.
     */
    override fun requiresHostListener(): Boolean {
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater!!.inflate(R.menu.egais_view_transfer_from_shop_fragment, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        setupList(view!!)

        setHasOptionsMenu(true)

        return view
    }


    /**
     * Handled items return true. If document is still null, they return true before starting
     * anything, even though the intent is already built.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        var result = true
        when (item!!.itemId) {
            R.id.action_utm_doc_status_history -> {
                val intent2 = Intent(context, EgaisTtnStatusHistoryActivity::class.java)
                if (document == null) return true
                EgaisTtnStatusHistoryActivity.companion.putTtnId(intent2, document!!.id)
                startActivityForResult(intent2, abstractActivity.requestCodeFor(EgaisTtnStatusHistoryActivity::class.java))
            }
            R.id.action_utm_doc_related_documents -> {
                val intent2 = Intent(context, EgaisTtnRelatedDocumentsActivity::class.java)
                if (document == null) return true
                EgaisTtnRelatedDocumentsActivity.companion.putTtnId(intent2, document!!.id)
                startActivityForResult(intent2, abstractActivity.requestCodeFor(EgaisTtnRelatedDocumentsActivity::class.java))
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    private fun setupList(view: View) {
        adapter = ItemAdapter(activity!!, null)
        val list = view.findViewById<ListView>(R.id.list) as ListView
        list.adapter = adapter
        // The click listener reads the adapter's current source. Rows only exist after refresh, so
        // item always comes from the loaded cursor.
        list.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = adapter!!.getItem(position)
                // Fills the template with display name, alcohol code, quantity and informBRegId.
                // productInfo is force-unwrapped here, so a position without it throws.
                val message = String.format(
                        getString(R.string.egais_view_transfer_from_shop_f_position_info_template),
                        ProductInfo.formatDisplayName(item.productInfo),
                        item.productInfo!!.alcCode,
                        MoneyFormatter.formatDecimal(item.quantity, 0),
                        item.informBRegId
                )
                AlertDialogObservable.showMessage(message, fragmentManager).subscribe()
            }
        }
    }

    override fun loadData() {
        super.loadData()

        // Loads only when wasResumed is false, so coming back to the fragment does not fetch the
        // document again.
        if (!wasResumed) {
            loadData5()
        }
    }


    /**
     * Keeps the subscription in loadSubscription so that onDestroy can cancel a load still in
     * flight.
     */
    private fun loadData5() {

        val loadTask = createLoadTask()

        // Pairs the task with its loaded cursors, loading off the main thread behind a progress dialog
        loadSubscription = Single.just(loadTask).zipWith(ActivityItemsObservable.create(loadTask).toSingle(), ActivityPairFunc)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { ProgressDialogFragment.newInstance().showIn(fragmentManager) }
                .doAfterTerminate { ProgressDialogFragment.dismissExisting(fragmentManager) }
                .subscribe(ShopPairSubscriber())
    }

    override fun onDestroy() {
        // Unsubscribing keeps ShopPairSubscriber from calling refresh or showing dialogs after the
        // fragment is destroyed.
        loadSubscription?.unsubscribe()
        super.onDestroy()
    }


    /**
     * Every call returns fresh callbacks with their own cursor. getSubscriptions must run before
     * refresh, or refresh hands the adapter a null source.
     */
    fun createLoadTask(): ActivityCallbacks {

        return object : ActivityCallbacks {

            private var cursor: Cursor2<ExcisePosition>? = null

            // Loads the positions into a cursor; there are no cursors to observe
            override fun getSubscriptions(): Set<Cursor2<*>> {
                    loadPositions()
                    cursor = SimpleListCursor(positions)
                    return HashSet<Cursor2<*>>()
                }

            private fun loadPositions() {
                if (activity == null || activity !is EgaisViewTransferFromShopListener) {
                    positions = ArrayList()
                    return
                }

                // The one id looks up both the exchange header and the transfer document.
                // Movements are then found by the transfer document's own id.
                val q = (activity as EgaisViewTransferFromShopListener).documentId
                header = egaisService.getExchangeDocument(q)
                document = egaisService.getTransferDocument(q)
                // Both lookups must succeed before movements are fetched. For example, with a
                // header but no transfer document, positions is not replaced and refresh takes the
                // error branch.
                if (header != null && document != null) {
                    positions = egaisService.findMovements(document!!.id)
                }
            }

            /**
             * The source is assigned even on failure. The list then shows the cursor built from
             * positions, next to the error dialog.
             */
            override fun refresh() {
                adapter!!.source = cursor

                if (document != null) {
                    // The title is filled from the caption template with the document's
                    // transferNumber.
                    activity!!.setTitle(String.format(getString(R.string.egais_view_transfer_from_shop_f_caption_template), document!!.transferNumber))
                    updateTotals()
                } else {
                    AlertDialogObservable
                            .showResourceWithListener(
                                    R.string.can_not_connect_to_utm,
                                    View.OnClickListener { activity!!.finish() },
                                    fragmentManager
                            )
                            .subscribe()
                }
            }
        }
    }

    /**
     * Counts the positions and accumulates their quantities from zero through
     * QuantityMath.addQuantity. For example, two positions show 2 as the position count, and the
     * total shows the two quantities combined.
     */
    private fun updateTotals() {
        var quantity = BigDecimal.ZERO
        for (p in positions) {
            quantity = QuantityMath.addQuantity(quantity, p.quantity)
        }
        tvTotalPositions.setText(MoneyFormatter.formatDecimal(BigDecimal(positions.size), 0))
        tvTotalQuantity.setText(MoneyFormatter.formatDecimal(quantity, 0))

        if (document != null) {
            // The state is shown as the text resource that StatusFormatter2 maps to it.
            tvState.setText(StatusFormatter2.INSTANCE.getTextRes(document!!.state))
            tvNote.setText(document!!.comment)
        }
    }



    /**
     * Carries the task alongside the cursor set, so the subscriber can get the task back and call
     * its refresh. The set is always empty here, because getSubscriptions returns an empty set.
     */
    private object ActivityPairFunc : Func2<ActivityCallbacks, Set<Cursor2<*>>, Pair<ActivityCallbacks, Set<Cursor2<*>>>> {

        override fun call(callbacks: ActivityCallbacks, set: Set<Cursor2<*>>): Pair<ActivityCallbacks, Set<Cursor2<*>>> {
            return android.support.v4.util.Pair(callbacks, set)
        }
    }

    /**
     * Declared inner so it can reach activity and fragmentManager. Its callbacks run on the main
     * thread because of observeOn.
     */
    private inner class ShopPairSubscriber : SingleSubscriber<Pair<ActivityCallbacks, Set<Cursor2<*>>>>() {

        override fun onSuccess(value: Pair<ActivityCallbacks, Set<Cursor2<*>>>) {
            // Only the task half of the pair is used, and the cursor set is ignored.
            val task = value.first
            task!!.refresh()
        }

        override fun onError(e: Throwable) {
            // Errors are logged to Crashlytics and printed, and the user is told the load failed.
            Crashlytics.logException(e)
            e.printStackTrace()
            // Shows the same dialog as refresh's missing-document branch. Here the host is
            // finished only if it is still attached.
            AlertDialogObservable
                    .showResourceWithListener(
                            R.string.can_not_connect_to_utm,
                            View.OnClickListener { activity?.finish() },
                            fragmentManager
                    )
                    .subscribe()
        }
    }

}
