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
import ru.obvonex.tabletpos.engine.data.barcode.BarcodeTemplateElementRepository;
import ru.obvonex.tabletpos.engine.data.barcode.BarcodeTemplateRepository;
import ru.obvonex.tabletpos.engine.data.commodity.AlcoCodeRepository;
import ru.obvonex.tabletpos.engine.data.commodity.BarcodeRepository;
import ru.obvonex.tabletpos.engine.data.commodity.CommodityCodeRepository;
import ru.obvonex.tabletpos.engine.data.commodity.CommodityRepository;
import ru.obvonex.tabletpos.engine.data.commodity.MeasureRepository;
import ru.obvonex.tabletpos.engine.query.DocumentRepository;
import ru.obvonex.tabletpos.engine.data.filter.ItemQuery;
import ru.obvonex.tabletpos.engine.data.filter.ListSaver;
import ru.obvonex.tabletpos.engine.data.filter.OperandDecimalQuery;
import ru.obvonex.tabletpos.engine.data.filter.OperandQuery;
import ru.obvonex.tabletpos.engine.data.filter.ProductQuery;
import ru.obvonex.tabletpos.engine.data.filter.StringIntWriter;
import ru.obvonex.tabletpos.engine.data.egais.TransferQuery;
import ru.obvonex.tabletpos.engine.data.egais.TransferToShopQuery;
import ru.obvonex.tabletpos.engine.data.egais.UtmDocumentRepository;
import ru.obvonex.tabletpos.engine.data.egais.WayBillRepository;
import ru.obvonex.tabletpos.engine.data.exchange.ExchangeTaskChannelRepository;
import ru.obvonex.tabletpos.engine.report.ReportFilter;
import ru.obvonex.tabletpos.engine.ui.InitStep;
import ru.obvonex.tabletpos.engine.data.movement.CommodityMovementRepository;
import ru.obvonex.tabletpos.engine.data.receipts.ReceiptEventRepository;
import ru.obvonex.tabletpos.engine.data.settings.SettingsRepository;
import ru.obvonex.tabletpos.engine.database.barcode.BarcodeTemplateDao;
import ru.obvonex.tabletpos.engine.database.barcode.BarcodeTemplateElementDao;
import ru.obvonex.tabletpos.engine.commodity.BarcodeTable;
import ru.obvonex.tabletpos.engine.commodity.CommodityCodeTable;
import ru.obvonex.tabletpos.engine.data.sql.commodity.CommodityDao;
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
import ru.obvonex.tabletpos.engine.data.sql.egais.ActUnfixBarcodeMarkDao;
import ru.obvonex.tabletpos.engine.dao.egais.ActUnfixBarcodePositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.ActWriteOffDao;
import ru.obvonex.tabletpos.engine.dao.egais.ActWriteOffPositionDao;
import ru.obvonex.tabletpos.engine.dao.egais.ConfirmTicketDao;
import ru.obvonex.tabletpos.engine.dao.egais.DocumentStatusHistoryDao;
import ru.obvonex.tabletpos.engine.data.sql.egais.EgaisCommodityDao;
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
import ru.obvonex.tabletpos.engine.data.sql.migration.SqlInitStep;
import ru.obvonex.tabletpos.engine.db.upgrade.UpgradeForbiddenException;
import ru.obvonex.tabletpos.engine.database.movement.CommodityMovementTable;
import ru.obvonex.tabletpos.engine.data.sql.payment.PaymentCategoryDao;
import ru.obvonex.tabletpos.engine.data.sql.receipts.ReceiptEventDao;
import ru.obvonex.tabletpos.engine.storage.db.receipt.ReceiptEventItemDao;
import ru.obvonex.tabletpos.engine.data.sql.settings.SettingsDbSource;
import ru.obvonex.tabletpos.engine.data.sql.tax.TaxGroupDao;
import ru.obvonex.tabletpos.engine.data.sql.tax.TaxGroupRateDao;
import ru.obvonex.tabletpos.engine.data.sql.tax.TaxRateDao;
import ru.obvonex.tabletpos.engine.data.sql.totals.EgaisResendQuery;
import ru.obvonex.tabletpos.engine.data.sql.totals.ReportDaoProvider;
import ru.obvonex.tabletpos.engine.transactions.TransactionTable;
import ru.obvonex.tabletpos.engine.db.dao.ProfileDao;
import ru.obvonex.tabletpos.engine.db.dao.UserDao;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.tax.TaxGroupRateRepository;
import ru.obvonex.tabletpos.engine.data.tax.TaxGroupRepository;
import ru.obvonex.tabletpos.engine.data.totals.ResendQueryRepository;
import ru.obvonex.tabletpos.engine.service.ServiceRegistry;
import ru.obvonex.tabletpos.engine.data.transactions.TransactionRepository;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillRequestEntity;
import ru.obvonex.tabletpos.engine.model2.DatabaseResetType;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.egais2.ActDocument;
import ru.obvonex.tabletpos.engine.egais2.ActRecord;
import ru.obvonex.tabletpos.engine.model.egais.ActWriteOffPosition;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.DateDocument;
import ru.obvonex.tabletpos.engine.model.egais.EgaisCommodity;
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
import ru.obvonex.tabletpos.engine.model.egais.UnfixBarcodeMark;
import ru.obvonex.tabletpos.engine.model.egais.UnfixBarcodePosition;
import ru.obvonex.tabletpos.engine.model.egais.WayBillActPosition;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;
import ru.obvonex.tabletpos.engine.egais2.WbRegIdDocument;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;
import ru.obvonex.tabletpos.engine.item.TextItem;
import ru.obvonex.tabletpos.engine.model.receipts.ReceiptEventItem;
import ru.obvonex.tabletpos.engine.model.tax.TaxRate;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;
import ru.obvonex.tabletpos.engine.model.users.User;
import ru.obvonex.tabletpos.engine.access.UserRight;

