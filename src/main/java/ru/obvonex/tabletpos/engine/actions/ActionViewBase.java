/*
 * Base for the step screens of the checkout flow. It caches the engine, EGAIS manager and session
 * from the fragment component, and offers helpers that each draw one screen state (in progress,
 * error with two choices, finished, printing interrupted) on the shared title, subtitle, FAB and
 * button views. Every helper ends by refreshing the totals block from the current receipt, which
 * is the sell or payback receipt depending on the operation type. Subclasses implement showScreen
 * and may call prepareSendReceipt or prepareNoSendReceipt to fill the session fields reported to
 * an external service.
 */
package ru.obvonex.tabletpos.engine.actions;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mbanje.kurt.fabbutton.FabButton;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;
import ru.obvonex.tabletpos.ui.dialog.SendReceiptDialogFragment;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

import org.apache.commons.lang3.StringUtils;

public abstract class ActionViewBase {

    protected FragmentComponent activity;
    protected final EngineFacade engine;
    protected final EgaisDocumentActions egais;
    protected final SessionState dataStore;

    public ActionViewBase(FragmentComponent activity) {
        this.activity = activity;
        engine = activity.getEngine();
        egais = activity.getEgaisManager();
        dataStore = activity.getSessionHolder();
        // onInit runs last in this constructor. Overrides therefore see the cached fields, but
        // they run before subclass constructor bodies and field initializers.
        onInit();
    }

    /**
     * Вызывается по завершении конструктора
     */
    protected void onInit() { }

    protected boolean isCashless() {
        // A closed receipt counts as cashless here; the totals block hides the cash-entry fields
        // in the same case.
        return currentOrder().isClosed();
    }

    protected boolean isSell() {
        return activity.getCommodityManager() == OperationType.SELL;
    }

    protected Receipt currentOrder() {
        // getCommodityManager() is compared to OperationType.SELL, and any other value selects the
        // payback receipt.
        return activity.getCommodityManager() == OperationType.SELL ?
                dataStore.getSellReceipt() : dataStore.getPaybackReceipt();
    }

    protected boolean hasMarkedAlcohol() {
        // Scans the receipt and stops at the first ALCOHOL_MARKED position; an empty receipt gives
        // false.
        for (SalePosition position : currentOrder()) {
            if (position.getPositionType() == CommodityType.ALCOHOL_MARKED) {
                return true;
            }
        }
        return false;
    }

    protected boolean hasUnmarkedAlcohol() {
        for (SalePosition position : currentOrder()) {
            if (position.getPositionType() == CommodityType.ALCOHOL_NOT_MARKED) {
                return true;
            }
        }
        return false;
    }

    private void setupButton(Button button, int visibility, int text, View.OnClickListener listener) {
        configureButton(button, visibility, engine.getContext().getString(text), listener);
    }

