/*
 * Reverses a card payment of the current receipt. It uses the engine's payment terminal when one
 * is set, and otherwise the ICMP link inherited from AbstractIcmpAction. Either path stores the
 * authorization and bank slip lines in the session on success, or an error text on failure, and
 * returns that outcome as a boolean. executeNext always moves on to the EGAIS cancel action, while
 * subclasses supply the action type and the screen opened by executeNextAction.
 */
package ru.obvonex.tabletpos.engine.actions;

import com.alnolix.ips.arcus.UserAuthICMP;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.payment2.PaymentResult;
import ru.obvonex.tabletpos.engine.payment2.PaymentStatus;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public abstract class AbstractCancelPaymentAction extends AbstractIcmpAction {

    public AbstractCancelPaymentAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected boolean updateTotals() {
        // True when the current receipt is not closed, that is, not cashless as ActionViewBase
        // defines it.
        return !isCashless();
    }

    @Override
    protected abstract ActionType getType();

    @Override
    protected void configureScreen() {
        showInProgress(
                R.string.action_cancel_payment_name_text,
                R.string.action_cancel_payment_state_text,
                R.drawable.pic_paycard);
    }

    @Override
    protected boolean execute() {
        return engine.getPaymentTerminal() != null ? cancelWithPinpad() : cancelWithIcmp();
    }

    private boolean cancelWithPinpad() {
        boolean result = true;

        // The card operation is reversed: a purchase by a refund of its RRN, a refund by a purchase.
        // On success both the fiscal document and the slip come from the terminal.
        PaymentResult pr = isSell()
                ? engine.getPaymentTerminal().refund(currentOrder().getPayable(), dataStore.getUserAuth().rrn)
                : engine.getPaymentTerminal().purchase(currentOrder().getPayable());
        if (pr.status != PaymentStatus.PE_RES_OK) {
            dataStore.setActionError(pr.message);
            result = false;
        } else {
            dataStore.setUserAuth(pr.document);
            dataStore.setBankSlipLines(engine.getPaymentTerminal().getReceiptLines());
        }

        return result;
    }

    private boolean cancelWithIcmp() {
        boolean result = false;

        if (connect()) {
            UserAuthICMP op = new UserAuthICMP();
            op.operType = 10; // Операция отмены

            // The receiver registered in connect() was built around this print buffer, so clearing
            // it first keeps earlier output out of the slip lines saved on success.
            engine.getPrintBuffer().clear();

            awaitIcmpResponse(op);

            // Whatever description the operation carries, including the connection error text set
            // by awaitIcmpResponse, becomes the action error. disconnect runs on both branches
            // because connect() returned true to reach this point.
            if (!op.isOperationConfirmed()) {
                dataStore.setActionError(op.responseCodeDescription);
                disconnect();
            } else {
                dataStore.setUserAuth(buildPaymentResult(op));
                dataStore.setBankSlipLines(engine.getPrintBuffer().getItems());
                disconnect();
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void executeNext() {
        new CancelSendReceiptToEgaisAction(activity).showScreen();
    }

    @Override
    protected abstract void executeNextAction();

}
