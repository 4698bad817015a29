/*
 * Picks the formatter that writes a transaction's record. init builds one formatter of each kind
 * from the given settings and keeps it in a static field. handlerFor hands out those same
 * instances by transaction type, so every transaction of a kind shares one formatter and its
 * settings. init must run before handlerFor; until then every field is null, and handlerFor
 * returns null even for known types. Each call to init replaces all formatters with new instances.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.RecordFormatter;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

public abstract class HandlerRegistry {
    /**
     * One shared formatter per transaction kind; all of them stay null until init runs.
     */
    private static DocumentOpenCommand documentOpenHandler;
    private static DocumentCloseCommand documentCloseHandler;
    private static DocumentCloseFprintCommand documentCloseFprintHandler;
    private static PaymentRequest paymentHandler;
    /**
     * Same class as paymentHandler, but built with PAYMENT_WITHOUT_ENTER_SUMM, so its records
     * carry that type's code and title.
     */
    private static PaymentRequest paymentWithoutSummHandler;
    /**
     * Returned for DISCOUNT_DOCUMENT, and also as the fallback for a PAYMENT whose document is
     * neither SELL nor PAYBACK.
     */
    private static DiscountDocumentCommand genericHandler;
    private static DiscountDocumentPositionCommand discountDocumentPositionHandler;
    private static DiscountPositionCommand discountPositionHandler;

    private static RegisterPositionRequest registerPositionHandler;
    private static RegisterBillsRequest registerBillsHandler;

    private static CashIncomeCommand cashIncomeHandler;
    private static CashOutcomeCommand cashOutcomeHandler;

    private static OpenSessionRequest openSessionHandler;
    private static CloseSessionCommand closeSessionHandler;
    /**
     * The three fprint handlers are one class that differs only in the TransactionType passed in,
     * which sets the code and title they write.
     */
    private static DatedOperationCommand fprintOpenSessionHandler;
    private static DatedOperationCommand fprintXReportHandler;
    private static DatedOperationCommand fprintZReportHandler;
    private static RegisterPositionCommand inventoryHandler;
    private static RegisterTaxPositionRequest positionTaxHandler;

    private static RegisterBasicPositionRequest revaluationHandler;


    /**
     * Every formatter receives the same settings object.
     */
    public static void init(ExchangeSettings settings) {
        documentOpenHandler = new DocumentOpenCommand(settings);
        documentCloseHandler = new DocumentCloseCommand(settings);
        documentCloseFprintHandler = new DocumentCloseFprintCommand(settings);
        paymentHandler = new PaymentRequest(TransactionType.PAYMENT, settings);
        paymentWithoutSummHandler = new PaymentRequest(TransactionType.PAYMENT_WITHOUT_ENTER_SUMM, settings);
        genericHandler = new DiscountDocumentCommand(settings);
        discountDocumentPositionHandler = new DiscountDocumentPositionCommand(settings);
        discountPositionHandler = new DiscountPositionCommand(settings);

        registerPositionHandler = new RegisterPositionRequest(settings);
        registerBillsHandler = new RegisterBillsRequest(settings);

        cashIncomeHandler = new CashIncomeCommand(settings);
        cashOutcomeHandler = new CashOutcomeCommand(settings);

        openSessionHandler = new OpenSessionRequest(settings);
        closeSessionHandler = new CloseSessionCommand(settings);
        fprintOpenSessionHandler = new DatedOperationCommand(TransactionType.FPRINT_OPEN_SESSION, settings);
        fprintXReportHandler = new DatedOperationCommand(TransactionType.FPRINT_X_REPORT, settings);
        fprintZReportHandler = new DatedOperationCommand(TransactionType.FPRINT_Z_REPORT, settings);
        inventoryHandler = new RegisterPositionCommand(settings);
        positionTaxHandler = new RegisterTaxPositionRequest(settings);

        revaluationHandler = new RegisterBasicPositionRequest(settings);
    }

    /**
     * Возвращает обработчик в зависимости от типа операции
     *
     * @param transaction    Операция
     * @return       Обработчик операции
     */
    public static RecordFormatter handlerFor(Transaction transaction) {
        // A missing transaction or handler gives null, because the document type read next comes
        // from the handler.
        if (transaction == null || transaction.getHandler() == null) return null;
        // тип документа
        DocType docType = transaction.getHandler().getDocumentType();

        // Each case returns its formatter directly, except PAYMENT, which also checks the document
        // type. Any type that is not listed returns null from default.
        switch (transaction.getType()) {
            case DOCUMENT_OPEN:
                return documentOpenHandler;
            case DOCUMENT_CLOSE:
                return documentCloseHandler;
            case DOCUMENT_CLOSE_FPRINT:
                return documentCloseFprintHandler;
            // SELL gets the formatter with PAYMENT's code, and PAYBACK gets the one with
            // PAYMENT_WITHOUT_ENTER_SUMM's code. Any other document type, including null (compared
            // with == here, so no exception), breaks out of the switch.
            case PAYMENT:
                if (docType == DocType.SELL)
                    return paymentHandler;
                else if (docType == DocType.PAYBACK)
                    return paymentWithoutSummHandler;
                break;
            case DISCOUNT_DOCUMENT:
                return genericHandler;
            case DISCOUNT_DOCUMENT_POSITION:
                return discountDocumentPositionHandler;
            case DISCOUNT_POSITION:
                return discountPositionHandler;

            case REGISTER_POSITION:
                return registerPositionHandler;
            case REGISTER_BILLS:
                return registerBillsHandler;

            case CASH_INCOME:
                return cashIncomeHandler;
            case CASH_OUTCOME:
                return cashOutcomeHandler;
            case OPEN_SESSION:
                return openSessionHandler;
            case CLOSE_SESSION:
                return closeSessionHandler;
            case FPRINT_OPEN_SESSION:
                return fprintOpenSessionHandler;
            case FPRINT_X_REPORT:
                return fprintXReportHandler;
            case FPRINT_Z_REPORT:
                return fprintZReportHandler;
            case INVENTORY:
                return inventoryHandler;
            case POSITION_TAX:
                return positionTaxHandler;
            case REVALUATION:
                return revaluationHandler;
            default:
                return null;
        }
        // Reached only through the PAYMENT break, so a payment in another document type is
        // formatted by genericHandler.
        return genericHandler;
    }
}
