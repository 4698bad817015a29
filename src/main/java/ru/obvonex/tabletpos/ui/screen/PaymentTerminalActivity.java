/*
 * Screen with one button that closes the payment terminal's session. The click sends an analytics
 * event. If no terminal is available, it shows an error. Otherwise it builds a PaymentAuth for
 * operation type 5 and starts PaySystemInteractionActivity or ICMPInteractionActivity for a
 * result, choosing by whether the engine has a payment terminal object. onActivityResult accepts
 * results from both screens and passes a close-session reply to handleSessionResult, which shows
 * the bank error or writes an event to the journal. isEditMode enables the button only for users
 * with the close-session right.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.payment.PaymentAuth;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class PaymentTerminalActivity extends AbstractActivity {
    @Bind(R.id.button_close_session)
    Button buttonCloseSession;

    @Override
    protected void onPostInit() {

    }

    @Override
    protected void onCreateContent(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment_terminal);
    }

    @Override
    protected void onBindControls() {
        buttonCloseSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MoneyFormatter.reportMetricaEventWithKey(
                        PaymentTerminalActivity.this,
                        "Нажатие кнопок",
                        "Закрыть смену платёжного терминала");

                // Without a pay-system transport, the close is refused unless ICMP is selected.
                if (!engineState.isPaymentTerminalAvailable()) {
                    showMessageById(R.string.payment_terminal_a_error_icmp_should_be_selected);
                } else {
                    // Type 5 is the value that PaySystemInteractionActivity's task and this
                    // screen's onActivityResult both check for.
                    PaymentAuth userAuth = new PaymentAuth();
                    // close session operation
                    userAuth.operType = 5;

                    // With a terminal object present, the operation goes through
                    // PaySystemInteractionActivity. Without one, it goes through
                    // ICMPInteractionActivity, with the same extras.
                    if (engineState.getPaymentTerminal() != null) {
                        Intent intent = new Intent(PaymentTerminalActivity.this, PaySystemInteractionActivity.class);
                        intent.putExtra("user_auth", userAuth);
                        // Passing 1 overrides PaySystemInteractionActivity's defaultSlipCount, so
                        // the close-session slip prints once.
                        intent.putExtra("slip_count", 1);
                        startActivityForResult(intent, requestCodeFor(PaySystemInteractionActivity.class));
                    } else {
                        Intent intent = new Intent(PaymentTerminalActivity.this, ICMPInteractionActivity.class);
                        intent.putExtra("user_auth", userAuth);
                        intent.putExtra("slip_count", 1);
                        startActivityForResult(intent, requestCodeFor(ICMPInteractionActivity.class));
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code are left to the superclass alone.
        if (requestCode == requestCodeFor(ICMPInteractionActivity.class) ||
                requestCode == requestCodeFor(PaySystemInteractionActivity.class)) {
            if (resultCode == 103) {
                //result code 103 is not handled here
            } else if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                // From here on, the reply came back with extras.
                Bundle bundle = data.getExtras();
                PaymentAuth userAuth = (PaymentAuth) bundle.get("user_auth");
                // PaySystemInteractionActivity returns RESULT_OK with a null "user_auth" when its
                // task produced nothing, and that case shows the generic try-later message.
                if (userAuth == null) {
                    showMessageById(R.string.payment_terminal_a_interaction_error_try_later);
                } else {
                    // Only type 5 is handled. Replies of any other type are ignored without a
                    // message.
                    switch (userAuth.operType) {
                        // close session operation
                        case 5:
                            handleSessionResult(userAuth);
                            break;
                    }
                }
            } else {
                // Covers every other case, such as RESULT_CANCELED or a reply without data or
                // extras.
                showMessageById(R.string.payment_terminal_a_interaction_error_try_later);
            }
        }
    }

    /**
     * On failure, builds the message from the error prefix, then the bank's description or the
     * unknown-error text, then the code in parentheses. For example, description "X" with code 12
     * gives prefix + "X (12)." When the code is null, the parentheses and final period are left
     * out. On success, the close is written to the event journal under cash operations.
     */
    private void handleSessionResult(final PaymentAuth userAuth) {
        if (!userAuth.isSuccessful()) {
            StringBuilder msg = new StringBuilder();
            msg.append(getString(R.string.pay_system_bank_operation_error_prefix));
            if (userAuth.errorDescription == null)
                msg.append(getString(R.string.pay_system_unknown_error));
            else
                msg.append(userAuth.errorDescription);
            if (userAuth.errorCode != null)
                msg.append(" (").append(userAuth.errorCode).append(").");

            showMessage(msg.toString());
        } else {

            EventJournal.logEvent(
                    LogLevel.INFO,
                    OperationType.CASH_OPERATIONS,
                    getString(R.string.registered_event_payment_terminal_close_session)
            );
        }
    }

    @Override
    protected boolean isEditMode() {
        final boolean closePaymentTerminalEnabled =
                performOperation(UserRight.CASH_OPERATIONS_CLOSE_PAYMENT_TERMINAL_SESSION);
        buttonCloseSession.setEnabled(closePaymentTerminalEnabled);
        return closePaymentTerminalEnabled;
    }
}
