/*
 * Builds the transaction records written for a document: opening, item registration, discounts,
 * payments, taxes, fiscal close and revaluation. Every builder sets the record's handler to the
 * document header and its comment to the code of the last logged-in user, read from AppSettings
 * when the builder runs. It then copies the arguments onto the record and returns it. None of the
 * builders takes a lock or calls the engine, so storing the record is left to the caller.
 */
package ru.obvonex.tabletpos.engine;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.model2.PaymentType;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.transaction.DiscountDocumentPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.DiscountDocumentTransaction;
import ru.obvonex.tabletpos.engine.transaction.DiscountPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.DocumentCloseFprintTransaction;
import ru.obvonex.tabletpos.engine.transaction.DocumentCloseTransaction;
import ru.obvonex.tabletpos.engine.transaction.DocumentOpenTransaction;
import ru.obvonex.tabletpos.engine.transaction.PaymentTransaction;
import ru.obvonex.tabletpos.engine.transaction.PositionTaxTransaction;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction2;
import ru.obvonex.tabletpos.engine.transaction.RevaluationTransaction;
import ru.obvonex.tabletpos.engine.operation.result.ZReportResult;

public class EntryFactory {
    /**
     * Sets only the handler and user code, so the record carries no amounts.
     */
    public static DocumentOpenTransaction createSimpleRecord(Document2 doc) {
        DocumentOpenTransaction record = new DocumentOpenTransaction();
        record.setHandler(doc.getHeader());
        record.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
        return record;
    }

    /**
     * Both amounts are stored as passed, with no check that they add up to the header total; cash
     * goes to setCash and noncash to setCard.
     */
    public static DocumentCloseTransaction createAmountRecord(Document2 doc, BigDecimal cash, BigDecimal noncash) {
        DocumentCloseTransaction record = new DocumentCloseTransaction();
        record.setHandler(doc.getHeader());
        record.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
        record.setCash(cash);
        record.setCard(noncash);
        return record;
    }

    /**
     * Fills the card amount from the header total rather than from a remainder: with cash 100 and
     * a header total of 250 the record holds cash 100 and card 250.
     */
    public static DocumentCloseTransaction createDefaultAmountRecord(Document2 doc, BigDecimal cash) {
        return createAmountRecord(doc, cash, doc.getHeader().getTotal());
    }

    /**
     * Copies the position's fields onto the record one by one. The quantity argument is stored as
     * the sign, while the record's quantity comes from article.getQuantity(). Passing 1 and -1 for
     * two identical positions gives records that differ only in sign.
     */
    public static RegisterPositionTransaction2 createItemRecord(Document2 doc, SalePosition article, int quantity) {
        RegisterPositionTransaction2 record = new RegisterPositionTransaction2();
        record.setNumber(article.getNumber());
        record.setHandler(doc.getHeader());
        record.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
        record.setCode(article.getName());
        record.setName(article.getUnitName());
        record.setQuantity(article.getQuantity());
        record.setPrice(article.getPrice());
        record.setResultPrice(article.getSum());
        record.setSum(article.getTotalPrice());
        record.setTotalAmount(article.getSubtotal());
        record.setBarcode(article.getBarcode());
        record.setMark(article.getMark());
        record.setSign(quantity);
        record.setProduct(article.getPositionType());
        record.setAlcoholByVolume(article.getAlcoholByVolume());
        record.setAlcoholProductKindCode(article.getAlcoholProductKindCode());
        record.setTareVolume(article.getTareVolume());
        return record;
    }

    /**
     * Amount and rate are stored side by side; neither is derived from the other here.
     */
    public static DiscountPositionTransaction createDiscountRecord(Document2 doc, BigDecimal amount, BigDecimal rate) {
        DiscountPositionTransaction record = new DiscountPositionTransaction();
        record.setHandler(doc.getHeader());
        record.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
        record.setDiscountAmount(amount);
        record.setDiscountPercent(rate);
        return record;
    }

