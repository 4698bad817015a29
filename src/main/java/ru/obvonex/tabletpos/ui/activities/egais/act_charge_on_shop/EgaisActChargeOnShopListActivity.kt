/*
 * Shows a filterable list of EGAIS charge-on-shop act documents, opens a document when it is
 * tapped and starts the send screen from the add button. The filter is a date interval plus a set
 * of document states. It lives in a ChargeOnShopStatusFilter that is persisted to AppSettings, is
 * restored once in onPostInit and is written back from the UI when the apply button is pressed.
 * Loading runs on a new thread. On a manual refresh it first syncs and stops on error, otherwise
 * it starts a background sync. It then queries egaisStorage and hands the cursor to the adapter on
 * the main thread. restoreFilterState must run before any load, status-text update or save, since
 * all of them read statusFilter or statuses.
 */
package ru.obvonex.tabletpos.ui.activities.egais.act_charge_on_shop

import kotterknife.bindView
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.github.clans.fab.FloatingActionButton
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import ru.obvonex.common.DateUtils
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.AppSettings
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.EngineProvider
import ru.obvonex.tabletpos.engine.data.SimpleListCursor
import ru.obvonex.tabletpos.engine.data.filter.OperandPair
import ru.obvonex.tabletpos.engine.data.query.ValueFactory
import ru.obvonex.tabletpos.engine.egais.UtmSyncService
import ru.obvonex.tabletpos.engine.filter.ChargeOnShopStatusFilter
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.engine.egais2.ActDocument
import ru.obvonex.tabletpos.engine.egais2.ActDocument.DocState
import ru.obvonex.tabletpos.ui.activities.AbstractActivity
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.format2.StateFormatter
import ru.obvonex.tabletpos.ui.format2.StatusFormatter
import ru.obvonex.tabletpos.ui.widget.DateRangeField
import ru.obvonex.tabletpos.ui.widget.Drawer
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText

class EgaisActChargeOnShopListActivity : AbstractActivity() {

    val drawerFilter: Drawer by bindView(R.id.filter_drawer)
    val headText: TextView by bindView(R.id.head_text)
    val editStatusFilter: MultiboxEditText by bindView(R.id.edit_filter_status)
    val list: ListView by bindView(R.id.list)
    val buttonAdd: FloatingActionButton by bindView(R.id.button_add)

    private lateinit var adapter: ActChargeOnShopAdapter

    private lateinit var dateRangeField: DateRangeField

    /**
     * Set by refreshData and read on the worker thread in loadData to choose between a blocking
     * sync and a background sync. It is cleared after a sync error or once a result reaches
     * onNext.
     */
    private var isRefreshing = false

    /**
     * Null until restoreFilterState runs; updateStatusFilterText and saveFilterState dereference
     * it with !!. An empty list adds no status condition to the query.
     */
    private var statuses: List<ActDocument.DocState>? = null

    private lateinit var statusFilter: ChargeOnShopStatusFilter

