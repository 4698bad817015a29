/*
 * Settings screen that links the till to a remote account and then walks the user through choosing
 * its company, storage and cash and cashless accounts. Login or registration runs an
 * IntegrationClient call inside a NetworkTask and stores the login and user token in AppSettings.
 * The setup then goes from showPosition to showCompanyDialog or createCompany, then chooseStorage,
 * showStorageDialog, chooseAccounts, showAccountDialog and finally onActionDone, and each step
 * reads the token and company id back from AppSettings. Every successful server step writes
 * AppSettings and calls refreshViews, which redraws the screen from AppSettings alone. The
 * AccessAction passed down the chain decides at the end whether a commodity upload is offered.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.validator.routines.EmailValidator;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.exception.AppException;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.async.NetworkTask;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.engine.exchange.document.YclientsExchange;
import ru.obvonex.tabletpos.engine.integration.api2.IntegrationClient;
import ru.obvonex.tabletpos.engine.integration.api2.RetrofitErrorFormatter;
import ru.obvonex.tabletpos.engine.integration.model.Account;
import ru.obvonex.tabletpos.engine.integration.model.NamedEntry;
import ru.obvonex.tabletpos.engine.integration.model.NamedOption;
import ru.obvonex.tabletpos.engine.integration.response.AuthResponse;
import ru.obvonex.tabletpos.engine.integration.response.TokenResponse;
import ru.obvonex.tabletpos.engine.validation.PhoneValidator;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.SetValuesDialog;
import ru.obvonex.tabletpos.ui.dialog.TwoValueDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

public class YClientsExchangeAccessSettingsFragment extends BaseFragment {

    @Bind(R.id.layout_without_account)
    ViewGroup layoutWithoutAccount;

    @Bind(R.id.layout_with_account)
    ViewGroup layoutWithAccount;

    @Bind(R.id.login)
    TwoLineClickableTextSetting editLogin;

    @Bind(R.id.button_reset)
    Button btnReset;

    @Bind(R.id.company)
    TwoLineClickableTextSetting editCompany;

    @Bind(R.id.storage)
    TwoLineClickableTextSetting editStorage;

    @Bind(R.id.accounts)
    TwoLineClickableTextSetting editAccounts;

    @Bind(R.id.button_upload_commodities)
    Button btnUploadCommodities;

    @Inject
    IntegrationClient client;

    @Inject
    RetrofitErrorFormatter errorFormatter;

    /**
     * Handles the commodity-upload confirmations; it is created in onViewReady with a callback
     * that redraws this screen.
     */
    private ExchangeSettingsActions actions;
    /**
     * The same object passed to setHost, kept as an AccessHost; refreshViews and onActionDone call
     * it, so setHost must run before either of them.
     */
    private AccessHost host;

    public interface AccessHost extends ScreenAction {

        /**
         * Controls both whether the upload button is shown and whether a finished login or
         * registration goes on to offer an upload.
         */
        boolean canUploadCommodities();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_yclients_exchange_access;
    }


    @Override
    protected void onViewReady(LayoutInflater inflater, View view, Bundle data) {
        // для кнопок выгрузки номенклатуры
        actions = new ExchangeSettingsActions(sessionManager, this,
                new ExchangeSettingsActions.ActionCallback() {
                    @Override
                    public void run() {
                        refreshViews();
                    }
                }, new YclientsExchange(getContext(), client, errorFormatter));
    }

    @Override
    public void setHost(ScreenAction host) {
        super.setHost(host);
        // The cast throws ClassCastException if the host does not implement AccessHost.
        this.host = (AccessHost) host;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Listeners are attached only while wasResumed is false, so a later reload does not attach
        // them again; the views are redrawn on every load.
        if (!wasResumed) {
            bindClickListeners();
        }
        refreshViews();
    }

    /**
     * The company, storage and accounts fields start the same steps as the setup chain but pass
     * EDIT, so the chain ends without offering an upload.
     */
    private void bindClickListeners() {
        // кнопка "сброс"
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmReset();
            }
        });

        // кнопка выгрузки номенклатуры
        btnUploadCommodities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload starts only when AppSettings reports the account as configured; otherwise
                // a message explains that there is no account yet.
                if (AppSettings.getInstance().isYclientsConfigured()) {
                    actions.confirmUploadFirst();
                } else {
                    showMessage(R.string.ms_exchange_settings_access_f_no_account_to_upload_commodities);
                }
            }
        });

        // поле компании
        editCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPosition(AccessAction.EDIT);
            }
        });

        // поле склада
        editStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseStorage(AccessAction.EDIT);
            }
        });

        // счета
        editAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseAccounts(AccessAction.EDIT);
            }
        });
    }

    /**
     * У администратора уже есть учетка
     */
    @OnClick(R.id.button_has_account)
    void setAccount() {
        // Both fields start empty, and the second one is shown as a password field.
        final TwoValueDialog dialog = new TwoValueDialog(getActivity(),
                getString(R.string.yclients_exchange_settings_access_f_login_dialog_header), "", "");
        dialog.setLabel(TwoValueDialog.Field.FIRST, getString(R.string.yclients_exchange_settings_access_f_login_dialog_login));
        dialog.setLabel(TwoValueDialog.Field.SECOND, getString(R.string.yclients_exchange_settings_access_f_login_dialog_password));
        dialog.setInputType(TwoValueDialog.Field.SECOND, InputType.STRING_PASSWORD);

        dialog.setCallback(new TwoValueDialog.PairValidator() {
            @Override
            public boolean validate(final String login, final String password) {
                // When both values are null, the validator returns true without logging in, so the
                // dialog just closes. Otherwise both must be non-blank after trimming: a login of
                // "  " puts an error on the first field and returns false, which keeps the dialog
                // open.
                if (login != null || password != null) {
                    if (login == null || login.trim().isEmpty()) {
                        // пустой логин
                        dialog.setError(TwoValueDialog.Field.FIRST, getString(R.string.yclients_exchange_settings_access_f_login_dialog_empty_login));
                        return false;
                    }

                    if (password == null || password.trim().isEmpty()) {
                        // пустой пароль
                        dialog.setError(TwoValueDialog.Field.SECOND, getString(R.string.yclients_exchange_settings_access_f_login_dialog_empty_password));
                        return false;
                    }

                    // The login starts in the background and the dialog closes at once on the true
                    // below, before the server answers; the login is sent untrimmed.
                    loginWith(login, password);
                }

                return true;
            }
        });

        dialog.show();
    }

    /**
     * doWork gets a token from client.authenticate; onResult saves the login with the token and
     * goes straight to the company step marked LOGIN.
     */
    private void loginWith(final String login, final String password) {
        new NetworkTask(getContext()) {
            @Override
            public Object doWork() throws IOException, AppException {
                return loadToken();
            }

            @Override
            public void onResult(Object data) {
                saveToken((TokenResponse) data);
            }

            public TokenResponse loadToken() throws IOException, AppException {
                return client.authenticate(login, password);
            }

            public void saveToken(final TokenResponse result) {
                // The login is stored exactly as typed, and any non-blank stored login makes
                // refreshViews switch to the with-account layout.
                AppSettings.getInstance().setYclientsCredentials(login, result.getUserToken());

                showPosition(AccessAction.LOGIN);
            }
        }.execute();
    }

    /**
     * У администратора еще нет учетки
     */
    @OnClick(R.id.button_has_not_account)
    void showRegisterDialog() {
        // Three inputs in this order: email, phone and a name of at most 100 characters.
        final List<SetValuesDialog.ValueItem> list = new LinkedList<>();

        final SetValuesDialog.ValueItem emailItem = new SetValuesDialog.ValueItem(getString(R.string.yclients_exchange_settings_access_f_register_email), "");
        emailItem.setInputType(InputType.STRING);
        list.add(emailItem);

        final SetValuesDialog.ValueItem phoneItem = new SetValuesDialog.ValueItem(getString(R.string.yclients_exchange_settings_access_f_register_phone), "");
        phoneItem.setInputType(InputType.PHONE);
        list.add(phoneItem);

        final SetValuesDialog.ValueItem nameItem = new SetValuesDialog.ValueItem(getString(R.string.yclients_exchange_settings_access_f_register_name), "");
        nameItem.setInputType(InputType.STRING);
        nameItem.setMaxLength(100);
        list.add(nameItem);

        final SetValuesDialog.Validator validator = new SetValuesDialog.Validator() {
            @Override
            public boolean allowCancel() {
                return true;
            }

            @Override
            public boolean allowOk() {
                // Email is checked first, then phone; only the first field that fails gets an
                // error, and returning false keeps the dialog open.
                if (!EmailValidator.getInstance().isValid(emailItem.getText())) {
                    emailItem.setErrorRes(R.string.wrong_email);
                } else {
                    // The phone is validated and sent in the form returned by stripNonPhoneChars,
                    // not as it was typed.
                    String strippedPhone = MoneyFormatter.stripNonPhoneChars(phoneItem.getText());
                    String validatePhoneMess = PhoneValidator.getInstance().validatePhone(getResources(), strippedPhone);

                    // validatePhone returns null for a valid number, or a message that is shown on
                    // the phone field.
                    if (validatePhoneMess != null) {
                        phoneItem.setError(validatePhoneMess);
                    } else {
                        registerAccount(emailItem.getText(), strippedPhone, nameItem.getText());
                        return true;
                    }
                }

                return false;
            }
        };

        new SetValuesDialog(getActivity(), R.string.yclients_exchange_settings_access_f_register_dialog_header, list, validator)
                .show();
    }

    /**
     * Registers with email, stripped phone and name; on success the email becomes the stored
     * login, paired with the returned user token.
     */
    private void registerAccount(final String email, final String strippedPhone, final String name) {
        new NetworkTask(getContext()) {
            @Override
            public Object doWork() throws IOException, AppException {
                return loadAccount();
            }

            @Override
            public void onResult(Object data) {
                saveAccount((AuthResponse) data);
            }

            public AuthResponse loadAccount() throws IOException, AppException {
                return client.registerByEmail(email, strippedPhone, name);
            }

            public void saveAccount(final AuthResponse result) {
                AppSettings.getInstance().setYclientsCredentials(email, result.getUserToken());

                // отображаем данные, рекомендуем загрузить номенклатуру
                refreshViews();
                // Registration goes into the same company chain as login, but REGISTRATION makes
                // the last step offer an upload after registering.
                showPosition(AccessAction.REGISTRATION);
            }
        }.execute();
    }

    //---------------------------------------------------------------------------
    // позиция

    private void showPosition(final AccessAction action) {
        // Needs a stored user token; an empty one stops the chain with an authentication message
        // before any request.
        final String token = AppSettings.getInstance().getYclientsUserToken();
        if (token.isEmpty()) {
            showMessage(R.string.yclients_exchange_settings_access_f_error_need_user_auth);
            return;
        }

        new NetworkTask(getContext()) {
            @Override
            public Object doWork() throws IOException, AppException {
                return loadCompanies();
            }

            @Override
            public void onResult(Object data) {
                handleCompanies((List<NamedEntry>) data);
            }

            public List<NamedEntry> loadCompanies() throws IOException, AppException {
                return client.getCompaniesList(token, true);
            }

            public void handleCompanies(final List<NamedEntry> companies) {
                // An account with no companies goes to creating one; otherwise the user picks from
                // the list.
                if (companies.isEmpty()) {
                    createCompany(action);
                } else {
                    // показываем
                    showCompanyDialog(companies, action);
                }
            }
        }.execute();
    }

    private void showCompanyDialog(final List<NamedEntry> companies, final AccessAction action) {
        // Lists the loaded companies; a pick saves the company locally at once, with no server
        // call, and then moves on to the storage step.
        final ItemPickerDialog dialog = new ItemPickerDialog(getContext(),
                getString(R.string.yclients_exchange_settings_access_f_select_company_dialog_header),
                companies);
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer which) {
                // A null index means the picker closed without a choice; nothing is saved and the
                // chain stops here.
                if (which != null) {
                    // запоминаем выбранную компанию
                    final NamedEntry company = (NamedEntry) dialog.itemAt(which);
                    // The id is narrowed to int when stored.
                    AppSettings.getInstance().setYclientsCompany(company.getId().intValue(), company.getTitle());
                    refreshViews();

                    // предлагаем продолжить настройку - склад и счета
                    chooseStorage(action);
                }
            }
        });
        dialog.show(null);
    }

    //---------------------------------------------------------------------------
    // компания

    private void createCompany(final AccessAction action) {
        // The token is checked before the name dialog opens and read again when OK is pressed,
        // since it may have been cleared in between.
        final String token = AppSettings.getInstance().getYclientsUserToken();
        if (token.isEmpty()) {
            showMessage(R.string.yclients_exchange_settings_access_f_error_need_user_auth);
            return;
        }

        final List<SetValuesDialog.ValueItem> list = new ArrayList<>();

        final SetValuesDialog.ValueItem nameItem = new SetValuesDialog.ValueItem(getString(R.string.yclients_exchange_settings_access_f_create_company_dialog_name), "");
        list.add(nameItem);

        final SetValuesDialog dialog = new SetValuesDialog(getContext(),
                R.string.yclients_exchange_settings_access_f_create_company_dialog_header,
                list,
                new SetValuesDialog.Validator() {
                    @Override
                    public boolean allowCancel() {
                        return true;
                    }

                    @Override
                    public boolean allowOk() {
                        final String name = nameItem.getText();
                        // Only an empty string is rejected, and the name is sent as typed;
                        // returning false keeps the dialog open with the error.
                        if (name.isEmpty()) {
                            nameItem.setErrorRes(R.string.yclients_exchange_settings_access_f_create_company_dialog_empty_name);
                        } else {
                            // создаем
                            final String token = AppSettings.getInstance().getYclientsUserToken();
                            // With no token, a message is shown but the dialog still closes,
                            // because the code falls through to return true.
                            if (token.isEmpty()) {
                                YClientsExchangeAccessSettingsFragment.this.showMessage(
                                        R.string.yclients_exchange_settings_access_f_error_need_user_auth);
                            } else {
                                new NetworkTask(YClientsExchangeAccessSettingsFragment.this.getContext()) {
                                    @Override
                                    public Object doWork() throws IOException, AppException {
                                        return loadCompany();
                                    }

                                    @Override
                                    public void onResult(final Object data) {
                                        saveCompany((NamedEntry) data);
                                    }

                                    public NamedEntry loadCompany() throws IOException, AppException {
                                        return client.createCompany(token, name);
                                    }

                                    // The new company is stored in the same way as one picked from
                                    // the list, then the chain goes on to storage with the same
                                    // action.
                                    public void saveCompany(final NamedEntry result) {
                                        // создалась, запоминаем сведения о ней
                                        AppSettings.getInstance().setYclientsCompany(result.getId().intValue(), result.getTitle());

                                        // перерисовываем данные
                                        refreshViews();

                                        // предлагаем продолжить настройку - склад и счета
                                        chooseStorage(action);
                                    }
                                }.execute();
                            }

                            // The dialog closes while the creation request is still running.
                            return true;
                        }

                        return false;
                    }
                });
        dialog.show();
    }

    private void chooseStorage(final AccessAction action) {
        // Storage needs both a token and a chosen company; checkRequirements shows the message for
        // whichever one is missing first.
        final AppSettings settings = AppSettings.getInstance();
        final String token = settings.getYclientsUserToken();
        final long companyId = settings.getYclientsCompanyId();
        if (!checkRequirements(companyId, token)) {
            return;
        }

        new NetworkTask(getContext()) {
            @Override
            public Object doWork() throws IOException, AppException {
                return loadStorages();
            }

            @Override
            public void onResult(Object data) {
                handleStorages((List<NamedOption>) data);
            }

            public List<NamedOption> loadStorages() throws IOException, AppException {
                return client.getStoragesList(token, companyId);
            }

            public void handleStorages(final List<NamedOption> storages) {
                showStorageDialog(storages, action);
            }
        }.execute();
    }

    private void showStorageDialog(final List<NamedOption> storages, final AccessAction action) {
        // The token and company id read here are captured by the upload task and used when the
        // user picks a storage.
        final ItemPickerDialog storageDialog = new ItemPickerDialog(getContext(),
                getString(R.string.yclients_exchange_settings_access_f_select_storage_dialog_header),
                storages);

        final AppSettings settings = AppSettings.getInstance();
        final String token = settings.getYclientsUserToken();
        final long companyId = settings.getYclientsCompanyId();
        if (!checkRequirements(companyId, token)) {
            return;
        }

        storageDialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer which) {
                if (which != null) {
                    // посылаем на сервер
                    final NamedOption storage = (NamedOption) storageDialog.itemAt(which);
                    new NetworkTask(getContext()) {
                        @Override
                        public Object doWork() throws IOException, AppException {
                            return uploadStorage();
                        }

                        @Override
                        public void onResult(Object data) {
                            onStorageSaved((Void) data);
                        }

                        public Void uploadStorage() throws IOException, AppException {
                            // The choice goes to the server first; AppSettings is written only in
                            // onResult, after saveStorage has returned.
                            client.saveStorage(token, companyId, storage);
                            // doWork must return an Object, so null stands for no value and
                            // onResult casts it to Void.
                            return null;
                        }

                        public void onStorageSaved(final Void result) {
                            // сохраняем расположение склада
                            AppSettings.getInstance().setYclientsStorage(storage.getId().intValue(), storage.getTitle());

                            // перерисовываем экран
                            refreshViews();

                            // предлагаем продолжить настройку - счета
                            chooseAccounts(action);
                        }
                    }.execute();
                }
            }
        });
        storageDialog.show(null);
    }

    //---------------------------------------------------------------------------
    // счета

    final void chooseAccounts(final AccessAction action) {
        // Loads the company's accounts with the same token and company checks as the storage step,
        // then hands them to the two-step picker.
        final AppSettings settings = AppSettings.getInstance();
        final long companyId = settings.getYclientsCompanyId();
        final String token = settings.getYclientsUserToken();
        if (!checkRequirements(companyId, token)) {
            return;
        }

        new NetworkTask(getContext()) {
            @Override
            public Object doWork() throws IOException, AppException {
                return loadAccounts();
            }

            @Override
            public void onResult(Object data) {
                handleAccounts((List<Account>) data);
            }

            public List<Account> loadAccounts() throws IOException, AppException {
                return client.getAccounts(token, companyId);
            }

            public void handleAccounts(final List<Account> list) {
                showAccountDialog(list, action);
            }
        }.execute();
    }

    private boolean checkRequirements(final long companyId, final String token) {
        // Checks the token before the company, so with an empty token and company id 5 only the
        // authentication message is shown and false is returned.
        if (token.isEmpty()) {
            showMessage(R.string.yclients_exchange_settings_access_f_error_need_user_auth);
        } else if (companyId == -1) {
            showMessage(R.string.yclients_exchange_settings_access_f_error_need_choose_company);
        } else {
            return true;
        }

        return false;
    }

    private void showAccountDialog(final List<Account> list, final AccessAction action) {
        // Checks again before opening dialogs, because AppSettings may have changed while the
        // account list was loading.
        final AppSettings settings = AppSettings.getInstance();
        final long companyId = settings.getYclientsCompanyId();
        final String token = settings.getYclientsUserToken();
        if (!checkRequirements(companyId, token)) {
            return;
        }

        // Splits accounts by type, 0 for cash and 1 for cashless; accounts of any other type
        // appear in neither picker.
        final List<Account> cashAccounts = new ArrayList<>();
        final List<Account> cashlessAccounts = new ArrayList<>();
        for (Account account : list) {
            // 0 - наличный счет, 1 - безналичный
            switch (account.getType()) {
                case 0:
                    cashAccounts.add(account);
                    break;
                case 1:
                    cashlessAccounts.add(account);
                    break;
            }
        }

        // The cashless picker opens only after a cash account is chosen; closing either picker
        // sends nothing.
        final ItemPickerDialog cashDialog = new ItemPickerDialog(getContext(),
                getString(R.string.yclients_exchange_settings_access_f_select_cash_account_dialog_header),
                cashAccounts);
        cashDialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer which) {
                if (which != null) {
                    final Account cashAccount = (Account) cashDialog.itemAt(which);
                    final ItemPickerDialog cashlessDialog = new ItemPickerDialog(getContext(),
                            getString(R.string.yclients_exchange_settings_access_f_select_cashless_account_dialog_header),
                            cashlessAccounts);
                    cashlessDialog.setCallback(new ListSelectDialog.ResultListener() {
                        @Override
                        public void onSelected(Integer integer) {
                            if (integer != null) {
                                final Account cashlessAccount = (Account) cashlessDialog.itemAt(integer);
                                new NetworkTask(getContext()) {
                                    @Override
                                    public Object doWork() throws IOException, AppException {
                                        return uploadAccounts();
                                    }

                                    @Override
                                    public void onResult(Object data) {
                                        onAccountsSaved((Void) data);
                                    }

                                    public Void uploadAccounts() throws IOException, AppException {
                                        // Both accounts go to the server in one call and are
                                        // stored locally together only after it returns.
                                        client.saveAccount(token, companyId, cashAccount, cashlessAccount);
                                        return null;
                                    }

                                    public void onAccountsSaved(final Void parResult) {
                                        // сохраняем расположение счетов
                                        AppSettings.getInstance().setYclientsCashAccounts(
                                                cashAccount.getId(), cashAccount.getTitle(),
                                                cashlessAccount.getId(), cashlessAccount.getTitle());

                                        // перерисовываем экран
                                        refreshViews();
                                        // Only this last step of the chain calls onActionDone, so
                                        // the action has no effect if the chain stops earlier.
                                        onActionDone(action);
                                    }
                                }.execute();
                            }
                        }
                    });
                    cashlessDialog.show(null);
                }
            }
        });
        cashDialog.show(null);
    }

    //----------------------------------------------------------------------------
    // общее

    final void onActionDone(final AccessAction action) {
        // REGISTRATION asks to upload after registering, LOGIN asks to load data, each only when
        // the host allows uploads; EDIT does nothing here.
        switch (action) {
            case REGISTRATION:
                if (host.canUploadCommodities()) {
                    actions.confirmUploadAfterRegister();
                }
                break;
            case LOGIN:
                if (host.canUploadCommodities()) {
                    actions.confirmLoadData();
                }
                break;
        }
    }

    private void confirmReset() {
        // Only an explicit yes runs the reset; false or a null answer leaves everything as it is.
        new YesNoDialog(getActivity(), R.string.yclients_exchange_settings_access_f_are_you_really_want_to_reset_data,
                new YesNoDialog.ResultCallback() {
                    @Override
                    public void onResult(Boolean value) {
                        if (value != null && value) {
                            resetSettings();
                        }
                    }
                }).show();
    }

    private void resetSettings() {
        // Closes the client and, when auto exchange is on, restarts it so the change takes effect,
        // then redraws from AppSettings.
        client.close();

        AppSettings settings = AppSettings.getInstance();
        if (settings.isAutoExchangeEnabled()) {
            // перезапускаем автообмен
            ExchangeController.restartExchange(getContext());
        }

        refreshViews();
    }

    // обновляем отображаемые данные
    final void refreshViews() {
        // The bound fields are null after unbind, so a network result that arrives after the views
        // are gone redraws nothing; only three fields are checked, on the basis that all of them
        // are bound and cleared together.
        if (editLogin != null && layoutWithAccount != null && layoutWithoutAccount != null) {
            final AppSettings settings = AppSettings.getInstance();

            final String login = settings.getYclientsLogin();
            // A null or blank login shows the without-account layout and clears the login text.
            if (login != null && !login.trim().isEmpty()) {
                editLogin.setSecondaryText(login);
                layoutWithAccount.setVisibility(View.VISIBLE);
                layoutWithoutAccount.setVisibility(View.GONE);
            } else {
                editLogin.setSecondaryText("");
                layoutWithAccount.setVisibility(View.GONE);
                layoutWithoutAccount.setVisibility(View.VISIBLE);
            }

            editCompany.setSecondaryText(settings.getYclientsCompanyTitle());
            editStorage.setSecondaryText(settings.getYclientsStorageTitle());
            // The accounts line fills one template with the cash and cashless titles.
            editAccounts.setSecondaryText(getString(R.string.yclients_exchange_settings_access_f_accounts_template,
                    settings.getYclientsCashAccountTitle(),
                    settings.getYclientsCashlessAccountTitle()));

            // управляем видимостью кнопки выгрузки номенклатуры
            int btnResId = sessionManager.hasUnfinishedUpload() ?
                    R.string.yclients_exchange_settings_access_f_btn_continue_upload_commodities :
                    R.string.yclients_exchange_settings_access_f_btn_new_upload_commodities;

            btnUploadCommodities.setVisibility(host.canUploadCommodities() ? View.VISIBLE : View.GONE);
            btnUploadCommodities.setText(getContext().getResources().getString(btnResId));
        }
    }

    @Override
    protected void onInjected() {
        // Fills the injected client and errorFormatter fields.
        getAppComponent().fragmentComponent().inject(this);
    }

    /**
     * Passed through the whole setup chain so that onActionDone knows what started it.
     */
    enum AccessAction {
        REGISTRATION, // зарегистрировали учетку администратора
        LOGIN, // залогинились
        EDIT          // редактирование настроек доступа
    }
}
