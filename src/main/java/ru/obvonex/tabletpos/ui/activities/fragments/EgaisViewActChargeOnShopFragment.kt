/*
 * Shows one EGAIS act of charging goods onto a shop's balance: a header with its state, reason and
 * note, plus a list of product positions with totals. loadData starts loadData2, which builds an
 * ActivityCallbacks task and zips it with ActivityItemsObservable in a Single that is subscribed
 * on a new thread and observed on the main thread. The task's getSubscriptions fills the fields
 * egaisAct2, egaisAct and positions through egaisService and wraps positions in a cursor. On
 * success ActionSubscriber calls the task's refresh, which passes the cursor to the adapter and
 * updates the title and summary views, or shows an error dialog that closes the activity. The
 * charge id comes from the host activity when it implements EgaisViewActChargeOnShopListener.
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
import ru.obvonex.common.QuantityMath
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.SimpleListCursor
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable
import ru.obvonex.tabletpos.engine.egais2.ActDocument
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.engine.egais2.ProductPosition
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks
import ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity
import ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.format.MoneyFormatter
import ru.obvonex.tabletpos.ui.format2.StateFormatter
import java.math.BigDecimal
import rx.Single
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func2
import rx.schedulers.Schedulers

/**
 * Просмотр акта постановки на баланс в торговой точке.
 */
class EgaisViewActChargeOnShopFragment : BaseFragment() {

    /**
     * Summary fields bound lazily to the layout views and written only by updateViews.
     */
    val tvTotalPositions by bindView<TextView>(R.id.total_positions)
    val tvTotalQuantity by bindView<TextView>(R.id.total_quantity)
    val tvState by bindView<TextView>(R.id.state)
    val tvReason by bindView<TextView>(R.id.reason)
    val tvNote by bindView<TextView>(R.id.note)

