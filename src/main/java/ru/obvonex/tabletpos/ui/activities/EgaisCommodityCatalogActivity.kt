/*
 * Shows the EGAIS product list with remaining quantities, filtered by a saved name filter, and
 * lets the user sync with UTM or send rest queries. loadItems zips the SyncTask with the cursor
 * set built from it, runs the chain on a new thread and delivers the pair on the main thread to
 * ResultSubscriber, which calls SyncTask.refresh to bind the cursor to the adapter. The
 * refreshRequested flag is shared state: requestRefresh sets it, getSubscriptions then syncs
 * directly instead of starting the background service, and refresh or the error path clears it.
 * runQueryRest is a separate AsyncTask path that only sends queries and reports their outcome.
 */
package ru.obvonex.tabletpos.ui.activities

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.util.Pair as SupportPair
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import java.math.BigDecimal
import ru.obvonex.tabletpos.R
import ru.obvonex.tabletpos.engine.AppSettings
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.filter.ItemOperandPair
import ru.obvonex.tabletpos.engine.data.filter.NestedItemOperandPair
import ru.obvonex.tabletpos.engine.data.query.ValueFactory
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable
import ru.obvonex.tabletpos.engine.egais.UtmSyncService
import ru.obvonex.tabletpos.engine.filter.CommodityListFilter
import ru.obvonex.tabletpos.engine.access.UserRight
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment
import ru.obvonex.tabletpos.ui.format.MoneyFormatter
import ru.obvonex.tabletpos.ui.widget.Drawer
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText
import ru.evotor.utils.AbbreviationUtils
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers

public class EgaisCommodityCatalogActivity : AbstractActivity() {
	/**
	 * Loads the product cursor in getSubscriptions and applies it in refresh, so refresh is only
	 * meaningful after getSubscriptions has run for the same load.
	 */
	private inner class SyncTask : ActivityCallbacks {
		private var pendingItems:Cursor2<Pair<ProductInfo, BigDecimal>>? = null
		/**
		 * Read only when refreshRequested is set, which is also the only case that reassigns it,
		 * so a value left from an earlier refresh is never shown.
		 */
		private var errorMessage:String? = null
		override fun getSubscriptions():Set<Cursor2<*>> {
			// A manual refresh syncs with UTM right away, otherwise the background sync service is started
			if (refreshRequested) {
				// A null result counts as success; refresh then shows the successful-sync message
				// instead of this text.
				errorMessage = egaisService.syncAndGetError()
			} else {
				UtmSyncService.startSync(this@EgaisCommodityCatalogActivity)
			}
			// For a filter name "wine" this builds a string operand "wine" nested with a zero
			// BigDecimal rest operand and queries product and quantity pairs with it.
			val valueFactory = ValueFactory.stringValue(queryFilter.name)
			val itemFilter = ItemOperandPair(valueFactory, null)
			val restOperandPair = ValueFactory.wrapObject(BigDecimal.ZERO)
			val filter = NestedItemOperandPair(itemFilter, restOperandPair)
			pendingItems = egaisStorage.queryProductQuantities(filter)
			// The returned set holds exactly the one cursor just queried.
			return hashSetOf(pendingItems) as Set<Cursor2<*>>
		}

		override fun refresh() {
			// Replacing the adapter source here updates the list with the rows queried for this
			// load.
			adapter.source = pendingItems
			if (refreshRequested) {
				val message = errorMessage
				if (message != null) {
					AlertDialogObservable.showMessage(message, supportFragmentManager).subscribe()
				} else {
					AlertDialogObservable.showResource(R.string.successful_sync_with_utm, supportFragmentManager).subscribe()
				}
			}
			// Cleared so the next ordinary load starts the background service again and shows no
			// sync dialog.
			refreshRequested = false
		}
	}

	override fun onPostInit() {
		// Only the first call copies the saved filter into the edit box, so later calls keep what
		// the user has typed.
		if (!initialized) {
			loadFilterIntoEdit()
			initialized = true
		}
		loadItems()
	}

	private fun loadFilterIntoEdit() {
		queryFilter.load(AppSettings.getInstance())
		filterEdit.setText(queryFilter.name)
	}

	private fun saveFilterFromEdit() {
		// The typed text becomes the filter name and is persisted before the next query reads it.
		queryFilter.name = filterEdit.text.toString()
		queryFilter.save(AppSettings.getInstance())
	}

