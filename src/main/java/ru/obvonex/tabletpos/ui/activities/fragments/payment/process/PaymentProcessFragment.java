/*
 * Hosts one payment screen whose flow is run by the action that ActionFactory builds for the
 * session's current action type. The fragment hands that action its views, engine, EGAIS service
 * and session state through the FragmentComponent getters. startPayment runs on the first load
 * only. Finishing goes through hideProgress, which commits the engine, starts the receipt event
 * and auto exchange services, clears the receipt or payback from the session, resets it and tells
 * the host controller to clear. setHost must receive an object that is both Clearable and
 * Refreshable.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.payment.process;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import mbanje.kurt.fabbutton.FabButton;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.actions.ActionFactory;
import ru.obvonex.tabletpos.engine.actions.ActionType;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import ru.obvonex.tabletpos.engine.integration.evotor.ReceiptEventService;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.Clearable;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.Refreshable;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;

public class PaymentProcessFragment extends BaseFragment implements FragmentComponent {

    @Bind(R.id.indeterminate)
    FabButton indeterminate;

    @Bind(R.id.text_payment_process)
    TextView textPaymentProcess;

    @Bind(R.id.text_payment_state)
    TextView textPaymentState;

    @Bind(R.id.text_total_sum_value)
    TextView textTotalSum;

    @Bind(R.id.text_input_sum_value)
    TextView textInputSum;

    @Bind(R.id.text_change_sum_value)
    TextView textChangeSum;

    @Bind(R.id.text_total_sum)
    TextView textTotalSumCaption;

    @Bind(R.id.text_input_sum)
    TextView textInputSumCaption;

    @Bind(R.id.text_change_sum)
    TextView textChangeSumCaption;

    @Bind(R.id.button_first)
    Button buttonFirst;

    @Bind(R.id.button_second)
    Button buttonSecond;

    @Bind(R.id.send_receipt)
    Button sendReceipt;

    private Clearable controller;
    private Refreshable navigator;

    public PaymentProcessFragment() {
    }

    /**
     * Stores only the enum constant's name under ARGUMENT_OPERATION_TYPE, and getCommodityManager
     * parses it back, so the key must match in both places. The arguments bundle is restored when
     * the system recreates the fragment through the empty constructor.
     */
    public static PaymentProcessFragment newInstance(OperationType type) {
        PaymentProcessFragment fragment = new PaymentProcessFragment();
        Bundle args = new Bundle();
        args.putString("ARGUMENT_OPERATION_TYPE", type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onReset() {
        // A reset finishes the payment through hideProgress only when the session's action type is
        // FINISH; for any other type it does nothing.
        if (storage.getActionType() == ActionType.FINISH) {
            hideProgress();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_payment_process;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        indeterminate.showProgress(false);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // wasResumed keeps a later reload after a resume from starting a second payment flow, so
        // startPayment runs on the first load only.
        if (!wasResumed)
            startPayment();
    }

    @Override
    public void setHost(ScreenAction screenAction) {
        // Both casts use the same host, so a ScreenAction that lacks either interface makes this
        // throw ClassCastException.
        this.controller = (Clearable) screenAction;
        this.navigator = (Refreshable) screenAction;
    }

    @Override
    public OperationType getCommodityManager() {
        // valueOf throws if the stored name is missing or is not an OperationType constant, so the
        // fragment must be created through newInstance.
        String argName = getArguments().getString("ARGUMENT_OPERATION_TYPE");
        return OperationType.valueOf(argName);
    }

    @Override
    public FabButton getFabButton() {
        return indeterminate;
    }

    @Override
    public TextView getTitleText() {
        return textPaymentProcess;
    }

    @Override
    public TextView getSubtitleText() {
        return textPaymentState;
    }

    @Override
    public TextView getHintText() {
        return textTotalSum;
    }

    /**
     * The interface roles map onto this layout by position, not by name: for example,
     * getCounterText returns the total sum caption and getNegativeButton returns the send receipt
     * button.
     */
    @Override
    public TextView getCounterText() {
        return textTotalSumCaption;
    }

    @Override
    public TextView getInfoText() {
        return textInputSum;
    }

    @Override
    public TextView getLabelText() {
        return textInputSumCaption;
    }

    @Override
    public TextView getValueText() {
        return textChangeSum;
    }

    @Override
    public TextView getStatusText() {
        return textChangeSumCaption;
    }

    @Override
    public Button getPositiveButton() {
        return buttonFirst;
    }

    @Override
    public Button getActionButton() {
        return buttonSecond;
    }

    @Override
    public Button getNegativeButton() {
        return sendReceipt;
    }

    @Override
    public EngineFacade getEngine() {
        return sessionManager;
    }

    @Override
    public EgaisDocumentActions getEgaisManager() {
        return egaisService;
    }

    @Override
    public FragmentManager getFragmentManager3() {
        return getFragmentManager();
    }

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public SessionState getSessionHolder() {
        return storage;
    }

    @Override
    public void refreshLayout() {
        // navigator stays null until setHost runs, so a refresh before then is a no-op.
        if (navigator != null) {
            navigator.refresh();
        }
    }

    @Override
    public void hideProgress() {
        // Committing happens before the services start and before the session's receipt data is
        // cleared below.
        sessionManager.unlockAndCommit();

        Activity activity = getActivity();
        // getActivity() is null once the fragment is detached; in that case the two services are
        // skipped, but the session is still cleared.
        if (activity != null) {
            activity.startService(ReceiptEventService.factory.createIntent(activity));
            AutoExchangeService.startDocumentRegistered(activity);
        }

        // A SELL operation clears the sell receipt; every other operation type clears the payback
        // instead.
        if (getCommodityManager() == OperationType.SELL) {
            storage.clearSellReceipt();
        } else {
            storage.clearPayback();
        }
        storage.reset();

        // controller is null until setHost runs; when it is set, its clear() runs last, after the
        // session reset.
        if (controller != null) {
            controller.clear();
        }

    }

    private void startPayment() {
        // The action type read from the session selects which action ActionFactory builds around
        // this fragment, and that action can reach the views and engine through the getters above.
        ActionType actionType = storage.getActionType();
        ActionFactory.create(actionType, this).showScreen();
    }
}
