/*
 * Shows and edits the exchange server account. A no-account layout offers register and login, and
 * an account layout shows the login, key and point with upload and reset actions; which one is
 * visible depends on whether a login is stored. Each action opens a dialog whose validator queues
 * an asynchronous Retrofit call behind a wait dialog. A successful response writes credentials,
 * point id or point name into the shared AppSettings singleton, may restart auto exchange, and
 * calls updateView to redraw from those settings. The login chain runs authorize, then
 * createAccount if authorize gets a 404, then fetchPoints, showPointSelection and selectPoint,
 * while the presenter built in onViewReady handles the upload and load confirmations.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;

import java.io.UnsupportedEncodingException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.apache.commons.validator.routines.EmailValidator;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.engine.exchange.document.ExchangeAccessStorage;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeApi;
import ru.obvonex.tabletpos.engine.integration.api.ExchangeClient;
import ru.obvonex.tabletpos.engine.integration.api.RetrofitApi;
import ru.obvonex.tabletpos.engine.integration.api.model.KeyResponse;
import ru.obvonex.tabletpos.engine.integration.api.model.Pos;
import ru.obvonex.tabletpos.engine.integration.api.model.PosRef;
import ru.obvonex.tabletpos.engine.integration.api.model.Registration;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog;
import ru.obvonex.tabletpos.ui.dialog.TwoValueDialog;
import ru.obvonex.tabletpos.ui.dialog.WaitDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;
import ru.evotor.utils.KeyboardUtils;

/**
 * Настройки доступа к учетной записи MS сервера.
 */
public class MSExchangeAccessSettingsFragment extends BaseFragment {

    /**
     * Used only to build the ExchangeAccessStorage handed to the presenter in onViewReady.
     */
    ExchangeApi integrationSettings;

    /**
     * Retrofit client behind every request on this screen: fetching and creating the admin key,
     * registration, listing points and assigning a point.
     */
    RetrofitApi exchangeApi;

    /**
     * Shown only when no login is stored. updateView always sets this layout and layoutWithAccount
     * to opposite visibilities, so exactly one of them is visible.
     */
    @Bind(R.id.layout_without_account)
    ViewGroup layoutWithoutAccount;

    @Bind(R.id.button_has_not_account)
    Button btnHasNotAccount;

    @Bind(R.id.button_has_account)
    Button btnHasAccount;

    @Bind(R.id.layout_with_account)
    ViewGroup layoutWithAccount;

    /**
     * The three rows below show the stored login, key and point name. editAuthKey and editPoint
     * open password dialogs when tapped, while editLogin gets no click listener in this class.
     */
    @Bind(R.id.login)
    TwoLineClickableTextSetting editLogin;

    @Bind(R.id.auth_key)
    TwoLineClickableTextSetting editAuthKey;

    @Bind(R.id.point)
    TwoLineClickableTextSetting editPoint;

    /**
     * Its caption switches between continue and new upload, depending on whether the session has
     * an unfinished upload.
     */
    @Bind(R.id.button_upload_commodities)
    Button btnUploadCommodities;

    @Bind(R.id.button_reset)
    Button btnReset;

    /**
     * Created in onViewReady. Its ActionCallback is how it asks this fragment to redraw.
     */
    private ExchangeSettingsActions presenter;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_ms_exchange_access;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {

        // The callback only runs updateView, so whenever the presenter invokes it the screen is
        // re-read from AppSettings.
        presenter = new ExchangeSettingsActions(sessionManager, this, new ExchangeSettingsActions.ActionCallback() {
            @Override public void run() {
                updateView();
            }
        }, new ExchangeAccessStorage(getContext(), integrationSettings));
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Listeners are attached only while wasResumed is false. updateView runs on every load, so
        // settings changed elsewhere are shown on return.
        if(!wasResumed) {
            bindClickListeners();
        }
        updateView();
    }

