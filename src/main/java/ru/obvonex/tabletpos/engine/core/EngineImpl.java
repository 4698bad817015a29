/*
 * Builds and owns the engine's data layer. It opens two databases, a main one and a log one, each
 * behind a TransactionManager, creates one repository object per table and hands them out through
 * the DaoProvider getters. Callers run initialize(), or initialize2() to rebuild, before using any
 * getter. Initialization prepares both database files, creates the managers, builds the
 * repositories in dependency order and only then marks the instance ready. The transaction methods
 * here act on both managers together, and clearData() uses them to wipe commodities and documents
 * or to reset settings to default users; it can also delete the database files outright.
 */
package ru.obvonex.tabletpos.engine.core;

import android.content.Context;

import java.io.File;
import java.util.EnumSet;
import java.util.HashSet;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.PreferenceStore;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.lookup.ExistenceCheck;
import ru.obvonex.tabletpos.engine.data.lookup.ItemLookup;
import ru.obvonex.tabletpos.engine.data.filter2.SearchOperations;
import ru.obvonex.tabletpos.engine.data.filter2.ReportQuery;
import ru.obvonex.tabletpos.engine.data.filter2.SessionRegistry;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.data.filter2.EntryLookup;
import ru.obvonex.tabletpos.engine.query.DocumentRepository;
import ru.obvonex.tabletpos.engine.data.service.ItemQueryService;
import ru.obvonex.tabletpos.engine.data.filter.ItemQuery;
import ru.obvonex.tabletpos.engine.data.filter.ListSaver;
import ru.obvonex.tabletpos.engine.data.filter.OperandDecimalQuery;
import ru.obvonex.tabletpos.engine.data.filter.OperandQuery;
import ru.obvonex.tabletpos.engine.data.filter.ProductQuery;
import ru.obvonex.tabletpos.engine.data.filter.StringIntWriter;
import ru.obvonex.tabletpos.engine.data.filter.TransferDocumentQuery;
import ru.obvonex.tabletpos.engine.data.filter.TransferRequestQuery;
import ru.obvonex.tabletpos.engine.data.filter.WareSelector;
import ru.obvonex.tabletpos.engine.data.filter.WayBillQuery;
import ru.obvonex.tabletpos.engine.query.DocumentRepository;
import ru.obvonex.tabletpos.engine.data.service.ItemQueryService;
import ru.obvonex.tabletpos.engine.report.ReportFilter;
import ru.obvonex.tabletpos.engine.ui.InitStep;
import ru.obvonex.tabletpos.engine.data.closing.ClosingCheck;
import ru.obvonex.tabletpos.engine.storage.filter.ResettableQuery;
import ru.obvonex.tabletpos.engine.settings.SettingsSource;
import ru.obvonex.tabletpos.engine.database.barcode.BarcodeTemplateDao;
import ru.obvonex.tabletpos.engine.database.barcode.BarcodeTemplateElementDao;
import ru.obvonex.tabletpos.engine.commodity.BarcodeTable;
import ru.obvonex.tabletpos.engine.commodity.CommodityCodeTable;
import ru.obvonex.tabletpos.engine.commodity.CommodityDao;
import ru.obvonex.tabletpos.engine.commodity.EgaisAlcoCodeTable;
import ru.obvonex.tabletpos.engine.commodity.MarginRateTable;
import ru.obvonex.tabletpos.engine.commodity.MeasureTable;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.dao.egais.ActChargeOnShopDao;
import ru.obvonex.tabletpos.engine.dao.egais.ActChargeOnShopPositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.ActFixBarcodeDao;
import ru.obvonex.tabletpos.engine.dao.egais.ActFixBarcodePositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.ActFixBarcodePositionMarkDao;
import ru.obvonex.tabletpos.engine.dao.egais.ActUnfixBarcodeDao;
import ru.obvonex.tabletpos.engine.dao.egais.ActUnfixBarcodeDao2;
import ru.obvonex.tabletpos.engine.dao.egais.ActUnfixBarcodePositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.ActWriteOffDao;
import ru.obvonex.tabletpos.engine.dao.egais.ActWriteOffPositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.ConfirmTicketDao;
import ru.obvonex.tabletpos.engine.dao.egais.DocumentStatusHistoryDao;
import ru.obvonex.tabletpos.engine.dao.egais.EgaisOrgInfoTable;
import ru.obvonex.tabletpos.engine.dao.egais.EgaisReplyApDao;
import ru.obvonex.tabletpos.engine.dao.egais.EgaisReplyClientDao;
import ru.obvonex.tabletpos.engine.dao.egais.EgaisTicketTable;
import ru.obvonex.tabletpos.engine.dao.egais.EgaisTransferTable;
import ru.obvonex.tabletpos.engine.dao.egais.InfoVersionTtnDao;
import ru.obvonex.tabletpos.engine.dao.egais.MarkRestDao;
import ru.obvonex.tabletpos.engine.dao.egais.ProductInfoTable;
import ru.obvonex.tabletpos.engine.dao.egais.QueryClientsDao;
import ru.obvonex.tabletpos.engine.dao.egais.QueryResendDocDao;
import ru.obvonex.tabletpos.engine.dao.egais.QueryRestBcodeDao;
import ru.obvonex.tabletpos.engine.dao.egais.ReplyRestBarcodeDao;
import ru.obvonex.tabletpos.engine.dao.egais.ReplyRestsDao;
import ru.obvonex.tabletpos.engine.dao.egais.ReplyRestsShopDao;
import ru.obvonex.tabletpos.engine.dao.egais.ShopPositionCommodityDao;
import ru.obvonex.tabletpos.engine.dao.egais.TransferFromShopPositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.TransferToShopDao;
import ru.obvonex.tabletpos.engine.dao.egais.TransferToShopPositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.TtnInformBRegDao;
import ru.obvonex.tabletpos.engine.dao.egais.TtnInformBRegPositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.TtnPositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.TtnPositionMarkDao;
import ru.obvonex.tabletpos.engine.dao.egais.UtmDocumentsDao;
import ru.obvonex.tabletpos.engine.dao.egais.WayBillActDao;
import ru.obvonex.tabletpos.engine.dao.egais.WayBillActPositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.WayBillActPositionMarkTable;
import ru.obvonex.tabletpos.engine.dao.egais.WayBillTable;
import ru.obvonex.tabletpos.engine.dao.egais.WriteOffActPositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.WriteOffActShopDao;
import ru.obvonex.tabletpos.engine.dao.egais.WriteOffForBeerDao;
import ru.obvonex.tabletpos.engine.channelprops.ChannelPropertiesDao;
import ru.obvonex.tabletpos.engine.channelprops.ExchangeTaskChannelPropertiesDao;
import ru.obvonex.tabletpos.engine.channelprops.ExchangeTaskTable;
import ru.obvonex.tabletpos.engine.db.log.LogDatabaseHelper;
import ru.obvonex.tabletpos.engine.db.log.LogTable;
import ru.obvonex.tabletpos.engine.db.upgrade.DbUpgradeHandler;
import ru.obvonex.tabletpos.engine.db.upgrade.UpgradeForbiddenException;
import ru.obvonex.tabletpos.engine.database.movement.CommodityMovementTable;
import ru.obvonex.tabletpos.engine.storage.db.paymentcategory.PaymentCategoryDao;
import ru.obvonex.tabletpos.engine.storage.db.receipt.ReceiptEventDao;
import ru.obvonex.tabletpos.engine.storage.db.receipt.ReceiptEventItemDao;
import ru.obvonex.tabletpos.engine.storage.db.settings.SettingsDao;
import ru.obvonex.tabletpos.engine.data.sql.tax.TaxGroupDao;
import ru.obvonex.tabletpos.engine.data.sql.tax.TaxGroupRateDao;
import ru.obvonex.tabletpos.engine.data.sql.tax.TaxRateDao;
import ru.obvonex.tabletpos.engine.data.sql.totals.EgaisResendQuery;
import ru.obvonex.tabletpos.engine.data.sql.totals.ReportDaoProvider;
import ru.obvonex.tabletpos.engine.transactions.TransactionTable;
import ru.obvonex.tabletpos.engine.db.dao.ProfileDao;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.position.PositionListener;
import ru.obvonex.tabletpos.engine.position.PositionLoader;
import ru.obvonex.tabletpos.engine.service.ProductService;
import ru.obvonex.tabletpos.engine.service.ServiceRegistry;
import ru.obvonex.tabletpos.engine.operation.OperationService;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillRequestEntity;
import ru.obvonex.tabletpos.engine.model2.DatabaseResetType;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.egais2.BCodeQueryDocument;
import ru.obvonex.tabletpos.engine.egais2.ActRecord;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition2;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.DateDocument;
import ru.obvonex.tabletpos.engine.egais2.ProductRecord;
import ru.obvonex.tabletpos.engine.egais2.ExcisePosition;
import ru.obvonex.tabletpos.engine.egais2.ExcisePositionBatch;
import ru.obvonex.tabletpos.engine.egais2.ExtendedDocument;
import ru.obvonex.tabletpos.engine.egais2.InformBRecord;
import ru.obvonex.tabletpos.engine.egais2.InformBReference;
import ru.obvonex.tabletpos.engine.egais2.MarkBarcodePosition;
import ru.obvonex.tabletpos.engine.egais2.MarkCodePosition;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition;
import ru.obvonex.tabletpos.engine.egais2.MarkedPositionLite;
import ru.obvonex.tabletpos.engine.egais2.OwnerOnlyDocument;
import ru.obvonex.tabletpos.engine.egais2.ParamDocument;
import ru.obvonex.tabletpos.engine.egais2.ParcelableRecord;
import ru.obvonex.tabletpos.engine.egais2.PricedProductPosition;
import ru.obvonex.tabletpos.engine.egais2.ProductItem;
import ru.obvonex.tabletpos.engine.egais2.ProductPosition;
import ru.obvonex.tabletpos.engine.egais2.ReceiptDocument;
import ru.obvonex.tabletpos.engine.egais2.RestsDateDocument;
import ru.obvonex.tabletpos.engine.egais2.RestsDocument;
import ru.obvonex.tabletpos.engine.egais2.SimpleDocument;
import ru.obvonex.tabletpos.engine.egais2.Transfer;
import ru.obvonex.tabletpos.engine.egais2.TtnDocument;
import ru.obvonex.tabletpos.engine.egais2.ActDocument2;
import ru.obvonex.tabletpos.engine.egais2.MarkLabelPosition;
import ru.obvonex.tabletpos.engine.egais2.ProductItem2;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;
import ru.obvonex.tabletpos.engine.egais2.WbRegIdDocument;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;
import ru.obvonex.tabletpos.engine.item.TextItem;
import ru.obvonex.tabletpos.engine.kass.KassRecord;
import ru.obvonex.tabletpos.engine.goods.Goods;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.UserRight;

