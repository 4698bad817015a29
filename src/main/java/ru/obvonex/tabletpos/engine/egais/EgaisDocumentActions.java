package ru.obvonex.tabletpos.engine.egais;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import kotlin.Pair;

import org.apache.commons.lang3.time.DateUtils;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityLine;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.filter.ItemOperandPair;
import ru.obvonex.tabletpos.engine.data.filter.ItemRecord;
import ru.obvonex.tabletpos.engine.data.filter.MutableOperand;
import ru.obvonex.tabletpos.engine.data.filter.MutableOperandAlt;
import ru.obvonex.tabletpos.engine.data.filter.NestedItemOperandPair;
import ru.obvonex.tabletpos.engine.data.filter.OperandOnly;
import ru.obvonex.tabletpos.engine.data.filter.OperandPair;
import ru.obvonex.tabletpos.engine.data.filter.OperandPairAlt;
import ru.obvonex.tabletpos.engine.data.filter.OperandPairMutable;
import ru.obvonex.tabletpos.engine.data.filter.OperandRecord;
import ru.obvonex.tabletpos.engine.data.filter.OperandSet;
import ru.obvonex.tabletpos.engine.data.filter.OperandWithSet;
import ru.obvonex.tabletpos.engine.data.filter.OptionalOperand;
import ru.obvonex.tabletpos.engine.data.filter.OptionalOperandHolder;
import ru.obvonex.tabletpos.engine.data.filter.OptionalOperandMutable;
import ru.obvonex.tabletpos.engine.data.filter.OptionalOperandPair;
import ru.obvonex.tabletpos.engine.data.filter.SecondaryOperandPair;
import ru.obvonex.tabletpos.engine.data.filter.SingleOperand;
import ru.obvonex.tabletpos.engine.data.filter.SingleOperandHolder;
import ru.obvonex.tabletpos.engine.data.filter.SingleValueArgs;
import ru.obvonex.tabletpos.engine.data.filter.SingleValueFilter;
import ru.obvonex.tabletpos.engine.data.filter.ValuePairArgs;
import ru.obvonex.tabletpos.engine.data.filter.ValuePairFilter;
import ru.obvonex.tabletpos.engine.data.filter2.PeriodFilter;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.egais.dto.ClientsDto;
import ru.obvonex.tabletpos.engine.egais.dto.ClientsListDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoRequestDto;
import ru.obvonex.tabletpos.engine.egais.dto.ProductsDto;
import ru.obvonex.tabletpos.engine.egais.dto.RestsDocDto;
import ru.obvonex.tabletpos.engine.egais.dto.RestsReturnDto;
import ru.obvonex.tabletpos.engine.egais.dto.StringListDto;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillDto;
import ru.obvonex.tabletpos.engine.egais2.DateDocument;
import ru.obvonex.tabletpos.engine.egais2.ExcisePosition;
import ru.obvonex.tabletpos.engine.egais2.ExcisePositionBatch;
import ru.obvonex.tabletpos.engine.egais2.LinkedWbRegDocument;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.egais.dto.AccountParameterDto;
import ru.obvonex.tabletpos.engine.egais.dto.ActDocument;
import ru.obvonex.tabletpos.engine.egais.dto.ActDto;
import ru.obvonex.tabletpos.engine.egais.dto.Document2;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.ItemParameterDto;
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument;
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto;
import ru.obvonex.tabletpos.engine.egais.dto.RecordParameterDto;
import ru.obvonex.tabletpos.engine.egais.dto.TicketDocument;
import ru.obvonex.tabletpos.engine.egais.dto.TransferDocDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransferDocument;
import ru.obvonex.tabletpos.engine.egais.dto.TransferDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument;
import ru.obvonex.tabletpos.engine.egais.dto.TypedWriteOffDocument;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillRequestDocument;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillType;
import ru.obvonex.tabletpos.engine.egais.dto.WriteOffDocument;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.CodedItem;
import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;
import ru.obvonex.tabletpos.engine.egais2.MarkBarcodePosition;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition2;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition;
import ru.obvonex.tabletpos.engine.egais2.MarkedPositionLite;
import ru.obvonex.tabletpos.engine.egais2.ParcelableRecord;
import ru.obvonex.tabletpos.engine.egais2.PricedProductPosition;
import ru.obvonex.tabletpos.engine.egais2.ProductItem2;
import ru.obvonex.tabletpos.engine.egais2.ProductItem;
import ru.obvonex.tabletpos.engine.egais2.ProductPosition;
import ru.obvonex.tabletpos.engine.egais2.RestsDateDocument;
import ru.obvonex.tabletpos.engine.egais2.TtnDocument;
import ru.obvonex.tabletpos.engine.egais2.WayBill;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;
import ru.obvonex.tabletpos.engine.egais2.ExtendedDocument;
import ru.obvonex.tabletpos.engine.egais2.ReceiptDocument;
import ru.obvonex.tabletpos.engine.egais2.Transfer;
import ru.obvonex.tabletpos.engine.egais2.TransferRequestDocument;
import ru.obvonex.tabletpos.engine.egais2.WriteOffAct;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.ProductRecord;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffReason;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * Local storage of the alcohol documents: the UTM exchange records and the documents sent and
 * received, kept through the engine's DAOs.
 */
