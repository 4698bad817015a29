/*
 * Runs EGAIS UTM exchange jobs inside an Android started service, on one background thread.
 * onStartCommand turns each intent action into one or more work items, each tagged with the start
 * id, and offers them to a blocking queue. The SyncWorker thread is started in onCreate after
 * database setup and injection. It takes items one at a time, calls the matching UtmExchange
 * method and passes itself as the monitor. Stopping sets a volatile flag that checkCancelled turns
 * into ExchangeException2, and stopSync then blocks on the shared primary lock until it is free.
 */
package ru.obvonex.tabletpos.engine.egais

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.crashlytics.android.Crashlytics
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import ru.obvonex.tabletpos.Application
import ru.obvonex.tabletpos.Locks
import ru.obvonex.tabletpos.engine.AppSettings
import ru.obvonex.tabletpos.engine.data.EngineProvider
import ru.obvonex.tabletpos.engine.db.upgrade.ForbiddenUpgradeHandler
import ru.obvonex.tabletpos.engine.db.upgrade.UpgradeForbiddenException
import ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2

class UtmSyncService : Service() {

    /**
     * Filled by injection at the end of initDatabase; every worker call reaches it through !!.
     */
    @set:Inject
    var utmExchange: UtmExchange? = null

    /**
     * Shared between the main thread, which offers items in onStartCommand, and the worker thread,
     * which polls them; LinkedBlockingQueue handles that concurrency.
     */
    private val workQueue = LinkedBlockingQueue<WorkItem>()
    private var syncWorker = SyncWorker()

    override fun onCreate() {
        initDatabase()
        Thread(syncWorker).start()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(LOG_TAG, "Start")

        // A null intent queues nothing.
        intent?.let {
            Log.d(LOG_TAG, "Start with action: " + it.action)

            val workItems = ArrayList<WorkItem>()

            val action = it.action
            if (action == SYNC_ACTION) {
                workItems.add(WorkItem(WorkType.SYNC, startId))
            } else if (action == UPDATE_CATALOGS_ACTION) {
                // One catalog update queues four items that share one start id and run in this
                // order on the single worker.
                workItems.add(WorkItem(WorkType.SEND_QUERY_RESTS, startId))
                workItems.add(WorkItem(WorkType.SEND_QUERY_RESTS_SHOP, startId))
                workItems.add(WorkItem(WorkType.REQUEST_SELF, startId))
                workItems.add(WorkItem(WorkType.SWITCH_TO_LAST_VERSION_IF_NEEDED, startId))
            } else if (action == UPDATE_CLIENTS_ACTION) {
                workItems.add(WorkItem(WorkType.UPDATE_CLIENTS, startId))
            } else if (action == MOVE_RESTS_TO_SHOP_ACTION) {
                workItems.add(WorkItem(WorkType.MOVE_RESTS_TO_SHOP, startId))
            } else if (action == SEND_BEER_ACTION) {
                workItems.add(WorkItem(WorkType.SEND_BEER, startId))
            }

            // Work types already waiting in the queue are queued as SKIP to keep the start id
            val workTypes = workQueue.map { it.workType }.toSet()
            // The set is taken once, before offering. If SYNC with start id 3 is still waiting and
            // a new SYNC arrives with id 4, a SKIP with id 4 is queued instead. The worker does
            // nothing for it but can still call stopSelf(4).
            for (workItem in workItems) {
                workQueue.offer(if (workTypes.contains(workItem.workType))
                    WorkItem(WorkType.SKIP, workItem.startId) else workItem)
            }
        }

        // If the process is killed, the system delivers the last intent again.
        return Service.START_REDELIVER_INTENT
    }

    private class WorkItem(val workType: WorkType, val startId: Int)