/**
 * Owns the two transaction managers, one for the main database and one for the log database, and
 * every repository built on them. All of them are created in initialize() and replaced on each
 * reinitialize().
 */
public class EngineImpl implements DaoProvider {

    /**
     * Every repository except logTable is bound to mainTransactions. logTable is the only one
     * bound to logTransactions.
     */
    private TransactionManager mainTransactions;
    private TransactionManager logTransactions;

    /**
     * Volatile because initialize() reads it without the lock on its fast path. The write at the
     * end of initialize() publishes all the fields assigned before it.
     */
    private volatile boolean ready;

    // repositories
    private LogTable logTable;
    /**
     * All repository fields stay null until the first initialize() finishes, and each initialize()
     * replaces them with new instances.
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
    private SettingsDbSource settingsDbSource;
    private TaxRateDao taxRateDao;
    private TaxGroupDao taxGroupDao;
    private TaxGroupRateDao taxGroupRateDao;
    private BarcodeTemplateDao barcodeTemplateDao;
    private BarcodeTemplateElementDao barcodeTemplateElementDao;
    private ChannelPropertiesDao channelPropertiesDao;
    private ExchangeTaskTable exchangeTaskTable;
    private ExchangeTaskChannelPropertiesDao exchangeTaskChannelPropertiesDao;
    private CommodityMovementTable commodityMovementTable;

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
    private EgaisCommodityDao egaisCommodityDao;
    private ShopPositionCommodityDao shopPositionCommodityDao;
    private EgaisReplyApDao egaisReplyApDao;
    private ReplyRestsDao replyRestsDao;
    private ReplyRestsShopDao replyRestsShopDao;
    private QueryClientsDao queryClientsDao;
    private QueryResendDocDao queryResendDocDao;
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
    private ActUnfixBarcodeMarkDao unfixBarcodeMarkDao;
    private ActUnfixBarcodePositionDao unfixBarcodePositionDao;

    private ReportDaoProvider reportDaoProvider;

    @Override
    public void reinitialize(Context context, InitStep initStep) {
        // initialize() takes primaryLock again while it is already held here, so this relies on
        // the lock being re-entrant. Holding it across both calls keeps another thread from
        // initializing between invalidate() and initialize().
        Locks.primaryLock.lock();
        try {
            invalidate();
            initialize(context, initStep);
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    @Override
    public void invalidate() {
        ready = false;
    }

    @Override
    public boolean isInitialized() {
        return ready;
    }

    @Override
    public void initialize(Context context, InitStep initStep) {
        // Lock-free fast path. Once ready is true, callers skip the lock entirely.
        if (ready)
            return;
        Locks.primaryLock.lock();
        try {
            // Checked again under the lock, because another thread may have finished initializing
            // while this one waited.
            if (ready)
                return;
            // An unsupported init step is refused only when there is no database file yet. An
            // existing file lets initialization go on.
            if (!initStep.isSupported() && !hasDatabase(context))
                throw new UpgradeForbiddenException();
            // Any transaction still open on the previous managers is rolled back before the
            // managers are replaced. Both are null on the very first call.
            if (mainTransactions != null)
                mainTransactions.rollbackTransaction();
            if (logTransactions != null)
                logTransactions.rollbackTransaction();
            // The order matters. The log database is prepared before its manager is built. The
            // main database is opened and its init step run before mainTransactions exists. The
            // repositories need both managers, and the report provider needs mainTransactions and
            // the repositories.
            initSettingsDb(context);
            logTransactions = new TransactionManager(new LogDatabaseHelper(context, null), null);
            initCommodityDb(context, initStep);
            // The callback reads commodityDao and utmDocumentsDao when it fires, not when it is
            // created. It must not fire before initRepositories() has assigned them.
            SyncCallback syncCallback = new SyncCallback();
            // Casts the init step to SqlInitStep. Any other InitStep type throws
            // ClassCastException here and in initCommodityDb().
            mainTransactions = new TransactionManager(new DbOpenHelper(context, (SqlInitStep) initStep), syncCallback);
            initRepositories(context);
            reportDaoProvider = new ReportDaoProvider();
            reportDaoProvider.init(mainTransactions, this);
            startServices();
            // Set last. If any step above throws, ready stays false, the lock is still released,
            // and the next call retries the whole sequence.
            ready = true;
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Checks only that the main database file exists, not its contents. The file name must match
     * the one deleted by the ALL reset.
     */
    public boolean hasDatabase(Context context) {
        File dbFile = context.getDatabasePath("tabletposDB");
        return dbFile.exists();
    }