public class EgaisDocumentActions {
    private final EngineFacade engine;

    public EgaisDocumentActions(EngineFacade engine) {
        this.engine = engine;
    }

    private DaoProvider dao() {
        return EngineProvider.getEngine();
    }

    /** Records a document sent to the UTM with its own local form. @return id of the record */
    public long saveExchangeDocument(ExchangeDocument record, Document2 document) {
        dao().getSettings().insert(record);
        store(record.getId(), AppSettings.getInstance().getFsrarId(), document);
        moveWayBill(record.getId(), true, null);
        return record.getId();
    }

    /** Records a document received from the UTM and keeps its local form. */
    public void receiveDocument(ExchangeDocument record, OwnedDocument document) {
        dao().getSettings().insert(record);
        store(record.getId(), document.getOwner(), document.getDocument());
        moveWayBill(record.getId(), false, null);
        if (document.getDocument() instanceof TransferDto) {
            // A ticket answers one of our documents: it is accepted or rejected with a comment.
            TtnDocument ticket = ((TransferDto) document.getDocument()).toDocument(document.getOwner());
            for (ExchangeDocument sent : dao().getSettings().query(false).toList()) {
                if (sent.getDirection() == ExchangeDocument.Direction.IN && ticket.getDocId().equals(sent.getReplyId())) {
                    sent.setStatus(ticket.getConclusion() == ConfirmationResult.REJECTED
                            ? ExchangeDocument.Status.REJECTED : ExchangeDocument.Status.PROCESSED);
                    sent.setComment(ticket.getConclusionComments());
                    dao().getSettings().update(sent);
                    moveWayBill(sent.getId(), false, ticket.getConclusion() == ConfirmationResult.REJECTED ? ticket.getConclusionComments() : null);
                    answerDocument(sent.getId(), ticket.getConclusion() == ConfirmationResult.REJECTED);
                }
            }
        }
        record.setStatus(ExchangeDocument.Status.PROCESSED);
        dao().getSettings().update(record);
    }

