package ru.obvonex.tabletpos.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import org.apache.commons.lang3.time.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import ru.obvonex.common.DiscountRounding;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.engine.barcode.BarcodeType;
import ru.obvonex.tabletpos.engine.barcode.BarcodeValidator;
import ru.obvonex.tabletpos.engine.callbacks.Action;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.DatabaseSession;
import ru.obvonex.tabletpos.engine.data.EngineHandle;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.SimpleListCursor;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.data.filter2.NumberRange;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.data.service.DocumentsReportRequest;
import ru.obvonex.tabletpos.engine.data.service.InventoryFilter;
import ru.obvonex.tabletpos.engine.data.service.PaybackFilter;
import ru.obvonex.tabletpos.engine.db.upgrade.DbUpgradeHandler;
import ru.obvonex.tabletpos.engine.db.upgrade.DemoDbUpgradeHandler;
import ru.obvonex.tabletpos.engine.device.manager.DeviceManager;
import ru.obvonex.tabletpos.engine.device.printer.PrinterController;
import ru.obvonex.tabletpos.engine.document.AcceptDocument;
import ru.obvonex.tabletpos.engine.document.CashIncome;
import ru.obvonex.tabletpos.engine.document.CashOutcome;
import ru.obvonex.tabletpos.engine.document.CloseSession;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.document.Inventory;
import ru.obvonex.tabletpos.engine.document.OpenSession;
import ru.obvonex.tabletpos.engine.document.OpenTare;
import ru.obvonex.tabletpos.engine.document.Payback;
import ru.obvonex.tabletpos.engine.document.ReturnDocument;
import ru.obvonex.tabletpos.engine.document.Revaluation;
import ru.obvonex.tabletpos.engine.document.Sell;
import ru.obvonex.tabletpos.engine.document.WriteOffDocument;
import ru.obvonex.tabletpos.engine.egais2.CodedItem;
import ru.obvonex.tabletpos.engine.filter.ConsolidatedSalesReportFilter;
import ru.obvonex.tabletpos.engine.filter.GrossProfitReportFilter;
import ru.obvonex.tabletpos.engine.filter.InformF1F2Xml;
import ru.obvonex.tabletpos.engine.filter.SalesReportFilter;
import ru.obvonex.tabletpos.engine.filter.StockReportFilter;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.item.TextItem;
import ru.obvonex.tabletpos.engine.kass.KassRecord;
import ru.obvonex.tabletpos.engine.kass.ReceiptEvent;
import ru.obvonex.tabletpos.engine.model.commodity.Adjustment;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model.ledger.LedgerRecord;
import ru.obvonex.tabletpos.engine.model2.DatabaseResetType;
import ru.obvonex.tabletpos.engine.operation.OperationBase;
import ru.obvonex.tabletpos.engine.operation.OperationService;
import ru.obvonex.tabletpos.engine.operation.RegisterPositionOperation;
import ru.obvonex.tabletpos.engine.operation.result.ZReportResult;
import ru.obvonex.tabletpos.engine.payment.PaymentDevice;
import ru.obvonex.tabletpos.engine.payment.PaymentModel;
import ru.obvonex.tabletpos.engine.report.record.AmountRecord;
import ru.obvonex.tabletpos.engine.report.record.DocumentRecord;
import ru.obvonex.tabletpos.engine.report.record.ReceiptRecord;
import ru.obvonex.tabletpos.engine.report.record.SaleRecord;
import ru.obvonex.tabletpos.engine.report.record.ShiftRecord;
import ru.obvonex.tabletpos.engine.report.record.TaxRecord;
import ru.obvonex.tabletpos.engine.report.record.TotalsRecord;
import ru.obvonex.tabletpos.engine.service.GoodsService;
import ru.obvonex.tabletpos.engine.service.ReportQueryHolder;
import ru.obvonex.tabletpos.engine.service.SalesService;
import ru.obvonex.tabletpos.engine.service.ServiceRegistry;
import ru.obvonex.tabletpos.engine.service.StockService;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.engine.transaction.CashIncomeTransaction;
import ru.obvonex.tabletpos.engine.transaction.CashOutcomeTransaction;
import ru.obvonex.tabletpos.engine.transaction.CloseSessionTransaction;
import ru.obvonex.tabletpos.engine.transaction.OpenSessionTransaction;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction2;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.RevaluationTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.tabletpos.engine.transaction.TransactionType;
import ru.obvonex.tabletpos.engine.transport.Transport;
import ru.obvonex.tabletpos.engine.ui.InitStep;

/**
 * The engine as the screens see it: readiness and first-start initialization (database, settings,
 * licence, devices, session), the devices, and the document and report queries.
 */
public class EngineFacade {

    private final Context context;
    private final SessionState session;
    private final LicenseManager licence;
    private final DeviceManager devices;
    private DbUpgradeHandler upgradeHandler;
    private volatile boolean ready;
    private final Loader loader = new Loader();

    public EngineFacade(Context context, SessionState session, LicenseManager licence, DeviceManager devices) {
        this.context = context;
        this.session = session;
        this.licence = licence;
        this.devices = devices;
        PreferenceStore.setPreferences(context.getSharedPreferences("Preferences", 0));
    }

    public boolean isReady() {
        return ready && EngineProvider.getEngine().isReady();
    }

    /**
     * Runs the start chain once (licence, database, settings, users, devices, session), reporting
     * each step on view; true when the engine is ready. Called by InitializationActivity's worker.
     */
    public synchronized boolean isReady(Activity activity, TextView view, boolean demo) {
        if (isReady())
            return true;
        if (upgradeHandler == null)
            upgradeHandler = new DemoDbUpgradeHandler(context, session, demo);
        InitStep step = upgradeHandler;
        step.attachView(activity, view);
        try {
            step.createLicenseManager();
            licence.reset();
            step.initializeDatabase();
            start();
            step.createFpAndPsDevices();
            devices.start();
            step.showSessionData();
            session.load();
            ready = true;
        } finally {
            step.reset();
            upgradeHandler = null;
        }
        return ready;
    }

    /** Once per launch of the main menu: connects the devices. */
    public void activate() {
        devices.activate();
    }

    /**
     * Makes the next isReady(activity, view, demo) run the start chain again, the database opened
     * anew (after a reset of all data its files are gone).
     */
    public void reset() {
        ready = false;
        EngineProvider.getEngine().release();
    }