    /**
     * Called only at the end of initialize(), after both managers exist. The log manager is
     * notified before the main one.
     */
    public void startServices() {
        logTransactions.notifyCommitted();
        mainTransactions.notifyCommitted();
    }

    /**
     * A separate helper is opened and closed once so the main database is opened before
     * initStep.execute() runs. The long-lived helper for mainTransactions is created afterwards.
     */
    private void initCommodityDb(Context context, InitStep initStep) {
        DbOpenHelper dbOpenHelper = new DbOpenHelper(context, (SqlInitStep) initStep);
        dbOpenHelper.getReadableDatabase();
        dbOpenHelper.close();
        initStep.execute();
    }

    /**
     * Opens and closes the log database once, then converts the log file after the helper is
     * closed.
     */
    private void initSettingsDb(Context context) {
        LogDatabaseHelper helper = new LogDatabaseHelper(context, null);
        helper.getReadableDatabase();
        helper.close();
        helper.convertLogFile();
    }

    /**
     * Construction order follows the constructor arguments, so every dependency must be built
     * before the object that takes it. For example, profileDao comes before userDao, and
     * measureTable, taxGroupDao and marginRateTable come before commodityDao. Only logTable gets
     * logTransactions.
     */
    private void initRepositories(Context context) {
        logTable = new LogTable(logTransactions);
        profileDao = new ProfileDao(mainTransactions);
        userDao = new UserDao(mainTransactions, profileDao);
        measureTable = new MeasureTable(mainTransactions);
        marginRateTable = new MarginRateTable(mainTransactions);
        paymentCategoryDao = new PaymentCategoryDao(mainTransactions);
        // taxGroupRateDao and taxGroupDao refer to each other. taxGroupRateDao is built first
        // without its partners and gets them through setters once taxGroupDao and taxRateDao
        // exist.
        taxGroupRateDao = new TaxGroupRateDao(mainTransactions);
        taxRateDao = new TaxRateDao(mainTransactions);
        taxGroupDao = new TaxGroupDao(mainTransactions, taxGroupRateDao);
        // Both setters must run before taxGroupRateDao is used, because its constructor received
        // neither reference.
        taxGroupRateDao.setTaxGroupDao(taxGroupDao);
        taxGroupRateDao.setTaxRateDao(taxRateDao);
        commodityDao = new CommodityDao(context, mainTransactions, measureTable, taxGroupDao, marginRateTable);
        commodityCodeTable = new CommodityCodeTable(mainTransactions, commodityDao, measureTable);
        documentTable = new DocumentTable(mainTransactions, userDao);
        barcodeTable = new BarcodeTable(mainTransactions, commodityDao);
        egaisAlcoCodeTable = new EgaisAlcoCodeTable(mainTransactions, commodityDao);
        transactionTable = new TransactionTable(mainTransactions, documentTable, userDao, commodityDao);
        settingsDbSource = new SettingsDbSource(mainTransactions);
        barcodeTemplateDao = new BarcodeTemplateDao(mainTransactions);
        barcodeTemplateElementDao = new BarcodeTemplateElementDao(mainTransactions);
        channelPropertiesDao = new ChannelPropertiesDao(mainTransactions);
        exchangeTaskTable = new ExchangeTaskTable(mainTransactions);
        exchangeTaskChannelPropertiesDao = new ExchangeTaskChannelPropertiesDao(mainTransactions, channelPropertiesDao);
        commodityMovementTable = new CommodityMovementTable(mainTransactions);
        productInfoTable = new ProductInfoTable(mainTransactions);
        utmDocumentsDao = new UtmDocumentsDao(mainTransactions);
        // utmDocumentsDao must exist before the waybill, ticket, act, confirm-ticket and reply
        // repositories that take it.
        wayBillTable= new WayBillTable(mainTransactions, utmDocumentsDao);
        // productInfoTable must exist before every position repository that takes it.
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
        egaisCommodityDao = new EgaisCommodityDao(mainTransactions, productInfoTable);
        shopPositionCommodityDao = new ShopPositionCommodityDao(mainTransactions, productInfoTable);
        egaisReplyApDao = new EgaisReplyApDao(mainTransactions, utmDocumentsDao);
        replyRestsDao = new ReplyRestsDao(mainTransactions, utmDocumentsDao);
        replyRestsShopDao = new ReplyRestsShopDao(mainTransactions, utmDocumentsDao);
        queryClientsDao = new QueryClientsDao(mainTransactions);
        queryResendDocDao = new QueryResendDocDao(mainTransactions);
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
        unfixBarcodeMarkDao = new ActUnfixBarcodeMarkDao(mainTransactions);
        unfixBarcodePositionDao = new ActUnfixBarcodePositionDao(mainTransactions);
    }