    /**
     * Keeps the local form of a document, by its type, in the DAO that holds that type; the tables
     * read joined with UTM_DOCUMENTS get the id of the document's record there.
     */
    private void store(Long id, String owner, Document2 document) {
        DaoProvider dao = dao();
        if (document instanceof TransportWaybillDocument) {
            storeWayBill(id, owner, (TransportWaybillDocument) document);
        } else if (document instanceof WaybillDto) {
            storeWayBillRegistration(id, owner, (WaybillDto) document);
        } else if (document instanceof WaybillDocument) {
            storeWayBillAct(id, owner, (WaybillDocument) document);
        } else if (document instanceof TicketDocument) {
            dao.getCardDao().insert(withId(id, ((TicketDocument) document).toRequest(owner)));
        } else if (document instanceof ActDocument) {
            dao.getActDocument2Dao().insert(((ActDocument) document).toRequest(owner));
        } else if (document instanceof TransferDocument) {
            TransferRequestDocument transfer = ((TransferDocument) document).toRequest(owner);
            dao.getProductQueryV().insert(withId(id, transfer));
            for (TransferDocument.TransferPosition position : ((TransferDocument) document).getPositions()) {
                dao.getExcisePositionBatchDao().insert(position.toItem(transfer.getId()));
            }
        } else if (document instanceof TransferDocDto) {
            ru.obvonex.tabletpos.engine.egais2.TransferDocument transfer = ((TransferDocDto) document).toDocument(owner);
            dao.getTransferDao().insert(withId(id, transfer));
            for (TransferDocDto.TransferPositionDto position : ((TransferDocDto) document).getPositions()) {
                dao.getExcisePositionDao().insert(position.toPosition(transfer.getId()));
            }
        } else if (document instanceof WriteOffDocument) {
            ru.obvonex.tabletpos.engine.egais2.WriteOffDocument act = ((WriteOffDocument) document).toRequest(owner);
            dao.getItemQuery().insert(withId(id, act));
            for (WriteOffDocument.WriteOffPosition position : ((WriteOffDocument) document).getPositions()) {
                dao.getMarkedPosition2Dao().insert(position.toItem(act.getId()));
            }
        } else if (document instanceof TypedWriteOffDocument) {
            WriteOffAct act = ((TypedWriteOffDocument) document).toRequest(owner);
            dao.getProductQuery().insert(withId(id, act));
            for (TypedWriteOffDocument.TypedWriteOffPosition position : ((TypedWriteOffDocument) document).getPositions()) {
                dao.getMarkedPositionLiteDao().insert(position.toItem(act.getId(), saveProduct(position.getProductInfo())));
            }
        } else if (document instanceof ActDto) {
            ru.obvonex.tabletpos.engine.egais2.ActDocument act = ((ActDto) document).toDocument(owner);
            dao.getPrinter().insert(withId(id, act));
            for (ActDto.ActPositionDto position : ((ActDto) document).getPositions()) {
                dao.getProductPositionDao().insert(position.toPosition(act.getId(), saveProduct(position.getProduct())));
            }
        } else if (document instanceof AccountParameterDto) {
            dao.getParamDocumentDao().insert(((AccountParameterDto) document).buildAccount(owner));
        } else if (document instanceof RecordParameterDto) {
            dao.getBCodeQueryDocumentDao().insert(((RecordParameterDto) document).buildRecord(owner));
        } else if (document instanceof ItemParameterDto) {
            dao.getWbRegIdDocumentDao().insert(withId(id, ((ItemParameterDto) document).buildItem(owner)));
        } else if (document instanceof TransferDto) {
            dao.getTtnDocumentDao().insert(withId(id, ((TransferDto) document).toDocument(owner)));
        } else if (document instanceof WaybillRequestDocument) {
            dao.getWaybillRequestDao().insert(((WaybillRequestDocument) document).toEntity(owner));
        } else if (document instanceof RestsDocDto) {
            storeRests(owner, (RestsDocDto) document);
        } else if (document instanceof RestsReturnDto) {
            storeShopRests(owner, (RestsReturnDto) document);
        } else if (document instanceof ProductsDto) {
            for (ProductDto product : ((ProductsDto) document).getProducts()) {
                saveProduct(product);
            }
        } else if (document instanceof ClientsDto) {
            for (OrgInfoDto info : ((ClientsDto) document).getClients()) {
                saveClient(info.toOrgInfo());
            }
        } else if (document instanceof ClientsListDto) {
            for (OrgInfoRequestDto info : ((ClientsListDto) document).getClients()) {
                saveClient(info.toOrgInfo());
            }
        }
    }

    /**
     * Our transfer to or from the shop, act of write-off, write-off at the shop or charge-on at the shop
     * (stored under the id of its record) takes the state of the ticket that answers it.
     */
    private void answerDocument(Long id, boolean rejected) {
        DaoProvider dao = dao();
        TransferRequestDocument toShop = dao.getProductQueryV().findById(id, false);
        if (toShop != null) {
            toShop.setState(rejected ? TransferRequestDocument.RequestState.REJECTED : TransferRequestDocument.RequestState.ACCEPTED);
            dao.getProductQueryV().update(toShop);
        }
        ru.obvonex.tabletpos.engine.egais2.TransferDocument fromShop = dao.getTransferDao().findById(id, false);
        if (fromShop != null) {
            fromShop.setState(rejected ? ru.obvonex.tabletpos.engine.egais2.TransferDocument.TransferState.REJECTED
                    : ru.obvonex.tabletpos.engine.egais2.TransferDocument.TransferState.ACCEPTED);
            dao.getTransferDao().update(fromShop);
        }
        ru.obvonex.tabletpos.engine.egais2.WriteOffDocument writeOff = dao.getItemQuery().findById(id, false);
        if (writeOff != null) {
            writeOff.setState(rejected ? ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffDocumentState.REJECTED
                    : ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffDocumentState.ACCEPTED);
            dao.getItemQuery().update(writeOff);
        }
        WriteOffAct shopWriteOff = dao.getProductQuery().findById(id, false);
        if (shopWriteOff != null) {
            shopWriteOff.setState(rejected ? WriteOffAct.WriteOffActState.REJECTED : WriteOffAct.WriteOffActState.ACCEPTED);
            dao.getProductQuery().update(shopWriteOff);
        }
        ru.obvonex.tabletpos.engine.egais2.ActDocument chargeOn = dao.getPrinter().findById(id, false);
        if (chargeOn != null) {
            chargeOn.setState(rejected ? ru.obvonex.tabletpos.engine.egais2.ActDocument.DocState.REJECTED
                    : ru.obvonex.tabletpos.engine.egais2.ActDocument.DocState.ACCEPTED);
            dao.getPrinter().update(chargeOn);
        }
    }

