/*
 * Login screen for a single user whose id arrives in the launching intent: the entered secret is
 * checked through SessionManager. The activity finishes with RESULT_OK on success, or with result
 * code 102 when the user presses Cancel or Back. A wrong secret clears the field and shows an
 * access-denied message, and the keyboard comes back when that message closes.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.screen.base.BaseNestedActivity;

/**
 * Окно авторизации
 */
public class LoginActivity extends BaseNestedActivity {

    private EditText secretEdit = null;
    private Item user = null;
    /**
     * -1 when the launching intent has no userId extra.
     */
    private long userId;
    private View loginView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is set before any base-class setup runs.
        userId = getIntent().getLongExtra("userId", -1l);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent() {
        // With an unknown id this is null, and then neither the note text nor the login handler is
        // set up; only Cancel works.
        user = DictionaryRepository.getInstance().getItemById(userId);

        loginView = LayoutInflater.from(this).inflate(R.layout.activity_login, arenaLayout);

        if (loginView != null) {
            secretEdit = (EditText) loginView.findViewById(R.id.edit_secret);

            if (user != null) {
                // Вывести коментарий
                TextView note = (TextView) loginView.findViewById(R.id.text_head_notes);
                Resources res = getResources();
                note.setText(String.format(res.getString(R.string.act_login_text_head_notes_tmpl), user.getName()));

                // Настройка обработчика событий в нажатии на кнопку "Вход"
                Button loginButton = (Button) loginView.findViewById(R.id.button_login);
                loginButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This local userId holds the user's code, not the numeric field
                                // of the same name; makeToken turns the password into a token
                                // before authenticate sees it.
                                String userId = user.getCode();
                                String userPwd = secretEdit.getText().toString();

                                if (SessionManager.getInstance().authenticate(userId,
                                        SessionManager.makeToken(userPwd))) {
                                    hideSoftKeyboard();

                                    Intent resultIntent = new Intent();
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    finish();
                                } else {
                                    // Выдать ошибку
                                    secretEdit.setText("");

                                    // The keyboard is hidden while the message is up and brought
                                    // back in the dialog's close callback.
                                    hideSoftKeyboard();

                                    InfoMessageDialog dialog = new InfoMessageDialog(LoginActivity.this,
                                            getResources().getString(R.string.act_login_msg_access_denied),
                                            new InfoMessageDialog.OnCloseListener() {
                                                @Override
                                                public void onClosed() {
                                                    showSoftKeyboard();
                                                }
                                            });
                                    dialog.show();
                                }
                            }
                        }
                );
            }

            // Настройка обработчика событий в нажатии на кнопку "Отмена"
            Button logoutButton = (Button) loginView.findViewById(R.id.button_cancel);
            logoutButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideSoftKeyboard();

                            Intent resultIntent = new Intent();
                            // 102 is the cancel result, also returned by onBackPressed, so the
                            // caller sees Cancel and Back the same way.
                            setResult(102, resultIntent);
                            finish();
                        }
                    }
            );
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard();

        Intent resultIntent = new Intent();
        setResult(102, resultIntent);

        finish();
    }

    @Override
    protected Integer getCaptionResId() {
        return R.string.act_login_caption;
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses loginView's window token, so it relies on initContent having inflated the layout.
        imm.hideSoftInputFromWindow(loginView.getWindowToken(), 0);
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than forcing it on; it shows the
        // keyboard here because the failure path hides it just before the message dialog.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
