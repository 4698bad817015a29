/*
 * Replays a document's stored transactions in cursor order to rebuild either a full Receipt or a
 * plain list of sale positions. It also builds a return view of a sell by subtracting the
 * positions of the documents linked to it. Each replay holds Locks.primaryLock while the
 * transaction cursor is open, and it closes the cursor before releasing the lock. Tax and discount
 * transactions carry no position reference in this code. They therefore apply to whichever
 * position was registered most recently. Position names and units come from the catalog when the
 * stored code matches a commodity.
 */
package ru.obvonex.tabletpos.engine.model.commodity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.document.Sell;
import ru.obvonex.tabletpos.engine.transaction.DiscountDocumentPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.DiscountDocumentTransaction;
import ru.obvonex.tabletpos.engine.transaction.DiscountPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.DocumentOpenTransaction;
import ru.obvonex.tabletpos.engine.transaction.PaymentTransaction;
import ru.obvonex.tabletpos.engine.transaction.PositionTaxTransaction;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction2;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

/**
 * Builds receipts and positions from the stored transactions of a document.
 */
public class ReceiptBuilder {

    /**
     * Build a receipt from the transactions of the document.
     */
    public static Receipt buildDocument(EngineFacade engine, Long id) {
        // A null id returns null straight away, before the lock is taken or any resource is read.
        if (id == null) return null;

        Receipt doc = null;

        // Read once, outside the lock; it becomes the name of any position stored without a code.
        String freePositionName = engine.getContext().getString(R.string.free_price_position_name);

        // The lock covers the whole replay. The cursor is declared before the try so that the
        // finally block can close whatever cursor was opened.
        Locks.primaryLock.lock();
        Cursor2<Transaction> cursor = null;
        try {
            cursor = engine.getTransactions(id);
            // Holds the position that tax and discount transactions modify; each REGISTER_POSITION
            // replaces it.
            SalePosition pos = null;
            while (cursor.hasNext()) {
                Transaction tx = cursor.next();

                switch (tx.getType()) {

                    case DOCUMENT_OPEN:
                        // Only this case creates the receipt, and every later case that writes
                        // into doc depends on an open transaction having come first. A second open
                        // transaction would start a fresh Receipt, and everything collected before
                        // it would be lost.
                        DocumentOpenTransaction otx = (DocumentOpenTransaction) tx;
                        doc = new Receipt();
                        doc.setNumber(otx.getHandler().getNumber());
                        // The coupon is set only when the transaction has a number; otherwise the
                        // receipt keeps its default.
                        if (otx.getNumber() != null) {
                            doc.setCoupon(otx.getNumber().intValue());
                        }
                        doc.setPhone(otx.getLabel());
                        break;

                    case REGISTER_POSITION:
                        RegisterPositionTransaction2 rptx = (RegisterPositionTransaction2) tx;

                        String rptx_id = null;
                        Unit rptx_unit = null;
                        
                        // The name and unit are resolved in three ways. If the code is in the
                        // catalog, the catalog name and unit are used. If a code is present but
                        // not found, the name stays null and the unit is the one with id 2. If
                        // there is no code, the name is the free-price name and the unit is the
                        // one with id 11.
                        Commodity commodity = CommodityManager.findByCode(rptx.getCode(), false);

                        if (commodity != null) {
                            rptx_id = commodity.getName();
                            rptx_unit = commodity.getUnit();
                        }
                        else
                        if (rptx.getCode() != null) {
                            rptx_unit = ItemLookup.findById(2L);
                        }
                        else {
                            rptx_id = freePositionName;
                            rptx_unit = ItemLookup.findById(11L);
                        }
                        
                        CommodityType positionType;
                        // A transaction with no product type is treated as a NORMAL commodity.
                        if (rptx.getProduct() == null) {
                            positionType = CommodityType.NORMAL;
                        }
                        else {
                            positionType = rptx.getProduct();
                        }                         
                        // Price fills both price and sum, so sum starts undiscounted. vatRate
                        // starts at zero. Mapping: quantity to quantity, barcode to barcode,
                        // mark to mark, alcoholByVolume, alcoholProductKindCode and tareVolume to
                        // the same fields.
                        SalePosition newPos = new SalePosition(rptx.getNumber(), positionType,
                                rptx.getCode(), rptx_id,
                            rptx_unit,
                                rptx.getPrice(), rptx.getPrice(),
                            rptx.getQuantity(), rptx.getBarcode(),
                            rptx.getMark(), BigDecimal.ZERO, rptx.getAlcoholByVolume(), rptx.getAlcoholProductKindCode(), rptx.getTareVolume());
                        
                        // The commodity found in the catalog, or null, is kept as the position's
                        // source.
                        newPos.setSourcePosition(commodity);
                        // The receipt returns the position it actually keeps
                        pos = doc.addPosition(newPos, true);

                        break;

                    case POSITION_TAX:
                        PositionTaxTransaction ptx = (PositionTaxTransaction) tx;
                        // The tax goes onto the current position under its code, so a repeated
                        // code replaces the earlier adjustment.
                        pos.addTax(new Adjustment(ptx.getCode(), ptx.getDescription(), ptx.getTaxSum(), ptx.getDiscountSum()));

                        break;

                    case DISCOUNT_DOCUMENT:
                        DiscountDocumentTransaction dsctx = (DiscountDocumentTransaction) tx;
                        // The document discount is stored on the receipt as a percent and does not
                        // change any position here.
                        doc.setDiscount(dsctx.getDiscountPercent());

                        break;

                    case DISCOUNT_POSITION:
                        DiscountPositionTransaction dsctx2 = (DiscountPositionTransaction) tx;
                        // The transaction's value is handed to subtractDiscount, which divides it
                        // by the quantity. For example, a value of 20 with quantity 4 lowers the
                        // discounted unit price by 5.
                        pos.subtractDiscount(dsctx2.getDiscountPercent());
                        break;
                        
                    case DISCOUNT_DOCUMENT_POSITION:
                        DiscountDocumentPositionTransaction txDiscountDocPos = (DiscountDocumentPositionTransaction) tx;
                        // The fixed amount goes into vatRate, replacing the zero set at
                        // registration. getSubtotal later subtracts it from the line total.
                        pos.setVatRate(txDiscountDocPos.getFixedAmount());
                        break;                        

                    // Closing and cancelling leave the rebuilt receipt unchanged, so the result
                    // does not show whether the document was closed or cancelled.
                    case DOCUMENT_CLOSE:
                    case DOCUMENT_CLOSE_FPRINT:
                    case DOCUMENT_CANCEL:
                        // Ignored

                        break;

                    // Session, cash, bill, report and inventory transactions have no effect on the
                    // receipt.
                    case OPEN_SESSION:
                    case CLOSE_SESSION:
                    case CASH_INCOME:
                    case CASH_OUTCOME:

                    case REGISTER_BILLS:

                    case FPRINT_X_REPORT:
                    case FPRINT_Z_REPORT:
                    case INVENTORY:
                    case FPRINT_OPEN_SESSION:
                        // Ignored

                        break;

                    case PAYMENT:
                        PaymentTransaction ptx2 = (PaymentTransaction) tx;
                        // When there are several payments, the description of the last one becomes
                        // the RRN.
                        doc.setRrn(ptx2.getDescription());
                        
                        break;

                    default:
                        break;
                }
            }
        }
        finally {
            // The nested finally releases the lock even if close throws. The cursor is still null
            // here if getTransactions failed.
            try { if (cursor != null) cursor.close(); }
            finally { Locks.primaryLock.unlock(); }
        }

        // This is null when the cursor held no open transaction.
        return doc;
    }