    /**
     * Both databases take part in every engine transaction. The main one is begun first, then the
     * log one.
     */
    @Override
    public void beginTransaction() {
        mainTransactions.beginTransaction();
        logTransactions.beginTransaction();
    }

    @Override
    public void commitTransaction() {
        // Two separate databases, committed one after the other: main first, then log.
        mainTransactions.commitTransaction();
        logTransactions.commitTransaction();
    }

    @Override
    public void rollbackTransaction() {
        mainTransactions.rollbackTransaction();
        logTransactions.rollbackTransaction();
    }

    @Override
    public boolean resetDatabase(DatabaseResetType reset, Context context) {
        boolean result = false;
        switch (reset) {
            case COMMODITIES_AND_DOCUMENTS:
                // All the deletes run inside one transaction spanning both databases. Any single
                // failed delete rolls back everything.
                beginTransaction();
                result = resetIfAllReady();
                if (result)
                    commitTransaction();
                else
                    rollbackTransaction();
                break;
            case SETTINGS:
                // Preferences are cleared outside the transaction, so a later rollback does not
                // bring them back.
                PreferenceStore.clear();
                beginTransaction();
                result = createDefaultUsers();
                if (result)
                    commitTransaction();
                else
                    rollbackTransaction();
                break;
            case ALL:
                // Deletes files directly, without a transaction, and does not touch ready or the
                // open managers.
                PreferenceStore.clear();
                File dbFile = context.getDatabasePath("tabletposDB");
                result = SqlHelper.deleteDatabaseFiles(dbFile);
                // The log database is deleted only when the main database files were deleted. Its
                // own result is ignored, so the return value reflects only the main database.
                if (!result)
                    break;
                SqlHelper.deleteDatabaseFiles(context.getDatabasePath("logDB"));
                break;
        }
        return result;
    }