/**
 * Owns the two transaction managers, one for the main database and one for the log database, and
 * every repository built on them. All of them are created in initialize() and replaced on each
 * initialize2().
 */
public class EngineImpl implements DaoProvider {

    /**
     * Every repository except logTable is built on this manager. It is the only manager given a
     * SyncCallback, so its transaction hooks reach commodityDao and utmDocumentsDao.
     */
    private TransactionManager mainTransactions;
    /**
     * Backs only logTable and is created with a null callback. beginTransaction(),
     * setTransactionSuccessful() and endTransaction() drive it in step with mainTransactions.
     */
    private TransactionManager logTransactions;
    /**
     * Kept between initializations so that the next initialize() can close it before a new helper
     * replaces it.
     */
    private DbOpenHelper mainDatabaseHelper;
    /**
     * Like mainDatabaseHelper, it is closed and replaced by each initialize(). It is separate from
     * the temporary helper that initSettingsDb() opens and closes.
     */
    private LogDatabaseHelper logDatabaseHelper;

    /**
     * Written only while primaryLock is held, but read without the lock by isReady() and by the
     * first check in initialize(). Because the flag is volatile, a thread that reads true also
     * sees every field assigned before ready = true.
     */
    private volatile boolean ready;

    // repositories
    private LogTable logTable;
    /**
     * Each repository field is reassigned by initRepositories() on every successful initialize().
     * A getter returns whichever instance is current when it is called.
     */
    private ProfileDao profileDao;
    private UserDao userDao;
    private MeasureTable measureTable;
    private MarginRateTable marginRateTable;
    private PaymentCategoryDao paymentCategoryDao;
    private CommodityDao commodityDao;
    private CommodityCodeTable commodityCodeTable;
    private BarcodeTable barcodeTable;
    private EgaisAlcoCodeTable egaisAlcoCodeTable;
    private DocumentTable documentTable;
    private TransactionTable transactionTable;
    private SettingsDao settingsDbSource;
    private TaxRateDao taxRateDao;
    private TaxGroupDao taxGroupDao;
    private TaxGroupRateDao taxGroupRateDao;
    private BarcodeTemplateDao barcodeTemplateDao;
    private BarcodeTemplateElementDao barcodeTemplateElementDao;
    private ChannelPropertiesDao channelPropertiesDao;
    private ExchangeTaskTable exchangeTaskTable;
    private ExchangeTaskChannelPropertiesDao exchangeTaskChannelPropertiesDao;
    private CommodityMovementTable commodityMovementTable;

