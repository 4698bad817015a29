/*
 * Uploads pending receipt events in the background. Each intent runs one pass: it reads every
 * stored ReceiptEvent, loads that event's KassRecord lines by event id, converts both into a
 * Receipt with ReceiptItem lines, and posts it through the injected ReceiptSender. An event is
 * deleted only after a successful HTTP response, so an event whose send fails or gets no answer
 * stays stored for a later pass. Event reads and deletes run under Locks.primaryLock, while the
 * network call runs outside it. The sender is injected in onCreate, which runs before
 * onHandleIntent uses it.
 */
package ru.obvonex.tabletpos.engine.integration.evotor;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.di.AppComponent;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.CursorUtils;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.storage.filter.OptionalSort;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.kass.KassRecord;
import ru.obvonex.tabletpos.engine.kass.ReceiptEvent;

/**
 * Sends the stored receipt events with their items and deletes every event the server accepted.
 */

public final class ReceiptEventService extends IntentService {

    /**
     * Shared factory for the explicit intent that starts this service.
     */
    public static final ReceiptEventService.IntentFactory factory = new ReceiptEventService.IntentFactory();

    /**
     * Stays null until onCreate injects it; sendReceipt dereferences it with no check.
     */
    public ReceiptSender evotorEngine;

    public ReceiptEventService() {
        super("ReceiptEventService");
    }

    public final void setEvotorEngine(ReceiptSender evotorEngine) {
        this.evotorEngine = evotorEngine;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final Application app = Application.from(this.getApplicationContext());
        final AppComponent appComponent = app.getComponent();
        // Injecting here sets evotorEngine before IntentService hands any intent to onHandleIntent
        // on its worker thread.
        appComponent.serviceComponent().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final DaoProvider daoManager = EngineProvider.getEngine();

            // If the engine is not ready, the pass ends without sending anything; pending events
            // wait for the next intent.
            if (!daoManager.isReady())
                return;

            // loadEvents returns a finished list and releases the lock first, so the lock is not
            // held during the network sends below.
            for (final ReceiptEvent event : loadEvents(daoManager)) {
                if (event == null)
                    continue;

                final long receiptEventId = event.getId();
                final List<KassRecord> items = loadItems(daoManager, receiptEventId);

                // A failed send keeps the event, for example a 500 status or a null response after
                // an IOException, and the loop moves on to the next event.
                if (sendReceipt(event, items))
                    deleteEvent(daoManager, event);
            }
        } catch (Throwable th) {
            // Any throwable ends the whole pass: later events are not tried until the next intent,
            // and events already deleted stay deleted.
            Log.e("TabletPOS", th.getMessage(), th);
            Crashlytics.logException(th);
        }
    }

    private void deleteEvent(DaoProvider daoManager, ReceiptEvent event) {
        Locks.primaryLock.lock();
        try {
            // Removes the stored event by its id, under the same lock as loadEvents.
            daoManager.getResettableQuery().deleteById(event.getId());
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    private boolean sendReceipt(ReceiptEvent event, List<KassRecord> items) {
        final Receipt receipt = new Receipt();

        receipt.setType(event.getType());
        receipt.setClientEmail(event.getClientEmail());
        receipt.setHeader(event.getHeader());
        // Converts the stored date into the string form that Receipt carries.
        receipt.setDate(DateUtils.formatDate(event.getDate(), "yyyy-MM-dd HH:mm:ss"));
        receipt.setAddress(event.getAddress());
        receipt.setUser(event.getUser());
        receipt.setUserRole(event.getUserRole());
        receipt.setSession(event.getSession());
        receipt.setCheckNumber(event.getCheckNumber());
        receipt.setInn(event.getInn());
        receipt.setDeviceNumber(event.getDeviceNumber());
        receipt.setTotalCost(event.getTotalCost());
        receipt.setTotalCostCash(event.getTotalCostCash());
        receipt.setTotalCostCard(event.getTotalCostCard());
        receipt.setTotalCostEmoney(event.getTotalCostEmoney());
        receipt.setTotalDiscount(event.getTotalDiscount());
        receipt.setTotalCashback(event.getTotalCashback());
        receipt.setFiscalKkt(event.getFiscalKkt());
        receipt.setFiscalFn(event.getFiscalFn());
        receipt.setFiscalFd(event.getFiscalFd());
        receipt.setFiscalFpd(event.getFiscalFpd());
        receipt.setQrcode(event.getQrcode());

        final List<ReceiptItem> recordList = new ArrayList<>();
        for (final KassRecord kassRecord : items) {
            // Null records are skipped, so the receipt may have fewer lines than the loaded list.
            if (kassRecord == null)
                continue;

            final ReceiptItem item = new ReceiptItem();

            item.setName(kassRecord.getName());
            item.setAllBarcodes(kassRecord.getAllBarcodes());
            item.setAlcocode(kassRecord.getAlcocode());
            item.setQuantity(kassRecord.getQuantity());
            item.setUnit(kassRecord.getUnit());
            item.setSumPrice(kassRecord.getSumPrice());
            item.setTax(kassRecord.getTax());
            item.setTaxPercent(kassRecord.getTaxPercent());
            item.setDiscount(kassRecord.getDiscount());
            item.setDiscountPercent(kassRecord.getDiscountPercent());

            recordList.add(item);
        }
        receipt.setItems(recordList);

        final Response<Object> response = evotorEngine.send(receipt);

        // Success means a 2xx status; a null response, which RetrofitReceiptSender returns on an
        // IOException, counts as failure.
        return response != null && response.isSuccessful();
    }

    private List<ReceiptEvent> loadEvents(DaoProvider daoManager) {
        Locks.primaryLock.lock();
        try {
            // Materializes the query into a list while the lock is held.
            return daoManager.getResettableQuery().query(true).toList();
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    private List<KassRecord> loadItems(DaoProvider daoManager, long receiptEventId) {
        // Builds a query filter from the event id and returns the matching records from the
        // KassRecord DAO.
        final OptionalSort filter = new OptionalSort(ValueFactory.wrapValue(receiptEventId));

        return CursorUtils.queryList(daoManager.getKassRecordDao(), filter, true);
    }

    public static final class IntentFactory {

        /**
         * The private constructor leaves the static factory field as the only instance.
         */
        private IntentFactory() {
        }

        public Intent createIntent(Context context) {
            return new Intent(context, ReceiptEventService.class);
        }
    }
}