    /**
     * Rebuilds the default profiles and the admin user, and empties the settings-related tables.
     * Any failed delete returns false and the caller rolls the transaction back.
     */
    private boolean createDefaultUsers() {
        // Profiles are written again right after they are deleted, before the users are deleted
        // and rewritten.
        if (!profileDao.deleteAll())
            return false;
        // Group 1 gets every UserRight value. Group 2 gets only the default set, copied into a new
        // HashSet.
        TransactionGroup adminGroup = new TransactionGroup(1L, "1", "Администратор", EnumSet.allOf(UserRight.class));
        profileDao.buildValues(adminGroup);
        TransactionGroup cashierGroup = new TransactionGroup(2L, "2", "Кассир", new HashSet<>(UserRight.defaultRights()));
        profileDao.buildValues(cashierGroup);
        if (!userDao.deleteAll())
            return false;
        // The single default user is placed in the admin group built above, with id 1.
        User adminUser = new User(1L, "1", "Администратор", null, adminGroup);
        userDao.buildValues(adminUser);
        // Commodities themselves are kept. Only their tax and margin values are cleared, before
        // the tax and margin tables are emptied.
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
        if (!channelPropertiesDao.deleteAll())
            return false;
        if (!exchangeTaskChannelPropertiesDao.deleteAll())
            return false;
        if (!exchangeTaskTable.deleteAll())
            return false;
        if (!marginRateTable.deleteAll())
            return false;
        // The open-session flag and the last session and document numbers are read before the
        // settings table is cleared. They are written back afterwards, so a settings reset keeps
        // these values. For example, a last document number of 57 is still 57 after this reset.
        AppSettings settings = AppSettings.getInstance();
        boolean sessionOpen = settings.isSessionOpen();
        long lastSessionNumber = settings.getLastSessionNumber();
        long lastDocumentNumber = settings.getLastDocumentNumber();
        if (!settingsDbSource.clear())
            return false;
        // AppSettings is attached to the emptied settings source before the saved values are set
        // again.
        settings.attachStorage(settingsDbSource);
        settings.setSessionOpen(sessionOpen);
        settings.setLastSessionNumber(lastSessionNumber);
        settings.setLastDocumentNumber(lastDocumentNumber);
        return true;
    }

    /**
     * The && chain stops at the first delete that returns false. The remaining tables are left for
     * the caller's rollback.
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
        // Session state is touched only after every delete succeeded.
        if (!commoditiesReady)
            return false;
        AppSettings settings = AppSettings.getInstance();
        // Unlike the settings reset, this one closes the session and sets both counters to 0.
        settings.setSessionOpen(false);
        settings.setLastSessionNumber(0);
        settings.setLastDocumentNumber(0);
        return true;
    }

    /**
     * Hands out the same object as getShopPositionCommodityTable(), typed as a raw EntityDao.
     */
    @Override
    public EntityDao getShopPositionCommodityDao() {
        return getShopPositionCommodityTable();
    }

    /**
     * Like every getter below, this returns null before the first initialize(). After
     * reinitialize() it returns a new instance, and references taken earlier stay bound to the
     * replaced manager.
     */
    @Override
    public CommodityRepository getCommodityManager() {
        return getCommodityDao();
    }

    @Override
    public ReportFilter getLogRepository() {
        return logTable;
    }

    @Override
    public EntityDao<User> getUserDao() {
        return userDao;
    }

    @Override
    public EntityDao<TransactionGroup> getProfileDao() {
        return profileDao;
    }

    @Override
    public MeasureRepository getMeasureDao() {
        return measureTable;
    }

    @Override
    public EntityDao<TextItem> getPaymentCategoryDao() {
        return paymentCategoryDao;
    }

    /**
     * Not part of DaoProvider. It exposes the concrete CommodityDao type, which
     * getCommodityManager() narrows to CommodityRepository.
     */
    public CommodityDao getCommodityDao() {
        return commodityDao;
    }

    @Override
    public CommodityCodeRepository getCommodityCodeDao() {
        return commodityCodeTable;
    }