    override fun isEditMode(): Boolean = performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_CHARGE_ON)

    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_egais_act_charge_on_shop_list)

        // Starts with no cursor, so the list stays empty until the first loadData delivers one.
        adapter = ActChargeOnShopAdapter(null)

        dateRangeField = DateRangeField(findViewById<android.view.View>(R.id.edit_date_interval) as EditText)
        list.adapter = adapter
        list.setOnItemClickListener { parent, view, position, id ->
            val item = adapter.getItem(position)
            val intent = Intent(this, EgaisViewActChargeOnShopActivity::class.java)
            // The tapped document's id is passed to the view screen; a document with a null id
            // makes the !! throw.
            intent.putExtra(EgaisViewActChargeOnShopActivity.companion.intentExtraKey, item.id!!)
            startActivityForResult(intent, requestCodeFor(EgaisViewActChargeOnShopActivity::class.java))
        }

        // The order matters: saveFilterState copies the date field and statuses into statusFilter,
        // and updateHeadText reads statusFilter.interval. Swapping them would show the previous
        // dates in the header.
        findViewById<android.view.View>(R.id.button_apply)!!.setOnClickListener {
            if (drawerFilter.isOpen) {
                drawerFilter.setOpen(false, true)
            }
            saveFilterState()
            updateHeadText()
            loadData()
        }

        buttonAdd.setOnClickListener {
            launchActivity(EgaisSendActChargeOnShopActivity::class.java)
        }

        editStatusFilter.setOnClickListener { showStatusFilterDialog() }
    }

    private fun setupStatusFilter() {
        updateStatusFilterText()
    }

    /**
     * The initialized guard restores the filter only on the first call, but loadData runs on every
     * call, so each call reloads the list with the current filter.
     */
    override fun onPostInit() {
        if (!initialized) {
            // Must be created before restoreFilterState, which loads the stored values into this
            // object.
            statusFilter = ChargeOnShopStatusFilter(STORAGE_KEY)

            restoreFilterState()
            setupStatusFilter()
            updateHeadText()

            initialized = true
        }
        loadData()
    }

    private fun loadData() {
        // The progress dialog is shown on subscribe and dismissed on terminate, so it closes on
        // both success and error.
        Observable.create { subscriber: Subscriber<in Cursor2<ActDocument>> ->
            // A manual refresh syncs first and reports its error; otherwise sync runs in the background
            if (isRefreshing) {
                // Runs the sync synchronously on the worker thread. A non-empty error string ends
                // the stream with onError, so the alert shows that text and no query runs. The
                // flag is reset so the next load takes the background path.
                val error = egaisService.syncAndGetError()
                if (!TextUtils.isEmpty(error)) {
                    isRefreshing = false
                    subscriber.onError(Exception(error))
                    return@create
                }
            } else {
                UtmSyncService.startSync(this@EgaisActChargeOnShopListActivity)
            }
            val interval = statusFilter.interval
            val intervalOperand = ValueFactory.pair(interval.dateFrom, interval.dateTo)
            // Null when statuses is null or empty; otherwise the list of enum names. For example,
            // two selected states give a list value of those two names.
            val statusOperand = statuses?.let { if (it.isEmpty()) null else ValueFactory.listValue(it.map { it.name }) }
            val statusAndIntervalOperand = OperandPair(intervalOperand, statusOperand)
            val cursor = egaisStorage.selectDocuments(statusAndIntervalOperand,
                    EngineProvider.getEngine().printer.getOperand(false))
            subscriber.onNext(SimpleListCursor<ActDocument>(cursor))
            subscriber.onCompleted()
        }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { ProgressDialogFragment.newInstance().setMessageResource(R.string.wait_loading_data).showIn(supportFragmentManager) }
                .doOnTerminate { ProgressDialogFragment.dismissExisting(supportFragmentManager) }
                .subscribe(object : Subscriber<Cursor2<ActDocument>>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        AlertDialogFragment.newInstance().setMessage(e.message).showIn(supportFragmentManager)
                    }

                    override fun onNext(actChargeOnShopCursor: Cursor2<ActDocument>) {
                        adapter.source = actChargeOnShopCursor
                        // Clearing the flag here makes later automatic loads use the background
                        // sync again.
                        isRefreshing = false
                    }
                })
    }

    private fun updateHeadText() {
        val interval = statusFilter.interval
        // Uses the interval saved in statusFilter, not unsaved edits in the date field.
        headText.text = String.format(getString(R.string.egais_ttn_list_a_head_text_template),
                DateUtils.formatDateDefault(interval.dateFrom),
                DateUtils.formatDateDefault(interval.dateTo))
    }

    private fun showStatusFilterDialog() {
        // Offers every DocState, labelled through StatusFormatter, with the current statuses
        // preselected by show.
        val dlg = MultiSelectDialog<DocState>(
                this@EgaisActChargeOnShopListActivity,
                getString(R.string.egais_ttn_list_a_filter_header_dialog),
                getString(R.string.egais_ttn_list_a_filter_select_all),
                DocState.values().toList<DocState>(),
                object : MultiSelectDialog.LabelProvider<DocState> {
                    override fun getLabel(item: DocState): String = getString(StatusFormatter.INSTANCE.getTextRes(item))
                })
        dlg.setSelectionListener(object : MultiSelectDialog.SelectionListener<DocState> {
            override fun onSelected(selected: List<DocState>?) {
                // A null result keeps the previous selection. A non-null one changes only the
                // local list and its label; nothing is saved or reloaded until apply is pressed.
                if (selected != null) {
                    statuses = selected
                    updateStatusFilterText()
                }
            }
        })
        dlg.show(statuses)
    }

    private fun updateStatusFilterText() {
        this@EgaisActChargeOnShopListActivity.statuses!!.let {
            val text =
                    if (it.size == DocState.values().size) {
                        getString(R.string.egais_ttn_list_a_status_filter_all)
                    } else {
                        getString(R.string.egais_ttn_list_a_status_filter, it.size.toString())
                    }
            editStatusFilter.setText(text)
        }
    }

    private fun restoreFilterState() {
        statusFilter.load(AppSettings.getInstance())

        statuses = statusFilter.statuses
        // Puts the restored interval into the date field so the field and the saved filter start
        // out equal.
        dateRangeField.setRange(statusFilter.interval)
    }

    private fun saveFilterState() {
        // Copies the field range and the chosen statuses into the filter before persisting it
        // under STORAGE_KEY.
        statusFilter.setInterval(dateRangeField.range)
        statusFilter.setStatuses(statuses!!)

        statusFilter.save(AppSettings.getInstance())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_refresh -> {
            refreshData()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.egais_doc_sync_menu, menu)
        return true
    }

    private fun refreshData() {
        // Must be set before loadData so the worker thread performs the blocking sync and reports
        // its error.
        isRefreshing = true
        loadData()
    }

    private inner class ActChargeOnShopAdapter(cursor: Cursor2<ActDocument>?) :
            TextDataAdapter<ActDocument>(R.layout.item_egais_ttn_list, cursor) {

        /**
         * Uses the view holder pattern. A new row inflates the layout and caches its child views
         * in the tag, and a recycled row reuses that holder without searching again.
         */
        override fun bindView(position: Int, convertView: View?, parent: ViewGroup, layoutId: Int): View {
            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                view = LayoutInflater.from(parent.context).inflate(layoutId, null)
                holder = ViewHolder()
                holder.dateView = view!!.findViewById<android.view.View>(R.id.date) as TextView
                holder.statusButton = view.findViewById<android.view.View>(R.id.status) as ImageButton
                holder.nameView = view.findViewById<android.view.View>(R.id.name) as TextView
                holder.stateView = view.findViewById<android.view.View>(R.id.state) as TextView
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            val item = getItem(position)
            // When getItem returns null, the row is returned unchanged, so a recycled row keeps
            // its previous contents.
            if (item != null) {
                holder.statusButton.setImageResource(item.state.iconRes)

                // The name line is built as HTML from the act number and the label for its
                // charge-on type.
                holder.nameView.text = Html.fromHtml(String.format(getString(R.string.egais_ttn_list_a_item_name_shipper_template_html),
                        item.number,
                        getString(StateFormatter.INSTANCE.getTextRes(item.typeChargeOn))))
                holder.stateView.setText(StatusFormatter.INSTANCE.getTextRes(item.state))
                holder.dateView.text = DateUtils.formatDateDefault(item.actDate)
            }
            return view
        }

        private inner class ViewHolder {
            lateinit var statusButton: ImageButton
            lateinit var nameView: TextView
            lateinit var stateView: TextView
            lateinit var dateView: TextView
        }
    }

    companion object {

        /**
         * The key under which the status and date filter is stored in AppSettings.
         */
        private val STORAGE_KEY = "_egais_act_charge_on_shop_list"
    }
}
