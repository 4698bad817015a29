/*
 * Shows one write-off act for a shop as a list of marked positions with totals, state, reason and
 * note, and lets the user open the act's status history or related documents. Loading runs in
 * loadData4: createLoadTask builds callbacks whose getSubscriptions fetches both documents and the
 * positions on a background thread, then refresh applies them on the main thread. The fields
 * positions, ttn and writeOffAct are written by that background load and read later by refresh,
 * updateSummary, the list click handler and the menu. getSubscriptions must run before refresh,
 * since refresh hands the adapter the cursor that getSubscriptions creates.
 */
package ru.obvonex.tabletpos.ui.activities.fragments

import kotterknife.bindView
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
import java.math.BigDecimal
import ru.obvonex.common.QuantityMath
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.SimpleListCursor
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument
import ru.obvonex.tabletpos.engine.egais2.MarkedPositionLite
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.engine.egais2.WriteOffAct
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks
import ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity
import ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.format.MoneyFormatter
import ru.obvonex.tabletpos.ui.format2.ActTypeFormatter
import ru.obvonex.tabletpos.ui.format2.EgaisStatusFormatter
import rx.SingleSubscriber
import rx.schedulers.Schedulers

class EgaisViewActWriteOffShopFragment : BaseFragment() {

    /**
     * Implemented by the host activity to supply the shop whose act is loaded; if the host does
     * not implement it, the load yields an empty list, ttn stays null and refresh shows the
     * connection-error dialog.
     */
    interface EgaisViewActWriteOffShopListener {
        fun getShopId(): Long
    }

    private val tvTotalPositions: TextView by bindView(R.id.total_positions)
    private val tvTotalQuantity: TextView by bindView(R.id.total_quantity)
    private val tvState: TextView by bindView(R.id.state)
    private val tvReason: TextView by bindView(R.id.reason)
    private val tvNote: TextView by bindView(R.id.note)

