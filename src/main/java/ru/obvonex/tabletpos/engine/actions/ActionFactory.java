/*
 * Turns an ActionType into a fresh action screen bound to the given fragment component; each
 * action stores such a type in dataStore when it is shown. EMPTY is replaced by the EGAIS send
 * step before dispatch. Every other listed type maps to exactly one action class, and any type
 * without a case throws IllegalArgumentException. The returned action is not shown yet.
 */
package ru.obvonex.tabletpos.engine.actions;

import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class ActionFactory {

    /**
     * Substituted for EMPTY, so an empty state begins at sending the marked receipt to EGAIS.
     */
    private static final ActionType DEFAULT_TYPE = ActionType.SEND_MARKED_RECEIPT_TO_EGAIS;

    /**
     * The caller must call showScreen on the result. A null type passes the EMPTY check and then
     * fails at the switch with a NullPointerException.
     */
    public static ActionViewBase create(ActionType type, FragmentComponent activity) {
        if (type == ActionType.EMPTY) {
            type = DEFAULT_TYPE;
        }

        ActionViewBase action;
        // Most ERROR_ types map to the screen opened after the matching step fails. For example,
        // PrintBankSlipAction opens ErrorPrintBankSlipAction from its executeNextAction.
        switch (type) {
            case SEND_MARKED_RECEIPT_TO_EGAIS:
                action = new SendReceiptToEgaisAction(activity);
                break;
            case ERROR_SEND_MARKED_RECEIPT_TO_EGAIS:
                action = new ErrorSendReceiptToEgaisAction(activity);
                break;
            case PAYMENT:
                action = new PaymentAction(activity);
                break;
            case ERROR_PAYMENT:
                action = new ErrorPaymentAction(activity);
                break;
            case PRINT_BANK_SLIP:
                action = new PrintBankSlipAction(activity);
                break;
            case ERROR_PRINT_BANK_SLIP:
                action = new ErrorPrintBankSlipAction(activity);
                break;
            case PRINT_RECEIPT:
                action = new PrintReceiptAction(activity);
                break;
            case ERROR_PRINT_RECEIPT:
                action = new ErrorPrintReceiptAction(activity);
                break;
            case PRINT_EGAIS_MARKED_SLIP:
                action = new PrintEgaisSlipAction(activity);
                break;
            case ERROR_PRINT_EGAIS_MARKED_SLIP:
                action = new ErrorPrintEgaisSlipAction(activity);
                break;
            case CANCEL_SEND_MARKED_RECEIPT_TO_EGAIS:
                action = new CancelSendReceiptToEgaisAction(activity);
                break;
            case ERROR_CANCEL_SEND_MARKED_RECEIPT_TO_EGAIS:
                action = new ErrorCancelSendReceiptToEgaisAction(activity);
                break;
            case CANCEL_PAYMENT_AFTER_ERROR_PRINT_BANK_SLIP:
                action = new CancelPaymentAfterBankSlipAction(activity);
                break;
            case ERROR_CANCEL_PAYMENT_AFTER_ERROR_PRINT_BANK_SLIP:
                action = new ErrorCancelPaymentAfterBankSlipAction(activity);
                break;
            case CANCEL_PAYMENT_AFTER_ERROR_PRINT_RECEIPT:
                action = new CancelPaymentAfterReceiptAction(activity);
                break;
            case ERROR_CANCEL_PAYMENT_AFTER_ERROR_PRINT_RECEIPT:
                action = new ErrorCancelPaymentAfterReceiptAction(activity);
                break;
            // The ERROR_NEED_ types are the screens PrintReceiptAction returns when the printer
            // asks for a Z report or a receipt state check.
            case ERROR_NEED_Z_REPORT:
                action = new ErrorNeedZReportAction(activity);
                break;
            case Z_REPORT:
                action = new ZReportAction(activity);
                break;
            case ERROR_Z_REPORT:
                action = new ErrorZReportAction(activity);
                break;
            case ERROR_NEED_CHECK_RECEIPT_STATE:
                action = new ErrorNeedCheckReceiptStateAction(activity);
                break;
            case CHECK_RECEIPT_STATE:
                action = new CheckReceiptStateAction(activity);
                break;
            case ERROR_CHECK_RECEIPT_STATE:
                action = new ErrorCheckReceiptStateAction(activity);
                break;
            // The WARNING_ types are the screens SendSuccessResultAction and SendFailResultAction
            // open from executeNextAction.
            case SEND_SUCCESS_RESULT_TO_EXTERNAL_SERVICE:
                action = new SendSuccessResultAction(activity);
                break;
            case WARNING_SEND_SUCCESS_RESULT_TO_EXTERNAL_SERVICE:
                action = new WarningSendSuccessResultAction(activity);
                break;
            case SEND_FAIL_RESULT_TO_EXTERNAL_SERVICE:
                action = new SendFailResultAction(activity);
                break;
            case WARNING_SEND_FAIL_RESULT_TO_EXTERNAL_SERVICE:
                action = new WarningSendFailResultAction(activity);
                break;
            case FINISH:
                action = new FinishAction(activity);
                break;
            // Reached by any ActionType value without a case above. EMPTY never gets here because
            // it was replaced first.
            default:
                throw new IllegalArgumentException(
                        "Unsupported action type: " + type.name());
        }

        return action;
    }
}
