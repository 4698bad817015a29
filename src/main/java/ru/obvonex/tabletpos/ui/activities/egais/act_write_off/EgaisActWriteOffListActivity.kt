/*
 * Shows EGAIS write-off acts filtered by a date interval and a set of states, with the filter kept
 * in app settings under PrefsKey. onCreateContent builds the views and listeners, and onPostInit
 * restores the filter on the first pass and then calls loadDocuments. loadDocuments runs on a new
 * thread: it either runs a blocking server sync (after the refresh menu item) or starts
 * UtmSyncService, then queries local storage and hands a cursor to the adapter on the main thread.
 * Apply saves the filter and reloads, the add button picks a reason and opens the create screen,
 * and tapping a row opens that act.
 */
package ru.obvonex.tabletpos.ui.activities.egais.act_write_off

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
import ru.obvonex.tabletpos.engine.data.filter.OptionalOperandPair
import ru.obvonex.tabletpos.engine.data.query.Value
import ru.obvonex.tabletpos.engine.data.query.ValueFactory
import ru.obvonex.tabletpos.engine.egais.UtmSyncService
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument
import ru.obvonex.tabletpos.engine.filter.WriteOffStatusFilter
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.ui.activities.AbstractActivity
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.format2.ActStateFormatter
import ru.obvonex.tabletpos.ui.format2.ActTypeFormatter
import ru.obvonex.tabletpos.ui.widget.DateRangeField
import ru.obvonex.tabletpos.ui.widget.Drawer
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText

class EgaisActWriteOffListActivity : AbstractActivity() {
    /**
     * Created with a null source in onCreateContent; every successful load swaps in a new cursor.
     */
    private lateinit var adapter: TextDataAdapter<WriteOffDocument>
    /**
     * Holds the saved interval and states; loadDocuments and updateHeadText read the interval from
     * here, not from the date field, so date edits count only after Apply.
     */
    private lateinit var filter: WriteOffStatusFilter
    private lateinit var dateRangeField: DateRangeField
    /**
     * Set only by refreshFromServer and read inside loadDocuments' background block; it is cleared
     * after a successful load or a failed sync.
     */
    private var refreshRequested: Boolean = false

    /**
     * Null or empty means the query gets no state condition; updateStatusFilterText and
     * saveFilters dereference it with !!, so it must be non-null once restoreFilters has run.
     */
    private var selectedStatuses: List<WriteOffDocument.WriteOffDocumentState>? = null

    /**
     * Each of these getters looks the view up again on every access.
     */
    val headText: TextView
        get() = findViewById(R.id.head_text)

    val editStatusFilter: MultiboxEditText
        get() = findViewById(R.id.edit_filter_status)

    val drawerFilter: Drawer
        get() = findViewById(R.id.filter_drawer)