    /**
     * Same fields as createFeeRecord plus refId, stored as the reference id, and fixedAmount;
     * index becomes the record number and name its label.
     */
    public static DiscountDocumentPositionTransaction createPositionRecord(Document2 doc, Long refId, BigDecimal wmAmount, BigDecimal wmPercent, BigDecimal fixedAmount, Integer index, String name) {
        DiscountDocumentPositionTransaction record = new DiscountDocumentPositionTransaction();
        record.setHandler(doc.getHeader());
        record.setReferenceId(refId);
        record.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
        record.setDiscountAmount(wmAmount);
        record.setDiscountPercent(wmPercent);
        record.setFixedAmount(fixedAmount);
        record.setNumber(index);
        record.setLabel(name);
        return record;
    }

    public static DiscountDocumentTransaction createFeeRecord(Document2 doc, BigDecimal wmAmount, BigDecimal wmPercent, Integer index, String name) {
        DiscountDocumentTransaction record = new DiscountDocumentTransaction();
        record.setHandler(doc.getHeader());
        record.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
        record.setDiscountAmount(wmAmount);
        record.setDiscountPercent(wmPercent);
        record.setNumber(index);
        record.setLabel(name);
        return record;
    }

    /**
     * The boolean picks the account: true stores PaymentType.CASHLESS, false PaymentType.CASH;
     * label becomes the description.
     */
    public static PaymentTransaction createPaymentRecord(Document2 doc, boolean noncash, BigDecimal amount, String label) {
        PaymentTransaction record = new PaymentTransaction();
        record.setHandler(doc.getHeader());
        record.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
        record.setAccount(noncash ? PaymentType.CASHLESS : PaymentType.CASH);
        record.setAmount(amount);
        record.setDescription(label);
        return record;
    }

    /**
     * Turns the Z-report's mode, submode and receipt state into strings with String.valueOf for
     * the fiscal text, code and number fields; receiptAmount is copied as the amount.
     */
    public static DocumentCloseFprintTransaction createMarkingRecord(Document2 doc, ZReportResult result) {
        DocumentCloseFprintTransaction record = new DocumentCloseFprintTransaction();
        record.setHandler(doc.getHeader());
        record.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
        record.setFiscalText(String.valueOf(result.mode));
        record.setFiscalCode(String.valueOf(result.submode));
        record.setFiscalNumber(String.valueOf(result.receiptState));
        record.setAmount(result.receiptAmount);
        return record;
    }

    /**
     * All nine values are stored exactly as given and no sum is computed, so a change sum is not
     * derived from paid minus base and must already be correct when passed in.
     */
    public static PositionTaxTransaction createRequisiteRecord(Document2 doc, String name, String code, String description, BigDecimal taxSum, BigDecimal baseSum, BigDecimal discountSum, BigDecimal paidSum, BigDecimal changeSum, String note) {
        PositionTaxTransaction record = new PositionTaxTransaction();
        record.setHandler(doc.getHeader());
        record.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
        record.setName(name);
        record.setCode(code);
        record.setDescription(description);
        record.setTaxSum(taxSum);
        record.setBaseSum(baseSum);
        record.setDiscountSum(discountSum);
        record.setPaidSum(paidSum);
        record.setChangeSum(changeSum);
        record.setNote(note);
        return record;
    }

    /**
     * open and close become the old and new rates. delta is stored as passed, so rates 90 and 92
     * give a delta of 2 only if the caller passes 2.
     */
    public static RevaluationTransaction createExtraRecord(Document2 doc, String code, BigDecimal open, BigDecimal close, BigDecimal delta) {
        RevaluationTransaction record = new RevaluationTransaction();
        record.setHandler(doc.getHeader());
        record.setComment(AppSettings.getInstance().getLastLoggedInUserCode());
        record.setCurrency(code);
        record.setOldRate(open);
        record.setNewRate(close);
        record.setDelta(delta);
        return record;
    }
}
