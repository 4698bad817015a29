/*
 * Shows a screen that lists EGAIS transfer-from-shop documents for a date range and a set of
 * transfer states, and opens a document when its row is tapped. Layout, adapter and click handlers
 * are set up in onCreateContent. On first init, onPostInit loads the saved filter into the date
 * editor and status field. The Apply button writes the filter back to AppSettings and reloads.
 * ensureReady does the sync and the query on a new thread, then passes the resulting cursor to the
 * inner adapter on the main thread. The refresh menu item sets refreshRequested so that the next
 * load syncs in the foreground.
 */
package ru.obvonex.tabletpos.ui.activities.egais.transfer_from_shop

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.github.clans.fab.FloatingActionButton
import kotterknife.bindView
import ru.obvonex.common.DateUtils
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.AppSettings
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.EngineProvider
import ru.obvonex.tabletpos.engine.data.SimpleListCursor
import ru.obvonex.tabletpos.engine.data.filter.SecondaryOperandPair
import ru.obvonex.tabletpos.engine.data.query.Value
import ru.obvonex.tabletpos.engine.data.query.ValueFactory
import ru.obvonex.tabletpos.engine.egais.UtmSyncService
import ru.obvonex.tabletpos.engine.filter.TransferFromShopStatusFilter
import ru.obvonex.tabletpos.engine.egais2.TransferDocument
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.ui.activities.AbstractActivity
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.format2.StatusFormatter2
import ru.obvonex.tabletpos.ui.widget.DateRangeField
import ru.obvonex.tabletpos.ui.widget.Drawer
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers

class EgaisTransferFromShopListActivity : AbstractActivity() {

    val drawerFilter: Drawer by bindView(R.id.filter_drawer)
    val headText: TextView by bindView(R.id.head_text)
    val editStatusFilter: MultiboxEditText by bindView(R.id.edit_filter_status)
    val list: ListView by bindView(R.id.list)
    val buttonAdd: FloatingActionButton by bindView(R.id.button_add)

    /**
     * Holds the date interval and statuses that are persisted in AppSettings; it is created in
     * onPostInit, and every method that uses it relies on onPostInit having run first.
     */
    private var filter: TransferFromShopStatusFilter? = null
    /**
     * Status selection being edited. It is filled from the filter on load, replaced by the dialog,
     * and copied back into the filter only when saveFilter runs.
     */
    private var statusFilter: List<TransferDocument.TransferState>? = null


    private var dateIntervalEditor: DateRangeField? = null

    /**
     * Set only by refresh and cleared by onNext or onError, so it affects just the one load it
     * requested.
     */
    private var refreshRequested = false

    private var adapter: EgaisTransferFromShopListAdapter? = null