    public void reinitialize() {
        ready = false;
        upgradeHandler = null;
    }

    /**
     * Opens the database through the upgrade handler, then attaches settings and the users to it.
     */
    public void start() {
        DaoProvider engine = EngineProvider.getEngine();
        engine.initialize(context, upgradeHandler);
        AppSettings.getInstance().attachStorage(engine.getSettingsSource());
        SessionManager.getInstance().init(engine, AppSettings.getInstance());
        EventJournal.setResources(context.getResources());
    }

    public void stop() {
        ready = false;
        EngineProvider.getEngine().release();
    }

    public DbUpgradeHandler getUpgradeHandler() {
        return upgradeHandler;
    }

    public void setUpgradeHandler(DbUpgradeHandler upgradeHandler) {
        this.upgradeHandler = upgradeHandler;
    }

    public Loader getLoader() {
        return loader;
    }

    public FprintService getKkm() {
        return devices.getFprintService();
    }

    /** All transactions of a document in the order they were written (ReceiptBuilder). */
    public Cursor2<Transaction> getTransactions(Long documentId) {
        OperationBase query = new OperationBase();
        query.source = new DocumentsReportRequest();
        query.source.primary = ValueFactory.wrapValue(documentId);
        OperationService operations = EngineProvider.getEngine().getOperationService();
        return operations.query(query, false, operations.orderById(true));
    }

    /** The sell document with the given number, or null. */
    public Document2 getDocument(long number) {
        DocumentsReportRequest request = new DocumentsReportRequest();
        request.number = ValueFactory.wrapValue(number);
        Cursor2<Document2> cursor = EngineProvider.getEngine()
                .getItemQueryService().query(DocType.SELL, request);
        try {
            return cursor.hasNext() ? cursor.next() : null;
        } finally {
            cursor.close();
        }
    }

    /** The paybacks made on the basis of a sell document. */
    public Cursor2<Document2> getLinkedDocuments(Long documentId) {
        PaybackFilter filter = new PaybackFilter();
        filter.bonus = ValueFactory.wrapValue(documentId);
        return EngineProvider.getEngine().getItemQueryService().query(DocType.PAYBACK, filter);
    }

    /**
     * Shows the registration check on the start screen while the device is checked on the server.
     */
    public class Loader {
        private InitStep step;

        public void attach(Activity activity, TextView view) {
            step = new DemoDbUpgradeHandler(context, session, false);
            step.attachView(activity, view);
        }

        public void start() {
            step.checkRegistration();
        }

        public void stop() {
            step.reset();
        }
    }

    /** A counted inventory row kept in the session. */
    public static class ReportRow {
        private final String code;
        private final String name;
        private final String articul;
        private final String description;
        private final BigDecimal costPrice;
        private BigDecimal quantity;
        private final BigDecimal balanceQuantity;
        private final String barcode;

        public ReportRow(String code, String name, String articul, String description,
                         BigDecimal costPrice, BigDecimal quantity, BigDecimal balanceQuantity, String barcode) {
            this.code = code;
            this.name = name;
            this.articul = articul;
            this.description = description;
            this.costPrice = costPrice;
            this.quantity = quantity;
            this.balanceQuantity = balanceQuantity;
            this.barcode = barcode;
        }

        public String getCode() { return code; }
        public String getName() { return name; }
        public String getArticul() { return articul; }
        public String getDescription() { return description; }
        public BigDecimal getCostPrice() { return costPrice; }
        public BigDecimal getQuantity() { return quantity; }
        public void setQuantity(BigDecimal quantity) { this.quantity = quantity; }
        public BigDecimal getBalanceQuantity() { return balanceQuantity; }
        public String getBarcode() { return barcode; }
    }

    /** A revaluation row kept in the session: old, accept and new price of a commodity. */
    public static class PositionRecord {
        private final String code;
        private final Commodity commodity;
        private final BigDecimal oldPrice;
        private final BigDecimal acceptPrice;
        private BigDecimal price;

        public PositionRecord(String code, Commodity commodity, BigDecimal oldPrice, BigDecimal acceptPrice, BigDecimal price) {
            this.code = code;
            this.commodity = commodity;
            this.oldPrice = oldPrice;
            this.acceptPrice = acceptPrice;
            this.price = price;
        }

        public String getCode() { return code; }
        public Commodity getCommodity() { return commodity; }
        public String getName() { return commodity.getCode(); }
        public BigDecimal getOldPrice() { return oldPrice; }
        public BigDecimal getAcceptPrice() { return acceptPrice; }
        public BigDecimal getPrice() { return price; }
        public void setPrice(BigDecimal price) { this.price = price; }
    }

    /** After licences were added, removed or reloaded: re-reads the register's key and the enabled features. */
    public void notifyLicensesChanged() {
        licence.start();
    }

    private final ItemList printBuffer = new ItemList();

    public Context getContext() {
        return context;
    }

    /** Print lines (items) and status (name) that the ICMP terminal sends through the Arcus channel. */
    public ItemList getPrintBuffer() {
        return printBuffer;
    }

    /** The payment terminal chosen by paymentSystemModel; null when the ICMP terminal is selected. */
    public PaymentDevice getPaymentTerminal() {
        return devices.getPaymentDevice();
    }

    public boolean isIcmpSelected() {
        return AppSettings.getInstance().getPaymentSystemModel() == PaymentModel.ICMP;
    }

    public boolean isPaymentTerminalAvailable() {
        return getPaymentTerminal() != null || isIcmpSelected();
    }

    /** The barcode scanner (TCP or Bluetooth) chosen by the settings; null when none is set. */
    public Transport getFiscalDevice() {
        return devices.getScanner();
    }

    /** The app has no scale driver. */
    public Transport getScales() {
        return null;
    }

    public Transport getTareScales() {
        return null;
    }

    public boolean isSessionOpen() {
        return AppSettings.getInstance().isSessionOpen();
    }

    public long getSessionNumber() {
        return AppSettings.getInstance().getLastSessionNumber();
    }

    /** Number the next registered document (receipt) gets. */
    public long nextNumber() {
        return AppSettings.getInstance().getLastDocumentNumber() + 1;
    }