    /**
     * Used only as a second lookup: positions are fetched only when both this document and
     * egaisAct are found for the charge id.
     */
    private var egaisAct2: ExchangeDocument? = null
    private var egaisAct: ActDocument? = null
    /**
     * Starts empty, so updateViews shows zero totals until a load succeeds.
     */
    private var positions: List<ProductPosition> = ArrayList()

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private var loadSubscription: Subscription? = null

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the related-documents and status-history actions handled in onOptionsItemSelected.
        inflater!!.inflate(R.menu.egais_view_act_charge_on_shop_fragment, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        initList(view)

        // Without this call the options menu would not be requested.
        setHasOptionsMenu(true)

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.action_utm_doc_related_documents -> {
                val intent = Intent(context, EgaisTtnRelatedDocumentsActivity::class.java)
                // Does nothing if chosen before loading finishes or when the act was not found.
                EgaisTtnRelatedDocumentsActivity.companion.putTtnId(intent, (egaisAct ?: return true).id)
                startActivityForResult(intent, abstractActivity.requestCodeFor(EgaisTtnRelatedDocumentsActivity::class.java))
            }
            R.id.action_utm_doc_status_history -> {
                val intent = Intent(context, EgaisTtnStatusHistoryActivity::class.java)
                // The act's id is passed as the TTN id, and nothing opens until egaisAct is
                // loaded.
                EgaisTtnStatusHistoryActivity.companion.putTtnId(intent, (egaisAct ?: return true).id)
                startActivityForResult(intent, abstractActivity.requestCodeFor(EgaisTtnStatusHistoryActivity::class.java))
            }

            else -> return super.onOptionsItemSelected(item)
        }
        // Both menu actions count as handled, even when the early return skipped opening a screen.
        return true
    }

    override fun getLayoutId(): Int = R.layout.fragment_egais_view_act_charge_on_shop

    override fun requiresHostListener(): Boolean = false

    private var adapter: EgaisViewActChargeOnShopAdapter? = null

    private fun initList(view: View) {
        val listView = view.findViewById<View>(R.id.list) as ListView
        // The adapter starts without a cursor; refresh supplies one after loading.
        adapter = EgaisViewActChargeOnShopAdapter(activity!!, null)
        listView.adapter = adapter
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A tap shows a dialog with the position's display name, alcohol code and quantity
                // formatted with zero decimal places.
                val pos = adapter!!.getItem(position)
                val msg = String.format(getString(R.string.egais_view_act_charge_on_shop_f_position_info_template),
                        ProductInfo.formatDisplayName(pos.productInfo), pos.productInfo!!.alcCode, MoneyFormatter.formatDecimal(pos.quantity, 0))
                AlertDialogObservable.showMessage(msg, fragmentManager).subscribe()
            }
        }
    }

    /**
     * Binds each ProductPosition to a row with its name and quantity.
     */
    private class EgaisViewActChargeOnShopAdapter(context: Context, cursor: Cursor2<ProductPosition>?) : DataSourceAdapter<ProductPosition>(cursor) {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder
            // A new row is inflated only when there is no recycled view, and its holder is kept in
            // the tag so later rows skip the lookups.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_view_act_charge_on_shop, parent, false)
                holder = ViewHolder()
                holder.nameView = view.findViewById<View>(R.id.name) as TextView
                holder.quantityView = view.findViewById<View>(R.id.quantity) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            val pos = getItem(position)

            holder.nameView!!.setText(ProductInfo.formatDisplayName(pos.productInfo))
            holder.quantityView!!.setText(MoneyFormatter.formatDecimal(pos.quantity, 0))


            view.tag = holder
            return view
        }

        class ViewHolder {
            var nameView: TextView? = null
            var quantityView: TextView? = null
        }
    }

    override fun loadData() {
        super.loadData()
        // Runs the query only while wasResumed is false, so returning to a resumed fragment keeps
        // the data already shown.
        if (!wasResumed) {
            loadData2()
        }
    }

    /**
     * Receives the task paired with its subscription set once loading completes.
     */
    class ActionSubscriber internal constructor() : SingleSubscriber<Pair<ActivityCallbacks, Set<Cursor2<*>>>>() {
        /**
         * Errors are logged here; the message to the user is shown in loadData2.
         */
        override fun onError(error: Throwable) {
            error.printStackTrace()
            Crashlytics.logException(error)
        }

        override fun onSuccess(value: Pair<ActivityCallbacks, Set<Cursor2<*>>>) {
            // Runs on the main thread because of observeOn in loadData2, so refresh can touch
            // views.
            value.first!!.refresh()
        }
    }

    private fun loadData2() {
        val task = createLoadTask()
        // Single.just(task) is zipped with the items Single through PairCreator, so success yields
        // the same task that ActionSubscriber then refreshes.
        loadSubscription = Single.just(task)
                .zipWith(ActivityItemsObservable.create(task).toSingle(), PairCreator)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Action0 {
                    override fun call() {
                        // The progress dialog appears as soon as subscribe is called and stays
                        // until doAfterTerminate.
                        ProgressDialogFragment.newInstance().showIn(fragmentManager)
                    }
                })
                .doOnError(object : Action1<Throwable> {
                    override fun call(error: Throwable) {
                        // On failure the user sees a connection error, and closing the dialog
                        // finishes the host activity.
                        AlertDialogObservable.showResourceWithListener(R.string.can_not_connect_to_utm, View.OnClickListener { activity!!.finish() }, fragmentManager).subscribe()
                    }
                })
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        // Runs after both success and error, so the progress dialog never stays
                        // open.
                        ProgressDialogFragment.dismissExisting(fragmentManager)
                    }
                })
                .subscribe(ActionSubscriber())
    }

    fun createLoadTask(): ActivityCallbacks {
        return object : ActivityCallbacks {

            /**
             * The returned set is always empty: loading happens here only for its side effects on
             * the fragment's fields and the cursor.
             */
            override fun getSubscriptions(): Set<Cursor2<*>> {
                loadPositions()
                cursor = SimpleListCursor(positions)
                return HashSet()
            }

            private fun loadPositions() {
                // When the host is missing or does not implement the listener, positions become
                // empty and egaisAct keeps its previous value, which is null on a first load, so
                // refresh shows the error dialog.
                if (activity != null && activity is EgaisViewActChargeOnShopListener) {
                    val chargeId = (activity as EgaisViewActChargeOnShopListener).getChargeId()
                    egaisAct2 = egaisService.getExchangeDocument(chargeId)
                    egaisAct = egaisService.getActDocument(chargeId)

                    // If either document is missing, positions keep their previous value.
                    if (egaisAct2 != null && egaisAct != null) {
                        positions = egaisService.findPositions(egaisAct!!.id)
                    }
                } else {
                    positions = ArrayList()
                }
            }

            private var cursor: Cursor2<ProductPosition>? = null

            override fun refresh() {
                // The cursor is set even when the act was not found, so the list shows whatever
                // positions holds.
                adapter!!.source = cursor
                if (null != egaisAct) {
                    // The title is filled from a template with the act number.
                    activity!!.title = String.format(getString(R.string.egais_view_act_charge_on_shop_f_caption_template), egaisAct!!.number)
                    updateViews()
                } else {
                    AlertDialogObservable.showResourceWithListener(R.string.can_not_connect_to_utm, View.OnClickListener { activity!!.finish() }, fragmentManager).subscribe()
                }
            }
        }
    }

    /**
     * Fills the summary from positions, e.g. three positions show "3" with zero decimal places.
     */
    private fun updateViews() {
        var totalQuantity = BigDecimal.ZERO

        for (q in positions) {
            // Quantities are accumulated with QuantityMath.addQuantity, starting from zero.
            totalQuantity = QuantityMath.addQuantity(totalQuantity, q.quantity)
        }

        tvTotalPositions.text = MoneyFormatter.formatDecimal(BigDecimal(positions.size), 0)
        tvTotalQuantity.text = MoneyFormatter.formatDecimal(totalQuantity, 0)

        if (egaisAct != null) {
            // The state and the charge-on reason are mapped to string resources by their
            // formatters; the note shows extra2 as it is.
            tvState.setText(ru.obvonex.tabletpos.ui.format2.StatusFormatter.INSTANCE.getTextRes(egaisAct!!.state))
            tvReason.text = getString(StateFormatter.INSTANCE.getTextRes(egaisAct!!.typeChargeOn))
            tvNote.text = egaisAct!!.extra2
        }
    }

    /**
     * A stateless zip function that pairs the task with its subscription set.
     */
    private object PairCreator : Func2<ActivityCallbacks, Set<Cursor2<*>>, Pair<ActivityCallbacks, Set<Cursor2<*>>>> {
        override fun call(task: ActivityCallbacks, cursor: Set<Cursor2<*>>): Pair<ActivityCallbacks, Set<Cursor2<*>>> {
            return Pair(task, cursor)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cancelling here stops a late result from calling refresh after the fragment is
        // destroyed.
        loadSubscription?.unsubscribe()
        super.onDestroy()
    }

    /**
     * Implemented by the host activity to supply the id of the act to show.
     */
    interface EgaisViewActChargeOnShopListener {
        fun getChargeId(): Long
    }
}