    /**
     * Edit mode depends on the user holding the EGAIS write-off right.
     */
    override fun isEditMode(): Boolean {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF)
    }

    /**
     * Filter setup runs only when not yet initialized, but documents reload on every call.
     * restoreFilters must come before updateFilterViews, which reads selectedStatuses, and it
     * needs dateRangeField from onCreateContent.
     */
    override fun onPostInit() {
        if (!initialized) {
            filter = WriteOffStatusFilter(PrefsKey)
            restoreFilters()
            updateFilterViews()
            updateHeadText()
        }
        loadDocuments()
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_egais_act_write_off_list)
        val editInterval = findViewById<EditText>(R.id.edit_date_interval)
        dateRangeField = DateRangeField(editInterval)
        adapter = EgaisActWriteOffListAdapter(null)
        findViewById<ListView>(R.id.list).adapter = adapter
        findViewById<ListView>(R.id.list).setOnItemClickListener { _, _, position, _ ->
            val item = adapter.getItem(position) as WriteOffDocument
            val intent = Intent(this@EgaisActWriteOffListActivity, EgaisViewActWriteOffActivity::class.java)
            // Only the document id is passed; the view screen gets the rest itself.
            intent.putExtra(EgaisViewActWriteOffActivity.companion.intentExtraKey, item.id)
            startActivityForResult(intent, requestCodeFor(EgaisViewActWriteOffActivity::class.java))
        }
        // Apply: the filter is saved before updateHeadText and loadDocuments because both read
        // filter.interval.
        findViewById<View>(R.id.button_apply).setOnClickListener {
            if (drawerFilter.isOpen) {
                drawerFilter.setOpen(false, true)
            }
            saveFilters()
            updateHeadText()
            loadDocuments()
        }

        findViewById<View>(R.id.button_add).setOnClickListener {
            ItemPickerDialog<WriteOffDocument.WriteOffReason>(
                    this@EgaisActWriteOffListActivity,
                    getString(R.string.egais_act_write_off_list_a_select_act_write_off_type),
                    WriteOffDocument.WriteOffReason.values(),
                    ListSelectDialog.ResultListener { index ->
                        index?.let {

                            val intent = Intent(this@EgaisActWriteOffListActivity, EgaisSendActWriteOffActivity::class.java)
                            // The index maps back into values(), the same array given to the
                            // picker, and the enum name is passed as the type.
                            intent.putExtra("inType", WriteOffDocument.WriteOffReason.values()[it].name)
                            startActivityForResult(intent, requestCodeFor(EgaisSendActWriteOffActivity::class.java))
                        }
                    },
                    object : ItemPickerDialog.ItemLabelProvider<WriteOffDocument.WriteOffReason> {
                        override fun provideLabel(item: WriteOffDocument.WriteOffReason): String {
                            return getString(ActTypeFormatter.INSTANCE.getTextRes(item))
                        }
                    }).show(null)
        }


        editStatusFilter.setOnClickListener { showStatusFilterDialog() }
    }

    private fun updateFilterViews() {
        updateStatusFilterText()
    }

    private fun loadDocuments() {
        Observable.create<Cursor2<WriteOffDocument>> { subscriber ->
            if (refreshRequested) {
                val error = egaisService.syncAndGetError()
                if (!TextUtils.isEmpty(error)) {
                    // Resetting here stops the next plain load from repeating the blocking sync.
                    refreshRequested = false
                    subscriber.onError(Exception(error))
                    return@create
                }
            } else {
                // Without a refresh request, a background sync is started and local data is shown
                // at once.
                UtmSyncService.startSync(this)
            }
            val interval = filter.interval
            val filterStatuses: Value?
            if (selectedStatuses == null || selectedStatuses!!.isEmpty()) {
                filterStatuses = null
            } else {
                // States go to the query by enum name, e.g. two selected states give a list of
                // their two names.
                filterStatuses = ValueFactory.listValue(ArrayList(selectedStatuses!!.map { it.name }))
            }
            val dateFilterPair = ValueFactory.pair(interval.dateFrom, interval.dateTo)
            // Combines the saved date range with the optional state list and passes the engine's
            // item query.
            val source = egaisStorage.selectItems(
                    OptionalOperandPair(dateFilterPair, filterStatuses),
                    EngineProvider.getEngine().itemQuery.getItem(false))
            subscriber.onNext(SimpleListCursor(source))
            subscriber.onCompleted()
        }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { ProgressDialogFragment.newInstance().setMessageResource(R.string.wait_loading_data).showIn(supportFragmentManager) }
                .doOnTerminate { ProgressDialogFragment.dismissExisting(supportFragmentManager) }
                .subscribe(object : Subscriber<Cursor2<WriteOffDocument>>() {
                    override fun onCompleted() {
                    }

                    // The exception text, such as the sync error, is shown in an alert; the list
                    // keeps its previous contents.
                    override fun onError(e: Throwable) {
                        AlertDialogFragment.newInstance().setMessage(e.message).showIn(supportFragmentManager)
                    }

                    override fun onNext(actTransferFromCursor: Cursor2<WriteOffDocument>) {
                        adapter.setSource(actTransferFromCursor)
                        // Cleared here and on a failed sync, so only the load started by a refresh
                        // waits for the server sync.
                        refreshRequested = false
                    }
                })
    }

    /**
     * The header shows the saved interval's start and end dates in the default date format.
     */
    private fun updateHeadText() {
        val interval = filter.interval
        val text = String.format(getString(R.string.egais_ttn_list_a_head_text_template),
                DateUtils.formatDateDefault(interval.dateFrom), DateUtils.formatDateDefault(interval.dateTo))
        headText.text = text
    }

    /**
     * Opens a multi-select of all states with the current selection pre-checked; labels come from
     * ActStateFormatter.
     */
    private fun showStatusFilterDialog() {
        MultiSelectDialog<WriteOffDocument.WriteOffDocumentState>(
                this,
                getString(R.string.egais_ttn_list_a_filter_header_dialog),
                getString(R.string.egais_ttn_list_a_filter_select_all),
                WriteOffDocument.WriteOffDocumentState.values().asList(),
                object : MultiSelectDialog.LabelProvider<WriteOffDocument.WriteOffDocumentState> {
                    override fun getLabel(item: WriteOffDocument.WriteOffDocumentState): String {
                        return getString(ActStateFormatter.INSTANCE.getTextRes(item))
                    }
                }).apply {
            setSelectionListener {
                // A null result is ignored. Otherwise the choice updates only the in-memory
                // selection and its text, and is saved on Apply.
                it?.let {
                    selectedStatuses = it
                    updateStatusFilterText()
                }
            }
        }.show(selectedStatuses)
    }

    /**
     * Shows "all" when the count equals the number of states; otherwise the count, e.g. 3 of 5
     * selected fills the template with "3".
     */
    private fun updateStatusFilterText() {
        editStatusFilter.setText(
                if (selectedStatuses!!.size == WriteOffDocument.WriteOffDocumentState.values().size)
                    getString(R.string.egais_ttn_list_a_status_filter_all)
                else
                    getString(R.string.egais_ttn_list_a_status_filter, selectedStatuses!!.size.toString()))
    }

    /**
     * Loads the saved filter, copies its states and pushes its interval into the date field.
     */
    private fun restoreFilters() {
        filter.load(AppSettings.getInstance())
        selectedStatuses = filter.statuses
        dateRangeField.setRange(filter.interval)
    }

    /**
     * Takes the interval from the date field and the states from the current selection, then
     * writes both to settings.
     */
    private fun saveFilters() {
        filter.setInterval(dateRangeField.range)
        filter.statuses = selectedStatuses!!
        filter.save(AppSettings.getInstance())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.egais_doc_sync_menu, menu)
        return true
    }

    /**
     * Only the refresh item is handled here; other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> {
                refreshFromServer()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The flag must be set before loadDocuments so the background block sees it and syncs first.
     */
    private fun refreshFromServer() {
        refreshRequested = true
        loadDocuments()
    }

    /**
     * Binds acts into the TTN list row layout, reusing rows through a holder kept in the view tag.
     */
    private inner class EgaisActWriteOffListAdapter(source: Cursor2<WriteOffDocument>?) : TextDataAdapter<WriteOffDocument>(R.layout.item_egais_ttn_list, source) {
        override fun bindView(position: Int, convertView: View?, parent: ViewGroup, layoutRes: Int): View {
            var result = convertView
            var holder: ViewHolder
            if (convertView == null) {
                // A fresh row is inflated only when there is no recycled view, and its child views
                // are looked up once.
                result = LayoutInflater.from(parent.context).inflate(layoutRes, null)
                holder = ViewHolder()
                holder.dateView = result.findViewById(R.id.date)
                holder.statusButton = result.findViewById(R.id.status)
                holder.nameView = result.findViewById(R.id.name)
                holder.stateView = result.findViewById(R.id.state)
                result.tag = holder
            } else {
                // Recycled rows reuse the holder stored in their tag.
                holder = result!!.tag as ViewHolder
            }
            val item = getItem(position)
            if (item != null) {
                holder.statusButton.setImageResource(item.state.iconRes)
                // The name line is HTML built from the act number and the label of its write-off
                // reason.
                holder.nameView.text = Html.fromHtml(String.format(
                        getString(R.string.egais_ttn_list_a_item_name_shipper_template_html),
                        item.number, getString(ActTypeFormatter.INSTANCE.getTextRes(item.reason))))
                holder.stateView.setText(ActStateFormatter.INSTANCE.getTextRes(item.state))
                holder.dateView.text = DateUtils.formatDateDefault(item.date)
            }
            return result!!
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
         * Settings key passed to WriteOffStatusFilter for loading and saving this screen's filter.
         */
        private val PrefsKey = "_egais_act_write_off_list"
    }
}