    /**
     * resetIfAllReady() empties every field from here down to unfixBarcodePositionDao except
     * egaisResendQuery. createDefaultUsers() touches none of them.
     */
    private UtmDocumentsDao utmDocumentsDao;
    private WayBillTable wayBillTable;
    private ProductInfoTable productInfoTable;
    private TtnPositionDao ttnPositionDao;
    private TtnPositionMarkDao ttnPositionMarkDao;
    private EgaisOrgInfoTable orgInfoTable;
    private TtnInformBRegDao ttnInformBRegDao;
    private TtnInformBRegPositionDao ttnInformBRegPositionDao;
    private EgaisTicketTable ticketTable;
    private WayBillActDao wayBillActDao;
    private WayBillActPositionDao wayBillActPositionDao;
    private WayBillActPositionMarkTable wayBillActPositionMarkTable;
    private ConfirmTicketDao confirmTicketDao;
    /**
     * Written fully qualified because the imported name CommodityDao already refers to the class
     * held in commodityDao.
     */
    private ru.obvonex.tabletpos.engine.dao.egais.CommodityDao egaisCommodityDao;
    private ShopPositionCommodityDao shopPositionCommodityDao;
    private EgaisReplyApDao egaisReplyApDao;
    private ReplyRestsDao replyRestsDao;
    private ReplyRestsShopDao replyRestsShopDao;
    private QueryClientsDao queryClientsDao;
    private QueryResendDocDao queryResendDocDao;
    /**
     * Built over ticketTable rather than directly over a table of its own. It is not among the
     * repositories that resetIfAllReady() empties.
     */
    private EgaisResendQuery egaisResendQuery;
    private DocumentStatusHistoryDao documentStatusHistoryDao;
    private EgaisReplyClientDao egaisReplyClientDao;
    private ActChargeOnShopDao actChargeOnShopDao;
    private ActChargeOnShopPositionDao actChargeOnShopPositionDao;
    private WriteOffActShopDao writeOffActShopDao;
    private WriteOffActPositionDao writeOffActPositionDao;
    private EgaisTransferTable egaisTransferTable;
    private TransferFromShopPositionDao transferFromShopPositionDao;
    private ActWriteOffDao actWriteOffDao;
    private ActWriteOffPositionDao actWriteOffPositionDao;
    private InfoVersionTtnDao infoVersionTtnDao;
    private WriteOffForBeerDao writeOffForBeerDao;
    private TransferToShopDao transferToShopDao;
    private TransferToShopPositionDao transferToShopPositionDao;
    private ReceiptEventDao receiptEventDao;
    private ReceiptEventItemDao receiptEventItemDao;
    private QueryRestBcodeDao queryRestBcodeDao;
    private ReplyRestBarcodeDao replyRestBarcodeDao;
    private MarkRestDao markRestDao;
    private ActFixBarcodeDao actFixBarcodeDao;
    private ActFixBarcodePositionDao actFixBarcodePositionDao;
    private ActFixBarcodePositionMarkDao actFixBarcodePositionMarkDao;
    private ActUnfixBarcodeDao unfixBarcodeDao;
    private ActUnfixBarcodeDao2 unfixBarcodeMarkDao;
    private ActUnfixBarcodePositionDao unfixBarcodePositionDao;

    /**
     * Created after initRepositories() and initialized with mainTransactions and this engine, so
     * any getter it calls during init already returns the new repositories.
     */
    private ReportDaoProvider reportDaoProvider;

