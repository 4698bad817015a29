/*
 * Shows the EGAIS product info records kept in local storage, filtered by a name that is saved in
 * app settings, and lets the user send product info queries by INN or by alco code. Loading goes
 * through checkLogin, which zips the SyncListener with the cursor set that ActivityItemsObservable
 * builds from it. It does this on a new thread and then calls SyncSubscriber on the main thread,
 * where SyncListener.refresh hands the cursor to the adapter. The shared manualSync flag is set by
 * the refresh menu action and read in getSubscriptions and refresh. It is cleared after refresh or
 * on a load error. Query dialogs send their requests through runQuery, an AsyncTask that blocks on
 * the Single and reports the outcome in a message dialog.
 */
package ru.obvonex.tabletpos.ui.activities

import kotterknife.bindView
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.AppSettings
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.filter.ItemOperandPair
import ru.obvonex.tabletpos.engine.data.query.ValueFactory
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable
import ru.obvonex.tabletpos.engine.egais.UtmSyncService
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.engine.filter.ProductInfoFilter
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter
import ru.obvonex.tabletpos.ui.dialog.InputType
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog
import ru.obvonex.tabletpos.ui.widget.Drawer
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText
import ru.evotor.utils.AbbreviationUtils
import ru.evotor.utils.KeyboardUtils

class EgaisProductInfoListActivity : AbstractActivity() {

    val editFilterByName by bindView<MultiboxEditText>(R.id.edit_filter_by_name)

    val listProductInfo by bindView<ListView>(R.id.egais_product_info_list)

    /**
     * Holds the name filter. It is loaded from AppSettings only on the first init and written back
     * only when Apply is pressed.
     */
    private var filterParams: ProductInfoFilter = ProductInfoFilter()

    private var filterDrawer: Drawer? = null

    private var syncListener: EgaisProductInfoListActivity.SyncListener? = null

    private var productAdapter: DataSourceAdapter<ProductInfo>? = null

    /**
     * Is true only from the refresh menu action until the next load finishes. It makes
     * getSubscriptions sync synchronously, and it makes SyncListener.refresh show a result dialog.
     */
    private var manualSync = false

    /**
     * Saved filters are loaded only while initialized is false, so later calls keep the filter
     * already in memory. Every call reloads the list.
     */
    override fun onPostInit() {
        if (!initialized) {
            loadFilterParams()
        }
        checkLogin()
    }

    /**
     * Copies the stored name into the text field so that the field and filterParams start out
     * equal.
     */
    private fun loadFilterParams() {
        val settings = AppSettings.getInstance()
        filterParams.load(settings)
        editFilterByName.setText(filterParams.name)
    }

    /**
     * Takes the field text into filterParams before saving, so the stored name and the next cursor
     * filter use the same value.
     */
    private fun saveFilterParams() {
        filterParams.name = editFilterByName.text.toString()
        filterParams.save(AppSettings.getInstance())
    }

    /**
     * Marks the coming load as manual, so it waits for the service sync and then shows either
     * success or the sync error.
     */
    fun refresh() {
        manualSync = true
        checkLogin()
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_egais_product_info_list)