    /**
     * Sends an act of write-off from the shop (sale) for beer sold under an alcocode, and takes
     * the count off the beer still to be written off.
     */
    public long sendBeerWriteOff(UtmExchange utm, ProductInfo productInfo, Client producer, Client importer,
                                 String alcoCode, int count) throws EgaisException {
        TypedWriteOffDocument document = new TypedWriteOffDocument(UUID.randomUUID().toString(),
                new TypedWriteOffDocument.TypedWriteOffHeader(String.valueOf(System.currentTimeMillis() / 1000),
                        new Date(), WriteOffReason.SELLING, null),
                Collections.singletonList(new TypedWriteOffDocument.TypedWriteOffPosition("1", new BigDecimal(count),
                        Collections.<String>emptyList(), new ProductDto(productInfo.getAlcCode(), productInfo, producer, importer))));
        long id = utm.sendDocument(AppSettings.getInstance().getFsrarId(), document);
        dao().getStringIntWriter().writeSecond(alcoCode, count);
        return id;
    }

    /**
     * Sends the write-offs of the beer sold whose alcocode names one product only; the rest waits
     * for the user to match it.
     */
    public void autoSendBeerWriteOffs(UtmExchange utm, Object filter) throws EgaisException {
        for (CodedItem item : dao().getStringIntWriter().query(false).toList()) {
            Commodity commodity = CommodityManager.findByCode(item.getCode(), false);
            List<ProductInfo> products = commodity == null ? Collections.<ProductInfo>emptyList()
                    : findProductInfos(new ItemOperandPair(null, ValueFactory.listOf(CommodityManager.getLinkedNames(commodity.getId()))));
            if (products.size() == 1) {
                ProductInfo info = products.get(0);
                sendBeerWriteOff(utm, info, findOrgInfoById(info.getProducerId()), findOrgInfoById(info.getImporterId()),
                        item.getCode(), item.getRate());
            }
        }
    }

    /** Product infos matching the filter (all of them for null). */
    public List<ProductInfo> findProductInfos(ItemOperandPair filter) {
        return (filter == null ? dao().getAccountant().query(false) : dao().getAccountant().query(filter, false)).toList();
    }

    /** An organisation by its local id; null for a null id. */
    public Client findOrgInfoById(Long id) {
        return id == null ? null : dao().getClientDao().findById(id, false);
    }

    /** Our own organisation: the one whose FSRAR id is ours. */
    public Client findOwnClient(String fsrarId) {
        for (Client client : dao().getClientDao().query(false).toList()) {
            if (client.getRegId().equals(fsrarId)) {
                return client;
            }
        }
        return null;
    }

    /** Organisations matching the filter (INN and name). */
    public Cursor2<Client> loadClients(ItemRecord filter) {
        return dao().getClientDao().query(filter, false);
    }

    /** Register-1 rests that carry a form-B reg id, as offered for transfer and write-off. */
    public List<ProductRecord> selectCommodities() {
        List<ProductRecord> result = new ArrayList<>();
        for (ProductRecord rest : dao().getProductRecordDao().query(false).toList()) {
            if (rest.getInformBId() != null && rest.getQuantity().signum() > 0) {
                result.add(rest);
            }
        }
        return result;
    }

    /** A waybill by its local id. */
    public WayBill getWayBill(Long id) {
        return dao().getPreferences().findById(id, false);
    }

    /** The UTM exchange record a waybill came in with, by the waybill's local id. */
    public ExchangeDocument getTtn(Long id) {
        WayBill wayBill = getWayBill(id);
        return wayBill == null ? null : dao().getSettings().findById(wayBill.getId(), false);
    }

    /** A UTM exchange record by its id. */
    public ExchangeDocument getExchangeDocument(Long id) {
        return dao().getSettings().findById(id, false);
    }

    public ExtendedDocument getExtendedDocument(Long id) {
        return dao().getExtendedDocumentDao().findById(id, false);
    }

    public ru.obvonex.tabletpos.engine.egais2.ActDocument getActDocument(Long id) {
        return dao().getPrinter().findById(id, false);
    }

    public ru.obvonex.tabletpos.engine.egais2.TransferDocument getTransferDocument(Long id) {
        return dao().getTransferDao().findById(id, false);
    }

    public TransferRequestDocument getTransferRequestDocument(Long id) {
        return dao().getProductQueryV().findById(id, false);
    }

    public WriteOffAct getWriteOffAct(Long id) {
        return dao().getProductQuery().findById(id, false);
    }

    public ru.obvonex.tabletpos.engine.egais2.WriteOffDocument getWriteOffDocument(Long id) {
        return dao().getItemQuery().findById(id, false);
    }

