/*
 * Collects the phone number used to register this device, sends it with the device id to a
 * registration API, and on success hands the number to SmsVerificationActivity. SendState drives
 * the controls through onInject: inputs are usable in INIT and ERROR_SEND, the progress bar shows
 * during IN_PROGRESS, and the error text shows on ERROR_SEND. The network call runs on its own
 * thread and posts its outcome back to the main looper. The screen closes when settings already
 * report SMS registration, or when verification returns one of two result codes.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

import retrofit2.Response;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.api.ApiClient;
import ru.obvonex.tabletpos.engine.api.RegisterRequest;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;
import ru.ixvimex.phoneformatter.PhoneFormatWatcher;
import ru.ixvimex.phoneformatter.PhoneNumberFormatter;

public class EnterPhoneActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private ProgressBar progressBar;
    private TextView connectErrorText;
    private TextView deviceIdText;
    private EditText phoneInput;
    private AppCompatCheckBox agreeCheckBox;
    private Button acceptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_your_phone);

        progressBar = (ProgressBar)findViewById(R.id.progress_bar_send_number);
        connectErrorText = (TextView)findViewById(R.id.text_phone_number_connect_error);
        deviceIdText = (TextView)findViewById(R.id.text_device_id);
        phoneInput = (EditText)findViewById(R.id.input_phone_number);
        agreeCheckBox = (AppCompatCheckBox)findViewById(R.id.checkbox_agree_to_info);
        acceptButton = (Button)findViewById(R.id.button_accept);

        // Tints the indeterminate progress spinner with the app's primary color.
        int color = getResources().getColor(R.color.primary_color);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        // The watcher formats input as it is typed, limited to the two country ids that are also
        // passed to the country lookup and to isValid.
        PhoneFormatWatcher phoneFormatWatcher = new PhoneFormatWatcher(getContext(),
                R.id.country_ru, R.id.country_kg);
        phoneInput.addTextChangedListener(phoneFormatWatcher);

        // The SIM's mobile country code from the configuration picks a calling code; when the
        // field is empty and the code is not, the field is prefilled with a plus sign and that
        // code.
        String location = PhoneNumberFormatter.Factory.create(getContext())
                .getCountryCode(Integer.toString(getResources().getConfiguration().mcc),
                   R.id.country_ru, R.id.country_kg);
        if (TextUtils.isEmpty(phoneInput.getText()) && !TextUtils.isEmpty(location)) {
            phoneInput.setText("+" + location);
        }

        phoneInput.setOnEditorActionListener(this);

        // Both the button and the IME done action go through readStoredOrientation, so validation
        // is shared.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readStoredOrientation();
            }
        });

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE keeps the button's space in the layout; the button is reachable only
                // after the agreement box is checked.
                acceptButton.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });

        deviceIdText.setText(licenseChecker.getDeviceId());
        // Starts in INIT, so the controls are enabled and the progress and error views are hidden.
        onInject(SendState.INIT);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            readStoredOrientation();
            return true;
        }
        return false;
    }

    private void readStoredOrientation() {
        if (PhoneNumberFormatter.Factory.create(getContext()).isValid(phoneInput.getText().toString(), R.id.country_ru, R.id.country_kg)) {
            // Validation runs on the formatted text, then every non-digit is stripped: for
            // example, +7 (912) 345-67-89 becomes 79123456789.
            String phone = phoneInput.getText().toString().replaceAll("\\D", "");
            sendVerificationCode(phone);
        } else {
            phoneInput.setError(getText(R.string.enter_phone_a_input_error));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When registration is already recorded the screen finishes; the focus and keyboard calls
        // below still run.
        if (appSettings.isEvotorSmsRegistered()) {
            finish();
        }
        phoneInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onBackPressed() {
        // Отключаем нажатие на системную кнопку "Назад"
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 is the one sendVerificationCode uses for SmsVerificationActivity. Either
        // accepted result code reports RESULT_OK to the caller and closes the screen, while other
        // results leave it open.
        if (requestCode == 5 && (
                resultCode == 5 || resultCode == 15)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    protected void sendVerificationCode(final String phone) {
        onInject(SendState.IN_PROGRESS);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isVerified = false;
                try {
                    // execute is synchronous, which is why this runs off the main thread. Only a
                    // non-null successful response counts, and an IOException leaves isVerified
                    // false, which leads to ERROR_SEND.
                    Response<Void> result =
                            ApiClient.service.register(new RegisterRequest(licenseChecker.getDeviceId(), phone)).execute();
                    if (result != null && result.isSuccessful()) {
                        isVerified = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (isVerified) {
                    // Views may only be touched on the main thread, so both outcomes post to the
                    // main looper; success resets to INIT before opening the verification screen
                    // with the phone.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onInject(SendState.INIT);

                            Intent intent = new Intent(EnterPhoneActivity.this, SmsVerificationActivity.class);
                            intent.putExtra("phoneNumber", phone);

                            startActivityForResult(intent, 5);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onInject(SendState.ERROR_SEND);
                        }
                    });
                }
            }
        }).start();
    }

    private void onInject(SendState state) {
        phoneInput.setEnabled(state == SendState.INIT || state == SendState.ERROR_SEND);
        acceptButton.setEnabled(state == SendState.INIT || state == SendState.ERROR_SEND);
        agreeCheckBox.setEnabled(state == SendState.INIT || state == SendState.ERROR_SEND);
        progressBar.setVisibility(state == SendState.IN_PROGRESS ? View.VISIBLE : View.GONE);
        connectErrorText.setVisibility(state == SendState.ERROR_SEND ? View.VISIBLE : View.GONE);
    }

    private enum SendState {
        INIT,
        IN_PROGRESS,
        ERROR_SEND
    }
}