	/**
	 * Menu refresh: the flag makes the following load sync with UTM directly and report the
	 * result.
	 */
	fun requestRefresh() {
		refreshRequested = true
		loadItems()
	}

	override fun isEditMode():Boolean {
		// Edit mode follows the result of performOperation for the EGAIS commodity-list right.
		return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_COMMODITY_LIST)
	}

	// Set by the refresh menu action; the next load then reports the UTM sync result
	private var refreshRequested = false

	private val queryFilter = CommodityListFilter()

	private lateinit var syncTask:SyncTask

	private lateinit var filterDrawer:Drawer
	private lateinit var filterEdit:MultiboxEditText
	private lateinit var listView:ListView
	private lateinit var adapter:DataSourceAdapter<Pair<ProductInfo, BigDecimal>>

	protected override fun onCreateContent(savedInstanceState:Bundle?) {
		setContentView(R.layout.activity_egais_commodity_list)

		filterDrawer = findViewById<android.view.View>(R.id.filter_drawer) as Drawer
		filterEdit = findViewById<android.view.View>(R.id.edit_filter_by_name) as MultiboxEditText
		// The edit box button clears the filter text without reloading; the list changes only
		// after Apply.
		filterEdit.setOnButtonClickListener(View.OnClickListener { filterEdit.setText("") })
		listView = findViewById<android.view.View>(R.id.egais_commodity_list) as ListView
		// The footer is added before the adapter is set, the order ListView requires on older
		// Android versions.
		addListFooter()
		adapter = CommodityCursorAdapter(null)
		listView.adapter = adapter

		syncTask = SyncTask()

		setTitle(R.string.egais_edit_commodity_list_a_caption)
		// Apply closes the drawer if open, then saves the filter before loadItems so the query
		// uses the new name.
		findViewById<android.view.View>(R.id.button_apply)!!.setOnClickListener {
			if (filterDrawer.isOpen) {
				filterDrawer.setOpen(false, true)
			}
			saveFilterFromEdit()
			loadItems()
		}
		findViewById<android.view.View>(R.id.button_query_rest)!!.setOnClickListener {
			runQueryRest()
		}

		// Rows without a product do nothing; others open the product details with the product id
		// passed as an extra.
		listView.setOnItemClickListener { adapterView, view, position, id ->
			val info = adapter.getItem(position)
			val productInfo = info?.first
			if (productInfo != null) {
				val intent = Intent(this, ViewEgaisProductInfoActivity::class.java)
				intent.putExtra("IN_PRODUCT_INFO_ID", productInfo.id)
				startActivityForResult(intent, requestCodeFor(ViewEgaisProductInfoActivity::class.java))
			}
		}
	}

	public override fun onOptionsItemSelected(item:MenuItem):Boolean {
		when (item.itemId) {
			// Home and refresh are handled here and return true; every other item goes to the
			// superclass.
			android.R.id.home -> onBackPressed()
			R.id.action_refresh -> requestRefresh()
			else -> return super.onOptionsItemSelected(item)
		}
		return true
	}

	public override fun onCreateOptionsMenu(menu:Menu):Boolean {
		val inflater = menuInflater
		inflater.inflate(R.menu.egais_doc_sync_menu, menu)

		return super.onCreateOptionsMenu(menu)
	}

	private fun addListFooter() {
		val footer = layoutInflater.inflate(R.layout.item_footer, listView, false)
		listView.addFooterView(footer, null, false)
	}

	private fun loadItems() {
		// The progress dialog is shown in doOnSubscribe, which sits below subscribeOn and so runs
		// on the thread calling loadItems; after observeOn, termination, error handling and
		// ResultSubscriber all run on the main thread.
		Observable.just(syncTask).zipWith(ActivityItemsObservable.create(syncTask), PairMapper).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
			ProgressDialogFragment.newInstance().showIn(supportFragmentManager)
		}.doOnTerminate {
			ProgressDialogFragment.dismissExisting(supportFragmentManager)
		}.doOnError {
			// The flag is reset on failure too, otherwise the next ordinary load would sync and
			// report as if refresh were requested.
			refreshRequested = false
			AlertDialogObservable.showMessage(it.message ?: it.toString(), supportFragmentManager).subscribe()
		}.subscribe(ResultSubscriber())
	}

	private fun runQueryRest() {
		object : AsyncTask<Void?, Void?, String?>() {
			/**
			 * Queries are sent in order and the first exception stops the rest, its message
			 * becoming the result; null means all were sent.
			 */
			override protected fun doInBackground(vararg args:Void?):String? {
				val appSettings = AppSettings.getInstance()
				try {
					egaisService.sendQueryRests()
					egaisService.sendQueryRestsShop()
					val fsrarId = appSettings.getFsrarId()
					// The client registration query is skipped when the FSRAR id is null or empty.
					if (fsrarId != null && !fsrarId.isEmpty()) {
						egaisService.sendClientRegIdQuery(fsrarId)
					}
				} catch (e:Exception) {
					return e.message ?: e.toString()
				}
				return null
			}

			override protected fun onPreExecute() {
				ProgressDialogFragment.newInstance().showIn(supportFragmentManager)
			}

			override protected fun onPostExecute(errorMessage:String?) {
				ProgressDialogFragment.dismissExisting(supportFragmentManager)
				// Runs on the main thread, so dismissing the dialog and showing the outcome touch
				// the UI safely.
				if (errorMessage == null) {
					AlertDialogObservable.showResource(R.string.egais_edit_commodity_list_a_send_query_rest_success, supportFragmentManager).subscribe()
				} else {
					AlertDialogObservable.showMessage(errorMessage, supportFragmentManager).subscribe()
				}
			}
		}.execute()
	}

	/**
	 * Binds each product and quantity pair to a row showing the product name and the remaining
	 * quantity.
	 */
	private class CommodityCursorAdapter(source:Cursor2<Pair<ProductInfo, BigDecimal>>?) : TextDataAdapter<Pair<ProductInfo, BigDecimal>>(R.layout.item_egais_commodity_list, source) {
		private class ViewHolder {
			lateinit var nameView:TextView
			lateinit var quantityView:TextView
		}

		override fun bindView(position:Int, convertView:View?, parent:ViewGroup, layoutId:Int):View {
			var ret:View
			val viewHolder:ViewHolder
			// A new row is inflated and its text views cached in a ViewHolder tag; recycled rows
			// reuse the cached views.
			if (convertView == null) {
				ret = LayoutInflater.from(parent.context).inflate(layoutId, null)
				viewHolder = ViewHolder()
				viewHolder.nameView = ret.findViewById<android.view.View>(R.id.name) as TextView
				viewHolder.quantityView = ret.findViewById<android.view.View>(R.id.quantity) as TextView
				ret.tag = viewHolder
			} else {
				ret = convertView
				viewHolder = convertView.tag as ViewHolder
			}
			val item = getItem(position)
			val productInfo = item?.first
			val restQuantity = item?.second
			// Bind product text when the item has a product; otherwise clear the row.
			if (productInfo != null) {
				viewHolder.nameView.text = AbbreviationUtils.orDash(productInfo.fullName)
				// The rest quantity is shown through MoneyFormatter as an integer string.
				viewHolder.quantityView.text = MoneyFormatter.toIntegerString(restQuantity)
			} else {
				viewHolder.nameView.text = ""
				viewHolder.quantityView.text = ""
			}
			return ret
		}
	}

	// Pairs the sync task with the loaded cursors so the result can be applied on the main thread
	private object PairMapper : Func2<SyncTask, Set<Cursor2<*>>, SupportPair<SyncTask, Set<Cursor2<*>>>> {
		private fun createPair(a:SyncTask, b:Set<Cursor2<*>>):SupportPair<SyncTask, Set<Cursor2<*>>> {
			return SupportPair(a, b)
		}

		/**
		 * Wraps the task and its cursor set in one pair so zipWith emits a single value per load.
		 */
		override fun call(a:SyncTask, b:Set<Cursor2<*>>):SupportPair<SyncTask, Set<Cursor2<*>>> {
			return createPair(a, b)
		}
	}

	private class ResultSubscriber : Subscriber<Any>() {
		fun handleValue(value: SupportPair<SyncTask, Set<Cursor2<*>>>) {
			// Calls refresh on the task carried in the pair; the cursor set in the pair's second
			// slot is not read here.
			value.first!!.refresh()
		}

		public override fun onCompleted() {}

		/**
		 * Errors are logged here and shown by loadItems: refresh() is not called, so the list keeps
		 * its old source.
		 */
		public override fun onError(error:Throwable) {
			error.printStackTrace()
			Crashlytics.logException(error)
		}

		override fun onNext(value:Any) {
			// The subscriber is typed as Any, so the value is cast back to the pair PairMapper
			// produces.
			handleValue(value as SupportPair<SyncTask, Set<Cursor2<*>>>)
		}
	}
}