    /**
     * Replaced as a whole by the load, never mutated in place; the cursor, the summary and the
     * click handler all read this same list.
     */
    private var positions: List<MarkedPositionLite> = ArrayList()
    private var adapter: ListAdapter? = null
    /**
     * Holds the loaded WriteOffAct despite its name; null until a load finds one, and while null
     * the menu actions do nothing and refresh reports an error.
     */
    private var ttn: WriteOffAct? = null
    /**
     * Only checked for null during the load: positions are fetched only when both this and ttn
     * were found.
     */
    private var writeOffAct: ExchangeDocument? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_egais_view_act_write_off_shop
    }

    /**
     * The host is not forced to implement a listener here; the load checks the activity's type
     * itself.
     */
    override fun requiresHostListener(): Boolean {
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the status-history and related-documents actions handled in onOptionsItemSelected.
        inflater!!.inflate(R.menu.egais_view_act_write_off_shop_fragment, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base view is obtained first so the list inside it can be wired before the view is
        // returned.
        val root = super.onCreateView(inflater, container, savedInstanceState)!!
        setupList(root)
        // Without this the menu callbacks above are not invoked for this fragment.
        setHasOptionsMenu(true)
        return root
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.action_utm_doc_status_history -> {
                val intent = Intent(context, EgaisTtnStatusHistoryActivity::class.java)
                // Requires a finished load with a non-null ttn; selecting before that does nothing.
                EgaisTtnStatusHistoryActivity.companion.putTtnId(intent, (ttn ?: return true).id)
                // The request code comes from the host per target activity class.
                startActivityForResult(intent, abstractActivity.requestCodeFor(EgaisTtnStatusHistoryActivity::class.java))
                return true
            }
            R.id.action_utm_doc_related_documents -> {
                val intent = Intent(context, EgaisTtnRelatedDocumentsActivity::class.java)
                EgaisTtnRelatedDocumentsActivity.companion.putTtnId(intent, (ttn ?: return true).id)
                startActivityForResult(intent, abstractActivity.requestCodeFor(EgaisTtnRelatedDocumentsActivity::class.java))
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fetches only when wasResumed is false, so a fragment that was already resumed does not
     * reload and show the progress dialog again.
     */
    override fun loadData() {
        super.loadData()
        if (!wasResumed) {
            loadData4()
        }
    }

    /**
     * Builds the callbacks used by loadData4: getSubscriptions does the blocking fetch and returns
     * an empty set, and refresh applies the fetched data to the views.
     */
    fun createLoadTask(): ActivityCallbacks {
        return object: ActivityCallbacks {

            /**
             * Set in getSubscriptions and handed to the adapter in refresh; it stays null if
             * refresh runs first.
             */
            private var cursor: Cursor2<MarkedPositionLite>? = null

            override fun getSubscriptions(): MutableSet<Cursor2<*>> {
                // Runs before the cursor is built so the cursor wraps the freshly assigned
                // positions list rather than the old one.
                load()
                cursor = SimpleListCursor(positions)
                return HashSet()
            }

            /**
             * Calls egaisService synchronously and writes the fragment's fields; it relies on
             * running on the background thread chosen in loadData4.
             */
            private fun load() {
                val activity = activity
                if (activity is EgaisViewActWriteOffShopListener) {
                    val shopId = activity.getShopId()
                    writeOffAct = egaisService.getExchangeDocument(shopId)
                    ttn = egaisService.getWriteOffAct(shopId)
                    // If either document is missing, positions keep their previous value, which is
                    // the empty initial list on a first load.
                    if (writeOffAct!=null && ttn!=null) {
                        val ttnId = ttn!!.id
                        positions = egaisService.findRecords(ttnId)
                    }
                } else {
                    positions = ArrayList()
                }
            }

            /**
             * Called from onSuccess on the main thread after getSubscriptions has finished.
             */
            override fun refresh() {
                adapter!!.source = cursor
                if (ttn!=null) {
                    // The caption template receives the act number.
                    activity!!.title = String.format(getString(R.string.egais_view_act_write_off_shop_f_caption_template), ttn!!.number)
                    updateSummary()
                } else {
                    // No act means nothing to show, so the dialog's click closes the host
                    // activity.
                    AlertDialogObservable.showResourceWithListener(R.string.can_not_connect_to_utm, View.OnClickListener { activity!!.finish() }, fragmentManager).subscribe()
                }
            }
        }
    }

    /**
     * The adapter starts with no source; refresh gives it the cursor once loading ends.
     */
    private fun setupList(root: View) {
        adapter = ListAdapter(activity!!, null)
        val list = root.findViewById<View>(R.id.list) as ListView
        list.adapter = adapter
        // The inner position shadows the lambda's index and holds the tapped record; the dialog
        // shows its display name, alcohol code and quantity.
        list.setOnItemClickListener { parent, view, position, id ->
            val position = adapter!!.getItem(position)
            val message = String.format(getString(R.string.egais_view_act_write_off_shop_f_position_info_template),
                    ProductInfo.formatDisplayName(position.productInfo), position.productInfo.alcCode, MoneyFormatter.formatDecimal(position.quantity, 0))
            AlertDialogObservable.showMessage(message, fragmentManager).subscribe()
        }
    }

    /**
     * Zipping with Single.just carries the callbacks through to onSuccess; subscribeOn runs the
     * fetch on a new thread and observeOn brings the result back to the main thread for view
     * updates.
     */
    private fun loadData4() {
        val mainObservable = createLoadTask()
        rx.Single.just(mainObservable)
                .zipWith(ActivityItemsObservable.create(mainObservable).toSingle(),
                        rx.functions.Func2 { callbacks: ActivityCallbacks, set: Set<Cursor2<*>> -> Pair(callbacks, set) })
                .subscribeOn(Schedulers.newThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(rx.functions.Action0 { ProgressDialogFragment.newInstance().showIn(fragmentManager) })
                .doAfterTerminate(rx.functions.Action0 { ProgressDialogFragment.dismissExisting(fragmentManager) })
                .subscribe(object : SingleSubscriber<Pair<ActivityCallbacks, Set<Cursor2<*>>>>() {
                    // The set of cursors is ignored; only the callbacks' refresh is used.
                    override fun onSuccess(value: Pair<ActivityCallbacks, Set<Cursor2<*>>>) {
                        value.first!!.refresh()
                    }

                    // Errors are reported to Crashlytics and printed, then a dialog is shown whose
                    // click finishes the host activity.
                    override fun onError(error: Throwable) {
                        Crashlytics.logException(error)
                        error.printStackTrace()
                        AlertDialogObservable.showResourceWithListener(R.string.can_not_connect_to_utm, View.OnClickListener { activity?.finish() }, fragmentManager).subscribe()
                    }
                })
    }

    /**
     * Adds every position's quantity through QuantityMath, e.g. quantities 2, 1.5 and 4 give 7.5,
     * and shows it with the position count, both formatted with MoneyFormatter.formatDecimal and 0
     * as its second argument.
     */
    private fun updateSummary() {
        var totalQuantity = BigDecimal.ZERO
        for (position in positions) {
            totalQuantity = QuantityMath.addQuantity(totalQuantity, position.quantity)
        }
        tvTotalPositions.text = MoneyFormatter.formatDecimal((positions.size).toBigDecimal(), 0)
        tvTotalQuantity.text = MoneyFormatter.formatDecimal(totalQuantity, 0)
        // Count and total are shown even without an act; state, reason and note need one.
        if (ttn != null) {
            tvState.setText(EgaisStatusFormatter.INSTANCE.getTextRes(ttn!!.state))
            tvReason.text = getString(ActTypeFormatter.INSTANCE.getTextRes(ttn!!.reason))
            tvNote.text = ttn!!.comment
        }
    }

    /**
     * Binds each MarkedPositionLite from the cursor to a row with name and quantity, reusing
     * recycled rows through a ViewHolder kept in the view's tag.
     */
    private class ListAdapter(context: Context, positions: Cursor2<MarkedPositionLite>?) : DataSourceAdapter<MarkedPositionLite>(positions) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val holder: EgaisViewActWriteOffShopFragment.ListAdapter.ViewHolder
            val finalView: View

            // A new row is inflated only when none is recycled; otherwise the holder stored in its
            // tag is reused without new lookups.
            if (view == null) {
                finalView = inflater.inflate(R.layout.item_view_act_write_off_shop, parent, false)!!
                holder = ViewHolder()
                holder.name = finalView.findViewById<View>(R.id.name) as TextView
                holder.quantity = finalView.findViewById<View>(R.id.quantity) as TextView
                finalView.tag = holder
            } else {
                finalView = view
                holder = finalView.tag as ViewHolder
            }

            val data = getItem(position)
            holder.name!!.text = ProductInfo.formatDisplayName(data.productInfo)
            holder.quantity!!.text = MoneyFormatter.formatDecimal(data.quantity, 0)

            finalView.tag = holder

            return finalView
        }

        /**
         * Caches the row's two text views so a recycled row skips findViewById.
         */
        class ViewHolder {
            var name: TextView? = null
            var quantity: TextView? = null
        }
    }
}
