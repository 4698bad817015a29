/*
 * Shows a list of EGAIS shop write-off acts, filtered by a date interval and a set of act states,
 * and lets the user open an act or start a new one for a chosen reason. onCreateContent builds the
 * views and listeners. onPostInit then restores the filter from AppSettings on its first run and
 * loads the list. loadList queries egaisStorage on a new thread behind a progress dialog and hands
 * a SimpleListCursor to the inner adapter on the main thread. The date range reaches the query
 * only through filter.interval, which the Apply button updates, while statuses picked in the
 * dialog go into statusFilter straight away.
 */
package ru.obvonex.tabletpos.ui.activities.egais.act_write_off_shop

import android.content.Intent
import android.os.Bundle
import android.text.Html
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
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.EngineProvider
import ru.obvonex.tabletpos.engine.data.SimpleListCursor
import ru.obvonex.tabletpos.engine.data.query.ValueFactory
import ru.obvonex.tabletpos.engine.data.filter.OperandPair
import ru.obvonex.tabletpos.engine.egais.UtmSyncService
import ru.obvonex.tabletpos.engine.egais2.WriteOffAct
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument
import ru.obvonex.tabletpos.engine.filter.WriteOffShopStatusFilter
import ru.obvonex.tabletpos.ui.activities.AbstractActivity
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog
import ru.obvonex.tabletpos.ui.format2.ActTypeFormatter
import ru.obvonex.tabletpos.ui.format2.EgaisStatusFormatter
import ru.obvonex.tabletpos.ui.widget.DateRangeField
import ru.obvonex.tabletpos.ui.widget.Drawer
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Depends on the AbstractActivity lifecycle calling onCreateContent before onPostInit, because
 * dateRange, the adapter and the bound views must exist when the filter is restored and the list
 * is loaded.
 */
class EgaisActWriteOffShopListActivity : AbstractActivity() {

    /**
     * Shows the filter's date interval, set by updateHeadText.
     */
    val headText by bindView<TextView>(R.id.head_text)

    val drawerFilter by bindView<Drawer>(R.id.filter_drawer)
    /**
     * Displays the status selection label and opens the status dialog when tapped.
     */
    val editStatusFilter by bindView<MultiboxEditText>(R.id.edit_filter_status)
    val list by bindView<ListView>(R.id.list)
    val buttonAdd by bindView<FloatingActionButton>(R.id.button_add)

    /**
     * Current status selection, read directly by loadList and updateStatusFilterLabel; it is
     * written to the saved filter only when Apply is pressed.
     */
    private var statusFilter: List<WriteOffAct.WriteOffActState>? = null
    /**
     * Wraps the date interval edit field; it is created in onCreateContent and is null before
     * that.
     */
    private var dateRange: DateRangeField? = null

    private var adapter: EgaisActWriteOffShopListAdapter? = null
    /**
     * When true, the next loadList syncs synchronously instead of starting UtmSyncService.
     */
    private var forceRefresh: Boolean = false

