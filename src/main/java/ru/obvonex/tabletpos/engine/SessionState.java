/*
 * Holds the point-of-sale work in progress and persists it as one JSON object in the internal file
 * session_storage. That work is the sale receipt, the refund receipt with its optional source
 * sale, the inventory and revaluation rows, the pending action, two slips, card-payment data, the
 * last receipt result, a critical operation and fields for an external caller. Reading is lazy:
 * load() runs once under Locks.primaryLock, and most getters call it first. Most mutators change
 * memory and then call save(), which rebuilds and rewrites the whole object under the same lock.
 * The accept, write-off and return lists and the document list live in separate caches that are
 * loaded and saved alongside the main file. Keys are matched between save() and load() by exact
 * string, so the two methods must be edited together.
 */
package ru.obvonex.tabletpos.engine;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.engine.actions.ActionType;
import ru.obvonex.tabletpos.engine.cache.CommodityCache;
import ru.obvonex.tabletpos.engine.cache.PositionCache;
import ru.obvonex.tabletpos.engine.cache.PositionJson;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model2.ReceiptMode;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.model.commodity.RefundReceipt;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.egais2.InformBXml;
import ru.obvonex.tabletpos.engine.criticaloperation.CriticalOperation;
import ru.obvonex.tabletpos.engine.criticaloperation.CriticalOperationFactory;
import ru.obvonex.tabletpos.engine.criticaloperation.CriticalOperationType;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.operation.result.ZReportResult;
import ru.obvonex.tabletpos.engine.payment.PaymentAuth;
import ru.evotor.utils.FileUtils;

public class SessionState {
    /**
     * Set once load() has run, whether or not the file could be read, so a failed read is not
     * retried during this object's life.
     */
    private boolean loaded = false;
    /**
     * Used to open session_storage, to write it back in save() and to build the caches in the
     * constructor.
     */
    private final Context context;


    // Текущая акция
    private ActionType  actionType = ActionType.EMPTY;
    // Ошибка при выполнении акции
    private String actionError;
    /**
     * The two slips are written under the separate key prefixes egaisMarkedSlip and
     * egaisNotMarkedSlip, and save() skips a slip that is null.
     */
    private InformBXml      markedSlip;
    private InformBXml      notMarkedSlip;
    // Оплата банковской картой
    private PaymentAuth userAuth;
    // Строки со слип чеком
    private List<String> bankSlipLines;
    // Количество слипов
    private int         slipCount;
    // Результат чека
    private ZReportResult     receiptResult;
    // Критическая операция
    private CriticalOperation criticalOperation;



    /**
     * The three position caches are named by the strings passed in the constructor. load() and
     * save() only call ensureLoaded() and save() on them; their positions are not put into the
     * session_storage object built here.
     */
    private PositionCache acceptItems; // Товары для приемки
    private PositionCache writeOffItems;
    private PositionCache returnItems;
    /**
     * Backs the PaymentDocument methods at the end of the class and, like the position caches, is
     * loaded and saved through its own calls.
     */
    private CommodityCache documentStore;

    /**
     * Rows are keyed by commodity code. Insertion order is kept, and save() writes the array in
     * that order, which copyInventoryTo passes on.
     */
    private LinkedHashMap<String, EngineFacade.ReportRow> inventoryItems = new LinkedHashMap<String, EngineFacade.ReportRow>();
    /**
     * Starts as an empty receipt, so the getters return a usable object even when no file exists
     * yet.
     */
    private Receipt sellReceipt = new Receipt();
    /**
     * A null constructor argument means a refund with no source sale; save() writes -1 as
     * paybackReceiptNumber for this case.
     */
    private RefundReceipt paybackReceipt = new RefundReceipt(null);
    /**
     * -1 means no inventory document. load() falls back to it when the key is missing, and
     * clearInventory() returns to it.
     */
    private long inventoryDocumentId = -1;

    /**
     * Same -1 convention as the inventory id, restored by clearRevaluation().
     */
    private long revaluationBaseDocumentId = -1;
    /**
     * getRevaluationItems() hands out a copy of this list; additions go through
     * addRevaluationItems().
     */
    private List<EngineFacade.PositionRecord> revaluationItems  = new Vector<EngineFacade.PositionRecord>();
    /**
     * Read first in load(), because the manualEntry flag for every restored position is derived
     * from it.
     */
    private ReceiptMode uiMode = ReceiptMode.NORMAL;
    /**
     * The external-service fields default to "" or -1, and reset() returns them to exactly these
     * values.
     */
    private String externalServiceResultTo                   = "";
    private boolean externalServiceReceiptResult             = false;
    private String externalServiceCashierId                  = "";
    private long externalServiceReceiptId                    = -1;
    private long externalServiceShiftId                      = -1;
    private String externalServiceBankTransactionId          = "";
    private String externalServiceReceiptComment             = "";

    /**
     * Sentinel for a number that was missing from the file. It is compared with compareTo, so
     * "-1", "-1.0" and "-1.00" all count as missing, where equals() would treat them as different
     * because of scale.
     */
    private final static BigDecimal MINUS_ONE = new BigDecimal("-1");

    /**
     * Builds the caches but reads nothing from disk; the first load() call does that.
     */
    public SessionState(Context context) {
        this.context = context;
        this.acceptItems = new PositionCache("accept_items", context);
        this.writeOffItems = new PositionCache("write_off_items", context);
        this.returnItems = new PositionCache("return_items", context);
        this.documentStore = new CommodityCache(context);
    }

    /**
     * Restores the whole state the first time it runs; later calls return at once. Exceptions that
     * the catch does not cover propagate to the caller, such as NumberFormatException from a
     * malformed amount or IllegalArgumentException from an unknown enum name. Even then the
     * finally block marks the state loaded and releases the lock.
     */
    protected void load() {
        if (loaded)
            return;

        // Same lock as save(), so reading the file and rewriting it cannot overlap between threads
        // that go through this class.
        Locks.primaryLock.lock();
        try {
            // On first use there is no file, and the FileNotFoundException lands in the catch
            // before anything is read, leaving every field at its default.
            FileInputStream in = context.openFileInput("session_storage");
            JSONObject jsonObject = new JSONObject(FileUtils.readAll(in));
            // A missing key falls back to NORMAL; a stored name that the enum does not know makes
            // valueOf throw.
            uiMode = ReceiptMode.valueOf(jsonObject.optString("uiMode", ReceiptMode.NORMAL.name()));
            // True only in NORMAL mode. It is passed to PositionJson.fromJson for the positions of
            // all three receipt lists.
            boolean manualEntry = uiMode == ReceiptMode.NORMAL;

            // getJSONArray in org.json throws JSONException when the key is absent or not an
            // array. A file without sellPositions therefore stops the load here.
            JSONArray jsonArray = jsonObject.getJSONArray("sellPositions");
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject item = jsonArray.getJSONObject(index);
                    SalePosition position = PositionJson.fromJson(item, manualEntry, context);
                    // Positions are added in file order with the select flag set to true.
                    sellReceipt.addPosition(position, true);
                }
            }
            // Прочий данные текущего чека продаж
            sellReceipt.setNumber(Long.valueOf(jsonObject.optString("receiptSellNumber", "0")));
            // Missing amounts fall back to the string defaults, so an absent discount becomes
            // zero. Text that is not a number makes new BigDecimal throw NumberFormatException,
            // which is not caught.
            sellReceipt.setDiscount(new BigDecimal(jsonObject.optString("receiptSellDiscount", "0")));
            // Parsed with Integer.parseInt from whatever save() wrote via getCoupon().
            sellReceipt.setCoupon(Integer.parseInt(jsonObject.optString("receiptSellCoupon", "0")));
            // optString without a default returns an empty string, not null, when the key is
            // missing.
            sellReceipt.setPhone(jsonObject.optString("receiptSellClientPhone"));
            sellReceipt.setCashier(jsonObject.optString("receiptSell\u0421lientEmail"));

