/*
 * Defines the single entry point for data access: EntityDao getters for each stored entity type,
 * getters for specialised query, editor and service objects, and lifecycle and transaction
 * methods. EngineProvider holds one static implementation, so every caller of these getters shares
 * that one object. Results typed as EntityDao can be passed to the CursorUtils helpers, which wrap
 * each DAO call in the primary lock. The other returned types have interfaces of their own.
 */
package ru.obvonex.tabletpos.engine.data;

import android.content.Context;

import ru.obvonex.tabletpos.engine.data.closing.ClosingCheck;
import ru.obvonex.tabletpos.engine.query.DocumentRepository;
import ru.obvonex.tabletpos.engine.data.filter2.EntryLookup;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.data.filter2.ReportQuery;
import ru.obvonex.tabletpos.engine.data.filter2.SearchOperations;
import ru.obvonex.tabletpos.engine.data.filter2.SessionRegistry;
import ru.obvonex.tabletpos.engine.data.filter.ItemQuery;
import ru.obvonex.tabletpos.engine.data.filter.WayBillQuery;
import ru.obvonex.tabletpos.engine.data.filter.ListSaver;
import ru.obvonex.tabletpos.engine.data.filter.OperandDecimalQuery;
import ru.obvonex.tabletpos.engine.data.filter.OperandQuery;
import ru.obvonex.tabletpos.engine.data.filter.TransferDocumentQuery;
import ru.obvonex.tabletpos.engine.data.filter.ProductQuery;
import ru.obvonex.tabletpos.engine.data.filter.TransferRequestQuery;
import ru.obvonex.tabletpos.engine.data.filter.StringIntWriter;
import ru.obvonex.tabletpos.engine.data.filter.WareSelector;
import ru.obvonex.tabletpos.engine.ui.InitStep;
import ru.obvonex.tabletpos.engine.data.service.ItemQueryService;
import ru.obvonex.tabletpos.engine.data.lookup.ExistenceCheck;
import ru.obvonex.tabletpos.engine.data.lookup.ItemLookup;
import ru.obvonex.tabletpos.engine.operation.OperationService;
import ru.obvonex.tabletpos.engine.position.PositionListener;
import ru.obvonex.tabletpos.engine.position.PositionLoader;
import ru.obvonex.tabletpos.engine.report.ReportFilter;
import ru.obvonex.tabletpos.engine.storage.filter.ResettableQuery;
import ru.obvonex.tabletpos.engine.service.ProductService;
import ru.obvonex.tabletpos.engine.service.ServiceRegistry;
import ru.obvonex.tabletpos.engine.settings.SettingsSource;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillRequestEntity;
import ru.obvonex.tabletpos.engine.model2.DatabaseResetType;
import ru.obvonex.tabletpos.engine.kass.KassRecord;
import ru.obvonex.tabletpos.engine.egais2.ActDocument2;
import ru.obvonex.tabletpos.engine.egais2.ActRecord;
import ru.obvonex.tabletpos.engine.egais2.BCodeQueryDocument;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.DateDocument;
import ru.obvonex.tabletpos.engine.egais2.ExcisePosition;
import ru.obvonex.tabletpos.engine.egais2.ExcisePositionBatch;
import ru.obvonex.tabletpos.engine.egais2.ExtendedDocument;
import ru.obvonex.tabletpos.engine.egais2.InformBRecord;
import ru.obvonex.tabletpos.engine.egais2.InformBReference;
import ru.obvonex.tabletpos.engine.egais2.MarkBarcodePosition;
import ru.obvonex.tabletpos.engine.egais2.MarkCodePosition;
import ru.obvonex.tabletpos.engine.egais2.MarkLabelPosition;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition2;
import ru.obvonex.tabletpos.engine.egais2.MarkedPositionLite;
import ru.obvonex.tabletpos.engine.egais2.OwnerOnlyDocument;
import ru.obvonex.tabletpos.engine.egais2.ParamDocument;
import ru.obvonex.tabletpos.engine.egais2.ParcelableRecord;
import ru.obvonex.tabletpos.engine.egais2.PricedProductPosition;
import ru.obvonex.tabletpos.engine.egais2.ProductItem;
import ru.obvonex.tabletpos.engine.egais2.ProductItem2;
import ru.obvonex.tabletpos.engine.egais2.ProductPosition;
import ru.obvonex.tabletpos.engine.egais2.ProductRecord;
import ru.obvonex.tabletpos.engine.egais2.ReceiptDocument;
import ru.obvonex.tabletpos.engine.egais2.RestsDateDocument;
import ru.obvonex.tabletpos.engine.egais2.RestsDocument;
import ru.obvonex.tabletpos.engine.egais2.SimpleDocument;
import ru.obvonex.tabletpos.engine.egais2.Transfer;
import ru.obvonex.tabletpos.engine.egais2.TtnDocument;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;
import ru.obvonex.tabletpos.engine.egais2.WbRegIdDocument;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;
import ru.obvonex.tabletpos.engine.goods.Goods;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.item.TextItem;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;

public interface DaoProvider {
    /**
     * Returns an EntityDao typed to Rate. The type parameter, not the method name, decides which
     * entity the DAO reads and writes.
     */
    EntityDao<Rate> getReceiptDao();

    ClosingCheck getClosingCheck();

    /**
     * Returns a WareSelector rather than an EntityDao, so the CursorUtils helpers do not accept
     * it.
     */
    WareSelector getSettings();

    /**
     * Returns a WayBillQuery, which is also outside the EntityDao family.
     */
    WayBillQuery getPreferences();

