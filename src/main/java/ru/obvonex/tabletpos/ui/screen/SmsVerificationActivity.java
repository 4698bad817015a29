/*
 * Verifies the SMS code sent during device registration, using ApiClient's register and confirm
 * calls with the license device id. onCreate reads the optional phoneNumber extra, wires the
 * accept, back and resend buttons, and starts a countdown before resending is allowed. sendCode
 * and resendCode run blocking network calls on their own threads and post the outcome back to the
 * main looper. onInject then enables or disables the controls according to a CodeState. A
 * confirmed code marks the device as registered in appSettings and finishes the screen with result
 * code 5; back and cancel finish with RESULT_CANCELED.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.api.ApiClient;
import ru.obvonex.tabletpos.engine.api.ConfirmRequest;
import ru.obvonex.tabletpos.engine.api.RegisterRequest;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

public class SmsVerificationActivity extends BaseActivity {

    /**
     * INIT and ERROR leave the input and buttons enabled, IN_PROGRESS disables them while a
     * request runs, and only ERROR shows the error text.
     */
    private enum CodeState {
        INIT, IN_PROGRESS, ERROR
    }

    /**
     * Number of seconds the countdown runs before the resend button is offered.
     */
    private static int resendTimeoutSeconds = 30;
    private Button resendButton;
    private Timer timer;
    private int secondsLeft = 0;
    private TextView timerText, phoneNumberText, errorText;
    private EditText codeInput;
    private Button acceptButton;
    private Button backButton;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);
        resendButton = (Button)findViewById(R.id.button_send_sms_code_again);
        timerText = (TextView)findViewById(R.id.text_timer_counter);
        phoneNumberText = (TextView)findViewById(R.id.text_with_phone_number);
        errorText = (TextView)findViewById(R.id.text_with_error_connect);
        codeInput = (EditText)findViewById(R.id.input_confirmation_code);
        acceptButton = (Button)findViewById(R.id.button_accept);
        backButton = (Button)findViewById(R.id.button_back);

        phoneNumber = getIntent().getStringExtra("phoneNumber");
        // Without a phone number the explanatory line is hidden; otherwise the number is inserted
        // into the HTML string resource.
        if (phoneNumber == null) {
            phoneNumberText.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(phoneNumber);
            phoneNumberText.setText(Html.fromHtml(getString(R.string.confirmation_text_with_phone_number, spannableString.toString())));
            phoneNumberText.setVisibility(View.VISIBLE);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode(codeInput.getText().toString());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCode();
            }
        });

        // The countdown starts as soon as the screen is created, so resending is hidden at first.
        startCountdown();
        onInject(CodeState.INIT);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so no further ticks are posted to a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void startCountdown() {
        // Cancels any earlier timer so a restart after resending does not leave two timers
        // ticking.
        if (timer != null) {
            timer.cancel();
        }
        secondsLeft = resendTimeoutSeconds;
        timerText.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.GONE);
        // Each countdown start clears the entered code, including the restart after a successful
        // resend.
        codeInput.setText("");
        timer = new Timer();
        // The first tick fires immediately (delay 0), then once per second; each tick moves to the
        // UI thread because it changes views.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tickCountdown();
                    }
                });
            }
        }, 0, 1000);
    }

    private void tickCountdown() {
        // Starting from 30, the first tick shows 29 and the thirtieth tick reaches 0, about 29
        // seconds after the start; that tick hides the counter, shows resend and cancels the
        // timer.
        secondsLeft--;
        if (secondsLeft <= 0) {
            timerText.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);
            timer.cancel();
        } else {
            timerText.setText(getString(R.string.confirmation_text_send_code_again_timer_text, secondsLeft));
        }
    }

    /**
     * Controls are disabled while the register request runs on a new thread, because Call.execute
     * blocks. Success restores INIT and restarts the countdown; a non-success response or an
     * IOException shows the send error.
     */
    protected void resendCode() {
        onInject(CodeState.IN_PROGRESS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    Call<Void> requestCall = ApiClient.service.register(new RegisterRequest(licenseChecker.getDeviceId(), phoneNumber));
                    Response<Void> response = requestCall.execute();
                    if (response != null && response.isSuccessful()) {
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
                if (success) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onInject(CodeState.INIT);
                            startCountdown();
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onInject(CodeState.ERROR);
                            showErrorText(R.string.phone_number_input_error_while_send);
                        }
                    });
                }
            }
        }).start();
    }

    protected void sendCode(final String code) {
        onInject(CodeState.IN_PROGRESS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean requestSuccess = false;
                boolean serverResponse = false;
                try {
                    Call<Void> requestCall = ApiClient.service.confirm(new ConfirmRequest(licenseChecker.getDeviceId(), code));
                    Response<Void> response = requestCall.execute();
                    // isSuccessful is true for any 2xx code and means the code was accepted.
                    if (response != null && response.isSuccessful()) {
                        serverResponse = true;
                    } else {
                        serverResponse = false;
                    }

                    // Codes 200 and 401 count as a reached server. 200 with success finishes the
                    // screen, 401 shows the wrong-code message, and any other code or an
                    // IOException shows the send error.
                    if (response != null && (response.code() == 200 || response.code() == 401)) {
                        requestSuccess = true;
                    } else {
                        requestSuccess = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    requestSuccess = false;
                }
                if (requestSuccess) {
                    if (serverResponse) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The registered flag is saved before finishing with result code
                                // 5, the code the calling screen receives.
                                appSettings.setEvotorSmsRegistered(true);
                                onInject(CodeState.INIT);
                                setResult(5);
                                finish();
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onInject(CodeState.ERROR);
                                showErrorText(R.string.phone_number_input_error_sms_wrong);
                            }
                        });
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onInject(CodeState.ERROR);
                            showErrorText(R.string.phone_number_input_error_while_send);
                        }
                    });
                }
            }
        }).start();
    }

    private void showErrorText(int text) {
        errorText.setText(text);
    }

    /**
     * Called only on the main thread, since it changes views directly.
     */
    private void onInject(CodeState codeState) {
        errorText.setVisibility(codeState == CodeState.ERROR ? View.VISIBLE : View.GONE);
        codeInput.setEnabled(codeState == CodeState.INIT || codeState == CodeState.ERROR);
        acceptButton.setEnabled(codeState == CodeState.INIT || codeState == CodeState.ERROR);
        resendButton.setEnabled(codeState == CodeState.INIT || codeState == CodeState.ERROR);
    }
}