    /** Opens the software session: a new session number and an open-session document. */
    public void openSoftwareSession() {
        AppSettings settings = AppSettings.getInstance();
        if (settings.isSessionOpen())
            return;
        settings.setLastSessionNumber(settings.getLastSessionNumber() + 1);
        settings.setLastSessionUuid(UUID.randomUUID().toString());
        if (registerRecords(new OpenSession(), BigDecimal.ZERO,
                new OpenSessionTransaction()) != null)
            settings.setSessionOpen(true);
        else
            settings.setLastSessionNumber(settings.getLastSessionNumber() - 1);
    }

    /** Closes the software session with a close-session document. */
    public void closeSoftwareSession() {
        AppSettings settings = AppSettings.getInstance();
        if (!settings.isSessionOpen())
            return;
        if (registerRecords(new CloseSession(), BigDecimal.ZERO,
                new CloseSessionTransaction()) != null)
            settings.setSessionOpen(false);
    }

    /** Registers the cash income printed on the register (result); false when it was not stored. */
    public boolean verifyCashIncome(String partner, String description, BigDecimal sum,
                                    ZReportResult result) {
        CashIncome document =
                new CashIncome(null, partner, description);
        return registerRecords(document, sum, new CashIncomeTransaction(null, sum),
                EntryFactory.createMarkingRecord(document, result)) != null;
    }

    /** Registers the cash outcome of a payment category printed on the register (result). */
    public boolean registerCashOutcome(String partner, String description, BigDecimal sum, Long categoryId,
                                       ZReportResult result) {
        CashOutcome document =
                new CashOutcome(null, partner, description);
        return registerRecords(document, sum, new CashOutcomeTransaction(null, sum, categoryId),
                EntryFactory.createMarkingRecord(document, result)) != null;
    }

    public TextItem getPaymentCategory(long id) {
        return EngineProvider.getEngine().getTextItemDao().findById(id, false);
    }

    public Cursor2<TextItem> getPaymentCategories() {
        return EngineProvider.getEngine().getTextItemDao().query(false);
    }

    /**
     * Registers the sale of the session's receipt printed on the register: its positions leave the
     * balances, with their discounts, the payment (cash or card with its RRN) and the fiscal data.
     */
    public void recordPayment(BigDecimal paid, ZReportResult result,
                              boolean cashless, String rrn) {
        Receipt receipt = session.getSellReceipt();
        // Each position takes the taxes of its commodity's tax group, stored below beside its item record.
        TaxDictionary.applyTaxes(receipt);
        BigDecimal payable = receipt.getPayable();
        Sell document = new Sell(null,
                cashless ? BigDecimal.ZERO : payable, cashless ? payable : BigDecimal.ZERO,
                receipt.getPositionCount(), cashless, receipt.isFiscal());
        registerReceipt(document, receipt, 1, cashless, rrn, result);
    }

    /** Registers the payback of a receipt printed on the register: its positions come back to the balances. */
    public void saveReceipt(BigDecimal paid, Receipt receipt,
                            Long bonusReceiptNumber, ZReportResult result,
                            boolean cashless) {
        Payback document = new Payback(
                null, receipt.getComment(), bonusReceiptNumber, cashless);
        registerReceipt(document, receipt, -1, cashless, receipt.getRrn(), result);
    }

    private void registerReceipt(Document2 document,
                                 Receipt receipt, int sign, boolean cashless,
                                 String rrn, ZReportResult result) {
        List<Transaction> records = new ArrayList<>();
        for (SalePosition position : receipt) {
            records.add(EntryFactory.createItemRecord(document, position, sign));
            // Read back by ReceiptBuilder (group, rate, percent, amount) and shown by TransactionAdapter.
            for (Adjustment tax : position.getTaxes().values())
                records.add(EntryFactory.createRequisiteRecord(document, position.getCode(), tax.getName(), tax.getCode(),
                        tax.getBase(), tax.getAmount(), tax.getAmount(), position.getSum(), position.getSubtotal(), position.getMark()));
            if (position.getDiscountAmount().signum() != 0)
                records.add(EntryFactory.createDiscountRecord(document, position.getDiscountPercent(), position.getDiscountAmount()));
        }
        if (receipt.getDiscount().signum() != 0)
            records.add(EntryFactory.createFeeRecord(document, receipt.getTotal(), receipt.getDiscount(), receipt.getCoupon(), receipt.getPhone()));
        records.add(EntryFactory.createPaymentRecord(document, cashless, receipt.getPayable(), rrn));
        records.add(EntryFactory.createMarkingRecord(document, result));
        if (registerRecords(document, receipt.getPayable(),
                records.toArray(new Transaction[0])) != null) {
            for (SalePosition position : receipt) {
                changeBalance(position.getName(), sign > 0 ? position.getQuantity().negate() : position.getQuantity(), null, document.getId());
            }
            // The receipt event that ReceiptEventService (started when the payment screen ends) sends to the cloud.
            DocumentHeader header = document.getHeader();
            BigDecimal payable = receipt.getPayable();
            ReceiptEvent event = new ReceiptEvent(null,
                    header.getDocumentType().name(), receipt.getCashier(), null, header.getCreatedAt(), receipt.getComment(),
                    header.getOpenUserCode(), null, header.getSessionNumber(), header.getNumber(), receipt.getCode(), null, payable,
                    cashless ? BigDecimal.ZERO : payable, cashless ? payable : BigDecimal.ZERO, BigDecimal.ZERO, receipt.getDiscount(),
                    BigDecimal.ZERO, receipt.getReference(), receipt.getOwner(), receipt.getLabel(), receipt.getFooter(), null, true);
            DaoProvider engine = EngineProvider.getEngine();
            Locks.primaryLock.lock();
            try {
                if (engine.getResettableQuery().insert(event))
                    for (SalePosition position : receipt)
                        engine.getKassRecordDao().insert(new KassRecord(null, position.getUnitName(),
                                position.getBarcode() == null ? new ArrayList<String>()
                                        : Collections.singletonList(position.getBarcode()), null, position.getQuantity(),
                                position.getMeasure() == null ? null : position.getMeasure().getName(),
                                position.getTotalSum(), position.getVatRate(), BigDecimal.ZERO, position.getDiscountAmount(),
                                position.getDiscountPercent(), event.getId()));
            } finally {
                Locks.primaryLock.unlock();
            }
        }
    }

    /** Documents of a type matching the request (number), e.g. the sold receipts offered for payback. */
    public Cursor2<Document2> loadDocuments(
            DocType type, DocumentsReportRequest request,
            boolean forUpdate) {
        return EngineProvider.getEngine().getItemQueryService().query(type, request);
    }