            // Поля, отвечающие за данные фискального чека sell
            sellReceipt.setComment(jsonObject.optString("receiptSellAddress"));
            // These six keys pair one to one with save(): Address with comment, Inn with code,
            // FiscalKkt with reference, FiscalFn with owner, FiscalFd with label and FiscalFpd
            // with footer.
            sellReceipt.setCode(jsonObject.optString("receiptSellInn"));
            sellReceipt.setReference(jsonObject.optString("receiptSellFiscalKkt"));
            sellReceipt.setOwner(jsonObject.optString("receiptSellFiscalFn"));
            sellReceipt.setLabel(jsonObject.optString("receiptSellFiscalFd"));
            sellReceipt.setFooter(jsonObject.optString("receiptSellFiscalFpd"));

            // optBoolean yields false when the key is missing.
            sellReceipt.setFiscal(jsonObject.optBoolean("fiscalReceipt"));
            // save() stores this flag as a JSON boolean, and it is read back here as text.
            // Boolean.parseBoolean gives true only for "true" in any case, so a missing key gives
            // false.
            sellReceipt.setClosed(Boolean.parseBoolean(jsonObject.optString("receiptSellCashless", "false")));
            sellReceipt.setPaid(new BigDecimal(jsonObject.optString("receiptSellInputSum", "0.0")));