    /**
     * The filter is loaded from AppSettings only on first initialization. Every later call
     * just reloads the list with the filter already held.
     */
    override fun onPostInit() {
        // Also refreshes the header and the status text once, in that order after the filter is
        // loaded, because both read values the load just set.
        if (!initialized) {
            filter = TransferFromShopStatusFilter(stateKey)
            loadFilterFromParameters()
            initStatusFilterText()
            checkLogin()
        }
        ensureReady()
    }


    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_egais_transfer_from_shop_list)

        // The adapter starts with no cursor; rows appear only after ensureReady delivers one
        // through setSource.
        adapter = EgaisTransferFromShopListAdapter(null)

        dateIntervalEditor = DateRangeField(findViewById<android.view.View>(R.id.edit_date_interval) as EditText)

        list.setAdapter(adapter)
        list.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val transferDocument = adapter!!.getItem(position)
                val intent = Intent(this@EgaisTransferFromShopListActivity, EgaisViewTransferFromShopActivity::class.java)
                // Only the document id is passed; the viewer activity is started for a result
                // under the request code for its class.
                intent.putExtra(EgaisViewTransferFromShopActivity.companion.intentExtraKey, transferDocument.id)
                startActivityForResult(intent, requestCodeFor(EgaisViewTransferFromShopActivity::class.java))
            }
        })
        findViewById<android.view.View>(R.id.button_apply)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (drawerFilter.isOpen()) {
                    drawerFilter.setOpen(false, true)
                }

                // Order matters: saveFilter copies the editor range and statuses into the filter,
                // checkLogin redraws the header from that interval, and ensureReady queries with
                // it; reloading first would use the old range.
                saveFilter()
                checkLogin()
                ensureReady()
            }
        })

        buttonAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                launchActivity(EgaisSendTransferFromShopActivity::class.java)
            }
        })

        editStatusFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                showFilterDialog()
            }
        })

    }

    /**
     * Called once from onPostInit after loadFilterFromParameters, so statusFilter is already set
     * when the text is built.
     */
    private fun initStatusFilterText() {
        updateStatusFilterText()
    }

    private fun ensureReady() {
        Observable.create(object : Observable.OnSubscribe<Cursor2<TransferDocument>> {
            override fun call(subscriber: Subscriber<in Cursor2<TransferDocument>>) {
                // A manual refresh synchronizes right away and reports its error; otherwise sync runs in the background
                if (refreshRequested) {
                    val err = egaisService.syncAndGetError()
                    if (!TextUtils.isEmpty(err)) {
                        // Stops before the query runs, so the list keeps its previous contents and
                        // onError shows the message.
                        subscriber.onError(Exception(err))
                        return
                    }
                } else {
                    UtmSyncService.startSync(this@EgaisTransferFromShopListActivity)
                }

                val interval = filter!!.getInterval()
                val primary = ValueFactory.pair(interval.dateFrom, interval.dateTo)
                var secondary: Value? = null
                // If statusFilter is null or empty, secondary stays null and only the date pair is
                // passed. A selection such as two states becomes a list of their two enum names.
                if (null != statusFilter) {
                    if (statusFilter!!.isNotEmpty()) {
                        secondary = ValueFactory.listValue(
                                statusFilter!!.map { state -> state.name }
                        )
                    }
                }
                // The date pair is the primary operand and the optional state-name list is the
                // secondary one; both go to selectDocuments together with the transfer DAO
                // operand.
                val pair = SecondaryOperandPair(primary, secondary)

                val transferDao = EngineProvider.getEngine().getTransferDao()
                val list = egaisStorage.selectDocuments(
                        pair,
                        transferDao.getOperand(false)
                )
                // The plain list is wrapped in a cursor because the adapter takes a Cursor2
                // source.
                val cursor = SimpleListCursor(list)

                subscriber.onNext(cursor)
                subscriber.onCompleted()
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Action0 {
                    override fun call() {
                        ProgressDialogFragment.newInstance()
                                .setMessageResource(R.string.wait_loading_data)
                                .showIn(supportFragmentManager)
                    }
                })
                .doOnTerminate(object : Action0 {
                    override fun call() {
                        ProgressDialogFragment.dismissExisting(supportFragmentManager)
                    }
                })

                .subscribe(object : Subscriber<Cursor2<TransferDocument>>() {
                    override fun onCompleted() { }
                    // The exception message is the error text from syncAndGetError or the message
                    // of whatever the query threw.
                    override fun onError(e: Throwable) {
                        refreshRequested = false
                        AlertDialogFragment.newInstance()
                                .setMessage(e.message)
                                .showIn(supportFragmentManager)
                    }

                    override fun onNext(data: Cursor2<TransferDocument>) {
                        adapter!!.setSource(data)
                        refreshRequested = false
                    }
                })
    }


    private fun checkLogin() {

        // Puts the current filter interval into the header text, formatted with the default date
        // format into the head template.
        val interval = filter!!.getInterval()

        val dateRangeString = String.format(getString(R.string.egais_ttn_list_a_head_text_template),
                DateUtils.formatDateDefault(interval.dateFrom),
                DateUtils.formatDateDefault(interval.dateTo))

        headText.setText(dateRangeString)
    }

    private fun showFilterDialog() {
        // Every TransferState value is offered. Labels come from the same status text resources
        // the rows use.
        val dialog = MultiSelectDialog<TransferDocument.TransferState>(
                this,
                getString(R.string.egais_ttn_list_a_filter_header_dialog),
                getString(R.string.egais_ttn_list_a_filter_select_all),
                TransferDocument.TransferState.values().toList(),
                object : MultiSelectDialog.LabelProvider<TransferDocument.TransferState> {
                    override fun getLabel(item: TransferDocument.TransferState): String {
                        return getString(StatusFormatter2.INSTANCE.getTextRes(item))
                    }
                }
        )

        dialog.setSelectionListener(object : MultiSelectDialog.SelectionListener<TransferDocument.TransferState> {
            override fun onSelected(items: MutableList<TransferDocument.TransferState>?) {
                // A null result leaves the previous selection untouched; a non-null list replaces
                // it but is not saved until Apply is pressed.
                if (items != null) {
                    statusFilter = items
                    updateStatusFilterText()
                }
            }
        })

        // Opens the dialog with the current selection pre-set.
        dialog.show(statusFilter)
    }

    private fun updateStatusFilterText() {
        // Shows the "all" string only when the count equals the number of enum values. Otherwise
        // the count goes into the template, for example "3" when three states are chosen. An empty
        // selection also takes the template path, with "0".
        val text = if (statusFilter!!.size == TransferDocument.TransferState.values().size) {
            getString(R.string.egais_ttn_list_a_status_filter_all)
        } else {
            getString(R.string.egais_ttn_list_a_status_filter, statusFilter!!.size.toString())
        }
        editStatusFilter.setText(text)
    }

    private fun loadFilterFromParameters() {
        val parameters = AppSettings.getInstance()
        // Fills the filter from AppSettings, then copies its statuses into statusFilter and its
        // interval into the date editor, so what the user sees matches the stored filter.
        filter!!.load(parameters)
        statusFilter = filter!!.getStatuses()
        dateIntervalEditor!!.setRange(filter!!.getInterval())
    }

    private fun saveFilter() {
        // The editor range and pending statuses overwrite the filter before it is written to
        // AppSettings, so the next first-time init restores them.
        filter!!.setInterval(dateIntervalEditor!!.getRange())
        filter!!.setStatuses(statusFilter!!)
        val parameters = AppSettings.getInstance()
        filter!!.save(parameters)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.egais_doc_sync_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            R.id.action_refresh -> {
                // Consumes the event; any other item falls through to the superclass.
                refresh()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The flag must be set before ensureReady, because the background call reads it to choose a
     * foreground sync.
     */
    private fun refresh() {
        refreshRequested = true
        ensureReady()
    }

    override fun isEditMode(): Boolean {
        // Edit mode depends on the current user holding the EGAIS movement right, as reported by
        // performOperation.
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_MOVEMENT);
    }

    private inner class EgaisTransferFromShopListAdapter : TextDataAdapter<TransferDocument> {
        constructor(cursor: Cursor2<TransferDocument>?) : super(R.layout.item_egais_ttn_list, cursor)

        /**
         * Reuses convertView when given, keeping the looked-up child views in its tag so
         * findViewById runs only once per inflated row.
         */
        override fun bindView(position: Int, convertView: View?, parent: ViewGroup, layout: Int): View {
            val viewHolder: ViewHolder

            val view: View
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(layout, null)
                viewHolder = ViewHolder()

                viewHolder.dateView = view.findViewById<android.view.View>(R.id.date) as TextView
                viewHolder.statusButton = view.findViewById<android.view.View>(R.id.status) as ImageButton
                viewHolder.nameView = view.findViewById<android.view.View>(R.id.name) as TextView
                viewHolder.stateView = view.findViewById<android.view.View>(R.id.state) as TextView
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = view.getTag() as ViewHolder
            }

            val doc = getItem(position)
            // A null item leaves the recycled row showing its previous contents.
            if (doc != null) {
                viewHolder.statusButton!!.setImageResource(doc.state.iconRes)
                viewHolder.nameView!!.setText(doc.transferNumber)
                // The same state is shown twice: as an icon from the state itself and as text from
                // StatusFormatter2.
                viewHolder.stateView!!.setText(StatusFormatter2.INSTANCE.getTextRes(doc.getState()))
                viewHolder.dateView!!.setText(DateUtils.formatDateDefault(doc.getTransferDate()))
            }

            return view
        }

        private inner class ViewHolder {
            internal var statusButton: ImageButton? = null
            internal var nameView: TextView? = null
            internal var stateView: TextView? = null
            internal var dateView: TextView? = null
        }
    }

    companion object {
        /**
         * Passed to TransferFromShopStatusFilter as its key when the filter is created in
         * onPostInit.
         */
        private val stateKey = "_egais_transfer_from_shop_list"
    }
}