    /** The finished receipt's session state is written before the receipt is cleared. */
    public void unlockAndCommit() {
        session.save();
    }

    /** Offers the receipt to an e-mail app, addressed to the buyer. */
    public void sendReceipt(Receipt receipt, String email) {
        StringBuilder text = new StringBuilder();
        for (SalePosition position : receipt) {
            text.append(position.getName()).append(' ').append(position.getQuantity()).append(" x ")
                    .append(position.getPrice()).append(" = ").append(position.getTotalSum()).append('\n');
        }
        text.append(receipt.getPayable());
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("TabletPOS", "no e-mail app", e);
        }
    }

    /** Stores a closed document with its open record, the given records and the amount record, in one transaction. */
    private Document2 registerRecords(Document2 document,
            BigDecimal total, Transaction... records) {
        Locks.primaryLock.lock();
        DaoProvider engine = EngineProvider.getEngine();
        engine.beginTransaction();
        try {
            document.getHeader().setTotal(total);
            insertDocument(document, DocumentState.CLOSED);
            insertTransaction(EntryFactory.createSimpleRecord(document));
            for (Transaction record : records) {
                record.setHandler(document.getHeader());
                record.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
                insertTransaction(record);
            }
            insertTransaction(EntryFactory.createDefaultAmountRecord(document, total));
            engine.setTransactionSuccessful();
            return document;
        } catch (RuntimeException e) {
            Log.e("TabletPOS", "document not registered", e);
            return null;
        } finally {
            engine.endTransaction();
            Locks.primaryLock.unlock();
        }
    }

    /** Opens a tare: a new open-tare document (state NEW) holding the position (commodity, barcode, mark). */
    public void addPosition(SalePosition position) {
        OpenTare document = new OpenTare();
        Locks.primaryLock.lock();
        DaoProvider engine = EngineProvider.getEngine();
        engine.beginTransaction();
        try {
            document.getHeader().setTotal(position.getTotalSum());
            insertDocument(document, DocumentState.NEW);
            insertTransaction(EntryFactory.createSimpleRecord(document));
            insertTransaction(EntryFactory.createItemRecord(document, position, 1));
            engine.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("TabletPOS", "open tare not stored", e);
        } finally {
            engine.endTransaction();
            Locks.primaryLock.unlock();
        }
    }

    /** The open-tare document with this number, or null. */
    private Document2 findOpenTare(long number) {
        DocumentsReportRequest request = new DocumentsReportRequest();
        request.number = ValueFactory.wrapValue(number);
        Cursor2<Document2> cursor = EngineProvider.getEngine()
                .getItemQueryService().query(DocType.OPEN_TARE, request);
        try {
            return cursor.hasNext() ? cursor.next() : null;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the open-tare document with this number together with its records. */
    public void deleteDocument(long number) {
        Document2 document = findOpenTare(number);
        if (document == null)
            return;
        Locks.primaryLock.lock();
        DaoProvider engine = EngineProvider.getEngine();
        engine.beginTransaction();
        try {
            Cursor2<Transaction> records = getTransactions(document.getId());
            List<Transaction> list = records.toList();
            records.close();
            for (Transaction record : list) {
                if (!engine.getOperationService().deleteById(record.getId()))
                    throw new IllegalStateException("record not removed");
            }
            if (!engine.getItemQueryService().deleteById(document.getId()))
                throw new IllegalStateException("document not removed");
            engine.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("TabletPOS", "open tare not deleted", e);
        } finally {
            engine.endTransaction();
            Locks.primaryLock.unlock();
        }
    }

    /** Closes the open-tare document with this number: the opened tare leaves the balance. */
    public void processOpenTare(long number) {
        Document2 document = findOpenTare(number);
        if (document == null)
            return;
        Locks.primaryLock.lock();
        DaoProvider engine = EngineProvider.getEngine();
        engine.beginTransaction();
        try {
            for (Transaction record : documentTransactions(document.getId(),
                    TransactionType.REGISTER_POSITION)) {
                RegisterPositionTransaction2 position =
                        (RegisterPositionTransaction2) record;
                changeBalance(position.getCode(), position.getQuantity().negate(), null, document.getId());
            }
            document.getHeader().setState(DocumentState.CLOSED);
            document.getHeader().setClosedAt(new Date());
            document.getHeader().setCloseUserCode(AppSettings.getInstance().getLastLoggedInUserCode());
            if (!engine.getItemQueryService().update(document))
                throw new IllegalStateException("open tare not closed");
            engine.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("TabletPOS", "open tare not closed", e);
        } finally {
            engine.endTransaction();
            Locks.primaryLock.unlock();
        }
    }

    /** Unmarked alcohol (beer) opened without the UTM: its count waits in the beer write-off journal. */
    public void registerOpenedTare(String code, int count) {
        EngineProvider.getEngine().getStringIntWriter().writeFirst(code, count);
    }

    /** The beer sold and still to be written off: CODE/COUNT rows of the beer write-off journal (p4scr). */
    public Cursor2<CodedItem> getTransactions() {
        return EngineProvider.getEngine().getStringIntWriter().query(false);
    }

    /** Goods of an accepted EGAIS waybill come into the balances; returns the session, or null when nothing was stored. */
    public EngineHandle applyRemains(String comment, List<SalePosition> positions,
            Action onApplied, Long egaisDocumentId, EngineHandle session) {
        return registerPositions(new AcceptDocument(null, comment), positions, 1, null, onApplied, session) == null ? null : session;
    }

    /** Goods of a sent EGAIS return or movement go out of the balances. */
    public boolean reserveRemains(String comment, List<SalePosition> positions,
            Action onApplied, Long egaisDocumentId, DatabaseSession session) {
        return registerPositions(new ReturnDocument(null, comment), positions, -1, null, onApplied, session) != null;
    }

    /** The open-tare positions of the period in these states; a non-null mark keeps only that bottle. */
    public Cursor2<ShiftRecord> findDocuments(Date from, Date to,
            List<DocumentState> states, String mark) {
        return EngineProvider.getEngine().getServiceRegistry().getWriteOffReport().queryOpenTare(from, to, states, mark);
    }

    /** True while no open-tare document, in any state, holds this mark. */
    public boolean isMarkFree(String mark) {
        Cursor2<ShiftRecord> found = findDocuments(new Date(0), new Date(),
                Arrays.asList(DocumentState.values()), mark);
        try {
            return found.getCount() == 0;
        } finally {
            found.close();
        }
    }

    /** The number of positions of this document type that carry the excise mark. */
    private int countMark(String mark, DocType type) {
        RegisterPositionOperation query = new RegisterPositionOperation();
        query.price = ValueFactory.wrapValue(mark);
        query.source = new DocumentsReportRequest();
        query.source.type = ValueFactory.wrapValue(type.name());
        Cursor2<Transaction> cursor =
                EngineProvider.getEngine().getOperationService()
                        .startOperation(TransactionType.REGISTER_POSITION, query);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** A mark can be sold while it is not sold already (every sale of it was paid back). */
    public boolean canSellMark(String mark) {
        return countMark(mark, DocType.SELL) <= countMark(mark, DocType.PAYBACK);
    }

    /** A mark can be paid back while it was never paid back, or fewer times than it was sold. */
    public boolean isPaybackAllowed(String mark) {
        int paybacks = countMark(mark, DocType.PAYBACK);
        return paybacks == 0 || paybacks < countMark(mark, DocType.SELL);
    }

    /** Clears the database in the given scope (DatabaseActivity). */
    public boolean reset(DatabaseResetType type) {
        return EngineProvider.getEngine().clearData(type, context);
    }

    /** The stock value of the goods of one group (stock export). */
    public BigDecimal isNotSold(Long groupId) {
        return EngineProvider.getEngine().getServiceRegistry().getStockReport().getTotalByParent(groupId);
    }

    /** The stock value of all goods (stock export). */
    public BigDecimal getTotalBalance() {
        return EngineProvider.getEngine().getServiceRegistry().getStockReport().getTotal();
    }

    /** The ledger records of the period (alcohol report). */
    public Cursor2<LedgerRecord> queryLedger(Date from, Date to) {
        return EngineProvider.getEngine().getServiceRegistry().getReturnReport().query(from, to);
    }

    /** True while some goods given a temporary code for the upload still wait for their backend code. */
    public boolean hasUnfinishedUpload() {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getSessionRegistry().isClosed();
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /** Starts a new goods upload: the temporary codes of an earlier one are dropped. */
    public void lockPayments() {
        Locks.primaryLock.lock();
        try {
            EngineProvider.getEngine().getSessionRegistry().deleteAll();
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /** Gives every commodity a temporary code that the upload exchanges for the backend's one. */
    public void unlockPayments() {
        Locks.primaryLock.lock();
        try {
            EngineProvider.getEngine().getSessionRegistry().close();
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    private PrinterController pricePrinter;

    /** The price-label printer of the settings, made on first use. */
    public PrinterController getDeviceMonitor() {
        if (pricePrinter == null)
            pricePrinter = new PrinterController(context, this);
        return pricePrinter;
    }

    /** Tells whether a barcode is already held by the calling screen. */
    public interface CodeCheck {
        boolean containsBarcode(String barcode);
    }

    /** The first free internal EAN-13 barcode (prefix 2) that no commodity and no screen row holds; null when none is left. */
    public String generateInternalBarcode(CodeCheck check) {
        Cursor2<NumberRange> ranges =
                EngineProvider.getEngine().getReportQuery().loadReceipts();
        try {
            while (ranges.hasNext()) {
                NumberRange range = ranges.next();
                for (long body = range.getFrom(); body < range.getTo(); body++) {
                    String barcode = BarcodeValidator.withCheckDigit(
                            Long.toString(body), BarcodeType.EAN13);
                    if (!check.containsBarcode(barcode))
                        return barcode;
                }
            }
            return null;
        } finally {
            ranges.close();
        }
    }

    /** A commodity can be deleted while no document position names it; a group, while none of its content is named. */
    public boolean canDelete(Commodity commodity) {
        if (commodity.isGroup()) {
            Cursor2<Commodity> children = CommodityManager.findCommodities(commodity.getId(), false, false, null);
            try {
                while (children.hasNext()) {
                    if (!canDelete(children.next()))
                        return false;
                }
            } finally {
                children.close();
            }
            return true;
        }
        return positionsOf(commodity.getCode(), null).isEmpty();
    }

    /** The document positions of a commodity code, of one document type or (null) of all. */
    private List<Transaction> positionsOf(String code, DocType type) {
        RegisterPositionOperation query = new RegisterPositionOperation();
        query.terminal = new DocumentFilter();
        query.terminal.code = ValueFactory.wrapValue(code);
        if (type != null) {
            query.source = new DocumentsReportRequest();
            query.source.type = ValueFactory.wrapValue(type.name());
        }
        Cursor2<Transaction> cursor =
                EngineProvider.getEngine().getOperationService()
                        .startOperation(TransactionType.REGISTER_POSITION, query);
        try {
            return cursor.toList();
        } finally {
            cursor.close();
        }
    }

    /** The accepted lots of a commodity, to take a price from (return and write-off). */
    public List<Transaction> findPosition(long commodityId) {
        Commodity commodity = CommodityManager.findById(commodityId, true);
        return commodity == null ? null : positionsOf(commodity.getCode(), DocType.ACCEPT);
    }

    /** The commodities of the stock filter, by caption or by balance. */
    public Cursor2<Commodity> queryStock(DocumentFilter request,
            StockReportFilter.StockSortMode sortMode, Object unused) {
        LineItemEditor editor = EngineProvider.getEngine().getLineItemEditor();
        return editor.query(request, true, sortMode == StockReportFilter.StockSortMode.SORT_BY_QUANTITY
                ? editor.getPrice() : editor.getQuantityOf(false));
    }

    /** One level of the catalogue tree; null is the top level. */
    public Cursor2<Commodity> queryChildren(Commodity group) {
        return CommodityManager.findCommodities(group != null ? group.getId() : null, false, false, null);
    }

    /** The number of commodities in the catalogue. */
    public int getRegisteredCount() {
        return (int) CommodityManager.count();
    }

    public Document2 findDocument(long id, boolean forUpdate) {
        return EngineProvider.getEngine().getItemQueryService().findById(id, forUpdate);
    }

    public Inventory findInventory(long id, boolean forUpdate) {
        Document2 document = id == -1 ? null : findDocument(id, forUpdate);
        return document instanceof Inventory ? (Inventory) document : null;
    }

    /** The inventory documents of the filter. */
    public Cursor2<Document2> getInventories(InventoryFilter filter) {
        return EngineProvider.getEngine().getItemQueryService()
                .query(DocType.INVENTORY, filter);
    }

    /** The revaluation documents of the request (the revaluation journal). */
    public Cursor2<Document2> listDocuments(DocumentsReportRequest request) {
        return EngineProvider.getEngine().getItemQueryService()
                .query(DocType.REVALUATION, request);
    }

    /** The transactions of the given type in one document. */
    private List<Transaction> documentTransactions(Long documentId, TransactionType type) {
        OperationBase query = new OperationBase();
        query.source = new DocumentsReportRequest();
        query.source.primary = ValueFactory.wrapValue(documentId);
        Cursor2<Transaction> cursor =
                EngineProvider.getEngine().getOperationService().startOperation(type, query);
        try {
            return cursor.toList();
        } finally {
            cursor.close();
        }
    }

    /** The counted rows of an inventory (the filters are unused by the callers). */
    public List<Transaction> getTransactions(Inventory document, Object from, Object to) {
        return documentTransactions(document.getId(), TransactionType.INVENTORY);
    }

    /** Fills a new closed document's header and stores it. */
    private void insertDocument(Document2 document, DocumentState state) {
        AppSettings settings = AppSettings.getInstance();
        DocumentHeader header = document.getHeader();
        Date now = new Date();
        header.setNumber(settings.incrementDocumentNumber());
        header.setState(state);
        header.setCreatedAt(now);
        header.setClosedAt(state == DocumentState.CLOSED ? now : null);
        header.setOpenUserCode(settings.getLastLoggedInUserCode());
        header.setCloseUserCode(state == DocumentState.CLOSED ? settings.getLastLoggedInUserCode() : null);
        header.setSessionNumber(settings.getLastSessionNumber());
        header.setSessionUuid(settings.getLastSessionUuid());
        header.setUuid(UUID.randomUUID().toString());
        if (!EngineProvider.getEngine().getItemQueryService().insert(document))
            throw new IllegalStateException("document not stored");
    }

    private void insertTransaction(Transaction transaction) {
        transaction.setDate(new Date(), TimeZone.getDefault().getRawOffset());
        if (!EngineProvider.getEngine().getOperationService().insert(transaction))
            throw new IllegalStateException("transaction not stored");
    }

    /** Adds quantity (signed) to the balance of the commodity with this code; an accept price becomes its cost price. */
    private void changeBalance(String code, BigDecimal quantity, BigDecimal costPrice, Long documentId) {
        Commodity commodity = CommodityManager.findByCode(code, false);
        if (commodity == null)
            return;
        RecordStore.getInstance().addRecord(code, documentId, commodity.getQuantity(), quantity);
        commodity.setQuantity(QuantityMath.addQuantity(commodity.getQuantity(), quantity));
        if (costPrice != null)
            commodity.setCostPrice(costPrice);
        if (!EngineProvider.getEngine().getLineItemEditor().update(commodity))
            throw new IllegalStateException("balance not stored");
    }

    /**
     * Stores a closed document of the positions (open record, one record a position, close record
     * with the total) and moves each position's quantity into the balance with the sign. Runs in
     * one database transaction; returns the document, or null when nothing was stored.
     */
    private Document2 registerPositions(Document2 document,
            List<SalePosition> positions, int sign, String note,
            Action onRegistered, DatabaseSession session) {
        BigDecimal total = BigDecimal.ZERO;
        for (SalePosition position : positions)
            total = MoneyMath.add(total, position.getTotalSum());
        Locks.primaryLock.lock();
        session.beginTransaction();
        try {
            document.getHeader().setTotal(total);
            insertDocument(document, DocumentState.CLOSED);
            Transaction open = EntryFactory.createSimpleRecord(document);
            open.setTag(note);
            insertTransaction(open);
            for (SalePosition position : positions) {
                insertTransaction(EntryFactory.createItemRecord(document, position, sign));
                changeBalance(position.getName(), sign < 0 ? position.getQuantity().negate() : position.getQuantity(), sign > 0 ? position.getPrice() : null, document.getId());
            }
            insertTransaction(EntryFactory.createDefaultAmountRecord(document, total));
            session.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("TabletPOS", "document not registered", e);
            return null;
        } finally {
            session.endTransaction();
            Locks.primaryLock.unlock();
        }
        if (onRegistered != null)
            onRegistered.perform();
        return document;
    }

    /** Accept of goods: the quantities come in and the accept price becomes the cost price. Returns the document id. */
    public Long registerAccept(String comment, List<SalePosition> positions) {
        Document2 document = registerPositions(
                new AcceptDocument(null, comment), positions, 1, null, null,
                new EngineHandle());
        return document == null ? null : document.getId();
    }

    /** Return to the supplier: the quantities go out of the balances. */
    public boolean processReturn(String reason, List<SalePosition> positions,
                                 Action onRegistered, Object unused,
                                 DatabaseSession session) {
        return registerPositions(new ReturnDocument(null, reason), positions, -1, null, onRegistered, session) != null;
    }

    /** Write-off: the quantities go out of the balances; the reason is the open record's comment. */
    public boolean registerWriteOff(String reason, List<SalePosition> positions,
                                    Action onRegistered, Object unused,
                                    DatabaseSession session) {
        return registerPositions(new WriteOffDocument(), positions, -1, reason, onRegistered, session) != null;
    }

    /** Stores a new inventory (state NEW) with its counted rows. */
    public Inventory createInventory(LinkedHashMap<String, ReportRow> rows) {
        Inventory document = new Inventory();
        Locks.primaryLock.lock();
        DaoProvider engine = EngineProvider.getEngine();
        engine.beginTransaction();
        try {
            insertDocument(document, DocumentState.NEW);
            insertRows(document, rows);
            engine.setTransactionSuccessful();
            return document;
        } catch (RuntimeException e) {
            Log.e("TabletPOS", "inventory not stored", e);
            return null;
        } finally {
            engine.endTransaction();
            Locks.primaryLock.unlock();
        }
    }

    /** Replaces the counted rows of a stored inventory. */
    public Inventory createInventory(Long id, LinkedHashMap<String, ReportRow> rows) {
        Inventory document = findInventory(id, true);
        if (document == null)
            return null;
        Locks.primaryLock.lock();
        DaoProvider engine = EngineProvider.getEngine();
        engine.beginTransaction();
        try {
            for (Transaction row : getTransactions(document, null, null)) {
                if (!engine.getOperationService().deleteById(row.getId()))
                    throw new IllegalStateException("row not removed");
            }
            insertRows(document, rows);
            engine.setTransactionSuccessful();
            return document;
        } catch (RuntimeException e) {
            Log.e("TabletPOS", "inventory not stored", e);
            return null;
        } finally {
            engine.endTransaction();
            Locks.primaryLock.unlock();
        }
    }

    private void insertRows(Inventory document, LinkedHashMap<String, ReportRow> rows) {
        for (ReportRow row : rows.values()) {
            RegisterPositionTransaction transaction = new RegisterPositionTransaction(
                    null, row.getCode(), null, row.getBalanceQuantity(), row.getQuantity(), row.getBarcode());
            transaction.setHandler(document.getHeader());
            transaction.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
            insertTransaction(transaction);
        }
    }

    /** Closes an inventory: each counted quantity becomes the commodity's balance. */
    public boolean registerInventory(Inventory document) {
        Locks.primaryLock.lock();
        DaoProvider engine = EngineProvider.getEngine();
        engine.beginTransaction();
        try {
            for (Transaction transaction : getTransactions(document, null, null)) {
                RegisterPositionTransaction row = (RegisterPositionTransaction) transaction;
                Commodity commodity = CommodityManager.findByCode(row.getName(), false);
                if (commodity != null) {
                    RecordStore.getInstance().addRecord(row.getName(), document.getId(), commodity.getQuantity(),
                            QuantityMath.subtractQuantity(row.getTotal(), commodity.getQuantity()));
                    commodity.setQuantity(row.getTotal());
                    if (!engine.getLineItemEditor().update(commodity))
                        throw new IllegalStateException("balance not stored");
                }
            }
            document.getHeader().setState(DocumentState.CLOSED);
            document.getHeader().setClosedAt(new Date());
            document.getHeader().setCloseUserCode(AppSettings.getInstance().getLastLoggedInUserCode());
            if (!engine.getItemQueryService().update(document))
                throw new IllegalStateException("inventory not closed");
            engine.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            Log.e("TabletPOS", "inventory not registered", e);
            return false;
        } finally {
            engine.endTransaction();
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Starts a revaluation from an accept document: each accepted commodity comes with its sale
     * price, the accept price and a new price from its margin rate (the old price without one).
     */
    public void unlockDocument(long acceptDocumentId) {
        List<PositionRecord> records = new ArrayList<>();
        for (Transaction transaction : documentTransactions(acceptDocumentId, TransactionType.REGISTER_POSITION)) {
            RegisterPositionTransaction2 position = (RegisterPositionTransaction2) transaction;
            Commodity commodity = CommodityManager.findByCode(position.getCode(), false);
            if (commodity == null)
                continue;
            Rate rate = MarginRateService.getInstance().findInheritedRate(commodity);
            BigDecimal price = rate != null ? DiscountRounding.roundDiscount(position.getPrice(), rate) : commodity.getPrice();
            records.add(new PositionRecord(position.getCode(), commodity, commodity.getPrice(), position.getPrice(), price));
        }
        session.addRevaluationItems(records);
    }

    /** Stores the revaluation of the session's records and sets their new sale prices. */
    public boolean commitRevaluation(Long baseDocumentNumber, Date baseDocumentDate) {
        Revaluation document = new Revaluation(null, baseDocumentNumber, baseDocumentDate);
        Locks.primaryLock.lock();
        DaoProvider engine = EngineProvider.getEngine();
        engine.beginTransaction();
        try {
            insertDocument(document, DocumentState.CLOSED);
            for (PositionRecord record : session.getRevaluationItems()) {
                insertTransaction(EntryFactory.createExtraRecord(document, record.getCode(), record.getOldPrice(), record.getAcceptPrice(), record.getPrice()));
                Commodity commodity = CommodityManager.findByCode(record.getCode(), false);
                if (commodity != null) {
                    commodity.setPrice(record.getPrice());
                    if (!engine.getLineItemEditor().update(commodity))
                        throw new IllegalStateException("price not stored");
                }
            }
            engine.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("TabletPOS", "revaluation not registered", e);
            return false;
        } finally {
            engine.endTransaction();
            Locks.primaryLock.unlock();
        }
        session.clearRevaluation();
        return true;
    }

    /** The records of a stored revaluation. */
    public Cursor2<PositionRecord> loadRevaluationItems(Long id) {
        List<PositionRecord> records = new ArrayList<>();
        for (Transaction transaction : documentTransactions(id, TransactionType.REVALUATION)) {
            RevaluationTransaction record = (RevaluationTransaction) transaction;
            records.add(new PositionRecord(record.getCurrency(), CommodityManager.findByCode(record.getCurrency(), true),
                    record.getOldRate(), record.getNewRate(), record.getDelta()));
        }
        return new SimpleListCursor<>(records);
    }

    /** Empties the documents journal: every document with its transactions, in one transaction. */
    public boolean deleteAllDocuments() {
        return deleteDocuments(null);
    }

    /**
     * Thins the documents journal at a session's close as the main settings say: with clearing on,
     * the documents closed longer ago than the journal's depth go with their transactions.
     */
    public boolean clearDocuments() {
        AppSettings settings = AppSettings.getInstance();
        return !settings.isClearDocumentsJournalEnabled()
                || deleteDocuments(DateUtils.addDays(new Date(), -settings.getDocumentsJournalDepth()));
    }

    /** Deletes the documents closed before the date (all of them when it is null), in one transaction. */
    private boolean deleteDocuments(Date closedBefore) {
        DaoProvider engine = EngineProvider.getEngine();
        Locks.primaryLock.lock();
        try {
            engine.beginTransaction();
            try {
                boolean done = closedBefore == null
                        ? engine.getOperationService().deleteAll() && engine.getItemQueryService().deleteAll()
                        : engine.getOperationService().deleteClosedBefore(closedBefore)
                                && engine.getItemQueryService().deleteClosedBefore(closedBefore);
                if (done)
                    engine.setTransactionSuccessful();
                return done;
            } finally {
                engine.endTransaction();
            }
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /** Makes the fiscal printer again from the hardware settings. */
    public void applySettings() {
        devices.start();
    }

    /** Makes the price-label printer again from its settings. */
    public void reloadPricePrinter() {
        getDeviceMonitor().reset();
    }

    /** The barcode scanner is made again from the settings on its next use. */
    public void restartBluetoothScanner() {
        devices.restartScanner();
    }

    public void restartTcpScanner() {
        devices.restartScanner();
    }

    /** The report queries of the engine. */
    private ServiceRegistry reports() {
        return EngineProvider.getEngine().getServiceRegistry();
    }

    /** The first row of a totals query (or null), the cursor closed. */
    private static <T> T firstOf(Cursor2<T> cursor) {
        try {
            return cursor.getCount() > 0 ? cursor.getItemAt(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Grouping and order of the sales and procurement reports: the days first, then the sort. */
    private static Value[][] grouping(boolean byDate, boolean byCommodity, boolean byGroup,
            Value dateGroup, Value commodityGroup,
            Value groupGroup, Value dateOrder,
            Value sortOrder) {
        List<Value> groups = new ArrayList<>();
        List<Value> order = new ArrayList<>();
        if (byDate) {
            groups.add(dateGroup);
            order.add(dateOrder);
        }
        if (byCommodity)
            groups.add(commodityGroup);
        if (byGroup)
            groups.add(groupGroup);
        order.add(sortOrder);
        return new Value[][]{
                groups.toArray(new Value[0]),
                order.toArray(new Value[0])};
    }

    /** Sales less paybacks of the sales report filter. */
    public Cursor2<ReceiptRecord> getSalesReportCursor(
            ReportQueryHolder request, SalesReportFilter.GroupByMode groupMode,
            SalesReportFilter.SortMode sortMode) {
        StockService dao = reports().getSellReport();
        Value[][] g = grouping(groupMode.isGroupsByDate(), groupMode.isGroupsByCommodity(),
                groupMode.isGroupsByCommodityGroup(), dao.getDateGroup(), dao.getCommodityCodeGroup(), dao.getGroupCode(), dao.getDateOrder(),
                sortMode == SalesReportFilter.SortMode.SORT_BY_QUANTITY ? dao.getQuantityOrder()
                        : sortMode == SalesReportFilter.SortMode.SORT_BY_SUMM ? dao.getSummOrder() : dao.getNameOrder());
        return dao.selectItems(request, g[0], g[1]);
    }

    public BigDecimal getSalesTotal(ReportQueryHolder request) {
        return reports().getSellReport().getTotal(request);
    }

    /** Accepted goods of the procurement report filter. */
    public Cursor2<DocumentRecord> queryDocuments(
            ReportQueryHolder request, InformF1F2Xml.ProcurementGroupMode groupMode,
            InformF1F2Xml.ProcurementSortMode sortMode) {
        GoodsService dao = reports().getAcceptReport();
        Value[][] g = grouping(groupMode.usesDate(), groupMode.usesCommodity(),
                groupMode.usesCommodityGroup(), dao.getDateGroup(), dao.getCommodityCodeGroup(), dao.getGroupCode(), dao.getDateOrder(),
                sortMode == InformF1F2Xml.ProcurementSortMode.SORT_BY_QUANTITY ? dao.getQuantityOrder()
                        : sortMode == InformF1F2Xml.ProcurementSortMode.SORT_BY_SUMM ? dao.getSummOrder() : dao.getNameOrder());
        return dao.selectItems(request, g[0], g[1]);
    }

    public BigDecimal calculateTotal(ReportQueryHolder request) {
        return reports().getAcceptReport().getTotal(request);
    }

    /** Cash, cashless and total sales of the period (consolidated sales report). */
    public AmountRecord getTotals(Date from, Date to) {
        return firstOf(reports().getTransferReport().queryDailyTotals(from, to, false));
    }

    /** The same per day, or one row for the period when not grouped. */
    public Cursor2<AmountRecord> queryRows(Date from, Date to,
            ConsolidatedSalesReportFilter.GroupMode groupMode) {
        return reports().getTransferReport().queryDailyTotals(from, to, groupMode != null);
    }

    /** Sale, procurement and profit of the gross profit report: the totals row. */
    public TaxRecord getTotals(Date from, Date to,
            GrossProfitReportFilter.ProcurementPriceMode priceMode, List<Long> groups,
            boolean withoutGroup, String name) {
        return firstOf(reports().getInventoryReport().queryStatistics(from, to, priceMode, groups, withoutGroup, name, null));
    }

    public Cursor2<TaxRecord> getRecords(Date from, Date to,
            GrossProfitReportFilter.ProcurementPriceMode priceMode, List<Long> groups,
            boolean withoutGroup, String name, GrossProfitReportFilter.GroupByMode groupMode) {
        return reports().getInventoryReport().queryStatistics(from, to, priceMode, groups, withoutGroup, name, groupMode);
    }

    /** Opening balance, income, outcome and closing balance of the movements report filter. */
    public SaleRecord getTotals(ReportQueryHolder request) {
        return firstOf(reports().getCashReport().findBy(request));
    }

    /** The movements summed per commodity. */
    public Cursor2<SaleRecord> getCommodityMovements(
            ReportQueryHolder request) {
        SalesService dao = reports().getCashReport();
        return dao.findSorted(request, dao.getFilter());
    }

    /** Every movement of each commodity, by date. */
    public Cursor2<SaleRecord> getOperationMovements(
            ReportQueryHolder request) {
        SalesService dao = reports().getCashReport();
        return dao.findByFilters(request, dao.getFilter(), dao.getSort());
    }

    /** Balance quantity and sum of the commodities of the stock report filter. */
    public TotalsRecord getStockTotals(DocumentFilter request) {
        return reports().getStockReport().findTotal(request);
    }

    /** The documents of the journal filter, of every type. */
    public Cursor2<Document2> queryDocuments(DocumentsReportRequest request) {
        return EngineProvider.getEngine().getItemQueryService().query(request, false);
    }

    /** Every transaction of one document, for viewing it. */
    public Cursor2<Transaction> findTransactions(Long documentId) {
        OperationBase query = new OperationBase();
        query.source = new DocumentsReportRequest();
        query.source.primary = ValueFactory.wrapValue(documentId);
        return EngineProvider.getEngine().getOperationService().query(query, false);
    }
}
