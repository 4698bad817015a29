/*
 * Shows one write-off act: it loads the exchange document, the write-off document and that act's
 * marked positions, then fills a list, the totals, state, reason, note and activity title.
 * loadData starts loadData3, which zips a loader from createLoader with
 * ActivityItemsObservable.create(loader) on a new thread and delivers the pair on the main thread.
 * The loader's getSubscriptions fills the shared fields document, actWriteOff and items. Its
 * refresh, run from onNext, pushes them into the views. onDestroyView unsubscribes the pending
 * load, and tapping a row opens a dialog with that position's details.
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

import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashSet

import ru.obvonex.common.QuantityMath
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.SimpleListCursor
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition2
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks
import ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity
import ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.format.MoneyFormatter
import ru.obvonex.tabletpos.ui.format2.ActStateFormatter
import ru.obvonex.tabletpos.ui.format2.ActTypeFormatter

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Func2
import rx.schedulers.Schedulers

import kotterknife.bindView

class EgaisViewActWriteOffFragment : BaseFragment() {

    /**
     * Set by loadState. It is only tested for null, as a condition for loading items.
     */
    private var document: ExchangeDocument? = null

    /**
     * Stays null until loadState finds the act. refresh, updateTotals and both menu actions read
     * it, and a null value there means the data is missing.
     */
    private var actWriteOff: WriteOffDocument? = null

    private var adapter: ListAdapter? = null

    /**
     * Kept so onDestroyView can cancel a load still running. Otherwise refresh would later reach
     * views that are gone.
     */
    private var loadSubscription: Subscription? = null

    val tvTotalPositions: TextView by bindView(R.id.total_positions)
    val tvTotalQuantity: TextView by bindView(R.id.total_quantity)

    val tvState: TextView by bindView(R.id.state)
    val tvReason: TextView by bindView(R.id.reason)
    val tvNote: TextView by bindView(R.id.note)

    /**
     * Replaced as a whole by loadState. When either document is missing for a listener host, the
     * earlier list is kept, which at first is empty.
     */
    private var items: List<MarkedPosition2> = ArrayList();

    override fun getLayoutId(): Int = R.layout.fragment_egais_view_act_write_off

    override fun requiresHostListener(): Boolean = false

    override fun loadData() {
        super.loadData()
        // Loads only while wasResumed is false, so a call after the fragment has already resumed
        // does not fetch the act again.
        if (!wasResumed) {
            loadData3()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // The inflater is force-unwrapped, so a null one throws here.
        inflater!!.inflate(R.menu.egais_view_act_write_off_fragment, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        setupList(view)

        // Without this the fragment's menu, and with it both document actions, would not be shown.
        setHasOptionsMenu(true)

        return view!!
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        var result: Boolean = true
        when (item!!.itemId) {
            R.id.action_utm_doc_status_history -> {
                val siteIntent = Intent(context, EgaisTtnStatusHistoryActivity::class.java)
                // This needs a loaded actWriteOff, else it does nothing. Its id is passed as the
                // Ttn id.
                EgaisTtnStatusHistoryActivity.companion.putTtnId(siteIntent, (actWriteOff ?: return true).getId())
                startActivityForResult(siteIntent, abstractActivity.requestCodeFor(EgaisTtnStatusHistoryActivity::class.java))
            }
            R.id.action_utm_doc_related_documents -> {
                val siteIntent = Intent(context, EgaisTtnRelatedDocumentsActivity::class.java)
                EgaisTtnRelatedDocumentsActivity.companion.putTtnId(siteIntent, (actWriteOff ?: return true).getId())
                startActivityForResult(siteIntent, abstractActivity.requestCodeFor(EgaisTtnRelatedDocumentsActivity::class.java))
            }
            else -> {
                // Any other item, such as home, falls through to the base handling and its result.
                result = super.onOptionsItemSelected(item)
            }
        }
        return result
    }

    override fun onDestroyView() {
        loadSubscription?.unsubscribe()
        loadSubscription = null
        super.onDestroyView()
    }

    private fun setupList(view: View) {
        // The adapter starts with no cursor, so the list is empty until refresh sets the source.
        adapter = ListAdapter(activity!!, null)

        val list = view.findViewById<android.view.View>(R.id.list) as ListView
        list.adapter = adapter
        // The message fills the template with the display name, alcCode, quantity formatted with 0
        // as the scale argument, and serialCode. A position whose productInfo is null throws at
        // the force-unwrap.
        list.onItemClickListener = AdapterView.OnItemClickListener{ parent, view, position, id ->
            val item = adapter!!.getItem(position)
            val i = ProductInfo
            val s = String
            val message = s.format(getString(R.string.egais_view_act_write_off_f_position_info_template), i.formatDisplayName(item.productInfo),
                    item.productInfo!!.alcCode, MoneyFormatter.formatDecimal(item.quantity, 0), item.serialCode)
            AlertDialogObservable.showMessage(message, fragmentManager).subscribe()
        }
    }

    private fun loadData3() {
        val resultSubscriber = object : Subscriber<Pair<ActivityCallbacks, Set<Cursor2<*>>>>() {
            // Errors are logged, then the connection error is shown and closing it finishes the
            // activity.
            override fun onError(error: Throwable) {
                Crashlytics.logException(error);
                error.printStackTrace();
                AlertDialogObservable.showResourceWithListener(R.string.can_not_connect_to_utm,
                        View.OnClickListener { activity?.finish() }, fragmentManager).subscribe()
            }

            override fun onCompleted() {
            }

            override fun onNext(value: Pair<ActivityCallbacks, Set<Cursor2<*>>>) {
                // The first value of the pair is the same loader, so its refresh runs here on the
                // main thread once the items observable emits.
                value.first!!.refresh()
            }
        }

        // Pairs the loader with the set that ActivityItemsObservable emits, so that onNext
        // receives both.
        val creator: Func2<ActivityCallbacks, kotlin.collections.Set<Cursor2<*>>, Pair<ActivityCallbacks, kotlin.collections.Set<Cursor2<*>>>> =
                Func2 {
                    a: ActivityCallbacks, set: Set<Cursor2<*>> -> Pair<ActivityCallbacks, Set<Cursor2<*>>>(a, set) }

        // The same loader both receives the loaded data and refreshes the UI afterwards
        val loader = createLoader()
        // Observable.just(loader) emits once, so the zip emits at most one pair. The progress
        // dialog opens when the subscription starts and closes on completion or error. Work
        // subscribed upstream runs on a new thread, and the results arrive on the main thread.
        loadSubscription = Observable.just(loader).zipWith(
                ActivityItemsObservable.create(loader), creator)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Action0{ ProgressDialogFragment.newInstance().showIn(fragmentManager) })
                .doOnTerminate(Action0{ ProgressDialogFragment.dismissExisting(fragmentManager) })
                .subscribe(resultSubscriber)

    }

    fun createLoader(): ActivityCallbacks {
        return object : ActivityCallbacks {
            /**
             * Built in getSubscriptions from the loaded items and read in refresh, which hands it
             * to the adapter.
             */
            private var cursor: Cursor2<MarkedPosition2>? = null

            override fun getSubscriptions(): MutableSet<Cursor2<*>>? {
                loadState()
                cursor = SimpleListCursor(items)
                // Always returns an empty set, so the set in the zipped pair never holds cursors.
                return HashSet<Cursor2<*>>()
            }

            /**
             * A host that is not an EgaisViewActWriteOffListener gets an empty list, while
             * document and actWriteOff keep their earlier values.
             */
            private fun loadState() {
                val activity = activity
                if (activity is EgaisViewActWriteOffListener) {
                    val documentId = activity.getDocumentId()
                    document = egaisService.getExchangeDocument(documentId)
                    actWriteOff = egaisService.getWriteOffDocument(documentId)
                    val doc = actWriteOff
                    // Records are fetched by the write-off act's id, and only when both lookups
                    // found something.
                    if (document != null && doc != null) {
                        items = egaisService.findUtmDocumentRecords(doc.getId())
                    }
                } else {
                    items = ArrayList<MarkedPosition2>()
                }
            }

            override fun refresh() {
                // Replaces the adapter's source even when actWriteOff is null, so the list shows
                // whatever items loadState left.
                adapter!!.setSource(cursor)
                val doc=actWriteOff
                if (doc != null) {
                    activity!!.title = String.format(getString(R.string.egais_view_act_write_off_f_caption_template),
                            doc.number)
                    updateTotals()
                } else {
                    // A missing act is shown as the connection error, and dismissing it finishes
                    // the activity, just as on a load error.
                    AlertDialogObservable.showResourceWithListener(R.string.can_not_connect_to_utm,
                            View.OnClickListener { activity!!.finish() }, fragmentManager).subscribe()
                }
            }
        }
    }

    /**
     * Sums quantities with QuantityMath.addQuantity from zero. For example, two positions of 2 and
     * 3 show a position count of 2 and a total of 5, both formatted with scale argument 0. For an
     * empty list, both show zero.
     */
    private fun updateTotals() {
        var totalQty = BigDecimal.ZERO
        for (item in items) {
            totalQty = QuantityMath.addQuantity(totalQty, item.quantity)
        }
        tvTotalPositions.text = MoneyFormatter.formatDecimal(BigDecimal(items.size), 0)
        tvTotalQuantity.text = MoneyFormatter.formatDecimal(totalQty, 0)
        val doc = actWriteOff
        if (doc != null) {
            // State is set from a string resource id. Reason goes through getString, and both
            // formatters map the act's value to that id.
            tvState.setText(ActStateFormatter.INSTANCE.getTextRes(doc.state))
            tvReason.text = getString(ActTypeFormatter.INSTANCE.getTextRes(doc.reason))
            tvNote.text = doc.note
        }
    }

    /**
     * The host activity must implement this to name the act to load. Without it, loadState leaves
     * the list empty.
     */
    interface EgaisViewActWriteOffListener {
        fun getDocumentId(): Long
    }

    /**
     * Rows reuse recycled views and keep their TextViews in a ViewHolder stored as the row's tag,
     * to avoid repeated findViewById calls.
     */
    private class ListAdapter(context: Context, cursor: Cursor2<MarkedPosition2>?) : DataSourceAdapter<MarkedPosition2>(cursor) {
        private val inflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder
            // A new row is inflated only when no recycled view is given. Otherwise the holder is
            // read back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_view_act_write_off, parent, false)
                holder = ViewHolder()
                holder.nameView = view!!.findViewById<android.view.View>(R.id.name) as TextView
                holder.quantityView = view.findViewById<android.view.View>(R.id.quantity) as TextView
                view.setTag(holder)
            } else {
                holder = view.tag as ViewHolder
            }
            val item = getItem(position)
            // The name comes from ProductInfo.formatDisplayName and the quantity is formatted with
            // scale argument 0, as in the click dialog.
            holder.nameView!!.text = ProductInfo.formatDisplayName(item.productInfo)
            holder.quantityView!!.text = MoneyFormatter.formatDecimal(item.quantity, 0)
            view.setTag(holder)
            return view
        }

        /**
         * Holds the two TextViews found once per inflated row. getView fills them for each
         * position.
         */
        class ViewHolder {
            var nameView: TextView? = null
            var quantityView: TextView? = null
        }
    }

}