    /**
     * Forces a rebuild even when the engine is already ready. release() clears the flag so that
     * the initialize() call below does not take its early return.
     */
    @Override
    public void initialize2(Context context, InitStep initStep) {
        // initialize() takes primaryLock again while it is already held here, so this relies on
        // the lock being re-entrant. Holding it across both calls keeps another thread from
        // initializing between release() and initialize().
        Locks.primaryLock.lock();
        try {
            release();
            // An exception from initialize() still reaches the caller, but only after the finally
            // block has released the lock, and ready stays false.
            initialize(context, initStep);
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Only drops the flag and closes nothing. The next initialize() rolls back any open
     * transactions and closes the old helpers before it replaces them.
     */
    @Override
    public void release() {
        ready = false;
    }

    /**
     * A lock-free read of the volatile flag. It is true from the end of a successful initialize()
     * until the next release().
     */
    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Uses double-checked locking. The unlocked test skips the lock once ready is set, and the
     * second test under the lock stops a thread that was waiting for the lock from rebuilding a
     * second time.
     */
    @Override
    public void initialize(Context context, InitStep initStep) {
        if (ready)
            return;
        Locks.primaryLock.lock();
        try {
            if (ready)
                return;
            // A fresh install needs a supported initStep, while an existing tabletposDB file lets
            // an unsupported step continue. Example: isSupported() false with no file throws here,
            // before any old object is rolled back, closed or replaced.
            if (!initStep.isSupported() && !hasDatabase(context))
                throw new UpgradeForbiddenException();
            // Rolls back work still pending on the previous managers before their helpers are
            // closed, so an uncommitted transaction from before release() is discarded.
            if (mainTransactions != null)
                mainTransactions.rollbackTransaction();
            if (logTransactions != null)
                logTransactions.rollbackTransaction();
            if (mainDatabaseHelper != null)
                mainDatabaseHelper.close();
            if (logDatabaseHelper != null)
                logDatabaseHelper.close();
            // The log database is prepared and converted first. Only then is the long-lived log
            // helper created and logTransactions built on it.
            initSettingsDb(context);
            logDatabaseHelper = new LogDatabaseHelper(context, null);
            logTransactions = new TransactionManager(logDatabaseHelper, null);
            // Runs once the log manager exists and before the long-lived main helper is opened.
            // initStep.execute() therefore runs after the main database has been opened and closed
            // once.
            initCommodityDb(context, initStep);
            // Holds no repository of its own. It reads commodityDao and utmDocumentsDao only when
            // a hook is invoked.
            SyncCallback syncCallback = new SyncCallback();
            // Casts the init step to DbUpgradeHandler. Any other InitStep type throws
            // ClassCastException here and in initCommodityDb().
            mainDatabaseHelper = new DbOpenHelper(context, (DbUpgradeHandler) initStep);
            mainTransactions = new TransactionManager(mainDatabaseHelper, syncCallback);
            // Must follow the creation of both managers, because every repository constructor
            // takes one of them.
            initRepositories(context);
            reportDaoProvider = new ReportDaoProvider();
            // Receives this engine as its DaoProvider, so calls it makes during init reach the
            // repositories that were just assigned.
            reportDaoProvider.init(mainTransactions, this);
            // Notifies the log manager and then the main manager while ready is still false.
            startServices();
            // Set last, so that a reader who sees ready also sees all of the state above. An
            // exception at any earlier step leaves ready false with some fields already replaced.
            ready = true;
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Checks only for the main database file named tabletposDB, at the path
     * Context.getDatabasePath() resolves. It does not check for the log database file.
     */
    public boolean hasDatabase(Context context) {
        File dbFile = context.getDatabasePath("tabletposDB");
        return dbFile.exists();
    }

    /**
     * Calls notifyCommitted() on logTransactions and then on mainTransactions. Both managers must
     * exist first, because otherwise the call throws NullPointerException, so initialize() calls
     * it only after building them.
     */
    public void startServices() {
        logTransactions.notifyCommitted();
        mainTransactions.notifyCommitted();
    }

    /**
     * Opens the main database once through a temporary helper that uses initStep as its
     * DbUpgradeHandler, then closes it and runs initStep.execute(). The cast throws
     * ClassCastException for any other InitStep type.
     */
    private void initCommodityDb(Context context, InitStep initStep) {
        DbOpenHelper dbOpenHelper = new DbOpenHelper(context, (DbUpgradeHandler) initStep);
        dbOpenHelper.getReadableDatabase();
        dbOpenHelper.close();
        initStep.execute();
    }

    /**
     * Works on the log database. A temporary LogDatabaseHelper opens it readable and closes it,
     * and only then runs convertLogFile() on that same helper object.
     */
    private void initSettingsDb(Context context) {
        LogDatabaseHelper helper = new LogDatabaseHelper(context, null);
        helper.getReadableDatabase();
        helper.close();
        helper.convertLogFile();
    }

    /**
     * The order follows constructor dependencies: any repository passed to another constructor is
     * assigned earlier in this method. Example: utmDocumentsDao is assigned before wayBillTable,
     * ticketTable, wayBillActDao and the other DAOs that take it, and productInfoTable is assigned
     * before every position DAO that takes it.
     */
    private void initRepositories(Context context) {
        // The only repository built on the log manager. All the others use mainTransactions.
        logTable = new LogTable(logTransactions);
        profileDao = new ProfileDao(mainTransactions);
        // Takes profileDao, so profileDao must already be assigned.
        userDao = new UserDao(mainTransactions, profileDao);
        measureTable = new MeasureTable(mainTransactions);
        marginRateTable = new MarginRateTable(mainTransactions);
        paymentCategoryDao = new PaymentCategoryDao(mainTransactions);
        // The tax DAOs refer to each other. The rate DAO is built first, passed into the group
        // DAO's constructor, and then linked back to both the group and rate DAOs through the two
        // setters below.
        taxGroupRateDao = new TaxGroupRateDao(mainTransactions);
        taxRateDao = new TaxRateDao(mainTransactions);
        taxGroupDao = new TaxGroupDao(mainTransactions, taxGroupRateDao);
        taxGroupRateDao.setTaxGroupDao(taxGroupDao);
        taxGroupRateDao.setTaxRateDao(taxRateDao);
        // Needs measureTable, taxGroupDao and marginRateTable already built. It is the only
        // repository here that also receives the Context.
        commodityDao = new CommodityDao(context, mainTransactions, measureTable, taxGroupDao, marginRateTable);
        commodityCodeTable = new CommodityCodeTable(mainTransactions, commodityDao, measureTable);
        documentTable = new DocumentTable(mainTransactions, userDao);
        barcodeTable = new BarcodeTable(mainTransactions, commodityDao);
        egaisAlcoCodeTable = new EgaisAlcoCodeTable(mainTransactions, commodityDao);
        // Takes documentTable, userDao and commodityDao, so it is assigned after all three.
        transactionTable = new TransactionTable(mainTransactions, documentTable, userDao, commodityDao);
        settingsDbSource = new SettingsDao(mainTransactions);
        barcodeTemplateDao = new BarcodeTemplateDao(mainTransactions);
        barcodeTemplateElementDao = new BarcodeTemplateElementDao(mainTransactions);
        channelPropertiesDao = new ChannelPropertiesDao(mainTransactions);
        exchangeTaskTable = new ExchangeTaskTable(mainTransactions);
        exchangeTaskChannelPropertiesDao = new ExchangeTaskChannelPropertiesDao(mainTransactions, channelPropertiesDao);
        commodityMovementTable = new CommodityMovementTable(mainTransactions);
        productInfoTable = new ProductInfoTable(mainTransactions);
        utmDocumentsDao = new UtmDocumentsDao(mainTransactions);
        wayBillTable= new WayBillTable(mainTransactions, utmDocumentsDao);
        ttnPositionDao = new TtnPositionDao(mainTransactions, productInfoTable);
        ttnPositionMarkDao = new TtnPositionMarkDao(mainTransactions);
        orgInfoTable = new EgaisOrgInfoTable(mainTransactions);
        ttnInformBRegDao = new TtnInformBRegDao(mainTransactions);
        ttnInformBRegPositionDao = new TtnInformBRegPositionDao(mainTransactions);
        ticketTable = new EgaisTicketTable(mainTransactions, utmDocumentsDao);
        wayBillActDao = new WayBillActDao(mainTransactions, utmDocumentsDao);
        wayBillActPositionDao = new WayBillActPositionDao(mainTransactions);
        wayBillActPositionMarkTable = new WayBillActPositionMarkTable(mainTransactions);
        confirmTicketDao = new ConfirmTicketDao(mainTransactions, utmDocumentsDao);
        // Takes productInfoTable, which was assigned above, and is stored in egaisCommodityDao.
        egaisCommodityDao = new ru.obvonex.tabletpos.engine.dao.egais.CommodityDao(mainTransactions, productInfoTable);
        shopPositionCommodityDao = new ShopPositionCommodityDao(mainTransactions, productInfoTable);
        egaisReplyApDao = new EgaisReplyApDao(mainTransactions, utmDocumentsDao);
        replyRestsDao = new ReplyRestsDao(mainTransactions, utmDocumentsDao);
        replyRestsShopDao = new ReplyRestsShopDao(mainTransactions, utmDocumentsDao);
        queryClientsDao = new QueryClientsDao(mainTransactions);
        queryResendDocDao = new QueryResendDocDao(mainTransactions);
        // Built from ticketTable, so it comes after that table is assigned.
        egaisResendQuery = new EgaisResendQuery(mainTransactions, ticketTable);
        documentStatusHistoryDao = new DocumentStatusHistoryDao(mainTransactions);
        egaisReplyClientDao = new EgaisReplyClientDao(mainTransactions, utmDocumentsDao);
        actChargeOnShopDao = new ActChargeOnShopDao(mainTransactions);
        actChargeOnShopPositionDao = new ActChargeOnShopPositionDao(mainTransactions, productInfoTable);
        writeOffActShopDao = new WriteOffActShopDao(mainTransactions);
        writeOffActPositionDao = new WriteOffActPositionDao(mainTransactions, productInfoTable);
        egaisTransferTable = new EgaisTransferTable(mainTransactions);
        transferFromShopPositionDao = new TransferFromShopPositionDao(mainTransactions, productInfoTable);
        actWriteOffDao = new ActWriteOffDao(mainTransactions);
        actWriteOffPositionDao = new ActWriteOffPositionDao(mainTransactions, productInfoTable);
        transferToShopDao = new TransferToShopDao(mainTransactions);
        transferToShopPositionDao = new TransferToShopPositionDao(mainTransactions, productInfoTable);
        infoVersionTtnDao = new InfoVersionTtnDao(mainTransactions);
        writeOffForBeerDao = new WriteOffForBeerDao(mainTransactions);
        receiptEventDao = new ReceiptEventDao(mainTransactions);
        receiptEventItemDao = new ReceiptEventItemDao(mainTransactions);
        queryRestBcodeDao = new QueryRestBcodeDao(mainTransactions);
        replyRestBarcodeDao = new ReplyRestBarcodeDao(mainTransactions);
        markRestDao = new MarkRestDao(mainTransactions);
        actFixBarcodeDao = new ActFixBarcodeDao(mainTransactions);
        actFixBarcodePositionDao = new ActFixBarcodePositionDao(mainTransactions);
        actFixBarcodePositionMarkDao = new ActFixBarcodePositionMarkDao(mainTransactions);
        unfixBarcodeDao = new ActUnfixBarcodeDao(mainTransactions);
        unfixBarcodeMarkDao = new ActUnfixBarcodeDao2(mainTransactions);
        unfixBarcodePositionDao = new ActUnfixBarcodePositionDao(mainTransactions);
    }

    /**
     * Opens a transaction on the main database and then on the log database. Close each call with
     * setTransactionSuccessful() or endTransaction(), both of which act on the two managers, as
     * clearData() does.
     */
    @Override
    public void beginTransaction() {
        mainTransactions.beginTransaction();
        logTransactions.beginTransaction();
    }

    /**
     * Commits the main transaction and then the log transaction, as two separate calls on separate
     * databases.
     */
    @Override
    public void setTransactionSuccessful() {
        mainTransactions.commitTransaction();
        logTransactions.commitTransaction();
    }

    /**
     * Rolls back the main transaction and then the log transaction. clearData() calls this instead
     * of committing when any step reports false.
     */
    @Override
    public void endTransaction() {
        mainTransactions.rollbackTransaction();
        logTransactions.rollbackTransaction();
    }

    /**
     * Returns true only when the chosen reset finished completely. A reset type not matched below
     * returns false, and a null reset throws NullPointerException at the switch.
     */
    @Override
    public boolean clearData(DatabaseResetType reset, Context context) {
        boolean result = false;
        switch (reset) {
            case COMMODITIES_AND_DOCUMENTS:
                // All the deletions share one transaction across both databases. If a deleteAll()
                // fails part way, the tables already emptied are rolled back instead of staying
                // empty.
                beginTransaction();
                result = resetIfAllReady();
                if (result)
                    setTransactionSuccessful();
                else
                    endTransaction();
                break;
            case SETTINGS:
                // Preferences are cleared outside the transaction, so they stay cleared even when
                // createDefaultUsers() fails and the database work is rolled back.
                PreferenceStore.clear();
                beginTransaction();
                result = createDefaultUsers();
                if (result)
                    setTransactionSuccessful();
                else
                    endTransaction();
                break;
            case ALL:
                PreferenceStore.clear();
                // No transaction is used here, because the files are removed through SqlHelper.
                File dbFile = context.getDatabasePath("tabletposDB");
                result = SqlHelper.deleteDatabaseFiles(dbFile);
                // If the main files could not be deleted, the log files are kept. Once the main
                // files are gone, the result of deleting the log files does not change the
                // returned value.
                if (!result)
                    break;
                SqlHelper.deleteDatabaseFiles(context.getDatabasePath("logDB"));
                break;
        }
        return result;
    }

    /**
     * Replaces all profiles and users with a fixed default set. It also empties the tax,
     * barcode-template, channel, exchange-task and margin data and clears stored settings while
     * keeping the session state. It returns false at the first delete or clear that fails, leaving
     * the rollback to the caller. The results of the inserts are not checked.
     */
    private boolean createDefaultUsers() {
        if (!profileDao.deleteAll())
            return false;
        // Group 1 receives every UserRight through EnumSet.allOf. Group 2 below receives only
        // UserRight.defaultRights(), copied into a new HashSet.
        TransactionGroup adminGroup = new TransactionGroup(1L, "1", "Администратор", EnumSet.allOf(UserRight.class));
        profileDao.insert(adminGroup);
        TransactionGroup cashierGroup = new TransactionGroup(2L, "2", "Кассир", new HashSet<>(UserRight.defaultRights()));
        profileDao.insert(cashierGroup);
        if (!userDao.deleteAll())
            return false;
        // The single default user, with id 1, belongs to group 1. No user is created for group 2.
        Item adminUser = new Item(1L, "1", "Администратор", null, adminGroup);
        userDao.insert(adminUser);
        // Commodities are not deleted here. clearTaxAndMargin() runs before taxRateDao,
        // taxGroupDao, taxGroupRateDao and marginRateTable are emptied below.
        if (!commodityDao.clearTaxAndMargin())
            return false;
        if (!commodityCodeTable.deleteAll())
            return false;
        if (!taxRateDao.deleteAll())
            return false;
        if (!taxGroupDao.deleteAll())
            return false;
        if (!taxGroupRateDao.deleteAll())
            return false;
        if (!barcodeTemplateDao.deleteAll())
            return false;
        if (!barcodeTemplateElementDao.deleteAll())
            return false;
        // Channel properties are deleted before the link table and the exchange tasks. If one of
        // these fails, the chain stops there and the later deletes are skipped.
        if (!channelPropertiesDao.deleteAll())
            return false;
        if (!exchangeTaskChannelPropertiesDao.deleteAll())
            return false;
        if (!exchangeTaskTable.deleteAll())
            return false;
        if (!marginRateTable.deleteAll())
            return false;
        // The session flag and both counters are read before the settings storage is cleared and
        // written back afterwards. Example: with last session 12 and last document 340 stored,
        // both values are set again after clear().
        AppSettings settings = AppSettings.getInstance();
        boolean sessionOpen = settings.isSessionOpen();
        long lastSessionNumber = settings.getLastSessionNumber();
        long lastDocumentNumber = settings.getLastDocumentNumber();
        if (!settingsDbSource.clear())
            return false;
        // The cleared SettingsDao is attached before the three setters below run.
        settings.attachStorage(settingsDbSource);
        settings.setSessionOpen(sessionOpen);
        settings.setLastSessionNumber(lastSessionNumber);
        settings.setLastDocumentNumber(lastDocumentNumber);
        return true;
    }

    /**
     * Empties the commodity, document, transaction and movement tables, every dao.egais repository
     * and the receipt event tables, then resets the session state. The && chain stops at the first
     * deleteAll() that returns false, which leaves the later tables untouched and makes
     * clearData() roll back.
     */
    private boolean resetIfAllReady() {
        boolean commoditiesReady = commodityDao.deleteAll()
                && commodityCodeTable.deleteAll()
                && barcodeTable.deleteAll()
                && egaisAlcoCodeTable.deleteAll()
                && documentTable.deleteAll()
                && transactionTable.deleteAll()
                && commodityMovementTable.deleteAll()
                && utmDocumentsDao.deleteAll()
                && wayBillTable.deleteAll()
                && ttnPositionDao.deleteAll()
                && ttnPositionMarkDao.deleteAll()
                && orgInfoTable.deleteAll()
                && ttnInformBRegDao.deleteAll()
                && ttnInformBRegPositionDao.deleteAll()
                && ticketTable.deleteAll()
                && wayBillActDao.deleteAll()
                && wayBillActPositionDao.deleteAll()
                && wayBillActPositionMarkTable.deleteAll()
                && confirmTicketDao.deleteAll()
                && egaisCommodityDao.deleteAll()
                && productInfoTable.deleteAll()
                && shopPositionCommodityDao.deleteAll()
                && egaisReplyApDao.deleteAll()
                && replyRestsDao.deleteAll()
                && replyRestsShopDao.deleteAll()
                && queryClientsDao.deleteAll()
                && queryResendDocDao.deleteAll()
                && documentStatusHistoryDao.deleteAll()
                && egaisReplyClientDao.deleteAll()
                && actChargeOnShopDao.deleteAll()
                && actChargeOnShopPositionDao.deleteAll()
                && writeOffActShopDao.deleteAll()
                && writeOffActPositionDao.deleteAll()
                && egaisTransferTable.deleteAll()
                && transferFromShopPositionDao.deleteAll()
                && actWriteOffDao.deleteAll()
                && actWriteOffPositionDao.deleteAll()
                && transferToShopDao.deleteAll()
                && transferToShopPositionDao.deleteAll()
                && receiptEventDao.deleteAll()
                && receiptEventItemDao.deleteAll()
                && infoVersionTtnDao.deleteAll()
                && writeOffForBeerDao.deleteAll()
                && queryRestBcodeDao.deleteAll()
                && replyRestBarcodeDao.deleteAll()
                && markRestDao.deleteAll()
                && actFixBarcodeDao.deleteAll()
                && actFixBarcodePositionDao.deleteAll()
                && actFixBarcodePositionMarkDao.deleteAll()
                && unfixBarcodeDao.deleteAll()
                && unfixBarcodeMarkDao.deleteAll()
                && unfixBarcodePositionDao.deleteAll();
        if (!commoditiesReady)
            return false;
        // Runs only after every table is empty. It marks the session closed and sets both counters
        // to 0, so numbering starts again from zero.
        AppSettings settings = AppSettings.getInstance();
        settings.setSessionOpen(false);
        settings.setLastSessionNumber(0);
        settings.setLastDocumentNumber(0);
        return true;
    }

    /**
     * Returns the same shopPositionCommodityDao instance as getShopPositionCommodityTable(), typed
     * as a raw EntityDao.
     */
    @Override
    public EntityDao getProductItemDao() {
        return getShopPositionCommodityTable();
    }

    /**
     * Like every getter below, this returns null before the first initialize(). After
     * initialize2() it returns a new instance, and references taken earlier stay bound to the
     * replaced manager.
     */
    @Override
    public LineItemEditor getLineItemEditor() {
        return getCommodityDao();
    }

    /**
     * The only getter backed by the log database, since logTable is built on logTransactions.
     */
    @Override
    public ReportFilter getReportFilter() {
        return logTable;
    }

    /**
     * Backed by userDao, which was built with profileDao. createDefaultUsers() refills it with one
     * default user.
     */
    @Override
    public EntityDao<Item> getItemDao() {
        return userDao;
    }

    /**
     * Backed by profileDao, which createDefaultUsers() refills with the two default groups.
     */
    @Override
    public EntityDao<TransactionGroup> getTransactionGroupDao() {
        return profileDao;
    }

    /**
     * Backed by measureTable, which commodityDao and commodityCodeTable also take as a constructor
     * argument.
     */
    @Override
    public EntryLookup getEntryLookup() {
        return measureTable;
    }

    /**
     * Backed by paymentCategoryDao. Neither reset path clears it.
     */
    @Override
    public EntityDao<TextItem> getTextItemDao() {
        return paymentCategoryDao;
    }

    /**
     * Not part of DaoProvider. It exposes the concrete CommodityDao type, which
     * getLineItemEditor() narrows to LineItemEditor.
     */
    public CommodityDao getCommodityDao() {
        return commodityDao;
    }

    /**
     * Backed by commodityCodeTable, which both resetIfAllReady() and createDefaultUsers() empty.
     */
    @Override
    public SessionRegistry getSessionRegistry() {
        return commodityCodeTable;
    }

    /**
     * Backed by barcodeTable, built with commodityDao.
     */
    @Override
    public ReportQuery getReportQuery() {
        return barcodeTable;
    }

    /**
     * Backed by egaisAlcoCodeTable, built with commodityDao.
     */
    @Override
    public SearchOperations getSearchOperations() {
        return egaisAlcoCodeTable;
    }

    /**
     * Backed by documentTable, built with userDao. transactionTable also depends on it.
     */
    @Override
    public ItemQueryService getItemQueryService() {
        return documentTable;
    }

    /**
     * Backed by transactionTable, built with documentTable, userDao and commodityDao.
     */
    @Override
    public OperationService getOperationService() {
        return transactionTable;
    }

    /**
     * Backed by reportDaoProvider, the only object here that is built after initRepositories() and
     * receives this engine.
     */
    @Override
    public ServiceRegistry getServiceRegistry() {
        return reportDaoProvider;
    }

    /**
     * The same SettingsDao that createDefaultUsers() clears and attaches to AppSettings.
     */
    @Override
    public SettingsSource getSettingsSource() {
        return settingsDbSource;
    }

    /**
     * Backed by taxRateDao, which taxGroupRateDao receives through setTaxRateDao().
     */
    @Override
    public EntityDao<Goods> getTaxRateDao() {
        return taxRateDao;
    }

    /**
     * Backed by taxGroupDao, which commodityDao takes as a constructor argument.
     */
    @Override
    public PositionLoader getTaxGroupDao() {
        return taxGroupDao;
    }

    /**
     * Backed by taxGroupRateDao, the DAO that is linked to the other two tax DAOs after
     * construction.
     */
    @Override
    public PositionListener getTaxGroupRateDao() {
        return taxGroupRateDao;
    }

    /**
     * Backed by barcodeTemplateDao. Only createDefaultUsers() empties it.
     */
    @Override
    public ItemLookup getItemLookup() {
        return barcodeTemplateDao;
    }

    @Override
    public ExistenceCheck getExistenceCheck() {
        return barcodeTemplateElementDao;
    }

    /**
     * Backed by channelPropertiesDao, which exchangeTaskChannelPropertiesDao takes as a
     * constructor argument.
     */
    @Override
    public EntityDao<AbstractChannel> getChannelDao() {
        return channelPropertiesDao;
    }

    @Override
    public EntityDao<ExchangeChannel> getExchangeChannelDao() {
        return exchangeTaskTable;
    }

    /**
     * Backed by exchangeTaskChannelPropertiesDao, built with channelPropertiesDao.
     */
    @Override
    public DocumentRepository getDocumentRepository() {
        return exchangeTaskChannelPropertiesDao;
    }

    /**
     * Backed by marginRateTable, which commodityDao takes and createDefaultUsers() empties.
     */
    @Override
    public EntityDao<Rate> getReceiptDao() {
        return marginRateTable;
    }

    /**
     * Backed by commodityMovementTable. Only resetIfAllReady() empties it.
     */
    @Override
    public ClosingCheck getClosingCheck() {
        return commodityMovementTable;
    }

    /**
     * Backed by utmDocumentsDao, which many document DAOs take as a constructor argument and which
     * SyncCallback calls for cleanup.
     */
    @Override
    public WareSelector getSettings() {
        return utmDocumentsDao;
    }

    @Override
    public EntityDao<ProductRecord> getProductRecordDao() {
        return egaisCommodityDao;
    }

    /**
     * Backed by productInfoTable, which most position DAOs here take as a constructor argument.
     */
    @Override
    public OperandDecimalQuery getAccountant() {
        return productInfoTable;
    }

    /**
     * Not part of DaoProvider. It exposes the concrete TableDao type behind
     * getProductItemDao().
     */
    public EntityDao<ProductItem> getShopPositionCommodityTable() {
        return shopPositionCommodityDao;
    }

    /**
     * Backed by wayBillTable, built with utmDocumentsDao.
     */
    @Override
    public WayBillQuery getPreferences() {
        return wayBillTable;
    }

    @Override
    public EntityDao<Client> getClientDao() {
        return orgInfoTable;
    }

    @Override
    public EntityDao<PricedProductPosition> getPricedProductPositionDao() {
        return ttnPositionDao;
    }

    @Override
    public EntityDao<MarkedPosition> getMarkedPositionDao() {
        return ttnPositionMarkDao;
    }

    @Override
    public EntityDao<ExtendedDocument> getExtendedDocumentDao() {
        return ttnInformBRegDao;
    }

    @Override
    public EntityDao<ParcelableRecord> getParcelableRecordDao() {
        return ttnInformBRegPositionDao;
    }

    /**
     * Backed by ticketTable, which egaisResendQuery is also built on.
     */
    @Override
    public EntityDao<TtnDocument> getTtnDocumentDao() {
        return ticketTable;
    }

    @Override
    public EntityDao<WayBillConfirmation> getWayBillConfirmationDao() {
        return wayBillActDao;
    }

    @Override
    public EntityDao<ProductItem2> getProductItem2Dao() {
        return wayBillActPositionDao;
    }

    @Override
    public EntityDao<MarkBarcodePosition> getMarkBarcodePositionDao() {
        return wayBillActPositionMarkTable;
    }

    @Override
    public EntityDao<ReceiptDocument> getCardDao() {
        return confirmTicketDao;
    }

    @Override
    public EntityDao<OwnerOnlyDocument> getOwnerOnlyDocumentDao() {
        return egaisReplyApDao;
    }

    @Override
    public EntityDao<RestsDateDocument> getRestsDateDocumentDao() {
        return replyRestsDao;
    }

    @Override
    public EntityDao<DateDocument> getDateDocumentDao() {
        return replyRestsShopDao;
    }

    @Override
    public EntityDao<ParamDocument> getParamDocumentDao() {
        return queryClientsDao;
    }

    @Override
    public EntityDao<WbRegIdDocument> getWbRegIdDocumentDao() {
        return queryResendDocDao;
    }

    /**
     * Backed by egaisResendQuery, built over ticketTable. It is not among the repositories that
     * resetIfAllReady() empties.
     */
    @Override
    public ProductService getSession() {
        return egaisResendQuery;
    }

    @Override
    public EntityDao<Transfer> getDocumentStatusHistoryDao() {
        return documentStatusHistoryDao;
    }

    @Override
    public EntityDao<SimpleDocument> getSimpleDocumentDao() {
        return egaisReplyClientDao;
    }

    @Override
    public OperandQuery getPrinter() {
        return actChargeOnShopDao;
    }

    @Override
    public EntityDao<ProductPosition> getProductPositionDao() {
        return actChargeOnShopPositionDao;
    }

    @Override
    public ProductQuery getProductQuery() {
        return writeOffActShopDao;
    }

    @Override
    public EntityDao<MarkedPositionLite> getMarkedPositionLiteDao() {
        return writeOffActPositionDao;
    }

    @Override
    public TransferDocumentQuery getTransferDao() {
        return egaisTransferTable;
    }

    @Override
    public EntityDao<ExcisePosition> getExcisePositionDao() {
        return transferFromShopPositionDao;
    }

    @Override
    public ItemQuery getItemQuery() {
        return actWriteOffDao;
    }

    /**
     * Backed by writeOffForBeerDao. Note that getItemQuery() above returns actWriteOffDao.
     */
    @Override
    public StringIntWriter getStringIntWriter() {
        return writeOffForBeerDao;
    }

    @Override
    public EntityDao<MarkedPosition2> getMarkedPosition2Dao() {
        return actWriteOffPositionDao;
    }

    @Override
    public TransferRequestQuery getProductQueryV() {
        return transferToShopDao;
    }

    @Override
    public EntityDao<ExcisePositionBatch> getExcisePositionBatchDao() {
        return transferToShopPositionDao;
    }

    @Override
    public EntityDao<BCodeQueryDocument> getBCodeQueryDocumentDao() {
        return queryRestBcodeDao;
    }

    @Override
    public EntityDao<RestsDocument> getRestsDocumentDao() {
        return replyRestBarcodeDao;
    }

    @Override
    public ListSaver getListSaver() {
        return markRestDao;
    }

    @Override
    public EntityDao<ActRecord> getActRecordDao() {
        return actFixBarcodeDao;
    }

    /**
     * Backed by unfixBarcodeDao. Note that getInformBRecordDao() below returns
     * actFixBarcodePositionDao.
     */
    @Override
    public EntityDao<InformBReference> getInformBReferenceDao() {
        return unfixBarcodeDao;
    }

    @Override
    public EntityDao<InformBRecord> getInformBRecordDao() {
        return actFixBarcodePositionDao;
    }

    @Override
    public EntityDao<ActDocument2> getActDocument2Dao() {
        return unfixBarcodeMarkDao;
    }

    @Override
    public EntityDao<MarkCodePosition> getMarkCodePositionDao() {
        return actFixBarcodePositionMarkDao;
    }

    @Override
    public EntityDao<MarkLabelPosition> getMarkLabelPositionDao() {
        return unfixBarcodePositionDao;
    }

    /**
     * Backed by receiptEventDao, which resetIfAllReady() empties along with receiptEventItemDao.
     */
    @Override
    public ResettableQuery getResettableQuery() {
        return receiptEventDao;
    }

    @Override
    public EntityDao<KassRecord> getKassRecordDao() {
        return receiptEventItemDao;
    }

    /**
     * Backed by infoVersionTtnDao, built on mainTransactions alone.
     */
    @Override
    public EntityDao<WaybillRequestEntity> getWaybillRequestDao() {
        return infoVersionTtnDao;
    }

    /**
     * Commit and rollback hooks for mainTransactions. As an inner class it always uses the current
     * commodityDao and utmDocumentsDao fields, so after initialize2() it calls the new instances.
     */
    private class SyncCallback implements MigrationStep {

        /**
         * One of the two MigrationStep hooks that mainTransactions receives. It calls
         * cleanupImagesIfChanged() and then cleanupIfNeeded() on whichever instances are current.
         */
        @Override
        public void down() {
            commodityDao.cleanupImagesIfChanged();
            utmDocumentsDao.cleanupIfNeeded();
        }

        /**
         * The other hook deletes orphan images and then orphan files, again through the
         * commodityDao and utmDocumentsDao fields as they are at call time.
         */
        @Override
        public void up() {
            commodityDao.deleteOrphanImages();
            utmDocumentsDao.deleteOrphanFiles();
        }

    }

}
