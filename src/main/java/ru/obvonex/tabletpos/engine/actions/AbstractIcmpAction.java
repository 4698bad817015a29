/*
 * Drives a payment terminal over ICMP for actions that run a card operation. connect() initialises
 * PCL for the configured terminal address, binds the service helper and the controller, and
 * registers a broadcast receiver. awaitIcmpResponse() waits for the terminal, starts the
 * transaction and blocks until the receiver reports its end, and disconnect() releases all three.
 * Call them in that order, and call disconnect only after connect returned true, since the fields
 * it uses are set only there. buildPaymentResult copies a finished operation into a PaymentAuth.
 */
package ru.obvonex.tabletpos.engine.actions;

import android.content.IntentFilter;
import android.content.res.Resources;

import com.alnolix.ips.arcus.ParametersHelper;
import com.alnolix.ips.arcus.UserAuthICMP;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.arcus.ArcusController;
import ru.obvonex.tabletpos.engine.arcus.ArcusMessagesReceiver;
import ru.obvonex.tabletpos.engine.icmp.transport.PclHelper;
import ru.obvonex.tabletpos.engine.icmp.transport.PclServiceHelper;
import ru.obvonex.tabletpos.engine.payment.PaymentAuth;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public abstract class AbstractIcmpAction extends AsyncAction {

    /**
     * Set by connect() and released by disconnect(); these stay null until a connect succeeds.
     */
    private PclServiceHelper icmpClient;
    private ArcusController icmpChannel;
    private ArcusMessagesReceiver resultReceiver;

    /**
     * Loaded in onInit during the superclass constructor; declaring initializers here would
     * overwrite them afterwards.
     */
    private String noSelectedMessage, connectionErrorMessage;

    public AbstractIcmpAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected void onInit() {
        super.onInit();
        Resources resources = activity.getContext().getResources();
        noSelectedMessage = resources.getString(R.string.action_icmp_does_not_selected);
        connectionErrorMessage = resources.getString(R.string.action_icmp_connection_error);
    }

    protected boolean connect() {
        boolean result = false;

        // PCL is initialised on every call, even when no terminal address is configured.
        PclHelper.init(activity.getHostActivity().getApplicationContext());

        String aid = AppSettings.getInstance().getIcmpPaymentTerminalAddress();
        // A null or empty address fails with the not-selected text, and a failed companion
        // activation fails with the connection error text. In either case false is returned and
        // nothing is bound.
        if (aid != null && !aid.isEmpty()) {
            // Инициализация PCL
            if (!PclHelper.activateCompanion(aid)) {
                dataStore.setActionError(connectionErrorMessage);
            } else {
                // Инициализация ICMP
                ParametersHelper.initParameters(
                        activity.getHostActivity().getApplicationContext(),
                        AppSettings.getInstance().getIcmpSwType());

                icmpClient = new PclServiceHelper();
                icmpClient.bind(activity.getHostActivity());
                icmpChannel = new ArcusController();
                icmpChannel.bind(activity.getHostActivity(), AppSettings.getInstance().getIcmpArcusPort());

                resultReceiver = registerResultReceiver();
                result = true;
            }
        } else {
            dataStore.setActionError(noSelectedMessage);
        }

        return result;
    }

    protected void disconnect() {
        icmpClient.unbind(activity.getHostActivity());
        icmpChannel.unbind(activity.getHostActivity());
        icmpClient.stop(activity.getHostActivity());
        icmpChannel.stop(activity.getHostActivity());
        activity.getHostActivity().unregisterReceiver(resultReceiver);
    }

    protected void awaitIcmpResponse(UserAuthICMP pNullTerm) {
        // Ожидание подключения ПИН-пада
        int counter = 0;
        final int limit = 1200; // Таймаут = 60 секунд

        // Polls every 50 ms. An interrupt here is swallowed and does not advance the counter.
        while (!icmpChannel.isTerminalConnected() && counter < limit) {
            try {
                Thread.sleep(50L);
                counter++;
            } catch (InterruptedException e) { }
        }

        // When the terminal is not connected, no transaction starts and only the operation's
        // description is set to the connection error text.
        if (!icmpChannel.isTerminalConnected()) {
            pNullTerm.responseCodeDescription = connectionErrorMessage;
        } else {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) { }

            icmpChannel.startTransaction(pNullTerm);

            // Ожидание результата платежа
            while (!resultReceiver.isTransactionEnded()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    private ArcusMessagesReceiver registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alnolix.ips.arcus.ACTION_PRINT");
        intentFilter.addAction("com.alnolix.ips.arcus.ACTION_STATUS");
        intentFilter.addAction("com.alnolix.ips.arcus.ACTION_TRACE");
        intentFilter.addAction("com.alnolix.ips.arcus.ACTION_END_TRANSACTION");
        intentFilter.addAction("com.alnolix.ips.arcus.ACTION_BEGIN_TRANSACTION");
        intentFilter.addAction("com.alnolix.ips.arcus.ACTION_STORERC");
        // The receiver is given the engine's print buffer and registered on the host activity, so
        // disconnect() unregisters it there.
        ArcusMessagesReceiver result = new ArcusMessagesReceiver(activity.getEngine().getPrintBuffer());
        activity.getHostActivity().registerReceiver(result, intentFilter);
        return result;
    }

    protected PaymentAuth buildPaymentResult(UserAuthICMP op) {
        PaymentAuth result = null;

        if (op != null) {
            result = new PaymentAuth();
            result.operType = mapOperType(op.operType);
            // A null amount or response code stays null. responseCode is parsed with
            // Integer.valueOf, so a non-numeric code throws NumberFormatException.
            result.sum = op.getAmount() != null ? new BigDecimal(op.getAmount()) : null;
            result.currency = op.currency;
            result.rrn = op.rrn;
            result.responseCode = op.responseCode != null ? Integer.valueOf(op.responseCode) : null;
            result.responseCodeDescription = op.responseCodeDescription;
        }

        return result;
    }

    private int mapOperType(int s) {
        // Translates the operation code into PaymentAuth's numbering: 1 stays 1, 2 and 3 swap, 10
        // (the cancel sent by AbstractCancelPaymentAction) becomes 4, 12 becomes 5, and any other
        // code gives -1.
        switch (s) {
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 2;
            case 10:
                return 4;
            case 12:
                return 5;
            default:
                return -1;
        }
    }

}
