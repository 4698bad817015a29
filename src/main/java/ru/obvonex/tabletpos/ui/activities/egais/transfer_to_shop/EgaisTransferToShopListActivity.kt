/*
 * Shows a list of EGAIS transfer-to-shop request documents, filtered by a date interval and a set
 * of request states, with a side drawer for editing the filter and a menu action for refreshing.
 * On first init the filter is loaded from AppSettings into the drawer fields. Pressing apply saves
 * the fields back, updates the header and reloads the list. Each load runs on a new thread,
 * queries egaisStorage and hands a cursor to the adapter on the main thread, with a progress
 * dialog shown for its duration. The refreshRequested flag decides whether a load first syncs with
 * UTM and aborts on a sync error, or only starts a background sync.
 */
package ru.obvonex.tabletpos.ui.activities.egais.transfer_to_shop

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

import java.util.ArrayList

import kotterknife.bindView

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers

import ru.obvonex.common.DateUtils
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.AppSettings
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.EngineProvider
import ru.obvonex.tabletpos.engine.data.SimpleListCursor
import ru.obvonex.tabletpos.engine.data.filter.OperandPairAlt
import ru.obvonex.tabletpos.engine.data.query.ValueFactory
import ru.obvonex.tabletpos.engine.egais.UtmSyncService
import ru.obvonex.tabletpos.engine.filter.TransferToShopStatusFilter
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.engine.egais2.TransferRequestDocument
import ru.obvonex.tabletpos.engine.egais2.TransferRequestDocument.RequestState
import ru.obvonex.tabletpos.ui.activities.AbstractActivity
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.format2.EgaisStatusFormatter2
import ru.obvonex.tabletpos.ui.widget.DateRangeField
import ru.obvonex.tabletpos.ui.widget.Drawer
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText

class EgaisTransferToShopListActivity : AbstractActivity() {
    companion object {
        /**
         * Passed to the TransferToShopStatusFilter constructor in onPostInit.
         */
        private val tag = "_egais_transfer_to_shop_list"
    }

    /**
     * Created with no cursor in onCreateContent; each successful load replaces its source.
     */
    private var adapter: TransferAdapter? = null

    /**
     * Set only by refresh() and cleared by both onNext and onError of the load subscriber.
     */
    private var refreshRequested = false // если true значит загрузку надо производить с синхронизацией с UTM

    // Стуктура фильтра
    private var filter: TransferToShopStatusFilter? = null

    // Статусы для фильтра в виде удобном для редактирования
    private var statusFilter: List<RequestState>? = null

    // поле ввода и выбора диапазона дат
    private var dateRangeField: DateRangeField? = null

    /**
     * kotterknife binds these views lazily on first access, so none of them may be read before
     * setContentView runs in onCreateContent.
     */
    val drawerFilter by bindView<Drawer>(R.id.filter_drawer)

    val headText by bindView<TextView>(R.id.head_text)

    val editStatusFilter by bindView<MultiboxEditText>(R.id.edit_filter_status)

    val list by bindView<ListView>(R.id.list)
    val buttonAdd by bindView<FloatingActionButton>(R.id.button_add)