    private void configureButton(Button button, int visibility, String text, View.OnClickListener listener) {
        button.setVisibility(visibility);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    private void setFabState(int iconResource, boolean indeterminate, boolean showProgress) {
        FabButton button = activity.getFabButton();
        button.setIcon(iconResource, -1);
        button.setIndeterminate(indeterminate);

        button.showProgress(showProgress);
    }

    protected void showInProgress(int name, int state, int icon) {
        setFabState(icon, true, true);
        activity.getTitleText().setText(name);
        activity.getSubtitleText().setText(state);
        // Both buttons are hidden and lose their listeners, so nothing can be tapped while the
        // step runs.
        configureButton(activity.getPositiveButton(), View.GONE, "", null);
        configureButton(activity.getActionButton(), View.GONE, "", null);

        updateTotals();
    }

    protected void showErrorWithReplyCancel(int name, View.OnClickListener listener1,
                                            View.OnClickListener listener2) {
        setFabState(R.drawable.pic_error, false, false);
        activity.getTitleText().setText(name);
        // The subtitle shows whatever error text the failed step stored in the session.
        activity.getSubtitleText().setText(dataStore.getActionError());
        // Reply goes on the positive button and cancel on the action button, each with the
        // caller's listener attached unchanged.
        setupButton(activity.getPositiveButton(), View.VISIBLE,
                R.string.action_button_reply_text, listener1);
        setupButton(activity.getActionButton(), View.VISIBLE,
                R.string.action_button_cancel_text, listener2);

        updateTotals();
    }

    /**
     * Same layout as showErrorWithReplyCancel, except that the second button reads ignore.
     */
    protected void showErrorWithReplyIgnore(int name, View.OnClickListener listener1,
                                            View.OnClickListener listener2) {
        setFabState(R.drawable.pic_error, false, false);
        activity.getTitleText().setText(name);
        activity.getSubtitleText().setText(dataStore.getActionError());
        setupButton(activity.getPositiveButton(), View.VISIBLE,
                R.string.action_button_reply_text, listener1);
        setupButton(activity.getActionButton(), View.VISIBLE,
                R.string.action_button_ignore_text, listener2);

        updateTotals();
    }

    protected void showFinished(final View.OnClickListener listener) {
        setFabState(R.drawable.pic_done, false, false);
        activity.getTitleText().setText(isSell() ?
                R.string.action_sell_successfully_finished :
                R.string.action_payback_successfully_finished);
        activity.getSubtitleText().setText("");
        setupButton(activity.getPositiveButton(), View.VISIBLE,
                isSell() ?
                        R.string.action_finish_button_new_sell :
                        R.string.action_finish_button_new_payback, listener);
        configureButton(activity.getActionButton(), View.GONE, "", null);

        updateTotals();

        // Of these helpers, only this one shows the negative button. It opens the send-receipt
        // dialog, which calls the same listener after sending.
        activity.getNegativeButton().setVisibility(View.VISIBLE);
        activity.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendReceiptDialog(listener);
            }
        });
    }

    protected void showPrintingInterrupt(int name, int icon, View.OnClickListener listener) {
        // Indeterminate but without progress shown, unlike showInProgress. The positive button
        // offers bank slip printing and carries the caller's listener.
        setFabState(icon, true, false);
        activity.getTitleText().setText(name);
        activity.getSubtitleText().setText(R.string.action_interrupt_printing_receipt);
        setupButton(activity.getPositiveButton(), View.VISIBLE,
                R.string.action_print_bank_slip_name_button, listener);
        configureButton(activity.getActionButton(), View.GONE, "", null);

        updateTotals();
    }

    private void updateTotals() {
        Receipt order = currentOrder();

        TextView tv1 = activity.getCounterText();
        tv1.setVisibility(View.VISIBLE);
        // A closed receipt gets the cashless caption. An open one gets the cash caption plus the
        // paid, status and change fields below.
        tv1.setText(order.isClosed() ?
                        R.string.action_cashless_total_sum_caption :
                        R.string.action_cash_total_sum_caption
        );

        TextView tv2 = activity.getHintText();
        tv2.setVisibility(View.VISIBLE);
        tv2.setText(MoneyFormatter.formatGroupedCents(order.getPayable()));

        TextView tv3 = activity.getLabelText();
        tv3.setVisibility(order.isClosed() ? View.GONE : View.VISIBLE);
        tv3.setText(isSell() ?
                        R.string.action_sell_input_sum_caption :
                        R.string.action_payback_input_sum_caption
        );

        TextView tv4 = activity.getInfoText();
        tv4.setVisibility(order.isClosed() ? View.GONE : View.VISIBLE);
        tv4.setText(MoneyFormatter.formatGroupedCents(order.getPaid()));

        activity.getStatusText().setVisibility(order.isClosed() ? View.GONE : View.VISIBLE);

        TextView tv6 = activity.getValueText();
        tv6.setVisibility(order.isClosed() ? View.GONE : View.VISIBLE);
        // Paid minus payable: paid 500.00 against payable 430.00 shows 70.00. This field is hidden
        // for closed receipts.
        tv6.setText(MoneyFormatter.formatGroupedCents(
                MoneyMath.subtract(order.getPaid(), order.getPayable())));
    }

    protected void prepareSendReceipt() {
        AppSettings settings = AppSettings.getInstance();

        // Marks the result as successful and fills the cashier, receipt and shift ids from the
        // last values in AppSettings. The bank transaction id comes from the receipt's RRN, and a
        // null RRN becomes an empty string.
        dataStore.setExternalServiceReceiptResult(true);
        dataStore.setExternalServiceCashierId(settings.getLastLoggedInUserCode());
        dataStore.setExternalServiceReceiptId(settings.getLastDocumentNumber());
        dataStore.setExternalServiceShiftId(settings.getLastSessionNumber());
        dataStore.setExternalServiceBankTransactionId(StringUtils.defaultString(currentOrder().getRrn()));
        dataStore.setExternalServiceReceiptComment("");
    }

    protected void prepareNoSendReceipt() {
        AppSettings settings = AppSettings.getInstance();

        // Marks the result as failed and copies the action error into the comment. The receipt,
        // shift and transaction ids keep whatever the session already holds.
        dataStore.setExternalServiceReceiptResult(false);
        dataStore.setExternalServiceCashierId(settings.getLastLoggedInUserCode());
        dataStore.setExternalServiceReceiptComment(dataStore.getActionError());
    }

    private void showSendReceiptDialog(final View.OnClickListener listener) {
        SendReceiptDialogFragment.newInstance()
                .setCallback(new SendReceiptDialogFragment.ReceiptCallback() {
                    @Override
                    public void accept(String email) {
                        // The entered email is also stored as the receipt's cashier before the
                        // receipt is sent.
                        currentOrder().setCashier(email);
                        engine.sendReceipt(currentOrder(), email);
                        // The listener receives a null view, so listeners passed to showFinished
                        // must not use their argument.
                        listener.onClick(null);
                    }
                }).display(activity.getFragmentManager3());
    }

    public abstract void showScreen();

}