    @Override
    public BarcodeRepository getBarcodeDao() {
        return barcodeTable;
    }

    @Override
    public AlcoCodeRepository getAlcoCodeDao() {
        return egaisAlcoCodeTable;
    }

    @Override
    public DocumentRepository getDocumentsRepository() {
        return documentTable;
    }

    @Override
    public TransactionRepository getTransactionDao() {
        return transactionTable;
    }

    @Override
    public ServiceRegistry getReportDaoProvider() {
        return reportDaoProvider;
    }

    @Override
    public SettingsRepository getSettingsDao() {
        return settingsDbSource;
    }

    @Override
    public EntityDao<TaxRate> getTaxRateDao() {
        return taxRateDao;
    }

    @Override
    public TaxGroupRepository getTaxGroupDao() {
        return taxGroupDao;
    }

    @Override
    public TaxGroupRateRepository getTaxGroupRateDao() {
        return taxGroupRateDao;
    }

    @Override
    public BarcodeTemplateRepository getBarcodeTemplateDao() {
        return barcodeTemplateDao;
    }

    @Override
    public BarcodeTemplateElementRepository getBarcodeTemplateElementDao() {
        return barcodeTemplateElementDao;
    }

    @Override
    public EntityDao<AbstractChannel> getChannelPropertiesDao() {
        return channelPropertiesDao;
    }

    @Override
    public EntityDao<ExchangeChannel> getExchangeTaskDao() {
        return exchangeTaskTable;
    }

    @Override
    public ExchangeTaskChannelRepository getExchangeTaskChannelPropertiesDao() {
        return exchangeTaskChannelPropertiesDao;
    }

    @Override
    public EntityDao<Rate> getMarginRateDao() {
        return marginRateTable;
    }

    @Override
    public CommodityMovementRepository getCommodityMovementDao() {
        return commodityMovementTable;
    }

    @Override
    public UtmDocumentRepository getUtmDocumentsDao() {
        return utmDocumentsDao;
    }

    @Override
    public EntityDao<EgaisCommodity> getEgaisCommodityDao() {
        return egaisCommodityDao;
    }

    @Override
    public OperandDecimalQuery getProductInfoDao() {
        return productInfoTable;
    }

    /**
     * Not part of DaoProvider. It exposes the concrete TableDao type behind
     * getShopPositionCommodityDao().
     */
    public TableDao<ProductItem> getShopPositionCommodityTable() {
        return shopPositionCommodityDao;
    }

    @Override
    public WayBillRepository getWayBillDao() {
        return wayBillTable;
    }

    @Override
    public EntityDao<Client> getOrgInfoDao() {
        return orgInfoTable;
    }

    @Override
    public EntityDao<PricedProductPosition> getTtnPositionDao() {
        return ttnPositionDao;
    }

    @Override
    public EntityDao<MarkedPosition> getTtnPositionMarkDao() {
        return ttnPositionMarkDao;
    }

    @Override
    public EntityDao<ExtendedDocument> getTtnInformBRegDao() {
        return ttnInformBRegDao;
    }

    @Override
    public EntityDao<ParcelableRecord> getTtnInformBRegPositionDao() {
        return ttnInformBRegPositionDao;
    }

    @Override
    public EntityDao<TtnDocument> getTicketDao() {
        return ticketTable;
    }

    @Override
    public EntityDao<WayBillConfirmation> getWayBillActDao() {
        return wayBillActDao;
    }

    @Override
    public EntityDao<WayBillActPosition> getWayBillActPositionDao() {
        return wayBillActPositionDao;
    }

    @Override
    public EntityDao<MarkBarcodePosition> getWayBillActPositionMarkDao() {
        return wayBillActPositionMarkTable;
    }

    @Override
    public EntityDao<ReceiptDocument> getConfirmTicketDao() {
        return confirmTicketDao;
    }

    @Override
    public EntityDao<OwnerOnlyDocument> getReplyApDao() {
        return egaisReplyApDao;
    }

    @Override
    public EntityDao<RestsDateDocument> getReplyRestsDao() {
        return replyRestsDao;
    }

    @Override
    public EntityDao<DateDocument> getReplyRestsShopDao() {
        return replyRestsShopDao;
    }