    /** Write-off acts (register 1) of the date interval and states, in the given order. */
    public List<ru.obvonex.tabletpos.engine.egais2.WriteOffDocument> selectItems(OptionalOperandPair filter,
                                                                             Value order) {
        return dao().getItemQuery().query(filter, false, order).toList();
    }

    /** Shop positions by product info id (first) and quantity (second). */
    public List<ProductItem> findActsByFilter(ValuePairFilter filter) {
        return dao().getProductItemDao().query(filter, false).toList();
    }

    /** A product info by its local id. */
    public ProductInfo findProductInfo(Long id) {
        return dao().getAccountant().findById(id, false);
    }

    /** Register-1 rests by product info id (first) and form-B reg id (second); all of them for null. */
    public List<ProductRecord> findProductRecords(ValuePairArgs filter) {
        return (filter == null ? dao().getProductRecordDao().query(false) : dao().getProductRecordDao().query(filter, false)).toList();
    }

    /** A shop position by its local id. */
    public ProductItem findShopPositionById(Long id) {
        return dao().getProductItemDao().findById(id, false);
    }

    /** The commodity linked to this EGAIS alcocode (COMMODITY_EGAIS_ALCO_CODES); null when none is. */
    public Commodity findCommodityByAlcCode(String alcCode) {
        PeriodFilter filter = new PeriodFilter();
        filter.max = ValueFactory.wrapValue(alcCode);
        Cursor2<CommodityLine> lines = dao().getSearchOperations().query(filter, false);
        try {
            return lines.getCount() == 0 ? null : lines.getItemAt(0).getCommodity();
        } finally {
            lines.close();
        }
    }

    /** The rows of a query; the cursor is closed. */
    private static <T> List<T> listOf(Cursor2<T> cursor) {
        try {
            return cursor.toList();
        } finally {
            cursor.close();
        }
    }

    /** Waybills matching the filter (dates, states, directions), in the given order. */
    public List<WayBill> selectWayBills(OperandRecord filter,
                                        Value order) {
        return listOf(dao().getPreferences().query(filter, false, order));
    }