    /**
     * The engine is initialized before the settings storage is attached and before injection; on
     * UpgradeForbiddenException the later steps are skipped and the service asks to stop.
     */
    private fun initDatabase() {
        try {
            EngineProvider.getEngine().initialize(this, ForbiddenUpgradeHandler(this, null))

            val localParameters = AppSettings.getInstance()
            if (!localParameters.hasStorage()) {
                localParameters.attachStorage(EngineProvider.getEngine().settingsSource)
            }

            val application = Application.from(applicationContext)
            application.component.serviceComponent().inject(this)
        } catch (ex: UpgradeForbiddenException) {
            stopSelf()
            Log.e(LOG_TAG, "Невозможно инициализировать соединение с базой данных", ex)
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onDestroy() {
        Log.d(LOG_TAG, "Destroy")
        syncWorker.requestStop()
        super.onDestroy()
    }

    /**
     * Also serves as the ExchangeMonitor handed to UtmExchange, so long exchanges can poll for
     * cancellation and give way to the main thread.
     */
    private inner class SyncWorker : Runnable, ExchangeMonitor {
        @Volatile private var stopRequested: Boolean = false
        private val pollTimeoutSeconds = 1
        private val callbackDelayMs = 500

        override fun run() {
            // With the one second poll timeout, an idle worker notices a stop request within about
            // a second.
            while (!stopRequested) {
                try {
                    val workItem = workQueue.poll(pollTimeoutSeconds.toLong(), TimeUnit.SECONDS)
                    // A timeout gives null, which sends control back to the flag check.
                    workItem ?: continue

                    try {
                        // Reruns the same item until it finishes without EgaisCodedException. An
                        // errorCode of 30 means a 30000 ms sleep before the next try.
                        while (true) {
                            try {
                                when (workItem.workType) {
                                    WorkType.SYNC -> sync()
                                    WorkType.SEND_QUERY_RESTS -> utmExchange!!.sendQueryRests()
                                    WorkType.SEND_QUERY_RESTS_SHOP -> utmExchange!!.sendQueryRestsShop()
                                    WorkType.REQUEST_SELF -> requestSelf()
                                    WorkType.SWITCH_TO_LAST_VERSION_IF_NEEDED -> switchToLastVersionIfNeeded()
                                    WorkType.UPDATE_CLIENTS -> updateClients()
                                    WorkType.MOVE_RESTS_TO_SHOP -> moveRestsToShop()
                                    WorkType.SEND_BEER -> sendBeer()
                                    else -> {
                                    }
                                }

                                // Success ends the retry loop.
                                break
                            } catch (ex: EgaisCodedException) {
                                // Wait the number of seconds given by the exception, then retry
                                try {
                                    Thread.sleep(TimeUnit.SECONDS.toMillis(ex.errorCode.toLong()))
                                } catch (ignored: InterruptedException) {
                                }

                            }

                            // Checked after each failed attempt, so a pending stop ends retries
                            // instead of sleeping again.
                            if (stopRequested) {
                                break
                            }
                        }
                        // The polled item is no longer in the queue. For a catalog update with
                        // start id 5, stopSelf(5) runs only after the fourth item, once none with
                        // id 5 remains.
                        if (workQueue.none { it.startId == workItem.startId }) {
                            stopSelf(workItem.startId)
                        }
                    } catch (ex: ExchangeException2) {
                        // Stop was requested: release the shared lock if this thread still holds it
                        while (Locks.primaryLock.isHeldByCurrentThread) {
                            Locks.primaryLock.unlock()
                        }

                        // Leaves the outer loop, so the thread ends and queued items stay unrun.
                        break
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                        Crashlytics.logException(ex)
                        stopSelf(workItem.startId)
                    }

                } catch (ex: InterruptedException) {
                    continue
                }

            }
        }

        /**
         * Called from onDestroy on the main thread; the volatile flag makes the write visible to
         * the worker.
         */
        fun requestStop() {
            stopRequested = true
        }

        /**
         * Fetch errors of type IOException or EgaisException are only logged and syncAll still
         * runs. Exceptions from syncAll reach run.
         */
        fun sync() {
            try {
                utmExchange!!.fetchRestsAndReplies(this)
            } catch (ex: IOException) {
                ex.printStackTrace()
            } catch (ex: EgaisException) {
                ex.printStackTrace()
                Crashlytics.logException(ex)
            }

            utmExchange!!.syncAll(this)
        }

        fun sendBeer() {
            utmExchange!!.processIncomingDocuments(this)
        }

        @Throws(ExchangeException2::class)
        fun requestSelf() {
            val parameters = AppSettings.getInstance()
            val fsrarId = parameters.fsrarId
            // Without a stored FSRAR id, nothing is sent and the item counts as done.
            if (fsrarId != null && !fsrarId.isEmpty()) {
                utmExchange!!.sendClientRegIdQuery(fsrarId)
            }
        }

        fun switchToLastVersionIfNeeded() {
            utmExchange!!.requestWayBillV3IfAbsent(this)
        }

        fun updateClients() {
            utmExchange!!.resendUnconfirmedDocuments(this)
        }

        fun moveRestsToShop() {
            utmExchange!!.createMoveToShopDocuments(this)
        }

        /**
         * Turning the flag into an exception lets a stop request break out of a running exchange;
         * run catches it and releases the lock.
         */
        @Throws(ExchangeException2::class)
        override fun checkCancelled() {
            if (stopRequested) {
                throw ExchangeException2()
            }
        }

        // Lets the main thread take the shared lock when it is waiting for it
        override fun yieldIfMainWaiting(callback: ExchangeMonitor.Yieldable) {
            val lock = Locks.primaryLock
            val mainLooper = getMainLooper()
            if (lock.hasQueuedThread(mainLooper.getThread())) {
                callback.onYieldStart()

                try {
                    Thread.sleep(callbackDelayMs.toLong())
                } catch (ex: InterruptedException) {
                }

                callback.onYieldEnd()
            }
        }
    }

    /**
     * SKIP has no action in the worker; it exists so a deduplicated request still carries its
     * start id.
     */
    private enum class WorkType {
        SYNC,
        SEND_QUERY_RESTS,
        SEND_QUERY_RESTS_SHOP,
        REQUEST_SELF,
        SWITCH_TO_LAST_VERSION_IF_NEEDED,
        UPDATE_CLIENTS,
        MOVE_RESTS_TO_SHOP,
        SEND_BEER,
        SKIP
    }

    companion object {
        /**
         * Action strings are the class name plus a suffix; onStartCommand compares them with ==,
         * which is string equality in Kotlin.
         */
        private val SYNC_ACTION = UtmSyncService::class.java.getName() + ".SYNC"
        private val UPDATE_CATALOGS_ACTION = UtmSyncService::class.java.getName() + ".UPDATE_CATALOGS"
        private val UPDATE_CLIENTS_ACTION = UtmSyncService::class.java.getName() + ".UPDATE_CLIENTS"
        private val MOVE_RESTS_TO_SHOP_ACTION = UtmSyncService::class.java.getName() + ".MOVE_RESTS_TO_SHOP"
        private val SEND_BEER_ACTION = UtmSyncService::class.java.getName() + ".SEND_BEER"

        private val LOG_TAG = UtmSyncService::class.java.getName()

        /**
         * stopService leads to onDestroy and requestStop. The lock followed at once by unlock then
         * blocks the caller until the primary lock is free.
         */
        fun stopSync(context: Context) {
            val intent = Intent(context, UtmSyncService::class.java)
            context.stopService(intent)
            Locks.primaryLock.lock()
            Locks.primaryLock.unlock()
        }

        fun createSyncIntent(context: Context): Intent {
            val intent = Intent(context, UtmSyncService::class.java)
            intent.action = SYNC_ACTION
            return intent
        }

        /**
         * Each startService call gets a new start id from the system, which the queued items
         * carry.
         */
        fun startSync(context: Context) {
            val intent = createSyncIntent(context)
            context.startService(intent)
        }

        fun createSendBeerIntent(context: Context): Intent {
            val intent = Intent(context, UtmSyncService::class.java)
            intent.action = SEND_BEER_ACTION
            return intent
        }

        fun startSendBeer(context: Context) {
            val intent = createSendBeerIntent(context)
            context.startService(intent)
        }

        private fun createUpdateCatalogsIntent(context: Context): Intent {
            val intent = Intent(context, UtmSyncService::class.java)
            intent.action = UPDATE_CATALOGS_ACTION
            return intent
        }

        fun startUpdateCatalogs(context: Context) {
            val intent = createUpdateCatalogsIntent(context)
            context.startService(intent)
        }

        private fun createUpdateClientsIntent(context: Context): Intent {
            val intent = Intent(context, UtmSyncService::class.java)
            intent.action = UPDATE_CLIENTS_ACTION
            return intent
        }

        fun startUpdateClients(context: Context) {
            val intent = createUpdateClientsIntent(context)
            context.startService(intent)
        }

        fun createMoveRestsToShopIntent(context: Context): Intent {
            val intent = Intent(context, UtmSyncService::class.java)
            intent.action = MOVE_RESTS_TO_SHOP_ACTION
            return intent
        }

        fun startMoveRestsToShop(context: Context) {
            val intent = createMoveRestsToShopIntent(context)
            context.startService(intent)
        }
    }
}