    /**
     * Build the receipt of a sell document with the quantities of its linked documents subtracted.
     */
    public static Receipt buildReturnDocument(EngineFacade engine, long id) {
        Cursor2<Document2> cursor2 = null;
        Receipt chk = null;

        // The whole build runs under this lock, including the nested buildDocument calls, which
        // lock primaryLock again.
        Locks.primaryLock.lock();
        try {
            Document2 doc = engine.getDocument(id);
            // A missing document or any type other than SELL returns null.
            if (doc == null) return null;
            if (doc.getHeader().getDocumentType() != DocType.SELL) return null;

            chk = buildDocument(engine, doc.getId());
            // The SELL check above is what makes this cast to Sell possible. The receipt's fiscal
            // flag is set from the sell's refunded state.
            chk.setFiscal(((Sell) doc).isRefunded());

            try {
                // Each linked document is rebuilt as a receipt, and its positions are taken away
                // from the sell's positions.
                cursor2 = engine.getLinkedDocuments(doc.getId());
                while (cursor2.hasNext()) {
                    Receipt linkedReceipt = buildDocument(engine, cursor2.next().getId());
                    for (SalePosition salePosition : linkedReceipt) {
                        SalePosition originalPosition = chk.findPosition(salePosition);
                        // A linked position with no match on the sell is skipped.
                        if (originalPosition != null) {
                            originalPosition.setQuantity(MoneyMath.subtract(originalPosition.getQuantity(), salePosition.getQuantity()));
                            // When nothing is left, vatRate is reset to zero instead of being
                            // reduced. For example, a sale of 3 with vatRate 30 and a return of 1
                            // with vatRate 10 leaves quantity 2 and vatRate 20. A return of all 3
                            // leaves quantity 0 and vatRate 0.
                            if (originalPosition.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                                originalPosition.setVatRate(BigDecimal.ZERO);
                            } else {
                                originalPosition.setVatRate(MoneyMath.subtract(originalPosition.getVatRate(), salePosition.getVatRate()));
                            }
                            // Only tax codes present on both positions are reduced. The map is the
                            // position's live map, so the change lands in chk. Price and sum are
                            // never changed here.
                            Map<String, Adjustment> taxes = originalPosition.getTaxes();
                            for (Map.Entry<String, Adjustment> adjustmentEntry : salePosition.getTaxes().entrySet()) {
                                Adjustment adj = taxes.get(adjustmentEntry.getKey());
                                if (adj != null) {
                                    adj.setAmount(MoneyMath.subtract(adj.getAmount(), adjustmentEntry.getValue().getAmount()));
                                }
                            }
                        }
                    }
                }
            } finally {
                // The linked-document cursor is closed in this inner finally, before the outer
                // finally releases the lock.
                if (cursor2 != null) cursor2.close();
            }

        }
        finally {
            Locks.primaryLock.unlock();
        }
        return chk;
    }