    /** The form-B registration (TTNInformBReg) of a waybill, by the waybill's local id. */
    public ExtendedDocument findActByLongId(Long wayBillId) {
        OperandPairMutable filter = new OperandPairMutable();
        filter.second = ValueFactory.wrapValue(wayBillId);
        List<ExtendedDocument> found = listOf(dao().getExtendedDocumentDao().query(filter, false));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The form-B registration (TTNInformBReg) of a waybill, by the waybill's reg id. */
    public ExtendedDocument getExtendedDocument(String wbRegId) {
        OperandPairMutable filter = new OperandPairMutable();
        filter.first = ValueFactory.wrapValue(wbRegId);
        List<ExtendedDocument> found = listOf(dao().getExtendedDocumentDao().query(filter, false));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The positions of a waybill. */
    public List<PricedProductPosition> getPositions(Long wayBillId) {
        MutableOperandAlt filter = new MutableOperandAlt();
        filter.operand = ValueFactory.wrapValue(wayBillId);
        return listOf(dao().getPricedProductPositionDao().query(filter, false));
    }

    /** The form-B positions (reg id of each waybill position) of a form-B registration. */
    public List<ParcelableRecord> getMeasurements(Long informBRegId) {
        MutableOperand filter = new MutableOperand();
        filter.operand = ValueFactory.wrapValue(informBRegId);
        return listOf(dao().getParcelableRecordDao().query(filter, false));
    }

    /** The marks of a waybill position. */
    public List<MarkedPosition> getMarkRecords(Long positionId) {
        return listOf(dao().getMarkedPositionDao().query(new OptionalOperandMutable(ValueFactory.wrapValue(positionId)), false));
    }

    /** The latest acceptance act of the waybill reg id whose UTM document is in one of the states; null when none is. */
    public WayBillConfirmation findBillAct(String wbRegId, ExchangeDocument.Status... statuses) {
        OperandWithSet filter = new OperandWithSet();
        filter.operand = ValueFactory.wrapValue(wbRegId);
        filter.set = new OperandSet();
        List<String> names = new ArrayList<>();
        for (ExchangeDocument.Status status : statuses) {
            names.add(status.name());
        }
        filter.set.first = ValueFactory.listValue(names);
        List<WayBillConfirmation> found = listOf(dao().getWayBillConfirmationDao().query(filter, false));
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The positions of an acceptance act. */
    public List<ProductItem2> getActPositions(Long actId) {
        OperandOnly filter = new OperandOnly();
        filter.operand = ValueFactory.wrapValue(actId);
        return listOf(dao().getProductItem2Dao().query(filter, false));
    }

    /** The marks of an acceptance act position. */
    public List<MarkBarcodePosition> getActMarkRecords(Long actPositionId) {
        return listOf(dao().getMarkBarcodePositionDao().query(new OptionalOperandHolder(ValueFactory.wrapValue(actPositionId)), false));
    }

    /** Charge-on-shop acts of the date interval and states, in the given order. */
    public List<ru.obvonex.tabletpos.engine.egais2.ActDocument> selectDocuments(OperandPair filter,
                                                                            Value order) {
        return dao().getPrinter().query(filter, false, order).toList();
    }

    /** Transfers from shop of the date interval and states, in the given order. */
    public List<ru.obvonex.tabletpos.engine.egais2.TransferDocument> selectDocuments(SecondaryOperandPair filter,
                                                                                 Value order) {
        return dao().getTransferDao().query(filter, false, order).toList();
    }

    /** Write-off acts from shop of the date interval and states, in the given order. */
    public List<WriteOffAct> getWriteOffActs(OperandPair filter,
                                            Value order) {
        return dao().getProductQuery().query(filter, false, order).toList();
    }

    /** Transfers to shop of the date interval and states, in the given order. */
    public List<TransferRequestDocument> selectReplies(OperandPairAlt filter,
                                                       Value order) {
        return dao().getProductQueryV().query(filter, false, order).toList();
    }

    /** The positions of a charge-on-shop act. */
    public List<ProductPosition> findPositions(Long id) {
        return dao().getProductPositionDao().query(new SingleOperandHolder(ValueFactory.wrapValue(id)), false).toList();
    }

    /** The positions (with marks) of a write-off act. */
    public List<MarkedPosition2> findUtmDocumentRecords(Long id) {
        return dao().getMarkedPosition2Dao().query(new SingleValueFilter(ValueFactory.wrapValue(id)), false).toList();
    }

    /** The positions of a write-off act from shop. */
    public List<MarkedPositionLite> findRecords(Long id) {
        return dao().getMarkedPositionLiteDao().query(new SingleValueArgs(ValueFactory.wrapValue(id)), false).toList();
    }

    /** The positions of a transfer from shop. */
    public List<ExcisePosition> findMovements(Long id) {
        return dao().getExcisePositionDao().query(new SingleOperand(ValueFactory.wrapValue(id)), false).toList();
    }

    /** The positions of a transfer to shop. */
    public List<ExcisePositionBatch> findActs(Long id) {
        return dao().getExcisePositionBatchDao().query(new OptionalOperand(ValueFactory.wrapValue(id)), false).toList();
    }

    /** Tickets (answers to our documents) matching the filter. */
    public Iterable<ReceiptDocument> getReceiptDocuments(QueryArgs filter) {
        return dao().getCardDao().query(filter, false).toList();
    }

    public Iterable<TtnDocument> getTtnDocuments(QueryArgs filter) {
        return dao().getTtnDocumentDao().query(filter, false).toList();
    }

    public Iterable<WayBillConfirmation> getWayBillConfirmations(QueryArgs filter) {
        return dao().getWayBillConfirmationDao().query(filter, false).toList();
    }

    /** The status history of a waybill: its transfers matching the filter. */
    public List<Transfer> getTtnStatuses(QueryArgs filter) {
        return dao().getDocumentStatusHistoryDao().query(filter, false).toList();
    }

    /** Product infos matching the filter, as a live cursor for the list. */
    public Cursor2<ProductInfo> openProductInfoCursor(ItemOperandPair filter) {
        return dao().getAccountant().query(filter, false);
    }

    /** Product infos with their rest quantity (register 1 and shop). */
    public Cursor2<Pair<ProductInfo, BigDecimal>> queryProductQuantities(NestedItemOperandPair filter) {
        return dao().getAccountant().queryDecimal(filter);
    }

    /** Replies to our resend requests for the waybill reg id. */
    public Cursor2<LinkedWbRegDocument> findResendDocReplies(String wbRegId) {
        return dao().getSession().find(wbRegId);
    }

    /** A request for waybills in version 3, unless one was already sent for this client. */
    public Document2 createWayBillV3Request(String fsrarId) {
        if (fsrarId == null || fsrarId.isEmpty() || !dao().getWaybillRequestDao().query(false).toList().isEmpty()) {
            return null;
        }
        return new WaybillRequestDocument(fsrarId, WaybillType.WAYBILL_V3);
    }

    /** The records of our documents still NEW: sent to the UTM and not answered. */
    public List<ExchangeDocument> findUnconfirmedDocuments() {
        List<ExchangeDocument> result = new ArrayList<>();
        for (ExchangeDocument record : dao().getSettings().query(false).toList()) {
            if (record.getDirection() == ExchangeDocument.Direction.IN && record.getStatus() == ExchangeDocument.Status.NEW
                    && record.getXmlPath() != null) {
                result.add(record);
            }
        }
        return result;
    }

    /** A document sent again waits for the answer to its new copy; its own record gets no answer (ERROR). */
    public void markResent(ExchangeDocument record) {
        record.setStatus(ExchangeDocument.Status.ERROR);
        dao().getSettings().update(record);
    }

    /** A transfer to the shop of every register-1 rest, or null when there is none. */
    public OwnedDocument createMoveToShopDocument(String fsrarId) {
        List<TransferDocument.TransferPosition> positions = new ArrayList<>();
        for (ProductRecord rest : dao().getProductRecordDao().query(false).toList()) {
            if (rest.getQuantity().signum() > 0 && rest.getInformBId() != null) {
                positions.add(new TransferDocument.TransferPosition(String.valueOf(positions.size() + 1),
                        rest.getProductInfo().getAlcCode(), rest.getQuantity(),
                        new ItemDto(rest.getInformBId(), null, null), rest.getProductInfo()));
            }
        }
        if (positions.isEmpty()) {
            return null;
        }
        return new OwnedDocument(fsrarId, new TransferDocument(UUID.randomUUID().toString(),
                new TransferDocument.TransferHeader(String.valueOf(System.currentTimeMillis() / 1000), new Date(), null),
                positions));
    }

    /** A reply of rests (register 1) replaces the rests held before. */
    private void storeRests(String owner, RestsDocDto rests) {
        RestsDateDocument doc = rests.toDocument(owner);
        dao().getRestsDateDocumentDao().insert(doc);
        dao().getProductRecordDao().deleteAll();
        for (RestsDocDto.RestItemDto item : rests.getItems()) {
            dao().getProductRecordDao().insert(item.toDocumentItem(saveProduct(item.getProduct()), doc.getId()));
        }
    }

    /** A reply of shop rests (register 2) replaces the shop positions held before. */
    private void storeShopRests(String owner, RestsReturnDto rests) {
        DateDocument doc = rests.toDocument(owner);
        dao().getDateDocumentDao().insert(doc);
        dao().getProductItemDao().deleteAll();
        for (RestsReturnDto.ReturnItemDto item : rests.getItems()) {
            dao().getProductItemDao().insert(item.toDocumentItem(saveProduct(item.getProduct()), doc.getId()));
        }
    }

    /** A product of an answer, with its producer and importer: the one known by its alcocode, else a new one. */
    private ProductInfo saveProduct(ProductDto product) {
        List<ProductInfo> known = findProductInfos(new ItemOperandPair(null, ValueFactory.listOf(new String[]{product.getAlcCode()})));
        if (!known.isEmpty()) {
            return known.get(0);
        }
        Client producer = product.getProducer() == null ? null : product.getProducer().toOrgInfo();
        Client importer = product.getImporter() == null ? null : product.getImporter().toOrgInfo();
        if (producer != null) saveClient(producer);
        if (importer != null) saveClient(importer);
        ProductInfo info = product.toProductInfo(producer == null ? null : producer.getId(), importer == null ? null : importer.getId());
        dao().getAccountant().insert(info);
        return info;
    }

    /** An organisation of a ReplyClient answer: a known FSRAR id is updated, a new one added. @return its id */
    private Long saveClient(Client client) {
        for (Client old : dao().getClientDao().query(false).toList()) {
            if (old.getRegId().equals(client.getRegId())) {
                client.setId(old.getId());
            }
        }
        if (client.getId() == null) {
            dao().getClientDao().insert(client);
        } else {
            dao().getClientDao().update(client);
        }
        return client.getId();
    }

    private static <T extends IdentifiedEntity> T withId(Long id, T entity) {
        entity.setId(id);
        return entity;
    }

    /** A waybill with its parties, its positions (products by alcocode) and their marks. */
    private void storeWayBill(Long id, String owner, TransportWaybillDocument document) {
        WayBill wayBill = withId(id, document.toRequest(owner));
        wayBill.setShipperId(saveClient(document.getHeader().getShipper().toOrgInfo()));
        wayBill.setConsigneeId(saveClient(document.getHeader().getConsignee().toOrgInfo()));
        dao().getPreferences().insert(wayBill);
        for (TransportWaybillDocument.TransportWaybillPosition position : document.getPositions()) {
            PricedProductPosition item = position.toItem(saveProduct(position.getProductInfo()), id);
            dao().getPricedProductPositionDao().insert(item);
            if (position.getInformB().getItems() != null) {
                for (StringListDto box : position.getInformB().getItems()) {
                    for (String mark : box.getValues() == null ? Collections.<String>emptyList() : box.getValues()) {
                        dao().getMarkedPositionDao().insert(new MarkedPosition(null, item.getId(), box.getCode(), mark));
                    }
                }
            }
        }
    }

    /**
     * The form-B registration of a waybill (TTNInformF2Reg): its reg ids go on the waybill of the same identity, or on
     * our own waybill, sent without one, of the same number, date, shipper and consignee.
     */
    private void storeWayBillRegistration(Long id, String owner, WaybillDto document) {
        ExtendedDocument registration = withId(id, document.toDocument(owner));
        registration.setShipperId(saveClient(document.getHeader().getShipper().toOrgInfo()));
        registration.setConsigneeId(saveClient(document.getHeader().getConsignee().toOrgInfo()));
        WayBill wayBill = null;
        for (WayBill known : dao().getPreferences().query(false).toList()) {
            if (known.getIdentity() != null ? known.getIdentity().equals(registration.getIdentity())
                    : known.getNumber().equals(registration.getWbNumber()) && known.getShipperId().equals(registration.getShipperId())
                    && known.getConsigneeId().equals(registration.getConsigneeId()) && DateUtils.isSameDay(known.getDate(), registration.getWbDate())) {
                wayBill = known;
            }
        }
        registration.setWayBillId(wayBill == null ? null : wayBill.getId());
        dao().getExtendedDocumentDao().insert(registration);
        for (WaybillDto.WaybillPositionDto position : document.getPositions()) {
            ParcelableRecord record = position.getIdentity();
            record.setTtnInformBRegId(id);
            dao().getParcelableRecordDao().insert(record);
        }
        if (wayBill != null) {
            wayBill.setTtnInformBRegId(id);
            wayBill.setWbRegId(registration.getWbRegId());
            dao().getPreferences().update(wayBill);
        }
    }

    /**
     * Moves the waybill that an act or a confirmation (by its UTM record id) answers, and keeps the
     * change in its status history: ours waits for the UTM, whose ticket then gives the act's state
     * (or an error); one received gives its state at once.
     */
    private void moveWayBill(Long id, boolean waiting, String rejection) {
        WayBillConfirmation act = dao().getWayBillConfirmationDao().findById(id, false);
        ReceiptDocument confirmation = act == null ? dao().getCardDao().findById(id, false) : null;
        if (act == null && confirmation == null) {
            return;
        }
        WayBill.WayBillState state;
        if (waiting) {
            state = WayBill.WayBillState.WAIT_UTM_ANSWER;
        } else if (rejection != null) {
            state = WayBill.WayBillState.ERROR;
        } else if (act != null) {
            state = act.getState() == WayBillConfirmation.AcceptanceState.ACCEPTED ? WayBill.WayBillState.ACCEPTED
                    : act.getState() == WayBillConfirmation.AcceptanceState.REJECTED ? WayBill.WayBillState.REJECTED : WayBill.WayBillState.NOT_CONFIRMED;
        } else {
            state = confirmation.getResult() == ConfirmationResult.ACCEPTED ? WayBill.WayBillState.ACCEPTED : WayBill.WayBillState.REJECTED;
        }
        String wbRegId = act != null ? act.getWbRegId() : confirmation.getWbRegId();
        String comment = rejection != null ? rejection : act != null ? act.getNote() : confirmation.getNote();
        for (WayBill wayBill : dao().getPreferences().query(false).toList()) {
            if (wayBill.getWbRegId() != null && wayBill.getWbRegId().equals(wbRegId) && wayBill.getState() != state) {
                dao().getDocumentStatusHistoryDao().insert(new Transfer(null, wayBill.getId(),
                        wayBill.getState().getDisplayName(), state.getDisplayName(), comment, new Date()));
                wayBill.setState(state);
                dao().getPreferences().update(wayBill);
            }
        }
    }

    /** An act of acceptance with its positions and their marks. */
    private void storeWayBillAct(Long id, String owner, WaybillDocument document) {
        WayBillConfirmation act = withId(id, document.toRequest(owner));
        act.setScope(document.getPositions() == null || document.getPositions().isEmpty()
                ? WayBillConfirmation.AcceptanceScope.FULL : WayBillConfirmation.AcceptanceScope.PART);
        dao().getWayBillConfirmationDao().insert(act);
        for (WaybillDocument.WaybillPosition position : document.getPositions() == null
                ? Collections.<WaybillDocument.WaybillPosition>emptyList() : document.getPositions()) {
            ProductItem2 record = position.toRecord();
            record.setWayBillActId(id);
            dao().getProductItem2Dao().insert(record);
            for (String mark : position.getMarks() == null ? Collections.<String>emptyList() : position.getMarks()) {
                dao().getMarkBarcodePositionDao().insert(new MarkBarcodePosition(null, record.getId(), mark));
            }
        }
    }
}
