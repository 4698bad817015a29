/*
 * Charges or refunds the order's payable amount by card, then leaves the authorization result and
 * bank slip lines in dataStore for the next step. execute picks the route: the PaymentDevice from
 * the engine when one is set, otherwise the ICMP exchange inherited from AbstractIcmpAction.
 * Success continues to PrintBankSlipAction; failure goes to ErrorPaymentAction.
 */
package ru.obvonex.tabletpos.engine.actions;

import com.alnolix.ips.arcus.UserAuthICMP;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.payment.PaymentDevice;
import ru.obvonex.tabletpos.engine.payment2.PaymentResult;
import ru.obvonex.tabletpos.engine.payment2.PaymentStatus;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Card payment of the order: a purchase for a sale, a refund (by the RRN of the sale) for a
 * payback, on the payment terminal or, without one, on the ICMP terminal. A cash payment skips it.
 */
public class PaymentAction extends AbstractIcmpAction {

    public PaymentAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected boolean updateTotals() {
        // Unlike CheckReceiptStateAction, which returns a fixed false here, the result is the
        // negation of isCashless().
        return !isCashless();
    }

    @Override
    protected ActionType getType() {
        return ActionType.PAYMENT;
    }

    @Override
    protected void configureScreen() {
        showInProgress(
                R.string.action_payment_name_text,
                R.string.action_payment_state_text,
                R.drawable.pic_paycard);
    }

    @Override
    protected boolean execute() {
        PaymentDevice terminal = engine.getPaymentTerminal();
        // A null terminal is the only case that falls back to ICMP.
        return terminal != null ? payWithTerminal(terminal) : payWithIcmp();
    }

    private boolean payWithTerminal(PaymentDevice terminal) {
        PaymentResult pr = terminal.connect();
        // The purchase or refund runs only after a successful connect. If connect fails, pr still
        // holds the connect result, so its message is what the next check stores as the error.
        if (pr.status == PaymentStatus.PE_RES_OK) {
            pr = isSell()
                    ? terminal.purchase(currentOrder().getPayable())
                    : terminal.refund(currentOrder().getPayable(), currentOrder().getRrn());
        }
        if (pr.status != PaymentStatus.PE_RES_OK) {
            dataStore.setActionError(pr.message);
            return false;
        }
        // Written only when the final status is PE_RES_OK. On failure, nothing but the error is
        // set.
        dataStore.setUserAuth(pr.document);
        dataStore.setBankSlipLines(terminal.getReceiptLines());
        return true;
    }

    private boolean payWithIcmp() {
        // Stays false when connect() fails: then no operation is sent, no error is set here, and
        // disconnect() is not called.
        boolean result = false;

        if (connect()) {
            UserAuthICMP op = new UserAuthICMP();
            op.operType = isSell() ? UserAuthICMP.OPER_TYPE_PURCHASE : UserAuthICMP.OPER_TYPE_REFUND;
            op.setAmount(MoneyFormatter.formatGroupedCentsAltTwo(currentOrder().getPayable()));
            op.currency = UserAuthICMP.CURRENCY_RUR;
            // The RRN is cleared for a purchase, so only a refund carries one.
            op.rrn = isSell() ? null : currentOrder().getRrn();

            // Cleared before the request, so that the lines read back as the bank slip after the
            // response are only those added during this exchange.
            engine.getPrintBuffer().clear();

            // After this call the outcome is read from op itself: its confirmation flag and its
            // response code description.
            awaitIcmpResponse(op);

            if (!op.isOperationConfirmed()) {
                dataStore.setActionError(op.responseCodeDescription);
            } else {
                dataStore.setUserAuth(buildPaymentResult(op));
                dataStore.setBankSlipLines(engine.getPrintBuffer().getItems());
                result = true;
            }
            // Runs whether or not the operation was confirmed, so every successful connect is
            // matched by a disconnect.
            disconnect();
        }

        return result;
    }

    @Override
    protected void executeNext() {
        new PrintBankSlipAction(activity).showScreen();
    }

    @Override
    protected void executeNextAction() {
        new ErrorPaymentAction(activity).showScreen();
    }
}