    @Override
    public EntityDao<ParamDocument> getQueryClientsDao() {
        return queryClientsDao;
    }

    @Override
    public EntityDao<WbRegIdDocument> getQueryResendDocDao() {
        return queryResendDocDao;
    }

    @Override
    public ResendQueryRepository getResendQuery() {
        return egaisResendQuery;
    }

    @Override
    public EntityDao<Transfer> getDocumentStatusHistoryDao() {
        return documentStatusHistoryDao;
    }

    @Override
    public EntityDao<SimpleDocument> getReplyClientDao() {
        return egaisReplyClientDao;
    }

    @Override
    public OperandQuery getActChargeOnShopDao() {
        return actChargeOnShopDao;
    }

    @Override
    public EntityDao<ProductPosition> getActChargeOnShopPositionDao() {
        return actChargeOnShopPositionDao;
    }

    @Override
    public ProductQuery getWriteOffActShopDao() {
        return writeOffActShopDao;
    }

    @Override
    public EntityDao<MarkedPositionLite> getWriteOffActPositionDao() {
        return writeOffActPositionDao;
    }

    @Override
    public TransferQuery getTransferDao() {
        return egaisTransferTable;
    }

    @Override
    public EntityDao<ExcisePosition> getTransferFromShopPositionDao() {
        return transferFromShopPositionDao;
    }

    @Override
    public ItemQuery getActWriteOffDao() {
        return actWriteOffDao;
    }

    @Override
    public StringIntWriter getWriteOffForBeerDao() {
        return writeOffForBeerDao;
    }

    @Override
    public EntityDao<ActWriteOffPosition> getActWriteOffPositionDao() {
        return actWriteOffPositionDao;
    }

    @Override
    public TransferToShopQuery getTransferToShopDao() {
        return transferToShopDao;
    }

    @Override
    public EntityDao<ExcisePositionBatch> getTransferToShopPositionDao() {
        return transferToShopPositionDao;
    }

    @Override
    public EntityDao<ActDocument> getQueryRestBcodeDao() {
        return queryRestBcodeDao;
    }

    @Override
    public EntityDao<RestsDocument> getReplyRestBarcodeDao() {
        return replyRestBarcodeDao;
    }

    @Override
    public ListSaver getMarkRestDao() {
        return markRestDao;
    }

    @Override
    public EntityDao<ActRecord> getActFixBarcodeDao() {
        return actFixBarcodeDao;
    }

    @Override
    public EntityDao<InformBReference> getActUnfixBarcodeDao() {
        return unfixBarcodeDao;
    }

    @Override
    public EntityDao<InformBRecord> getActFixBarcodePositionDao() {
        return actFixBarcodePositionDao;
    }

    @Override
    public EntityDao<UnfixBarcodeMark> getActUnfixBarcodeMarkDao() {
        return unfixBarcodeMarkDao;
    }

    @Override
    public EntityDao<MarkCodePosition> getActFixBarcodePositionMarkDao() {
        return actFixBarcodePositionMarkDao;
    }

    @Override
    public EntityDao<UnfixBarcodePosition> getActUnfixBarcodePositionDao() {
        return unfixBarcodePositionDao;
    }

    @Override
    public ReceiptEventRepository getReceiptEventDao() {
        return receiptEventDao;
    }

    @Override
    public EntityDao<ReceiptEventItem> getReceiptEventItemDao() {
        return receiptEventItemDao;
    }

    @Override
    public EntityDao<WaybillRequestEntity> getInfoVersionTtnDao() {
        return infoVersionTtnDao;
    }

    /**
     * Commit and rollback hooks for mainTransactions. As an inner class it always uses the current
     * commodityDao and utmDocumentsDao fields, so after reinitialize() it calls the new instances.
     */
    private class SyncCallback implements MigrationStep {

        @Override
        public void onCommit() {
            // After a commit, image and UTM document cleanup runs only when these repositories
            // decide it is needed.
            commodityDao.cleanupImagesIfChanged();
            utmDocumentsDao.cleanupIfNeeded();
        }

        @Override
        public void onRollback() {
            // After a rollback, images and files whose rows were not kept are removed.
            commodityDao.deleteOrphanImages();
            utmDocumentsDao.deleteOrphanFiles();
        }

    }

}