    /**
     * Edit mode follows the result of the EGAIS write-off right check.
     */
    override fun isEditMode(): Boolean {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF)
    }

    override fun onPostInit() {
        // The filter is created and restored from AppSettings only on the first call. Later
        // calls just reload the list. loadFilterState relies on dateRange, which onCreateContent
        // creates, so that must run first.
        if (!initialized) {
            filter = WriteOffShopStatusFilter(TAG)
            // Must come before initFilterLabels, because updateStatusFilterLabel dereferences
            // statusFilter, which is only assigned here.
            loadFilterState()
            initFilterLabels()
            updateHeadText()
        }

        loadList()
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_egais_act_write_off_shop_list)

        // Starts with no source, and loadList's onNext supplies the cursor later.
        adapter = EgaisActWriteOffShopListAdapter(null)

        val edit = findViewById<android.view.View>(R.id.edit_date_interval) as EditText
        dateRange = DateRangeField(edit)

        list.adapter = adapter
        // Opens the selected act for viewing, passing its id under the "inActWriteOffShopId"
        // extra.
        list.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, position, id ->
                val item = adapter!!.getItem(position)

                val intent = Intent(
                    this@EgaisActWriteOffShopListActivity,
                    EgaisViewActWriteOffShopActivity::class.java
                )
                intent.putExtra("inActWriteOffShopId", item.id)

                startActivityForResult(
                    intent,
                    requestCodeFor(EgaisViewActWriteOffShopActivity::class.java)
                )
            }

        // Apply copies the edited date range and the current statuses into the filter, persists
        // them, and reloads, so date edits have no effect until this is pressed.
        findViewById<android.view.View>(R.id.button_apply)!!.setOnClickListener {
            if (drawerFilter.isOpen) {
                drawerFilter.setOpen(false, true)
            }

            saveFilterState()
            updateHeadText()
            loadList()
        }

        // Asks for a write-off reason and starts the send activity for that reason.
        buttonAdd.setOnClickListener{
            ItemPickerDialog(this,
                        getString(R.string.egais_act_write_off_shop_list_a_select_act_write_off_type),
                        WriteOffDocument.WriteOffReason.values(),
                        object : ListSelectDialog.ResultListener {
                            override fun onSelected(integer: Int?) {
                                // A null index means nothing was picked, so no activity starts.
                                if (integer != null) {
                                    val intent = Intent(
                                            this@EgaisActWriteOffShopListActivity,
                                            EgaisSendActWriteOffShopActivity::class.java
                                    )
                                    // The index points into the same values() array that was shown
                                    // in the picker, and the enum name is passed rather than its
                                    // ordinal.
                                    intent.putExtra("inType",
                                            WriteOffDocument.WriteOffReason.values()[integer].name)

                                    startActivityForResult(
                                            intent,
                                            requestCodeFor(EgaisSendActWriteOffShopActivity::class.java)
                                    )
                                }
                            }
                        },
                        object : ItemPickerDialog.ItemLabelProvider<WriteOffDocument.WriteOffReason> {
                            override fun provideLabel(it: WriteOffDocument.WriteOffReason): String {
                                return getString(ActTypeFormatter.INSTANCE.getTextRes(it))
                            }
                        }).show(null)
        }

        editStatusFilter.setOnClickListener { showFilterDialog() }
    }

    private fun initFilterLabels() {
        updateStatusFilterLabel()
    }

    private fun loadList() {
        Observable
            .create<Cursor2<WriteOffAct>> { subscriber ->
                // A forced refresh syncs with UTM right away, otherwise the sync runs in the background
                if (forceRefresh) {
                    // A non-empty error string from the sync is reported through onError, and the
                    // list keeps its old contents.
                    val error = egaisService.syncAndGetError()
                    if (!TextUtils.isEmpty(error)) {
                        forceRefresh = false
                        subscriber.onError(Exception(error))
                        return@create
                    }
                } else {
                    UtmSyncService.startSync(this@EgaisActWriteOffShopListActivity)
                }

                val interval = filter!!.interval
                val filterDate = ValueFactory.pair(interval.dateFrom, interval.dateTo)

                // A null or empty selection yields a null status operand, so only the date pair
                // constrains the query; for example [A, B] becomes a list value of their names "A"
                // and "B".
                val filterStatus = if (statusFilter == null || statusFilter!!.isEmpty()) {
                    null
                } else {
                    val statusValues = statusFilter!!.map { it.name }
                    ValueFactory.listValue(statusValues)
                }

                // getWriteOffActs runs here on the background thread, together with the product
                // lookup passed alongside the filter pair.
                val result: List<WriteOffAct> = egaisStorage.getWriteOffActs(
                    OperandPair(filterDate, filterStatus),
                    EngineProvider.getEngine().getProductQuery().getProduct(false))
                subscriber.onNext(SimpleListCursor(result))
                subscriber.onCompleted()
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                ProgressDialogFragment.newInstance().setMessageResource(R.string.wait_loading_data)
                    .showIn(supportFragmentManager)
            }
            .doOnTerminate { ProgressDialogFragment.dismissExisting(supportFragmentManager) }
            .subscribe(object : Subscriber<Cursor2<WriteOffAct>>() {
                override fun onCompleted() {

                }

                // Shows the sync error text, or the message of any other failure thrown inside
                // create, in an alert dialog.
                override fun onError(e: Throwable) {
                    AlertDialogFragment.newInstance().setMessage(e.message).showIn(supportFragmentManager)
                }

                override fun onNext(cursor: Cursor2<WriteOffAct>) {
                    // Replacing the adapter's source refreshes the visible rows with the new
                    // result.
                    adapter!!.setSource(cursor)
                    // forceRefresh is also cleared after a failed forced sync, so later loads sync
                    // in the background.
                    forceRefresh = false
                }
            })
    }

    /**
     * Fills the head template with the filter's from and to dates, so it reflects the last applied
     * or restored interval, not unsaved edits.
     */
    private fun updateHeadText() {
        val r = filter!!.interval
        val template = getString(R.string.egais_ttn_list_a_head_text_template)
        headText.text = String.format(template, DateUtils.formatDateDefault(r.dateFrom), DateUtils.formatDateDefault(r.dateTo))
    }

    /**
     * Lists every act state, with the current statusFilter preselected.
     */
    private fun showFilterDialog() {
        val dialog = MultiSelectDialog(
            this,
            getString(R.string.egais_ttn_list_a_filter_header_dialog),
            getString(R.string.egais_ttn_list_a_filter_select_all),
            WriteOffAct.WriteOffActState.values().toList(),
            object : MultiSelectDialog.LabelProvider<WriteOffAct.WriteOffActState> {
                override fun getLabel(item: WriteOffAct.WriteOffActState): String {
                    return getString(EgaisStatusFormatter.INSTANCE.getTextRes(item))
                }
            })
        dialog.setSelectionListener(object : MultiSelectDialog.SelectionListener<WriteOffAct.WriteOffActState> {
            override fun onSelected(list: List<WriteOffAct.WriteOffActState>?) {
                // A null result leaves the selection unchanged. Otherwise the new list updates the
                // label immediately but is saved only on Apply.
                if (list != null) {
                    statusFilter = list
                    updateStatusFilterLabel()
                }
            }
        }
        )

        dialog.show(statusFilter)
    }

    /**
     * Shows the "all" text when the selection size equals the number of states. Otherwise it shows
     * the count, so 2 selected states give the template filled with "2"; statusFilter must be
     * non-null here.
     */
    private fun updateStatusFilterLabel() {
        val status: String
        if (statusFilter!!.size == WriteOffAct.WriteOffActState.values().size) {
            status = getString(R.string.egais_ttn_list_a_status_filter_all)
        } else {
            status = getString(R.string.egais_ttn_list_a_status_filter, statusFilter!!.size.toString())
        }
        editStatusFilter.setText(status)
    }

    /**
     * Reads the saved filter from AppSettings, then copies its statuses and interval into the
     * screen state.
     */
    private fun loadFilterState() {
        filter!!.load(AppSettings.getInstance())
        statusFilter = filter!!.statuses
        dateRange!!.setRange(filter!!.interval)
    }

    /**
     * Mirror of loadFilterState: it moves screen state into the filter and writes it to
     * AppSettings.
     */
    private fun saveFilterState() {
        filter!!.interval = dateRange!!.getRange()
        filter!!.statuses = statusFilter!!
        filter!!.save(AppSettings.getInstance())
    }

    /**
     * The flag must be set before loadList, because the background block reads it when it runs.
     */
    private fun forceReload() {
        forceRefresh = true
        loadList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The refresh action forces a synchronous sync before reloading.
            R.id.action_refresh -> {
                forceReload()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.egais_doc_sync_menu, menu)
        return true
    }

    /**
     * Created on the first onPostInit; every filter!! in this class assumes that call has already
     * run.
     */
    private var filter: WriteOffShopStatusFilter? = null

    /**
     * Renders each act as a row with a state icon, a name built from its number and reason, a
     * state text and the act date.
     */
    private inner class EgaisActWriteOffShopListAdapter
        (source: Cursor2<WriteOffAct>?) : TextDataAdapter<WriteOffAct>(R.layout.item_egais_ttn_list, source) {

        override fun bindView(index: Int, convertView: View?, parent: ViewGroup, layoutId: Int): View {
            var convertView = convertView
            val holder: ViewHolder

            // A new row is inflated only when no recycled view is given, and its child views are
            // cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                val inflater = LayoutInflater.from(parent.context)
                convertView = inflater.inflate(layoutId, null)

                holder = ViewHolder()
                holder!!.dateView = convertView!!.findViewById<android.view.View>(R.id.date) as TextView
                holder!!.statusButton = convertView!!.findViewById<android.view.View>(R.id.status) as ImageButton
                holder!!.nameView = convertView!!.findViewById<android.view.View>(R.id.name) as TextView
                holder!!.stateView = convertView!!.findViewById<android.view.View>(R.id.state) as TextView

                convertView!!.setTag(holder)
            } else {
                holder = convertView!!.getTag() as ViewHolder
            }
            val item = getItem(index)
            // When getItem returns null, a recycled row keeps whatever it showed before.
            if (item != null) {
                holder!!.statusButton!!.setImageResource(item.state.iconRes)
                val template = getString(R.string.egais_ttn_list_a_item_name_shipper_template_html)

                // The HTML template receives the act number and the localized reason label, and
                // Html.fromHtml turns it into styled text.
                holder!!.nameView!!.text = Html.fromHtml(
                    String.format(
                        template,
                        item.number,
                        getString(ActTypeFormatter.INSTANCE.getTextRes(item.reason))
                    )
                )
                holder!!.stateView!!.setText(EgaisStatusFormatter.INSTANCE.getTextRes(item.state))
                holder!!.dateView!!.setText(DateUtils.formatDateDefault(item.actDate))
            }

            return convertView
        }

        // Holds the row's child views so that recycled rows skip findViewById.
        private inner class ViewHolder
        {

            var statusButton: ImageButton? = null
            var nameView: TextView? = null
            var stateView: TextView? = null
            var dateView: TextView? = null
        }
    }

    companion object {

        /**
         * The string given to WriteOffShopStatusFilter's constructor in onPostInit.
         */
        private val TAG = "_egais_act_write_off_shop_list"
    }
}