    override fun isEditMode(): Boolean {
        // EGAIS все могут, если есть привилегия
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_MOVEMENT)
    }

    /**
     * Needs onCreateContent to have run first, because restoreFilter writes into dateRangeField.
     * Restoring the filter runs only on first initialization, while loading runs on every call.
     */
    protected override fun onPostInit() {
        if (!initialized) {
            filter = TransferToShopStatusFilter(tag)
            restoreFilter()
            setupStatusText()
            updateHeadText()
        }
        loadTransfers()
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_egais_transfer_to_shop_list)

        adapter = TransferAdapter(null)
        // Must exist before onPostInit, where restoreFilter calls setRange on it.
        dateRangeField = DateRangeField(findViewById<android.view.View>(R.id.edit_date_interval) as EditText)
        list.setAdapter(adapter)
        list.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The tapped document's id is passed to the view screen as an extra. The request
                // code is derived from the target class.
                val item = adapter!!.getItem(position)
                val intent = Intent(this@EgaisTransferToShopListActivity, EgaisViewTransferToShopActivity::class.java)
                intent.putExtra(EgaisViewTransferToShopActivity.companion.intentExtraKey, item.id)
                startActivityForResult(intent, requestCodeFor(EgaisViewTransferToShopActivity::class.java))
            }
        })

        // The apply order matters: saveFilter copies the field values into filter first. Only then
        // do updateHeadText and loadTransfers, which both read filter rather than the fields, see
        // the new interval and statuses.
        findViewById<android.view.View>(R.id.button_apply)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (drawerFilter.isOpen()) {
                    drawerFilter.setOpen(false, true)
                }
                saveFilter()
                updateHeadText()
                loadTransfers()
            }
        })
        buttonAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                launchActivity(EgaisSendTransferToShopActivity::class.java)
            }
        })
        // A selection in the dialog only changes statusFilter and its text. It reaches the saved
        // filter and the query only after apply is pressed.
        editStatusFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showStatusFilterDialog()
            }
        })
    }

    private fun setupStatusText() {
        updateStatusText()
    }

    private fun loadTransfers() {
        // Emits exactly one cursor and then completes, or emits an error if the explicit UTM sync
        // fails.
        Observable.create<Cursor2<TransferRequestDocument>>(object : Observable.OnSubscribe<Cursor2<TransferRequestDocument>> {
            override fun call(subscriber: Subscriber<in Cursor2<TransferRequestDocument>>) {
                // With a refresh requested, the sync runs inline on this worker thread and a
                // non-empty error message aborts the load. Otherwise a background sync is only
                // started, and the query reads whatever is already stored.
                if (refreshRequested) {
                    val error = egaisService.syncAndGetError()
                    if (!TextUtils.isEmpty(error)) {
                        subscriber.onError(Exception(error))
                        return
                    }
                } else {
                    UtmSyncService.startSync(this@EgaisTransferToShopListActivity)
                }
                // Uses the interval saved in filter, not the one currently typed in the drawer.
                val range = filter!!.getInterval()
                val dateOperand = ValueFactory.pair(range.dateFrom, range.dateTo)
                // A null or empty status list gives a null status operand. Otherwise the states
                // are passed by enum name, so selecting two states yields a list of their two
                // names.
                val statusOperand = if (statusFilter != null && !statusFilter!!.isEmpty()) {
                    ValueFactory.listValue(statusFilter!!.mapTo(ArrayList<String>()) { it.name })
                } else {
                    null
                }
                val filterOperands = OperandPairAlt(dateOperand, statusOperand)
                val replies = egaisStorage.selectReplies(filterOperands, EngineProvider.getEngine().getProductQueryV().getProduct(false))
                // The result list is wrapped in a SimpleListCursor for the adapter.
                subscriber.onNext(SimpleListCursor<TransferRequestDocument>(replies))
                subscriber.onCompleted()
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Action0 {
                    // doOnSubscribe runs on the thread that calls subscribe, which here is the UI
                    // caller, so the dialog is shown before the worker starts.
                    override fun call() {
                        ProgressDialogFragment.newInstance()
                                .setMessageResource(R.string.wait_loading_data)
                                .showIn(getSupportFragmentManager())
                    }
                })
                .doOnTerminate(object : Action0 {
                    // Runs on both completion and error, so the progress dialog is dismissed
                    // either way.
                    override fun call() {
                        ProgressDialogFragment.dismissExisting(getSupportFragmentManager())
                    }
                })
                .subscribe(object : Subscriber<Cursor2<TransferRequestDocument>>() {
                    // Nothing to do here, because onNext has already handed the cursor to the
                    // adapter.
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        // The flag is cleared so the next ordinary load does not repeat the inline
                        // sync. The adapter keeps its previous source.
                        refreshRequested = false
                        AlertDialogFragment.newInstance()
                                .setMessage(e.message)
                                .showIn(getSupportFragmentManager())
                    }

                    override fun onNext(transferToShopCursor: Cursor2<TransferRequestDocument>) {
                        adapter!!.setSource(transferToShopCursor)
                        refreshRequested = false
                    }
                })
    }

    /**
     * Fills the header template with the start and end dates of the saved interval.
     */
    private fun updateHeadText() {
        val range = filter!!.getInterval()
        val template = getString(R.string.egais_ttn_list_a_head_text_template)
        headText.setText(template.format(DateUtils.formatDateDefault(range.dateFrom),
                DateUtils.formatDateDefault(range.dateTo)))
    }

    /**
     * Offers every RequestState, labelled through EgaisStatusFormatter2, and pre-selects the
     * current statusFilter.
     */
    private fun showStatusFilterDialog() {
        MultiSelectDialog<RequestState>(this, getString(R.string.egais_ttn_list_a_filter_header_dialog),
                getString(R.string.egais_ttn_list_a_filter_select_all),
                RequestState.values().toList(),
                object: MultiSelectDialog.LabelProvider<RequestState> {
                    override fun getLabel(item: RequestState): String {
                        return getString(EgaisStatusFormatter2.INSTANCE.getTextRes(item))
                    }
                }
        ).let {
            it.setSelectionListener(object : MultiSelectDialog.SelectionListener<RequestState> {
                override fun onSelected(items: List<RequestState>?) {
                    // A null result leaves the previous selection and text untouched.
                    items?.let {
                        statusFilter = items
                        updateStatusText()
                    }
                }
            })
            it.show(statusFilter)
        }
    }

    /**
     * Expects statusFilter to have been set by restoreFilter. When every state is selected the
     * "all" text is shown; otherwise the count is shown, so choosing 2 states shows the template
     * filled with "2".
     */
    private fun updateStatusText() {
        editStatusFilter.setText(
                if (statusFilter!!.size == RequestState.values().size) {
                    getString(R.string.egais_ttn_list_a_status_filter_all)
                } else {
                    getString(R.string.egais_ttn_list_a_status_filter, statusFilter!!.size.toString())
                }
        )
    }

    /**
     * Loads the stored filter from AppSettings, then copies its statuses and interval into the
     * editable state and the date field.
     */
    private fun restoreFilter() {
        filter!!.load(AppSettings.getInstance())
        statusFilter = filter!!.getStatuses()
        dateRangeField!!.setRange(filter!!.getInterval())
    }

    /**
     * Takes the interval from the date field and the statuses from statusFilter, then persists
     * both to AppSettings.
     */
    private fun saveFilter() {
        filter!!.setInterval(dateRangeField!!.getRange())
        filter!!.setStatuses(statusFilter!!)
        filter!!.save(AppSettings.getInstance())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            // The refresh action reloads with an inline UTM sync.
            R.id.action_refresh ->{
                refresh()
                true
            }
            else ->super.onOptionsItemSelected(item)
        }
    }

    /**
     * The menu comes from egais_doc_sync_menu, and its action_refresh item is handled in
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.egais_doc_sync_menu, menu)
        return true
    }

    // повторная загрузка с синхронизацией с UTM
    private fun refresh() {
        // Set before loadTransfers because the worker reads the flag when the load starts.
        refreshRequested = true
        loadTransfers()
    }

    /**
     * Binds each document into item_egais_ttn_list and shows its state icon, number, state text
     * and date.
     */
    private inner class TransferAdapter(cursor: Cursor2<TransferRequestDocument>?)
    : TextDataAdapter<TransferRequestDocument>(R.layout.item_egais_ttn_list, cursor) {
        override fun bindView(position: Int, convertView: View?, parent: ViewGroup, layoutRes: Int): View {
            var view = convertView
            val holder: ViewHolder
            // A new row is inflated only when no recycled view is given. Its child lookups are
            // cached in a ViewHolder stored as the view's tag and reused on later binds.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, null)
                holder = ViewHolder()
                holder.dateView = view!!.findViewById<android.view.View>(R.id.date) as TextView
                holder.statusButton = view.findViewById<android.view.View>(R.id.status) as ImageButton
                holder.nameView = view.findViewById<android.view.View>(R.id.name) as TextView
                holder.stateView = view.findViewById<android.view.View>(R.id.state) as TextView
                view.setTag(holder)
            } else {
                holder = view.getTag() as ViewHolder
            }

            val item = getItem(position)
            // The row is filled only when the cursor returns a document for this position.
            item?.let {
                holder.statusButton!!.setImageResource(item.state.iconRes)
                holder.nameView!!.setText(item.transferNumber)
                holder.stateView!!.setText(EgaisStatusFormatter2.INSTANCE.getTextRes(item.state))
                holder.dateView!!.setText(DateUtils.formatDateDefault(item.transferDate))
            }
            return view
        }

        /**
         * Holds the four child views of one row, filled once at inflation.
         */
        private inner class ViewHolder {
            var statusButton: ImageButton? = null
            var nameView: TextView? = null
            var stateView: TextView? = null
            var dateView: TextView? = null
        }
    }
}