    EntityDao<Client> getClientDao();

    EntityDao<PricedProductPosition> getPricedProductPositionDao();

    EntityDao<MarkedPosition> getMarkedPositionDao();

    EntityDao<ExtendedDocument> getExtendedDocumentDao();

    EntityDao<ParcelableRecord> getParcelableRecordDao();

    EntityDao<TtnDocument> getTtnDocumentDao();

    EntityDao<WayBillConfirmation> getWayBillConfirmationDao();

    EntityDao<ProductItem2> getProductItem2Dao();

    EntityDao<MarkBarcodePosition> getMarkBarcodePositionDao();

    /**
     * The DAO returned here is typed to ReceiptDocument.
     */
    EntityDao<ReceiptDocument> getCardDao();

    EntityDao<ProductItem> getProductItemDao();

    EntityDao<ProductRecord> getProductRecordDao();

    /**
     * Returns an OperandDecimalQuery, not an EntityDao.
     */
    OperandDecimalQuery getAccountant();

    EntityDao<DateDocument> getDateDocumentDao();

    EntityDao<RestsDateDocument> getRestsDateDocumentDao();

    EntityDao<OwnerOnlyDocument> getOwnerOnlyDocumentDao();

    EntityDao<ParamDocument> getParamDocumentDao();

    EntityDao<WbRegIdDocument> getWbRegIdDocumentDao();

    /**
     * The result is a ProductService, which has no type relation to the DatabaseSession that
     * EngineHandle implements.
     */
    ProductService getSession();

    /**
     * The DAO returned here is typed to Transfer entities.
     */
    EntityDao<Transfer> getDocumentStatusHistoryDao();

    EntityDao<SimpleDocument> getSimpleDocumentDao();

    /**
     * Returns an OperandQuery, not an EntityDao.
     */
    OperandQuery getPrinter();

    /**
     * This is one of two setup methods that take the same Android Context and InitStep arguments.
     * isReady is the only method here that reports setup state.
     */
    void initialize(Context context, InitStep registrar);

    boolean isReady();

    /**
     * The DatabaseResetType argument chooses the kind of reset. Success comes back as a boolean
     * instead of as a thrown exception, unlike the CursorUtils write helpers.
     */
    boolean clearData(DatabaseResetType resetType, Context context);

    EntityDao<ProductPosition> getProductPositionDao();

    ProductQuery getProductQuery();

    EntityDao<MarkedPositionLite> getMarkedPositionLiteDao();

    /**
     * Returns a TransferDocumentQuery, not an EntityDao, so CursorUtils cannot wrap it.
     */
    TransferDocumentQuery getTransferDao();

    EntityDao<ExcisePosition> getExcisePositionDao();

    ItemQuery getItemQuery();

    EntityDao<MarkedPosition2> getMarkedPosition2Dao();

    StringIntWriter getStringIntWriter();

    EntityDao<WaybillRequestEntity> getWaybillRequestDao();

    /**
     * Returns a TransferRequestQuery, not an EntityDao.
     */
    TransferRequestQuery getProductQueryV();

    EntityDao<ExcisePositionBatch> getExcisePositionBatchDao();

    EntityDao<BCodeQueryDocument> getBCodeQueryDocumentDao();

    EntityDao<RestsDocument> getRestsDocumentDao();

    ListSaver getListSaver();

    EntityDao<ActDocument2> getActDocument2Dao();

    EntityDao<ActRecord> getActRecordDao();

    EntityDao<InformBReference> getInformBReferenceDao();

    EntityDao<InformBRecord> getInformBRecordDao();

    EntityDao<MarkCodePosition> getMarkCodePositionDao();

    EntityDao<MarkLabelPosition> getMarkLabelPositionDao();

    ResettableQuery getResettableQuery();

    EntityDao<KassRecord> getKassRecordDao();

    /**
     * Takes no arguments and returns nothing, and it is paired with the two initialize methods.
     */
    void release();

    void initialize2(Context context, InitStep initStep);

    /**
     * EngineHandle forwards its DatabaseSession begin, success and end calls to these three
     * methods on the shared provider.
     */
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    ReportFilter getReportFilter();

    /**
     * Typed to Item from the access package. TextItem, further down, is a separate type with its
     * own DAO getter.
     */
    EntityDao<Item> getItemDao();

    EntityDao<TransactionGroup> getTransactionGroupDao();

    EntryLookup getEntryLookup();

    EntityDao<TextItem> getTextItemDao();

    LineItemEditor getLineItemEditor();

    SessionRegistry getSessionRegistry();

    ReportQuery getReportQuery();

    SearchOperations getSearchOperations();

    ItemQueryService getItemQueryService();

    OperationService getOperationService();

    ServiceRegistry getServiceRegistry();

    SettingsSource getSettingsSource();

    /**
     * The DAO returned here is typed to Goods entities.
     */
    EntityDao<Goods> getTaxRateDao();

    /**
     * Returns a PositionLoader, and the next method returns a PositionListener. Neither is an
     * EntityDao.
     */
    PositionLoader getTaxGroupDao();

    PositionListener getTaxGroupRateDao();

    ItemLookup getItemLookup();

    ExistenceCheck getExistenceCheck();

    /**
     * Typed to AbstractChannel. The next getter's DAO is typed to ExchangeChannel and has its own
     * type parameter.
     */
    EntityDao<AbstractChannel> getChannelDao();

    EntityDao<ExchangeChannel> getExchangeChannelDao();

    DocumentRepository getDocumentRepository();
}
