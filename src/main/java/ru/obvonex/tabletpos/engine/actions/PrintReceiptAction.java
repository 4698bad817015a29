/*
 * Prints the sale or refund payment on the fiscal printer, records it in the engine, then hands
 * over to the EGAIS slip step. The work runs in an AsyncTask: doInBackground picks the next action
 * and onPostExecute shows it on the main thread, so every outcome is expressed as the action
 * object returned. A printer error leads to a Z report prompt, a receipt state check, or the
 * generic receipt error screen. The cash drawer is opened only for cash payments.
 */
package ru.obvonex.tabletpos.engine.actions;

import android.os.AsyncTask;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.device.cashdrawer.CashDrawer;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.operation.result.ZReportResult;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.RefundReceipt;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public class PrintReceiptAction extends ActionViewBase {

    public PrintReceiptAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    public void showScreen() {
        dataStore.setActionType(ActionType.PRINT_RECEIPT);
        new AsyncTask<Void, Void, ActionViewBase>() {
            @Override
            protected void onPreExecute() {
                showInProgress(R.string.action_print_receipt_name_text, R.string.action_print_state_text, R.drawable.pic_print);
            }

            @Override
            protected ActionViewBase doInBackground(Void... params) {
                // On the refund path this receipt is cast to RefundReceipt, so an order that is
                // not a sale must be a RefundReceipt or the cast throws.
                Receipt receipt = currentOrder();
                if (isSell()) {
                    openCashDrawer();
                    // Cashless payments print the payable amount and cash payments the amount
                    // paid. The sale path passes no refund receipt.
                    OperationResult operationResult = engine.getKkm().printPayment(
                            isCashless() ? receipt.getPayable() : receipt.getPaid(),
                            isCashless(), null);
                    if (operationResult.resultCode != ResultCode.PE_RES_OK) {
                        dataStore.setActionError(engine.getKkm().getErrorMessage(
                                operationResult, activity.getContext().getResources()));
                        // a date/time sync error or ECR error -3822 leads to the Z report step
                        if (operationResult.resultCode == ResultCode.PE_ERR_DATETIME_SYNC_REQUIRED
                                || (operationResult.resultCode == ResultCode.PE_ERR_ECR_ERROR
                                && operationResult.errorCode == -3822)) {
                            return new ErrorNeedZReportAction(activity);
                        } else if (operationResult.resultCode == ResultCode.PE_ERR_ECR_ERROR_CHECK_CRITICAL_OPERATION) {
                            // The result must be a ZReportResult here. It is stored in dataStore
                            // together with the printer's check operation for the receipt state
                            // check step.
                            dataStore.setReceiptResult((ZReportResult) operationResult);
                            dataStore.setCriticalOperation(engine.getKkm().getCheckOperation());
                            return new ErrorNeedCheckReceiptStateAction(activity);
                        } else {
                            return new ErrorPrintReceiptAction(activity);
                        }
                    }
                    openCashDrawer();
                    // Runs only after a successful print. For cashless payments it also passes the
                    // rrn from the user auth held in dataStore.
                    engine.recordPayment(
                            isCashless() ? receipt.getPayable() : receipt.getPaid(),
                            (ZReportResult) operationResult, isCashless(),
                            isCashless() ? dataStore.getUserAuth().rrn : null);
                } else {
                    // Refund path. It passes the refund receipt to printPayment and has the
                    // same error routing as the sale path.
                    openCashDrawer();
                    OperationResult operationResult = engine.getKkm().printPayment(
                            isCashless() ? receipt.getPayable() : receipt.getPaid(),
                            isCashless(),
                            (RefundReceipt) receipt);
                    if (operationResult.resultCode != ResultCode.PE_RES_OK) {
                        dataStore.setActionError(engine.getKkm().getErrorMessage(
                                operationResult, activity.getContext().getResources()));
                        // a date/time sync error or ECR error -3822 leads to the Z report step
                        if (operationResult.resultCode == ResultCode.PE_ERR_DATETIME_SYNC_REQUIRED
                                || (operationResult.resultCode == ResultCode.PE_ERR_ECR_ERROR
                                && operationResult.errorCode == -3822)) {
                            return new ErrorNeedZReportAction(activity);
                        } else if (operationResult.resultCode == ResultCode.PE_ERR_ECR_ERROR_CHECK_CRITICAL_OPERATION) {
                            dataStore.setReceiptResult((ZReportResult) operationResult);
                            dataStore.setCriticalOperation(engine.getKkm().getCheckOperation());
                            return new ErrorNeedCheckReceiptStateAction(
                                    activity);
                        } else {
                            return new ErrorPrintReceiptAction(activity);
                        }
                    }
                    openCashDrawer();
                    RefundReceipt refund = (RefundReceipt) receipt;
                    Long bonusReceiptNumber = null;
                    // A non-null source receipt supplies a bonus receipt number,
                    // which is saved with the refund.
                    Receipt bonusReceipt = refund.getSource();
                    if (bonusReceipt != null) {
                        bonusReceiptNumber = bonusReceipt.getNumber();
                    }
                    // Refunds are stored through saveReceipt rather than recordPayment, with the
                    // source receipt number when there is one.
                    engine.saveReceipt(
                            isCashless() ? receipt.getPayable() : receipt.getPaid(),
                            receipt, bonusReceiptNumber, (ZReportResult) operationResult, isCashless());
                }
                // Reached only on success of either path, since every error branch above has
                // already returned its error action.
                prepareSendReceipt();
                return new PrintEgaisSlipAction(activity);
            }

            @Override
            protected void onPostExecute(ActionViewBase result) {
                // Runs on the main thread, so the chosen action's showScreen starts there.
                result.showScreen();
            }

            // Does nothing for cashless payments. For cash, the drawer is opened in the background
            // through CashDrawer.
            private void openCashDrawer() {
                if (!isCashless()) {
                    CashDrawer.openInBackground(activity.getContext(), engine.getKkm());
                }
            }
        }.execute();
    }
}