        filterDrawer = findViewById<android.view.View>(R.id.filter_drawer) as Drawer
        editFilterByName.setOnButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                editFilterByName.setText("")
            }
        })

        // Adds the footer before setAdapter is called, since older Android ListView versions only
        // accept footers added before the adapter.
        ensureReady()
        // Starts with no source; SyncListener.refresh supplies the cursor once a load succeeds.
        productAdapter = EgaisProductInfoCursorAdapter(null)
        listProductInfo.setAdapter(productAdapter)

        syncListener = SyncListener()
        setTitle(R.string.egais_product_info_list_a_caption)

        // Apply closes the drawer if it is open, stores the filter text and reloads the list.
        // manualSync is left unchanged, so this load takes the background sync path.
        findViewById<android.view.View>(R.id.button_apply)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (filterDrawer!!.isOpen()) {
                    filterDrawer!!.setOpen(false, true)
                }
                saveFilterParams()
                checkLogin()
            }
        })
        findViewById<android.view.View>(R.id.button_query_by_org_info)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                queryProductInfoByInn()
            }
        })

        findViewById<android.view.View>(R.id.button_query_by_alco_code)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                queryProductInfoByAlcoCode()
            }
        })

        listProductInfo.setOnItemClickListener ( object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A null item shows nothing. For a producer or importer that is not found, both
                // its regId and its name show as "-".
                val item = productAdapter!!.getItem(position)
                if (item != null){
                    val orgInfo1 = egaisStorage.findOrgInfoById(item.producerId)
                    val orgInfo2 = egaisStorage.findOrgInfoById(item.importerId)
                    val template = getString(R.string.egais_product_info_list_a_position_info_template)
                    val message = String.format(
                            template,
                            AbbreviationUtils.orDash(item.fullName),
                            AbbreviationUtils.orDash(item.alcCode),
                            if (orgInfo1 != null) AbbreviationUtils.orDash(orgInfo1.regId) else "-",
                            if (orgInfo1 != null) AbbreviationUtils.orDash(orgInfo1.fullName) else "-",
                            if (orgInfo2 != null) AbbreviationUtils.orDash(orgInfo2.regId) else "-",
                            if (orgInfo2 != null) AbbreviationUtils.orDash(orgInfo2.fullName) else "-"
                    )

                    AlertDialogObservable.showMessage(message, supportFragmentManager).subscribe()
                }
            }

        })


    }


    /**
     * Empty input passes validation but sends nothing. Non-empty input must pass isValidInn;
     * otherwise the validator sets the error text and returns false.
     */
    fun queryProductInfoByInn() {
        val dialog = SingleValueDialog(
                this,
                R.string.egais_product_info_list_a_send_query_product_info_set_inn,
                "",
                null
        )
        dialog.setCallback(object : SingleValueDialog.Validator {
            override fun validate(orgInn: String?): Boolean {
                if (orgInn != null && !orgInn.isEmpty()) {
                    if (!KeyboardUtils.isValidInn(orgInn)) {
                        dialog.setErrorResource(R.string.egais_product_info_list_a_send_query_product_info_incorrect_inn)
                        return false
                    }
                    // Only starts the request and returns true at once; the outcome arrives later
                    // through runQuery's own dialog.
                    runQuery { Single.create<Long> { it.onSuccess(egaisService.sendQueryAPByInn(orgInn)) } }
                }
                return true
            }
        })
        // Limited to 12 integer characters.
        dialog.setMaxLength(12)
        dialog.setInputType(InputType.INTEGER)
        dialog.show()
    }

    /**
     * The only check here is that the input is not empty, and no maximum length is set. Any
     * non-empty code is sent as typed.
     */
    fun queryProductInfoByAlcoCode(){
        val dialog = SingleValueDialog(
                this,
                R.string.egais_product_info_list_a_send_query_product_info_set_alco_code,
                "",
                null
        )
        dialog.setCallback(object : SingleValueDialog.Validator {
            override fun validate(alcoCode: String?): Boolean {
                if (alcoCode != null && !alcoCode.isEmpty()) {
                    runQuery { Single.create<Long> { it.onSuccess(egaisService.sendQueryAPByAlcoCode(alcoCode)) } }
                }
                return true
            }
        })
        dialog.setInputType(InputType.INTEGER)
        dialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            // Takes the manual path, so the sync result is reported to the user.
            R.id.action_refresh -> {
                refresh()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = getMenuInflater()
        inflater.inflate(R.menu.egais_doc_sync_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun ensureReady() {
        // The footer is added as not selectable and with no data, so list clicks on it are not
        // treated as items.
        val footer = layoutInflater.inflate(R.layout.item_footer, listProductInfo, false)
        listProductInfo.addFooterView(footer, null, false)
    }

    /**
     * Editing is allowed only when the user has the EGAIS product info list right.
     */
    override fun isEditMode() = performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_PRODUCT_INFO_LIST)

    /**
     * getSubscriptions syncs and opens the filtered cursor. refresh then applies that cursor to
     * the list and reports the result of a manual sync.
     */
    private inner class SyncListener: ActivityCallbacks{

        // The cursor opened by the last getSubscriptions call. It is kept until refresh gives it
        // to the adapter.
        private var request: Cursor2<ProductInfo>? = null

        // Error text from the last manual sync, where null means success. It is reassigned only on
        // manual syncs.
        private var syncMessage: String? = null

        override fun refresh() {
            productAdapter!!.setSource(request)

            if (manualSync){
                if (syncMessage != null){
                    AlertDialogObservable.showMessage(syncMessage, supportFragmentManager).subscribe()
                }else{
                    AlertDialogObservable.showResource(R.string.successful_sync_with_utm, supportFragmentManager).subscribe()
                }
            }
            // Cleared after every refresh, so the next load goes back to the background sync path.
            manualSync = false
        }

        override fun getSubscriptions(): Set<Cursor2<*>> {
            if (manualSync) {
                // On a manual sync this waits for the service and keeps its error text. Otherwise
                // only UtmSyncService is started, and local data is read without waiting for it.
                syncMessage = egaisService.syncAndGetError()
            }else{
                UtmSyncService.startSync(this@EgaisProductInfoListActivity)
            }

            // Filters on the stored name as a string value; the second operand is null.
            val filterItemProductInfo = ItemOperandPair(
                    ValueFactory.stringValue(filterParams.name),
                    null
            )

            // Always returns exactly one cursor, which is also kept in request.
            val subscriptions = HashSet<Cursor2<*>>()

            val cursor = egaisStorage.openProductInfoCursor(filterItemProductInfo)
            request = cursor
            subscriptions.add(cursor)
            return subscriptions
        }

    }

    /**
     * Pairs the listener with its cursors so that SyncSubscriber can reach the listener once the
     * load is done.
     */
    private object PairCombiner : Func2<EgaisProductInfoListActivity.SyncListener, Set<Cursor2<*>>, Pair<EgaisProductInfoListActivity.SyncListener, Set<Cursor2<*>>>> {
        override fun call(syncListener: EgaisProductInfoListActivity.SyncListener, cursors: Set<Cursor2<*>>): Pair<EgaisProductInfoListActivity.SyncListener, Set<Cursor2<*>>> {
            return Pair(syncListener, cursors)
        }
    }

    private class SyncSubscriber : SingleSubscriber<Pair<EgaisProductInfoListActivity.SyncListener, Set<Cursor2<*>>>>() {
        override fun onSuccess(value: Pair<EgaisProductInfoListActivity.SyncListener, Set<Cursor2<*>>>) {
            // first is the listener passed to Single.just in checkLogin.
            value.first!!.refresh()
        }

        /**
         * On error the list keeps its previous source. The error is printed and reported here.
         */
        override fun onError(error: Throwable) {
            error.printStackTrace()
            Crashlytics.logException(error)
        }

    }

    // Loads the product info list in the background and hands the result to the sync listener
    private fun checkLogin() {
        // Progress is shown on subscribe and dismissed on unsubscribe, which covers both success
        // and error. doOnError runs before SyncSubscriber.onError: for example, a failed manual
        // refresh clears manualSync and shows the error, and the list keeps its previous cursor.
        Single.just<EgaisProductInfoListActivity.SyncListener>(syncListener)
                .zipWith<Set<Cursor2<*>>, Pair<EgaisProductInfoListActivity.SyncListener,Set<Cursor2<*>>>>(ActivityItemsObservable.create(syncListener).toSingle(), PairCombiner)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe({ ProgressDialogFragment.newInstance().showIn(getSupportFragmentManager()) })
                .doOnUnsubscribe { ProgressDialogFragment.dismissExisting(getSupportFragmentManager()) }
                .doOnError {
                    manualSync = false
                    AlertDialogObservable.showMessage(it.message ?: it.toString(), supportFragmentManager).subscribe()
                }
                .subscribe(SyncSubscriber())
    }

    private class EgaisProductInfoCursorAdapter(source: Cursor2<ProductInfo>?) : TextDataAdapter<ProductInfo>(R.layout.item_two_line_list, source) {

        override fun bindView(position: Int, convertView: View?, parent: ViewGroup, id: Int): View {
            val view: View
            val holder: EgaisProductInfoListActivity.EgaisProductInfoCursorAdapter.ViewHolder
            // A new row is inflated and its TextViews are cached in a ViewHolder tag. Recycled
            // rows read the holder back from the tag instead of calling findViewById again.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(id, null)
                holder = EgaisProductInfoListActivity.EgaisProductInfoCursorAdapter.ViewHolder()
                holder.textLine1 = view.findViewById<android.view.View>(R.id.line_1) as TextView
                holder.textLine2 = view.findViewById<android.view.View>(R.id.line_2) as TextView
                view.setTag(holder)
            } else {
                view = convertView
                holder = view.tag as EgaisProductInfoListActivity.EgaisProductInfoCursorAdapter.ViewHolder
            }
            val item = getItem(position)
            if (item != null) {
                holder.textLine1!!.text = AbbreviationUtils.orDash(item.fullName)
                holder.textLine2!!.text = AbbreviationUtils.orDash(item.alcCode)
            }
            return view
        }

        private class ViewHolder {
            internal var textLine1: TextView? = null
            internal var textLine2: TextView? = null
        }
    }

    /**
     * block is called inside doInBackground, and toBlocking waits for the Single. This keeps the
     * service call that Single.create runs off the main thread. The Long result is dropped; only
     * whether the call threw an exception matters.
     */
    private fun runQuery(block: () -> Single<Long>) {
        object : AsyncTask<Void, Void, String>() {

            override fun doInBackground(vararg voids: Void): String? {
                try {
                    block().toBlocking().value()
                    return null
                } catch (e: Exception) {
                    // Any exception becomes its message, or its toString when there is no message,
                    // and that text is passed to onPostExecute.
                    return e.message ?: e.toString()
                }

            }

            override fun onPreExecute() {
                ProgressDialogFragment.newInstance().showIn(supportFragmentManager)
            }

            /**
             * token is null on success, or otherwise the error text from doInBackground. The
             * progress dialog is dismissed before either dialog is shown.
             */
            override fun onPostExecute(token: String?) {
                ProgressDialogFragment.dismissExisting(supportFragmentManager)
                if (token == null) {
                    AlertDialogObservable.showResource(R.string.egais_product_info_list_a_send_query_product_info_success, supportFragmentManager).subscribe()
                } else {
                    AlertDialogObservable.showMessage(token, supportFragmentManager).subscribe()
                }

            }
        }.execute()
    }

}