            // -1, written by save() when the refund has no source, means there is no source sale
            // to rebuild.
            long sellReceiptNumber = jsonObject.optInt("paybackReceiptNumber", -1);
            Receipt sellReceiptPayback = null;
            // Only with a source number is the source sale rebuilt, from paybackSellPositions and
            // the receiptPaybackSell keys.
            if (sellReceiptNumber != -1) {
                sellReceiptPayback = new Receipt();
                sellReceiptPayback.setNumber(sellReceiptNumber);

                // In this branch a missing paybackSellPositions array throws, which ends the load
                // before paybackReceipt is replaced.
                jsonArray = jsonObject.getJSONArray("paybackSellPositions");
                if (jsonArray != null) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject item = jsonArray.getJSONObject(index);
                        SalePosition position = PositionJson.fromJson(item, manualEntry, context);
                        sellReceiptPayback.addPosition(position, true);
                    }
                }
                // Each receiptPaybackSell key falls back first to the matching receiptSell key and
                // then to the literal default. For example, with no receiptPaybackSellDiscount but
                // a receiptSellDiscount of "5", the source sale gets a discount of 5.
                sellReceiptPayback.setDiscount(new BigDecimal(jsonObject.optString("receiptPaybackSellDiscount", jsonObject.optString("receiptSellDiscount", "0"))));
                sellReceiptPayback.setCoupon(Integer.parseInt(jsonObject.optString("receiptPaybackSellCoupon", jsonObject.optString("receiptSellCoupon", "0"))));
                sellReceiptPayback.setPhone(jsonObject.optString("receiptPaybackSellClientPhone", jsonObject.optString("receiptSellClientPhone")));
                // Unlike its neighbours, this key has no fallback to the sale key. It uses the
                // same escaped spelling as save().
                sellReceiptPayback.setCashier(jsonObject.optString("receiptPaybackSell\u0421lientEmail"));

                sellReceiptPayback.setClosed(Boolean.parseBoolean(jsonObject.optString("receiptPaybackSellCashless", jsonObject.optString("receiptSellCashless", "false"))));
                sellReceiptPayback.setPaid(new BigDecimal(jsonObject.optString("receiptPaybackSellInputSum", jsonObject.optString("receiptSellInputSum", "0.0"))));
            }
            // Built even when sellReceiptPayback is null, giving a sourceless refund that replaces
            // whatever paybackReceipt held before.
            paybackReceipt = new RefundReceipt(sellReceiptPayback);

            // Refund positions are added after the source sale has been attached through the
            // constructor.
            jsonArray = jsonObject.getJSONArray("paybackItems");
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject item = jsonArray.getJSONObject(index);
                    SalePosition position = PositionJson.fromJson(item, manualEntry, context);
                    paybackReceipt.addPosition(position, true);
                }
            }
            // The refund number is read for both kinds of refund.
            paybackReceipt.setNumber(Long.valueOf(jsonObject.optString("receiptPaybackNumber", "0")));
            // The refund's own discount, coupon, contact, fiscal fields and RRN are restored only
            // for a sourceless refund. With a source they keep whatever the new RefundReceipt
            // starts with, although save() writes them in both cases.
            if (sellReceiptPayback == null) {
                paybackReceipt.setDiscount(new BigDecimal(jsonObject.optString("receiptPaybackDiscount", "0")));
                paybackReceipt.setCoupon(Integer.parseInt(jsonObject.optString("receiptPaybackCoupon", "0")));
                paybackReceipt.setPhone(jsonObject.optString("receiptPaybackClientPhone"));
                paybackReceipt.setCashier(jsonObject.optString("receiptPaybackClientEmail"));

                paybackReceipt.setComment(jsonObject.optString("receiptPaybackAddress"));
                paybackReceipt.setCode(jsonObject.optString("receiptPaybackInn"));
                paybackReceipt.setReference(jsonObject.optString("receiptPaybackFiscalKkt"));
                paybackReceipt.setOwner(jsonObject.optString("receiptPaybackFiscalFn"));
                paybackReceipt.setLabel(jsonObject.optString("receiptPaybackFiscalFd"));
                paybackReceipt.setFooter(jsonObject.optString("receiptPaybackFiscalFpd"));
                // save() writes receiptPaybackRrn only for a sourceless refund. A missing key
                // keeps the value the new RefundReceipt already reports.
                paybackReceipt.setRrn(jsonObject.optString("receiptPaybackRrn", paybackReceipt.getRrn()));
                paybackReceipt.setFiscal(jsonObject.optBoolean("fiscalPayback"));
            }
            // The cashless flag and the input sum are restored for both kinds of refund.
            paybackReceipt.setClosed(Boolean.parseBoolean(jsonObject.optString("receiptPaybackCashless", "false")));
            paybackReceipt.setPaid(new BigDecimal(jsonObject.optString("receiptPaybackInputSum", "0.0")));

            // The accept cache restores itself here. This happens only if every step above
            // succeeded, and the same holds for the later ensureLoaded calls.
            acceptItems.ensureLoaded();
            // Emptied before refilling, so the map holds only the rows read from the file.
            inventoryItems.clear();

            jsonArray = jsonObject.getJSONArray("currentInventoryItems");
            if (jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject item = jsonArray.getJSONObject(index);
                    String commodityName = item.optString("commodityName");
                    String commodityArticul = item.optString("commodityArticul");
                    String commodityDescription = item.optString("commodityDescription");
                    String commodityCode = item.optString("commodityCode");
                    // Missing numbers default to the -1 sentinel. Only the quantity is checked
                    // below, so a kept row can still carry -1 as cost price or balance.
                    BigDecimal costPrice = new BigDecimal(item.optString("costPrice", "-1"));
                    BigDecimal fact = new BigDecimal(item.optString("quantity", "-1"));
                    BigDecimal expected = new BigDecimal(item.optString("balanceQuantity", "-1"));
                    // A missing barcode stays null rather than becoming an empty string.
                    String barcode = item.optString("barcode", null);

                    // Rows without a quantity are dropped. Rows are keyed by commodity code, so
                    // for a duplicate code the later row's values win while the entry keeps the
                    // first row's place in the order.
                    if (commodityCode != null && fact.compareTo(MINUS_ONE) != 0) {
                        EngineFacade.ReportRow reportRow = new EngineFacade.ReportRow(commodityCode, commodityName, commodityArticul, commodityDescription, costPrice, fact, expected, barcode);
                        inventoryItems.put(commodityCode, reportRow);
                    }
                }
            }
            // Read as an int, with -1 when absent.
            inventoryDocumentId = jsonObject.optInt("inventoryDocumentId", -1);
            // The write-off and return caches restore themselves at this point of the sequence.
            writeOffItems.ensureLoaded();
            returnItems.ensureLoaded();
            revaluationItems.clear();
            // Like the other arrays read here, a missing revaluationItems key throws and stops the
            // load.
            jsonArray = jsonObject.getJSONArray("revaluationItems");
            if(jsonArray != null) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject item = jsonArray.getJSONObject(index);
                    String commodityCode = item.optString("commodityCode", null);
                    BigDecimal oldPrice = new BigDecimal(item.optString("oldPrice", "-1"));
                    BigDecimal acceptPrice = new BigDecimal(item.optString("acceptPrice", "-1"));
                    BigDecimal newPrice = new BigDecimal(item.optString("price", "-1"));
                    // A row needs its code and all three prices; any price equal to -1 drops the
                    // row.
                    if(commodityCode != null &&
                            oldPrice.compareTo(MINUS_ONE) != 0 &&
                            acceptPrice.compareTo(MINUS_ONE) != 0 &&
                            newPrice.compareTo(MINUS_ONE) != 0) {
                        // A row also needs its commodity to be found by code, and a null result
                        // drops the row silently. The commodityName that save() writes is not read
                        // back here.
                        Commodity commodity = CommodityManager.findByCode(commodityCode, false);
                        if (commodity != null) {
                            EngineFacade.PositionRecord positionRecord = new EngineFacade.PositionRecord(
                                    commodityCode,
                                    commodity,
                                    oldPrice,
                                    acceptPrice,
                                    newPrice
                            );
                            revaluationItems.add(positionRecord);
                        }
                    }
                }
            }
            // Read as an int, with -1 when absent.
            revaluationBaseDocumentId = jsonObject.optInt("revaluationBaseDocumentId", -1);

            // An unknown stored name makes valueOf throw IllegalArgumentException, which the catch
            // does not cover.
            actionType = ActionType.valueOf(jsonObject.optString("actionType", ActionType.EMPTY.name()));
            // Null when absent. save() drops the key for a null error, so null round-trips as
            // null, while the "" set by reset() comes back as "".
            actionError = jsonObject.optString("actionError", null);
            // Slip strings default to null and numbers to 0. A slip object is created here even
            // when none of its keys exist.
            String egaisMarkedSlipStoreInn = jsonObject.optString("egaisMarkedSlipStoreInn", null);
            String egaisMarkedSlipStoreKpp = jsonObject.optString("egaisMarkedSlipStoreKpp", null);
            String egaisMarkedSlipStoreName = jsonObject.optString("egaisMarkedSlipStoreName", null);
            String egaisMarkedSlipStoreAddress = jsonObject.optString("egaisMarkedSlipStoreAddress", null);
            String egaisMarkedSlipFPrintSerialNumber = jsonObject.optString("egaisMarkedSlipFPrintSerialNumber", null);
            Long egaisMarkedSlipSessionNumber = jsonObject.optLong("egaisMarkedSlipSessionNumber", 0);
            Long egaisMarkedSlipDocumentNumber = jsonObject.optLong("egaisMarkedSlipDocumentNumber", 0);
            // The date is stored as epoch milliseconds. save() writes 0 for a null date, so a null
            // date comes back as new Date(0) and not as null.
            Date egaisMarkedSlipDate = new Date(jsonObject.optLong("egaisMarkedSlipDate", 0));
            String egaisMarkedSlipUrl = jsonObject.optString("egaisMarkedSlipUrl", null);
            String egaisMarkedSlipSignature = jsonObject.optString("egaisMarkedSlipSignature", null);
            // The argument order must match save(), which writes getInn, getKpp, getName,
            // getAddress, getKassa, getShift, getNumber, getDate, getNote and getText under these
            // keys.
            markedSlip = new InformBXml(
                    egaisMarkedSlipStoreInn,
                    egaisMarkedSlipStoreKpp,
                    egaisMarkedSlipStoreName,
                    egaisMarkedSlipStoreAddress,
                    egaisMarkedSlipFPrintSerialNumber,
                    egaisMarkedSlipSessionNumber,
                    egaisMarkedSlipDocumentNumber,
                    egaisMarkedSlipDate,
                    egaisMarkedSlipUrl,
                    egaisMarkedSlipSignature
            );
            // Same layout as the first slip, under the egaisNotMarkedSlip prefix.
            String egaisNotMarkedSlipStoreInn = jsonObject.optString("egaisNotMarkedSlipStoreInn", null);
            String egaisNotMarkedSlipStoreKpp = jsonObject.optString("egaisNotMarkedSlipStoreKpp", null);
            String egaisNotMarkedSlipStoreName = jsonObject.optString("egaisNotMarkedSlipStoreName", null);
            String egaisNotMarkedSlipStoreAddress = jsonObject.optString("egaisNotMarkedSlipStoreAddress", null);
            String egaisNotMarkedSlipFPrintSerialNumber = jsonObject.optString("egaisNotMarkedSlipFPrintSerialNumber", null);
            Long egaisNotMarkedSlipSessionNumber = jsonObject.optLong("egaisNotMarkedSlipSessionNumber", 0);
            Long egaisNotMarkedSlipDocumentNumber = jsonObject.optLong("egaisNotMarkedSlipDocumentNumber", 0);
            Date egaisNotMarkedSlipDate = new Date(jsonObject.optLong("egaisNotMarkedSlipDate", 0));
            String egaisNotMarkedSlipUrl = jsonObject.optString("egaisNotMarkedSlipUrl", null);
            String egaisNotMarkedSlipSignature = jsonObject.optString("egaisNotMarkedSlipSignature", null);
            notMarkedSlip = new InformBXml(
                    egaisNotMarkedSlipStoreInn,
                    egaisNotMarkedSlipStoreKpp,
                    egaisNotMarkedSlipStoreName,
                    egaisNotMarkedSlipStoreAddress,
                    egaisNotMarkedSlipFPrintSerialNumber,
                    egaisNotMarkedSlipSessionNumber,
                    egaisNotMarkedSlipDocumentNumber,
                    egaisNotMarkedSlipDate,
                    egaisNotMarkedSlipUrl,
                    egaisNotMarkedSlipSignature
            );
            // A fresh PaymentAuth is created even with no stored keys. save() omits all of these
            // keys when userAuth is null.
            userAuth = new PaymentAuth();
            userAuth.operType = jsonObject.optInt("userAuthOperType", 0);
            userAuth.sum = new BigDecimal(jsonObject.optString("userAuthSum", "0.0"));
            userAuth.currency = jsonObject.optString("userAuthCurrency", null);
            userAuth.rrn = jsonObject.optString("userAuthRrn", null);
            userAuth.responseCode = jsonObject.optInt("userAuthResponseCode", 0);
            userAuth.responseCodeDescription = jsonObject.optString("userAuthResponseCodeDescription", null);

            // Null only when the key is absent, which is how save() records a null list.
            String bankSlipLinesValue = jsonObject.optString("bankSlipLines", null);
            // StringUtils.split treats "\r" and "\n" each as a separator and merges runs of them,
            // so blank lines are lost: "A\r\n\r\nB" reads back as [A, B]. An empty stored string
            // gives an empty list. Arrays.asList returns a fixed-size list, so add or remove on it
            // throws UnsupportedOperationException.
            bankSlipLines = bankSlipLinesValue != null ? Arrays.asList(StringUtils.split(bankSlipLinesValue, "\r\n")) : null;
            // 0 when absent.
            slipCount = jsonObject.optInt("slipCount", 0);
            receiptResult = new ZReportResult();
            String receiptResultResultCode = jsonObject.optString("receiptResultResultCode", null);
            // Null when the key is absent; save() leaves the key out when resultCode is null. An
            // unknown name throws IllegalArgumentException.
            receiptResult.resultCode = receiptResultResultCode != null ? ResultCode.valueOf(receiptResultResultCode) : null;
            receiptResult.errorCode = jsonObject.optInt("receiptResultErrorCode", 0);
            receiptResult.errorDescription = jsonObject.optString("receiptResultErrorDescription", null);
            // Stored as a boolean and parsed from text, as with the cashless flags.
            receiptResult.fakeResult = Boolean.parseBoolean(jsonObject.optString("receiptResultFakeResult", "false"));
            // The pairing of fields to keys is crossed: mode with ReceiptNumber, submode with
            // DocumentNumber, receiptState with SessionNumber, receiptNumber with ReceiptDay,
            // documentNumber with ReceiptMonth and sessionNumber with ReceiptYear. save() uses the
            // same pairing, so values round-trip, and both sides must change together.
            receiptResult.mode = jsonObject.optInt("receiptResultReceiptNumber", 0);
            receiptResult.submode = jsonObject.optInt("receiptResultDocumentNumber", 0);
            receiptResult.receiptState = jsonObject.optInt("receiptResultSessionNumber", 0);
            // Rebuilt from text with "0.0" as default.
            receiptResult.receiptAmount = new BigDecimal(jsonObject.optString("receiptResultCheckSumm", "0.0"));
            receiptResult.receiptNumber = jsonObject.optInt("receiptResultReceiptDay", 0);
            receiptResult.documentNumber = jsonObject.optInt("receiptResultReceiptMonth", 0);
            receiptResult.sessionNumber = jsonObject.optInt("receiptResultReceiptYear", 0);
            String criticalOperationItem = jsonObject.optString("criticalOperationType", null);

            // Null when save() wrote no operation; an unknown name throws
            // IllegalArgumentException.
            CriticalOperationType criticalOperationType = criticalOperationItem != null ? CriticalOperationType.valueOf(criticalOperationItem) : null;
            if (criticalOperationType != null) {
                // The factory builds the operation for the type, and loadFrom reads its own keys
                // from this same root object. Its key names therefore share one namespace with
                // every key used here.
                criticalOperation = CriticalOperationFactory.create(criticalOperationType);
                criticalOperation.loadFrom(jsonObject);
            } else {
                criticalOperation = null;
            }

            // optString without a default gives "" for missing keys, matching the defaults that
            // reset() sets.
            this.externalServiceResultTo                = jsonObject.optString("externalServiceResultTo");
            this.externalServiceReceiptResult           = jsonObject.optBoolean("externalServiceReceiptResult", false);
            this.externalServiceCashierId               = jsonObject.optString("externalServiceCashierId");
            // -1 when absent, like the shift id below.
            this.externalServiceReceiptId               = jsonObject.optLong("externalServiceReceiptId", -1);
            this.externalServiceShiftId                 = jsonObject.optLong("externalServiceShiftId", -1);
            this.externalServiceBankTransactionId       = jsonObject.optString("externalServiceBankTransactionId");
            this.externalServiceReceiptComment          = jsonObject.optString("externalServiceReceiptComment");

            // The last step; it runs only when nothing above threw.
            documentStore.ensureLoaded();
        } catch (JSONException | FileNotFoundException e) {
            // Нет сохранённого состояния или оно повреждено: остаётся то, что успели прочитать
        } finally {
            // Set even when an exception escaped, so later getters work with the defaults plus
            // whatever was read, and the lock is always released.
            loaded = true;
            Locks.primaryLock.unlock();
        }
    }
    /**
     * Serializes the whole in-memory state and hands it to FileUtils under the name that load()
     * opens, saving the caches along the way. It does not call load() first, so calling it before
     * any load() writes the current in-memory values, defaults included, to the file.
     */
    public void save() {
        Locks.primaryLock.lock();
        try {
            // Built from scratch each time, so a key that is no longer put disappears from the
            // file.
            JSONObject jsonObject = new JSONObject();
            // Written so that load() can derive manualEntry before it reads the positions.
            jsonObject.put("uiMode", uiMode.name());
            JSONArray jsonArray = new JSONArray();
            // Чек продажи
            for (SalePosition position : sellReceipt) {
                JSONObject item = PositionJson.toJson(position);
                jsonArray.put(item);
            }
            // Written even when empty. load() needs the key, because a missing sellPositions array
            // stops the load.
            jsonObject.put("sellPositions", jsonArray);
            // The sale number; load() reads it back with Long.valueOf.
            jsonObject.put("receiptSellNumber", sellReceipt.getNumber());
            jsonObject.put("receiptSellDiscount", sellReceipt.getDiscount());

            jsonObject.put("receiptSellCoupon", sellReceipt.getCoupon());
            jsonObject.put("receiptSellClientPhone", sellReceipt.getPhone());
            // Same escaped key as in load().
            jsonObject.put("receiptSell\u0421lientEmail", sellReceipt.getCashier());

            // Данные фискального документа
            jsonObject.put("receiptSellAddress", sellReceipt.getComment());
            jsonObject.put("receiptSellInn", sellReceipt.getCode());
            jsonObject.put("receiptSellFiscalKkt", sellReceipt.getReference());
            jsonObject.put("receiptSellFiscalFn", sellReceipt.getOwner());
            jsonObject.put("receiptSellFiscalFd", sellReceipt.getLabel());
            jsonObject.put("receiptSellFiscalFpd", sellReceipt.getFooter());

            // Written from isClosed() under the cashless key; load() restores it through
            // setClosed().
            jsonObject.put("receiptSellCashless", sellReceipt.isClosed());
            jsonObject.put("receiptSellInputSum", sellReceipt.getPaid());
            // Read back with optBoolean.
            jsonObject.put("fiscalReceipt", sellReceipt.isFiscal());

            // paybackSell - продажа, по которой делается возврат
            RefundReceipt refundReceipt = paybackReceipt;
            // Null for a sourceless refund.
            Receipt sell = refundReceipt.getSource();
            // -1 tells load() that there is no source sale to rebuild.
            long paybackReceiptNumber = sell == null ? -1 : sell.getNumber();

            // The source sale's positions and totals are written only when it exists, which is
            // also the only case in which load() requires paybackSellPositions.
            if (sell != null) {
                jsonArray = new JSONArray();
                for (SalePosition position : sell) {
                    JSONObject item = PositionJson.toJson(position);
                    jsonArray.put(item);
                }
                jsonObject.put("paybackSellPositions", jsonArray);
                jsonObject.put("receiptPaybackSellDiscount", sell.getDiscount());
                jsonObject.put("receiptPaybackSellCoupon", sell.getCoupon());
                jsonObject.put("receiptPaybackSellClientPhone", sell.getPhone());
                // The escaped key must match load() exactly.
                jsonObject.put("receiptPaybackSell\u0421lientEmail", sell.getCashier());
                jsonObject.put("receiptPaybackSellCashless", sell.isClosed());
                jsonObject.put("receiptPaybackSellInputSum", sell.getPaid());
            }
            JSONArray paybackJsonArray = new JSONArray();
            for (SalePosition position : refundReceipt) {
                JSONObject item = PositionJson.toJson(position);
                paybackJsonArray.put(item);
            }
            // Always written, so load() can tell the two kinds of refund apart.
            jsonObject.put("paybackReceiptNumber", paybackReceiptNumber);
            // Written even when empty, because load() calls getJSONArray on this key
            // unconditionally.
            jsonObject.put("paybackItems", paybackJsonArray);
            // The refund's own fields are written for both kinds of refund, though load() reads
            // them only for a sourceless one.
            jsonObject.put("receiptPaybackCoupon", refundReceipt.getCoupon());
            jsonObject.put("receiptPaybackClientPhone", refundReceipt.getPhone());
            jsonObject.put("receiptPaybackClientEmail", refundReceipt.getCashier());

            jsonObject.put("receiptPaybackAddress", refundReceipt.getComment());
            jsonObject.put("receiptPaybackInn", refundReceipt.getCode());
            jsonObject.put("receiptPaybackFiscalKkt", refundReceipt.getReference());
            jsonObject.put("receiptPaybackFiscalFn", refundReceipt.getOwner());
            jsonObject.put("receiptPaybackFiscalFd", refundReceipt.getLabel());
            jsonObject.put("receiptPaybackFiscalFpd", refundReceipt.getFooter());

            jsonObject.put("receiptPaybackNumber", refundReceipt.getNumber());
            jsonObject.put("receiptPaybackDiscount", refundReceipt.getDiscount());
            // org.json's put with a null value removes the key, so a refund with a source leaves
            // no RRN in the file.
            jsonObject.put("receiptPaybackRrn", refundReceipt.getSource() == null ? refundReceipt.getRrn() : null);
            jsonObject.put("receiptPaybackCashless", refundReceipt.isClosed());
            jsonObject.put("receiptPaybackInputSum", refundReceipt.getPaid());
            jsonObject.put("fiscalPayback", refundReceipt.isFiscal());

            // Writes the accept cache's own storage now; its contents are not part of the object
            // built here.
            acceptItems.save();
            jsonArray = new JSONArray();

            // Iterates in the map's insertion order, which load() restores when it refills the
            // map.
            for (Map.Entry<String, EngineFacade.ReportRow> entry : inventoryItems.entrySet()) {
                EngineFacade.ReportRow reportRow = entry.getValue();
                JSONObject item = new JSONObject();
                item.put("commodityName", reportRow.getName());
                item.put("commodityArticul", reportRow.getArticul());
                item.put("commodityDescription", reportRow.getDescription());
                item.put("commodityCode", reportRow.getCode());
                item.put("costPrice", reportRow.getCostPrice());
                item.put("quantity", reportRow.getQuantity());
                item.put("balanceQuantity", reportRow.getBalanceQuantity());
                item.put("barcode", reportRow.getBarcode());
                jsonArray.put(item);
            }

            // Written even when empty, because load() requires this array.
            jsonObject.put("currentInventoryItems", jsonArray);
            jsonObject.put("inventoryDocumentId", inventoryDocumentId);

            // The write-off and return caches are saved here, separately from the main object.
            writeOffItems.save();
            returnItems.save();

            jsonArray = new JSONArray();
            if(revaluationItems != null) {
                for (EngineFacade.PositionRecord positionRecord : revaluationItems) {
                    JSONObject item = new JSONObject();
                    // Only the code and the three prices are used by load(), which rebuilds the
                    // record from the commodity it finds by code.
                    item.put("commodityCode", positionRecord.getCode());
                    item.put("commodityName", positionRecord.getName());
                    item.put("oldPrice", positionRecord.getOldPrice());
                    item.put("acceptPrice", positionRecord.getAcceptPrice());
                    item.put("price", positionRecord.getPrice());
                    jsonArray.put(item);
                }
            }
            jsonObject.put("revaluationBaseDocumentId", revaluationBaseDocumentId);
            // Written even when empty, because load() requires this array.
            jsonObject.put("revaluationItems", jsonArray);
            jsonObject.put("actionType", actionType.name());
            // A null error removes the key, and load() then reads null back.
            jsonObject.put("actionError", actionError);
            // A null slip leaves all its keys out. load() then builds a slip from nulls and zeros
            // instead of keeping null.
            if (markedSlip != null) {
                jsonObject.put("egaisMarkedSlipStoreInn", markedSlip.getInn());
                jsonObject.put("egaisMarkedSlipStoreKpp", markedSlip.getKpp());
                jsonObject.put("egaisMarkedSlipStoreName", markedSlip.getName());
                jsonObject.put("egaisMarkedSlipStoreAddress", markedSlip.getAddress());
                jsonObject.put("egaisMarkedSlipFPrintSerialNumber", markedSlip.getKassa());
                jsonObject.put("egaisMarkedSlipSessionNumber", markedSlip.getShift());
                jsonObject.put("egaisMarkedSlipDocumentNumber", markedSlip.getNumber());
                // A null date is stored as 0, which load() turns into new Date(0).
                jsonObject.put("egaisMarkedSlipDate", markedSlip.getDate() != null ? markedSlip.getDate().getTime() : 0);
                jsonObject.put("egaisMarkedSlipUrl", markedSlip.getNote());
                jsonObject.put("egaisMarkedSlipSignature", markedSlip.getText());
            }
            if (notMarkedSlip != null) {
                jsonObject.put("egaisNotMarkedSlipStoreInn", notMarkedSlip.getInn());
                jsonObject.put("egaisNotMarkedSlipStoreKpp", notMarkedSlip.getKpp());
                jsonObject.put("egaisNotMarkedSlipStoreName", notMarkedSlip.getName());
                jsonObject.put("egaisNotMarkedSlipStoreAddress", notMarkedSlip.getAddress());
                jsonObject.put("egaisNotMarkedSlipFPrintSerialNumber", notMarkedSlip.getKassa());
                jsonObject.put("egaisNotMarkedSlipSessionNumber", notMarkedSlip.getShift());
                jsonObject.put("egaisNotMarkedSlipDocumentNumber", notMarkedSlip.getNumber());
                jsonObject.put("egaisNotMarkedSlipDate", notMarkedSlip.getDate() != null ? notMarkedSlip.getDate().getTime() : 0);
                jsonObject.put("egaisNotMarkedSlipUrl", notMarkedSlip.getNote());
                jsonObject.put("egaisNotMarkedSlipSignature", notMarkedSlip.getText());
            }
            // With no auth, the keys are left out and load() creates a default PaymentAuth.
            if (userAuth != null) {
                jsonObject.put("userAuthOperType", userAuth.operType);
                jsonObject.put("userAuthSum", userAuth.sum);
                jsonObject.put("userAuthCurrency", userAuth.currency);
                jsonObject.put("userAuthRrn", userAuth.rrn);
                jsonObject.put("userAuthResponseCode", userAuth.responseCode);
                jsonObject.put("userAuthResponseCodeDescription", userAuth.responseCodeDescription);
            }
            if (bankSlipLines != null) {
                // Lines are joined with "\r\n". On load, any line that itself contains "\r" or
                // "\n" splits into several lines, and empty lines vanish.
                jsonObject.put("bankSlipLines", StringUtils.join(bankSlipLines, "\r\n"));
            }
            jsonObject.put("slipCount", slipCount);
            if (receiptResult != null) {
                // A null result code is put as null, which removes the key, so load() sets
                // resultCode to null.
                jsonObject.put("receiptResultResultCode", receiptResult.resultCode != null ? receiptResult.resultCode.name() : null);
                jsonObject.put("receiptResultErrorCode", receiptResult.errorCode);
                jsonObject.put("receiptResultErrorDescription", receiptResult.errorDescription);
                jsonObject.put("receiptResultFakeResult", receiptResult.fakeResult);
                // Same crossed pairing of fields to keys as in load().
                jsonObject.put("receiptResultReceiptNumber", receiptResult.mode);
                jsonObject.put("receiptResultDocumentNumber", receiptResult.submode);
                jsonObject.put("receiptResultSessionNumber", receiptResult.receiptState);
                jsonObject.put("receiptResultCheckSumm", receiptResult.receiptAmount);
                jsonObject.put("receiptResultReceiptDay", receiptResult.receiptNumber);
                jsonObject.put("receiptResultReceiptMonth", receiptResult.documentNumber);
                jsonObject.put("receiptResultReceiptYear", receiptResult.sessionNumber);
            }
            if (criticalOperation != null) {
                // The type name lets load() rebuild the operation through the factory; saveTo then
                // adds the operation's own keys to this object.
                jsonObject.put("criticalOperationType", criticalOperation.getType().name());
                criticalOperation.saveTo(jsonObject);
            } else {
                // The cast selects put(String, Object). Because the object is fresh, the null
                // value leaves no key behind, and load() sets criticalOperation to null.
                jsonObject.put("criticalOperationType", (String) null);
            }

            jsonObject.put("externalServiceResultTo", this.externalServiceResultTo);
            jsonObject.put("externalServiceReceiptResult", this.externalServiceReceiptResult);
            jsonObject.put("externalServiceCashierId", this.externalServiceCashierId);
            jsonObject.put("externalServiceReceiptId", this.externalServiceReceiptId);
            jsonObject.put("externalServiceShiftId", this.externalServiceShiftId);
            jsonObject.put("externalServiceBankTransactionId", this.externalServiceBankTransactionId);
            jsonObject.put("externalServiceReceiptComment", this.externalServiceReceiptComment);
            // The document store is written before the main file.
            documentStore.save();
            FileUtils.writeTextToInternalFile(context, "session_storage", jsonObject.toString());
        } catch (JSONException e) {
            // If building the object throws JSONException, the file becomes "{}". The next load()
            // then reads uiMode as NORMAL, fails at the missing sellPositions array, and most
            // session fields start from defaults. Cache saves already made are unaffected.
            FileUtils.writeTextToInternalFile(context, "session_storage", new JSONObject().toString());
        } finally {
            // Released in finally, so a failed save never leaves the lock held.
            Locks.primaryLock.unlock();
        }
    }
    // Общие
    public void clear() {
        // Wipes every operation, then the transient fields. Receipts are replaced, caches cleared,
        // and the inventory and revaluation rows emptied with their ids set back to -1. reset()
        // follows and writes the main file after all of that, and the document store is cleared
        // last.
        this.sellReceipt = new Receipt();
        this.paybackReceipt = new RefundReceipt(null);
        clearWriteOff();
        clearReturn();
        clearAccept();
        this.inventoryItems.clear();
        this.inventoryDocumentId = -1;
        this.revaluationItems.clear();
        this.revaluationBaseDocumentId = -1;
        reset();
        clearDocuments();
    }
    /**
     * Returns the mode, action, slips, payment data, slip count, receipt result, critical
     * operation and external-service fields to their defaults and saves. Receipts, lists and
     * documents are left alone. actionError becomes "" here rather than null, and the slips, auth
     * and result become new empty objects rather than null.
     */
    public void reset() {
        this.uiMode                         = ReceiptMode.NORMAL;

        this.actionType = ActionType.EMPTY;
        this.actionError = "";
        this.markedSlip = new InformBXml();
        this.notMarkedSlip = new InformBXml();
        this.userAuth = new PaymentAuth();
        // A mutable empty list, unlike the fixed-size list load() builds from the file.
        this.bankSlipLines = new ArrayList<String>();
        this.slipCount = 0;
        this.receiptResult = new ZReportResult();
        this.criticalOperation = null;

        this.externalServiceResultTo                = "";
        this.externalServiceReceiptResult           = false;
        this.externalServiceCashierId               = "";
        this.externalServiceReceiptId               = -1;
        this.externalServiceShiftId                 = -1;
        this.externalServiceBankTransactionId       = "";
        this.externalServiceReceiptComment          = "";

        save();
    }
    /**
     * Clears every operation's data except the given one, then calls reset(). For example,
     * resetExcept(INVENTORY) keeps the inventory rows and document id but clears the sale, refund,
     * write-off, return, accept and revaluation data. A type other than these seven clears all
     * seven. Several of the clear methods save, so one call rewrites the file more than once.
     */
    public void resetExcept(OperationType operationType) {
        if(operationType != OperationType.SELL    ) clearSellReceipt();
        if(operationType != OperationType.PAYBACK ) clearPayback();
        if(operationType != OperationType.WRITE_OFF) clearWriteOff();
        if(operationType != OperationType.RETURN   ) clearReturn();
        if(operationType != OperationType.ACCEPT ) clearAccept();
        if(operationType != OperationType.INVENTORY) clearInventory();
        if(operationType != OperationType.REVALUATION  ) clearRevaluation();
        reset();
    }

    // Продажа
    public Receipt getSellReceipt() {
        load();
        // Returns the live receipt. Changes made through it reach the file only when a later call
        // runs save().
        return this.sellReceipt;
    }
    public void clearSellReceipt() {
        load();
        // Replaces rather than empties the receipt, so callers holding the old object no longer
        // affect what is saved.
        this.sellReceipt = new Receipt();
        save();
    }
    public SalePosition addSellItem(SalePosition position, boolean select) {
        load();
        // The method returns the object that addPosition gives back, not necessarily its argument.
        position = sellReceipt.addPosition(position, select);
        save();
        return position;
    }
    public void removeSellItem(SalePosition position) {
        load();
        sellReceipt.removePosition(position);
        save();
    }
    /**
     * Sums the quantities of sale positions whose getName() equals the given string, starting from
     * zero and accumulating through QuantityMath.addQuantity. Positions with another name are
     * skipped, and a null argument returns zero without looking at the receipt.
     */
    public BigDecimal getSellTotalByCode(String commodityCode) {
        load();
        BigDecimal sum = BigDecimal.ZERO;
        if(commodityCode != null) {
            for(SalePosition salePosition : sellReceipt) {
                sum = commodityCode.equals(salePosition.getName()) ? QuantityMath.addQuantity(sum, salePosition.getQuantity()) : sum;
            }
        }
        return sum;
    }

    // Возврат
    public RefundReceipt getPaybackReceipt() {
        load();
        // Returns the live refund receipt, as getSellReceipt does for the sale.
        return this.paybackReceipt;
    }
    public SalePosition addPaybackItem(SalePosition position, boolean select) {
        load();
        // Returns whatever addPosition returns, as in addSellItem.
        position = paybackReceipt.addPosition(position, select);
        save();
        return position;
    }
    public void startPayback(long number, Receipt sellReceipt) {
        load();
        // Discards the current refund, including its positions, and starts a new one whose source
        // is the given sale receipt.
        paybackReceipt = new RefundReceipt(sellReceipt);
        save();
    }
    public void clearPayback() {
        load();
        // Leaves a refund with no source, which save() records as paybackReceiptNumber -1.
        this.paybackReceipt = new RefundReceipt(null);
        save();
    }
    public void removePaybackItem(SalePosition position) {
        load();
        paybackReceipt.removePosition(position);
        save();
    }
    public void setPaybackRrn(String rrn) {
        load();
        // The RRN reaches the file only while the refund has no source sale, because save() drops
        // it otherwise.
        paybackReceipt.setRrn(rrn);
        save();
    }

    // Списание
    public List<SalePosition> getWriteOffItems() {
        // The write-off methods go straight to the cache without calling load() or save() on this
        // object; the list is whatever copyPositions returns.
        return writeOffItems.copyPositions();
    }
    public int getWriteOffCount() {
        return writeOffItems.size();
    }
    public SalePosition getWriteOffItem(int index) {
        // Index-based, in the cache's own order.
        return writeOffItems.getPosition(index);
    }
    public BigDecimal getWriteOffSumByCode(final String commodityCode) {
        // The quantity total for a commodity code, computed by the cache.
        return writeOffItems.getQuantityByCode(commodityCode);
    }
    public void addWriteOffItem(final CommodityType commodityType, final String name, String commidityCode, final Unit unit,
                                final BigDecimal quntity, final BigDecimal price, final String msg,final BigDecimal percentDiscount, final Long tax,final BigDecimal summDiscount) {
        // The arguments are passed through to the cache in the same order.
        writeOffItems.putPosition(commodityType, name, commidityCode, unit, quntity,price,msg,percentDiscount, tax,summDiscount);
    }
    public void removeWriteOffItem(int index) {
        writeOffItems.removePosition(index);
    }
    public void clearWriteOff() {
        // Clears only the cache; session_storage is not rewritten here.
        this.writeOffItems.clear();
    }

    // Возврат товаров
    public List<SalePosition> getReturnItems() {
        // The return list works like the write-off list: the cache is used directly, with no
        // load() or save() here.
        return returnItems.copyPositions();
    }
    public int getReturnCount()
    {
        return returnItems.size();
    }
    public SalePosition getReturnItem(int index)
    {
        return returnItems.getPosition(index);
    }
    public BigDecimal getReturnSumByCode(final String commodityCode) {
        return returnItems.getQuantityByCode(commodityCode);
    }
    public void addReturnItem(final CommodityType commodityType, final String name, String commidityCode, final Unit unit,
                              final BigDecimal quntity, final BigDecimal price,final String msg,final BigDecimal percentDiscount, final Long tax,final BigDecimal summDiscount) {
        // Same argument order as addWriteOffItem.
        returnItems.putPosition(commodityType, name, commidityCode, unit, quntity,price,msg,percentDiscount, tax,summDiscount);
    }
    public void removeReturnItem(int index) {
        returnItems.removePosition(index);
    }
    public void clearReturn() {
        // Clears only the cache, like clearWriteOff.
        this.returnItems.clear();
    }


    // Приемка
    public List<SalePosition> getAcceptItems() {
        // The accept list follows the same pattern as the write-off and return lists.
        return acceptItems.copyPositions();
    }
    public int getAcceptCount() {
        return acceptItems.size();
    }
    public SalePosition getAcceptItem(int index) {
        return acceptItems.getPosition(index);
    }
    public boolean hasAcceptCode(String commodityCode) {
        // Whether the cache holds the code.
        return this.acceptItems.contains(commodityCode);
    }
    public int getAcceptCountByCode(String commodityCode) {
        // Passes on the cache's indexOfCode result for the code unchanged.
        return this.acceptItems.indexOfCode(commodityCode);
    }
    public BigDecimal getAcceptSumByCode(String commodityCode) {
        return acceptItems.getQuantityByCode(commodityCode);
    }
    public void addAcceptItem(final CommodityType commodityType, final String name, String commidityCode, final Unit unit,
                              final BigDecimal quntity, final BigDecimal price,final String msg,final BigDecimal percentDiscount, final Long tax,final BigDecimal summDiscount) {
        // Same argument order as the other two caches.
        acceptItems.putPosition(commodityType, name, commidityCode, unit, quntity,price,msg,percentDiscount, tax,summDiscount);
    }
    public void removeAcceptItem(int index) {
        acceptItems.removePosition(index);
    }
    public void clearAccept() {
        // Clears only the accept cache.
        this.acceptItems.clear();
    }


    // Инвентаризация
    public int getInventoryCount() {
        // Counts rows after load(), so the first call may trigger the file read.
        load();
        return inventoryItems.size();
    }
    public void clearInventory() {
        load();
        // Empties the rows and returns the id to -1, then saves.
        inventoryItems.clear();
        inventoryDocumentId = -1;
        save();
    }
    public long getInventoryDocumentId() {
        load();
        return inventoryDocumentId;
    }
    /**
     * The Long parameter is unboxed for the comparison, so null throws NullPointerException. The
     * file is written only when the value changes: setting 42 twice saves once.
     */
    public void setInventoryDocumentId(Long inventoryDocumentId) {
        load();
        if (inventoryDocumentId != this.inventoryDocumentId) {
            this.inventoryDocumentId = inventoryDocumentId;
            save();
        }
    }
    /**
     * Clears the target, then fills it in this map's order. The ReportRow objects are shared with
     * the session, not copied.
     */
    public void copyInventoryTo(LinkedHashMap<String, EngineFacade.ReportRow> to) {
        load();
        to.clear();
        to.putAll(inventoryItems);
    }
    /**
     * Replaces the rows with the given map's entries and order, then saves.
     */
    public void setInventoryItems(LinkedHashMap<String, EngineFacade.ReportRow> from) {
        load();
        inventoryItems.clear();
        inventoryItems.putAll(from);
        save();
    }


    // Переоценка
    public List<EngineFacade.PositionRecord> getRevaluationItems(){
        load();
        // A new Vector, so adding to or removing from the result does not change the session,
        // though the records themselves are shared.
        return new Vector<>(this.revaluationItems);
    }
    public void addRevaluationItems(Collection<EngineFacade.PositionRecord> positions){
        load();
        // Appends without checking for duplicate codes.
        this.revaluationItems.addAll(positions);
        save();
    }
    public void clearRevaluation(){
        load();
        // Empties the rows and returns the base document id to -1 before saving.
        this.revaluationItems.clear();
        this.revaluationBaseDocumentId = -1;
        save();
    }
    public int getRevaluationCount() {
        load();
        return revaluationItems.size();
    }
    public long getRevaluationBaseDocumentId() {
        load();
        return revaluationBaseDocumentId;
    }
    /**
     * Same behaviour as setInventoryDocumentId: null throws on unboxing, and the file is saved
     * only on change.
     */
    public void setRevaluationBaseDocumentId(Long baseDocumentId) {
        load();
        if (baseDocumentId != this.revaluationBaseDocumentId) {
            this.revaluationBaseDocumentId = baseDocumentId;
            save();
        }
    }



    /**
     * Becomes true after the first load() attempt, even a failed one.
     */
    public boolean isLoaded() {
        return loaded;
    }


    /**
     * Like the other setters below, it stores the value and saves at once without calling load()
     * first, so the file receives whatever else is in memory at that moment.
     */
    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
        save();
    }

    public ActionType getActionType() {
        load();
        return actionType;
    }


    public void setActionError(String actionError) {
        // A null error is left out of the file and reads back as null.
        this.actionError = actionError;
        save();
    }

    public String getActionError() {
        load();
        return actionError;
    }


    /**
     * A null slip leaves its keys out of the file; the next load() builds a slip from nulls and
     * zeros instead.
     */
    public void setMarkedSlip(InformBXml markedSlip) {
        this.markedSlip = markedSlip;
        save();
    }

    public InformBXml getMarkedSlip() {
        load();
        return markedSlip;
    }


    /**
     * A null auth leaves its keys out, and the next load() creates a default PaymentAuth.
     */
    public void setUserAuth(PaymentAuth userAuth) {
        this.userAuth = userAuth;
        save();
    }

    public PaymentAuth getUserAuth() {
        load();
        return userAuth;
    }

    public void setBankSlipLines(List<String> bankSlipLines){
        // Stored by reference. Later changes to the caller's list are written by the next save(),
        // a null list is read back as null, and an empty list comes back empty.
        this.bankSlipLines = bankSlipLines;
        save();
    }

    public List<String> getBankSlipLines(){
        load();
        // Returns the stored list itself; after a restart it is the fixed-size list built by
        // load().
        return this.bankSlipLines;
    }


    public int getSlipCount() {
        load();
        return slipCount;
    }

    public void setSlipCount(int slipCount) {
        this.slipCount = slipCount;
        save();
    }

    public void decrementSlipCount() {
        // No lower bound: from 0 it becomes -1.
        slipCount -= 1;
        save();
    }


    public void setReceiptResult(ZReportResult zReportResult) {
        // A null result leaves its keys out, and the next load() creates a ZReportResult whose
        // resultCode is null.
        this.receiptResult = zReportResult;
        save();
    }

    public ZReportResult getReceiptResult() {
        load();
        return receiptResult;
    }


    public void setCriticalOperation(CriticalOperation criticalOperation) {
        // A null operation writes no type key, so the next load() also yields null.
        this.criticalOperation = criticalOperation;
        save();
    }

    public CriticalOperation getCriticalOperation() {
        load();
        return criticalOperation;
    }

    public void setUiMode(ReceiptMode uiMode) {
        // Must not be null, since save() calls name() on it. It also decides the manualEntry flag
        // for positions restored by the next load().
        this.uiMode = uiMode;
        save();
    }

    public ReceiptMode getUiMode() {
        load();
        return this.uiMode;
    }

    public void setExternalServiceResultTo(String value) {
        // A null string removes its key on save, and load() then reads "" because it uses
        // optString without a default. So null comes back as "" after a restart; the same holds
        // for the other string fields below.
        this.externalServiceResultTo = value;
        save();
    }
    public String getExternalServiceResultTo() {
        load();
        return this.externalServiceResultTo;
    }

    public void setExternalServiceReceiptResult(boolean externalServiceReceiptResult) {
        this.externalServiceReceiptResult = externalServiceReceiptResult;
        save();
    }
    public boolean isExternalServiceReceiptResult() {
        load();
        return this.externalServiceReceiptResult;
    }

    public void setExternalServiceCashierId(String externalServiceCashierId) {
        this.externalServiceCashierId = externalServiceCashierId;
        save();
    }
    public String getExternalServiceCashierId() {
        load();
        return this.externalServiceCashierId;
    }

    /**
     * Saved as a long and read back with -1 as default, so -1 cannot be told apart from "never
     * set".
     */
    public void setExternalServiceReceiptId(long externalServiceReceiptId) {
        this.externalServiceReceiptId = externalServiceReceiptId;
        save();
    }
    public long getExternalServiceReceiptId() {
        load();
        return this.externalServiceReceiptId;
    }

    public void setExternalServiceShiftId(long externalServiceShiftId) {
        this.externalServiceShiftId = externalServiceShiftId;
        save();
    }

    public long getExternalServiceShiftId() {
        load();
        return this.externalServiceShiftId;
    }

    public void setExternalServiceBankTransactionId(String externalServiceBankTransactionId) {
        this.externalServiceBankTransactionId = externalServiceBankTransactionId;
        save();
    }

    public String getExternalServiceBankTransactionId() {
        load();
        return this.externalServiceBankTransactionId;
    }

    public void setExternalServiceReceiptComment(String externalServiceReceiptComment) {
        this.externalServiceReceiptComment = externalServiceReceiptComment;
        save();
    }


    public String getExternalServiceReceiptComment() {
        load();
        return this.externalServiceReceiptComment;
    }


    public void setSellFiscalReceipt(boolean fiscalReceipt) {
        this.sellReceipt.setClosed(fiscalReceipt);
        save();
    }

    public void setSellInputSum(BigDecimal inputSum) {
        // Saved under receiptSellInputSum and restored as a BigDecimal.
        this.sellReceipt.setPaid(inputSum);
        save();
    }


    public void setPaybackFiscalPayback(boolean fiscalPayback) {
        // Saved under fiscalPayback, which load() reads only for a refund without a source sale.
        this.paybackReceipt.setFiscal(fiscalPayback);
        save();
    }

    public void setPaybackCashless(boolean cashless) {
        // Saved under receiptPaybackCashless, restored for both kinds of refund.
        this.paybackReceipt.setClosed(cashless);
        save();
    }

    public void setPaybackInputSum(BigDecimal inputSum) {
        // Saved under receiptPaybackInputSum, restored for both kinds of refund.
        this.paybackReceipt.setPaid(inputSum);
        save();
    }


    public Map<String, PaymentDocument> getDocuments(){
        // Like the position caches, the document store is used without load(); the map is whatever
        // copyItems returns.
        return documentStore.copyItems();
    }

    public void setDocuments(List<PaymentDocument> docs){
        // Passes the whole list to the cache; no save() of the main file follows.
        documentStore.putItems(docs);
    }

    public void addDocument(PaymentDocument doc){
        documentStore.putItem(doc);
    }

    public void clearDocuments(){
        // Also called by clear(), after reset() has written the main file.
        documentStore.clear();
    }

    /**
     * One document row. Price and quantities are held as text, and an optional commodity link,
     * when set, overrides articul, description and unit.
     */
    public static class PaymentDocument
    {
        private String name;
        private Commodity commodity;
        private String barcode;
        private String articul;
        private String description;
        private CommodityType unit;
        private String code;
        private String price;
        private String quantity;
        private String balanceQuantity;

        /**
         * The commodity starts as null; only setCommodity sets it.
         */
        public PaymentDocument(String name, String articul, String description, CommodityType unit, String code, String price, String quantity, String balanceQuantity,String barcode){
            this.name=name;
            this.articul=articul;
            this.description=description;
            this.unit=unit;
            this.code=code;
            this.price=price;
            this.quantity=quantity;
            this.balanceQuantity=balanceQuantity;
            this.barcode=barcode;
        }

        /**
         * With a commodity, articul takes its code, description its name and unit its type; null
         * clears those three and the link. name, code, price, quantities and barcode are never
         * changed. For example, a row built with articul "X" and then given a commodity with code
         * "123" reports getArticul() as "123".
         */
        public void setCommodity(Commodity commodity)
        {
            if(commodity != null)
            {
                this.commodity = commodity;
                this.articul = commodity.getCode();
                this.description = commodity.getName();
                this.unit = commodity.getType();
            }
            else
            {
                this.commodity = null;
                this.articul = null;
                this.description = null;
                this.unit = null;
            }
        }

        public String getName()
        {
            return this.name;
        }

        public String getArticul()
        {
            return this.articul;
        }

        public String getDescription()
        {
            return this.description;
        }

        public CommodityType getUnit()
        {
            return this.unit;
        }

        public String getCode()
        {
            return this.code;
        }

        public String getPrice()
        {
            return this.price;
        }

        public String getQuantity()
        {
            return this.quantity;
        }

        public String getBalanceQuantity()
        {
            return this.balanceQuantity;
        }

        public String getBarcode(){
            return this.barcode;
        }

        public Commodity getCommodity()
        {
            return this.commodity;
        }

    }
}