    /**
     * Регистрация слушателей для нужных View.
     */
    private void bindClickListeners() {
        btnHasAccount.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showLoginDialog();
            }
        });

        btnHasNotAccount.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showRegisterDialog();
            }
        });

        editAuthKey.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showChangeAuthKeyDialog();
            }
        });

        editPoint.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A point can only be picked after the password is typed, because the point list
                // request uses basic auth built from the stored login and that password. The true
                // argument makes a chosen point lead to the presenter's load confirmation.
                SingleValueDialog dlg = createPasswordDialog(getString(R.string.ms_exchange_settings_access_f_input_password_for_select_point_template));

                dlg.setCallback(new SingleValueDialog.Validator() {
                    @Override public boolean validate(String value) {
                        // When the value is null no request is sent. The validator returns true
                        // either way, so this dialog never rejects input.
                        if(value != null) {
                            fetchPoints(value, true);
                        }
                        return true;
                    }
                });
                dlg.show();
            }
        });

        btnUploadCommodities.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Upload requires a configured client. An unfinished upload is resumed without
                // reset; otherwise the presenter first asks for confirmation of a fresh upload.
                if(ExchangeClient.isConfigured()) {

                    if (sessionManager.hasUnfinishedUpload()) {
                        presenter.runUploadWithoutReset();
                    } else {
                        presenter.confirmUploadFirst();
                    }
                } else {
                    showMessage(R.string.ms_exchange_settings_access_f_no_account_to_upload_commodities);
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                confirmReset();
            }
        });
    }

    /**
     * Отображение окна ввода логина и пароля.
     */
    private void showLoginDialog() {
        final TwoValueDialog dlg = new TwoValueDialog(getActivity(), getString(R.string.ms_exchange_settings_access_f_login_dialog_header), "", "");
        dlg.setLabel(TwoValueDialog.Field.FIRST, getString(R.string.ms_exchange_settings_access_f_login_dialog_login));
        dlg.setLabel(TwoValueDialog.Field.SECOND, getString(R.string.ms_exchange_settings_access_f_login_dialog_password));
        dlg.setInputType(TwoValueDialog.Field.SECOND, InputType.STRING_PASSWORD);

        dlg.setCallback(new TwoValueDialog.PairValidator() {
            @Override public boolean validate(final String login, final String password) {
                boolean result = true;
                // Both values null are accepted with no request.
                if (login == null && password == null) {
                    return true;
                }
                // The checks stop at the first empty field, so only one error is shown at a time.
                // For example, a login of two spaces marks the login field even when the password
                // is empty too.
                if(login == null || login.trim().isEmpty()) {
                    dlg.setError(TwoValueDialog.Field.FIRST, getString(R.string.ms_exchange_settings_access_f_login_dialog_empty_login));
                    result = false;
                } else if(password == null || password.trim().isEmpty()) {
                    dlg.setError(TwoValueDialog.Field.SECOND, getString(R.string.ms_exchange_settings_access_f_login_dialog_empty_password));
                    result = false;
                }
                if(!result) {
                    return false;
                }

                // The validator returns true as soon as the request is queued, without waiting for
                // the server. On success the points are fetched with the same password, so a login
                // continues straight into point selection with loadAfterSelect true.
                authorize(login, password, new AuthorizedListener() {
                    @Override public void onAuthorized() {
                        fetchPoints(password, true);
                    }
                });
                return result;
            }
        });

        dlg.show();
    }

    /**
     * Авторизация на сервере через авторизационные данные. При успешной авторизации будут сохранены
     * ключ и логин в настройках.
     * @param login логин
     * @param password пароль
     * @param callback функция, которая будет вызвана при успешной авторизации.
     */
    private void authorize(final String login, final String password, final AuthorizedListener callback) {
        final WaitDialog dlg = new WaitDialog(getActivity(), getString(R.string.wait_send_request_to_server));
        dlg.show();
        final String basicAuth = buildBasicAuth(login, password);

        exchangeApi.getAdminKey(basicAuth).enqueue(new Callback<KeyResponse>() {
            @Override public void onResponse(Call<KeyResponse> call, Response<KeyResponse> response) {
                // The wait dialog is dismissed first in both callbacks, so it never outlives the
                // request.
                dlg.dismiss();
                if(response.isSuccessful()) {
                    String key = response.body().getKey();

                    AppSettings sps = AppSettings.getInstance();
                    // Settings are written, exchange restarted and the view redrawn only when
                    // areEqual reports that the returned key differs from the stored one. The
                    // callback runs even when the key is unchanged, so the chain still moves on.
                    if(!KeyboardUtils.areEqual(key, sps.getMsAuthKey())) {

                        sps.setMsCredentials(login, key); // нужно сохранять настройки

                        if(sps.isAutoExchangeEnabled()) {
                            ExchangeController.restartExchange(getActivity());
                        }
                        updateView();
                    }

                    if(callback != null) {
                        callback.onAuthorized();
                    }

                } else {
                    // логин неактивен и его нужно зарегистрировать
                    if(response.code() == 404) {
                        // createAccount receives the same credentials and callback, so a first
                        // login both creates the account and continues to the callback's next
                        // step. Any other error status is shown as a built message instead.
                        createAccount(login, password, callback);
                    } else {
                        showMessage(ExchangeClient.buildErrorMessage(response, getActivity()));
                    }
                }
            }

            @Override public void onFailure(Call<KeyResponse> call, Throwable t) {
                dlg.dismiss();
                // A network failure shows the throwable's message in the error template, and the
                // callback is not called.
                showMessage(String.format(getString(R.string.ms_exchange_settings_access_f_unexpected_error_template),
                        t.getMessage()));
            }
        });
    }

    /**
     * Отправка в MS запроса на создание аккаунта с указаными логином и паролем.
     * @param login логин для создаваемого аккакнта
     * @param password пароль для создаваемого аккакнта
     * @param callback функция, которая будет вызвана при успешном создании аккаунта.
     */
    private void createAccount(final String login, final String password, final AuthorizedListener callback) {
        final WaitDialog dlg = new WaitDialog(getActivity(), getString(R.string.wait_send_request_to_server));
        dlg.show();
        // Follows the success branch of authorize but calls createAdminKey. Unlike authorize, it
        // stores a changed key without restarting auto exchange.
        exchangeApi.createAdminKey(buildBasicAuth(login, password)).enqueue(new Callback<KeyResponse>() {
            @Override public void onResponse(Call<KeyResponse> call, Response<KeyResponse> response) {
                dlg.dismiss();
                if(response.isSuccessful()) {
                    KeyResponse body = response.body();

                    AppSettings sps = AppSettings.getInstance();
                    if(!KeyboardUtils.areEqual(body.getKey(), sps.getMsAuthKey())) {
                        sps.setMsCredentials(login, body.getKey());
                        updateView();
                    }
                    if(callback != null) {
                        callback.onAuthorized();
                    }
                } else {
                    showMessage(ExchangeClient.buildErrorMessage(response, getActivity()));
                }
            }
            @Override public void onFailure(Call<KeyResponse> call, Throwable t) {
                dlg.dismiss();
                showMessage(String.format(getString(R.string.ms_exchange_settings_access_f_unexpected_error_template),
                        t.getMessage()));
            }
        });
    }

    /**
     * Показ окна регистрации.
     */
    private void showRegisterDialog() {
        final SingleValueDialog dlg = new SingleValueDialog(getActivity(), R.string.ms_exchange_settings_access_f_register_dialog_header, "", null);
        dlg.setLabel(getString(R.string.ms_exchange_settings_access_f_register_email));
        dlg.setCallback(new SingleValueDialog.Validator() {
            @Override public boolean validate(final String value) {
                if(value != null) {
                    // The address is checked locally before any request. This is the only path in
                    // this validator that returns false, which keeps the error shown on the
                    // dialog.
                    boolean validEmail = EmailValidator.getInstance().isValid(value);
                    if(!validEmail) {
                        dlg.setErrorResource(R.string.wrong_email);
                        return false;
                    }

                    final WaitDialog dlgWait = new WaitDialog(getActivity(), getString(R.string.wait_send_register_request_to_server));

                    dlgWait.show();
                    exchangeApi.register(value, "atoms_mobile").enqueue(new Callback<Registration>() {
                        @Override public void onResponse(Call<Registration> call, Response<Registration> response) {
                            dlgWait.dismiss();

                            if(response.isSuccessful()) {
                                Registration data = response.body();

                                AppSettings sps = AppSettings.getInstance();
                                // One successful registration stores the login (the returned uid),
                                // key, point id and point name, so no separate point selection is
                                // needed. When the name is null the id's text is used: pos 17 with
                                // no name is shown as "17".
                                sps.setMsCredentials(data.getUid(), data.getKey());
                                sps.setMsPointId(data.getPos());
                                sps.setMsPointName(data.getName() == null ? String.valueOf(data.getPos()) : data.getName());

                                if(sps.isAutoExchangeEnabled()) {
                                    ExchangeController.restartExchange(getActivity());
                                }

                                // The upload offer runs only after the user closes this
                                // message, not right after the response.
                                showMessage(String.format(getString(R.string.ms_exchange_settings_access_f_password_sent_to_email), value), new InfoMessageDialog.OnCloseListener() {
                                    @Override public void onClosed() {
                                        presenter.confirmUploadAfterRegister();
                                    }
                                });
                                // Runs as soon as showMessage returns, not when the message is
                                // closed.
                                updateView();
                            } else {
                                showMessage(ExchangeClient.buildErrorMessage(response, getActivity()));
                            }
                        }

                        @Override public void onFailure(Call<Registration> call, Throwable t) {
                            dlgWait.dismiss();
                            showMessage(String.format(getString(R.string.ms_exchange_settings_access_f_unexpected_error_template),
                                    t.getMessage()));
                        }
                    });
                }

                return true;
            }
        });
        dlg.show();
    }


    /**
     * Показ окна ввода пароля для получения ключа по логину и паролю.
     */
    private void showChangeAuthKeyDialog() {
        SingleValueDialog dlg = createPasswordDialog(getString(R.string.ms_exchange_settings_access_f_input_password_for_get_auth_key_template));

        final AppSettings sps = AppSettings.getInstance();

        dlg.setCallback(new SingleValueDialog.Validator() {
            @Override public boolean validate(String value) {
                if(value != null) {
                    // Re-authorizes with the stored login and the typed password. authorize stores
                    // the key only if it changed, but success is reported either way, and a 404
                    // also goes through createAccount before the message appears.
                    authorize(sps.getMsLogin(), value, new AuthorizedListener() {
                        @Override public void onAuthorized() {
                            showMessage(R.string.ms_exchange_settings_access_f_auth_key_updated);
                        }
                    });
                }
                return true;
            }
        });
        dlg.show();
    }

    /**
     * Диалоговое меню с полем для ввода пароля.
     * @param template сообщение окна.
     * @return диалогове окно.
     */
    private SingleValueDialog createPasswordDialog(String template) {
        AppSettings sps = AppSettings.getInstance();

        // The template gets the stored login as its only format argument. A template without a
        // placeholder just ignores it, since String.format skips extra arguments.
        SingleValueDialog dlg = new SingleValueDialog(getActivity(), String.format(template, sps.getMsLogin()), "", null);
        dlg.setInputType(InputType.STRING_PASSWORD);
        return dlg;
    }

    /**
     * Запрос списка точек с сервера. При ответе сервера будет показан окно выбора точки.
     * @param password пароль
     * @param loadAfterSelect нужно либо не нужно загружать товары после выбора точки
     */
    private void fetchPoints(final String password, final boolean loadAfterSelect) {
        final AppSettings sps = AppSettings.getInstance();

        final WaitDialog waitDialog = new WaitDialog(getActivity(), getString(R.string.wait_send_request_to_server));
        waitDialog.show();
        exchangeApi.getPositions(buildBasicAuth(sps.getMsLogin(), password)).enqueue(new Callback<List<Pos>>() {
            @Override public void onResponse(Call<List<Pos>> call, Response<List<Pos>> response) {
                waitDialog.dismiss();
                if(response.isSuccessful()) {
                    final List<Pos> list = response.body();
                    // An empty list ends the flow with a message; only a non-empty list opens the
                    // picker.
                    if(list.isEmpty()) {
                        showMessage(R.string.ms_exchange_settings_access_f_points_not_found);
                    } else {
                        showPointSelection(list, password, loadAfterSelect);
                    }
                } else {
                    showMessage(ExchangeClient.buildErrorMessage(response, getActivity()));
                }
            }

            @Override public void onFailure(Call<List<Pos>> call, Throwable t) {
                waitDialog.dismiss();
                showMessage(String.format(getString(R.string.ms_exchange_settings_access_f_unexpected_error_template),
                        t.getMessage()));
            }
        });
    }

    /**
     * Показывает список точек для выбора пользователем одной.
     * @param points список точек
     * @param password пароль
     * @param loadAfterSelect true - нужно загрузить товары после выбора точки; false - не загружать
     */
    private void showPointSelection(final List<Pos> points, final String password, final boolean loadAfterSelect) {

        // определим что выбрано
        final Long storePointId = AppSettings.getInstance().getMsPointId();
        // Preselects the point whose id equals the stored point id, and points with a null id are
        // skipped. With a stored id of 5 and point ids null, 3 and 5, the third is preselected; if
        // nothing matches, the picker opens with null.
        Pos selectedPoint = null;

        for(Pos next : points) {
            if(next.getId() != null && next.getId().equals(storePointId)) {
                selectedPoint = next;
                break;
            }
        }

        // The picker gets an array copy of the list, and the chosen index is mapped back through
        // itemAt on this same dialog.
        final ItemPickerDialog<Pos> dlg = new ItemPickerDialog<>(getActivity(), getString(R.string.ms_exchange_settings_access_f_select_point),
                points.toArray(new Pos[points.size()]));

        dlg.setCallback(new ListSelectDialog.ResultListener() {
            @Override public void onSelected(Integer selectedIndex) {
                // A null index sends no request.
                if(selectedIndex != null) {
                    Pos selectedPoint = dlg.itemAt(selectedIndex);
                    selectPoint(selectedPoint, password, loadAfterSelect);
                }
            }
        });
        dlg.show(selectedPoint);
    }

    /**
     * Выбор пользователем точки.
     * @param point выбраная точка
     * @param password пароль
     * @param loadAfterSelect нужно либо не нужно загражать товары сразу же после выбора точки
     */
    private void selectPoint(final Pos point, final String password, final boolean loadAfterSelect) {
        final AppSettings sps = AppSettings.getInstance();
        final WaitDialog waitDialog = new WaitDialog(getActivity(), getString(R.string.wait_send_request_to_server));

        waitDialog.show();
        // The point is assigned by its uuid with basic auth from the stored login. The id that
        // gets saved comes from the response, while the name comes from the chosen Pos.
        exchangeApi.assignAdmin(buildBasicAuth(sps.getMsLogin(), password), point.getUuid()).enqueue(new Callback<PosRef>() {
            @Override public void onResponse(Call<PosRef> call, Response<PosRef> response) {
                waitDialog.dismiss();
                if(response.isSuccessful()) {
                    PosRef posRef = response.body();
                    // When both the returned id and the name already match the stored ones,
                    // nothing is written, exchange is not restarted, and no load is offered,
                    // because the load confirmation sits inside this check. Reselecting the
                    // current point therefore does nothing after the request.
                    if(!KeyboardUtils.areEqual(posRef.getPos(), sps.getMsPointId()) ||
                            !KeyboardUtils.areEqual(point.getName(), sps.getMsPointName())) {
                        sps.setMsPointId(posRef.getPos());
                        sps.setMsPointName(point.getName());
                        updateView();
                        if(sps.isAutoExchangeEnabled()) {
                            ExchangeController.restartExchange(getActivity());
                        }
                        if(loadAfterSelect) {
                            presenter.confirmLoadData();
                        }
                    }
                } else {
                    showMessage(ExchangeClient.buildErrorMessage(response, getActivity()));
                }
            }

            @Override public void onFailure(Call<PosRef> call, Throwable t) {
                waitDialog.dismiss();
                showMessage(String.format(getString(R.string.ms_exchange_settings_access_f_unexpected_error_template), t.getMessage()));
            }
        });
    }

    /**
     * Показ окна подтверждения сброса учетной записи.
     */
    private void confirmReset() {

        YesNoDialog dlg = new YesNoDialog(getActivity(), R.string.ms_exchange_settings_access_f_are_you_really_want_to_reset_data, new YesNoDialog.ResultCallback() {
            @Override
            public void onResult(Boolean result) {
                // Only an explicit true resets; null or false leave the account as it is.
                if (result != null && result) {
                    resetAccount();
                }
            }
        });
        dlg.show();
    }

    /**
     * Сброс учетной записи.
     */
    private void resetAccount() {
        // The client session is cleared first, so a restarted auto exchange and the following
        // updateView both see the cleared state.
        ExchangeClient.clearSession();
        if(AppSettings.getInstance().isAutoExchangeEnabled()) {
            ExchangeController.restartExchange(getActivity());
        }
        updateView();
    }

    /**
     * Синхронизация представления с данными.
     */
    private void updateView() {
        AppSettings s = AppSettings.getInstance();

        String login = s.getMsLogin();

        // A login of only spaces counts as no login: "  " shows the no-account layout with an
        // empty login row.
        if(login != null && !login.trim().isEmpty()) {
            editLogin.setSecondaryText(login);
            layoutWithAccount.setVisibility(View.VISIBLE);
            layoutWithoutAccount.setVisibility(View.GONE);
        } else {
            editLogin.setSecondaryText("");
            layoutWithAccount.setVisibility(View.GONE);
            layoutWithoutAccount.setVisibility(View.VISIBLE);
        }

        String key = s.getMsAuthKey();
        // A null or empty key or point name shows a placeholder string instead of a blank row.
        // Unlike the login check, these checks do not trim.
        editAuthKey.setSecondaryText(key == null || key.isEmpty() ? getString(R.string.ms_exchange_settings_access_f_empty_auth_key) : key);

        String point = s.getMsPointName();
        editPoint.setSecondaryText(point == null || point.isEmpty() ?  getString(R.string.ms_exchange_settings_access_f_empty_point) : point);

        int textId;
        // The caption follows the same hasUnfinishedUpload test the upload button uses to choose
        // between resuming and asking for a fresh upload.
        if(sessionManager.hasUnfinishedUpload()) {
            textId =  R.string.ms_exchange_settings_access_f_btn_continue_upload_commodities;
        } else {
            textId =  R.string.ms_exchange_settings_access_f_btn_new_upload_commodities;
        }
        btnUploadCommodities.setText(getContext().getResources().getString(textId));
    }

    /**
     * Создание токена авторизации.
     * @param login логин
     * @param password пароль
     * @return токен безопасности
     */
    private String buildBasicAuth(String login, String password) {
        // Builds an HTTP Basic Authorization value. Login "a" and password "b" give "a:b", whose
        // UTF-8 bytes encode to "YTpi", so the result is "Basic YTpi". NO_WRAP keeps line breaks
        // out of the header value. A null login or password becomes the text "null" through
        // concatenation, and if the encoding throws, the empty initial value is returned.
        String result = "";
        try {
            String credentials = login + ":" + password;
            String base64 = Base64.encodeToString(credentials.getBytes("UTF-8"),
                    Base64.NO_WRAP);
            result = "Basic " + base64;
        } catch (UnsupportedEncodingException e) {
            // кодировка UTF-8 всегда доступна
        }
        return result;
    }
    /**
     * Continuation run after authorize or createAccount succeeds. Every caller in this class
     * passes a non-null listener, even though both methods check for null.
     */
    private interface AuthorizedListener {
        public void onAuthorized();
    }

    @Override
    protected void onInjected() {
        // Asks the application component's fragment component to inject this fragment.
        getAppComponent().fragmentComponent().inject(this);
    }
}