    /**
     * Runs the same replay as buildDocument but collects positions into a list instead of a
     * Receipt. Each registered position is appended as its own entry in transaction order.
     * Document-level, payment and closing transactions are skipped. A null id returns null, and a
     * document with no positions returns an empty list.
     */
    public static List<SalePosition> buildPositions(EngineFacade engine, Long id) {

        if (id == null) return null;

        List<SalePosition> result = new ArrayList<>();

        String freePositionName = engine.getContext().getString(R.string.free_price_position_name);

        Locks.primaryLock.lock();
        Cursor2<Transaction> cursor = null;
        try {
            cursor = engine.getTransactions(id);
            // Stays null until the first registered position, so the null checks below drop any
            // tax or discount transaction that comes before it.
            SalePosition pos = null;
            while (cursor.hasNext()) {
                Transaction tx = cursor.next();

                switch (tx.getType()) {

                    case REGISTER_POSITION:
                        RegisterPositionTransaction2 rptx = (RegisterPositionTransaction2) tx;
                        
                        String rptx_id = null;
                        Unit rptx_unit = null;

                        Commodity commodity = CommodityManager.findByCode(rptx.getCode(), false);

                        // Uses the same three-way choice of name and unit as buildDocument:
                        // catalog data, then unit id 2 for an unknown code, then the free-price
                        // name with unit id 11 when there is no code.
                        if (commodity != null) {
                            rptx_id = commodity.getName();
                            rptx_unit = commodity.getUnit();
                        }
                        else {
                            if (rptx.getCode() != null) {
                                rptx_unit = ItemLookup.findById(2L);
                            }
                            else {
                                rptx_id = freePositionName;
                                rptx_unit = ItemLookup.findById(11L);
                            }
                        }                       
                        
                        CommodityType positionType;
                        if (rptx.getProduct() == null) {
                            positionType = CommodityType.NORMAL;
                        }
                        else {
                            positionType = rptx.getProduct();
                        }                         

                        pos = new SalePosition(rptx.getNumber(), positionType,
                                rptx.getCode(), rptx_id,
                            rptx_unit,
                            rptx.getPrice(), rptx.getPrice(),
                            rptx.getQuantity(), rptx.getBarcode(),
                            rptx.getMark(), BigDecimal.ZERO, rptx.getAlcoholByVolume(), rptx.getAlcoholProductKindCode(), rptx.getTareVolume());
                        
                        pos.setSourcePosition(commodity);
                        // The position is added as soon as it is created, so later tax and
                        // discount transactions change the object already in the list.
                        result.add(pos);

                        break;

                    case POSITION_TAX:
                        PositionTaxTransaction ptx = (PositionTaxTransaction) tx;
                        if (pos != null) {
                            pos.addTax(new Adjustment(ptx.getCode(), ptx.getDescription(), ptx.getTaxSum(), ptx.getDiscountSum()));
                        }

                        break;

                    case DISCOUNT_POSITION:
                        DiscountPositionTransaction dsctx2 = (DiscountPositionTransaction) tx;
                        if (pos != null) {
                            pos.subtractDiscount(dsctx2.getDiscountPercent());
                        }
                        break;
                        
                    case DISCOUNT_DOCUMENT_POSITION:
                        DiscountDocumentPositionTransaction txDiscountDocPos = (DiscountDocumentPositionTransaction) tx;
                        if (pos != null) {
                            pos.setVatRate(txDiscountDocPos.getFixedAmount());
                        }
                        break;                        

                    // Ignored
                    case DOCUMENT_OPEN:
                    case DOCUMENT_CLOSE:
                    case DOCUMENT_CLOSE_FPRINT:
                    case DOCUMENT_CANCEL:

                    case OPEN_SESSION:
                    case CLOSE_SESSION:
                    case CASH_INCOME:
                    case CASH_OUTCOME:

                    case REGISTER_BILLS:

                    case FPRINT_X_REPORT:
                    case FPRINT_Z_REPORT:
                    case INVENTORY:
                    case FPRINT_OPEN_SESSION:

                    // The document discount is ignored here because there is no receipt to hold
                    // it.
                    case DISCOUNT_DOCUMENT:

                    case PAYMENT:

                        break;

                    default:
                        break;
                }
            }
        }
        finally {
            try { if (cursor != null) cursor.close(); }
            finally { Locks.primaryLock.unlock(); }
        }

        return result;
    }
}
