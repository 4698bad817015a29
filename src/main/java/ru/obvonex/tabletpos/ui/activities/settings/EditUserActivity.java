package ru.obvonex.tabletpos.ui.activities.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemCursorDialog;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Добавление и редактирование пользователя
 */
public class EditUserActivity extends AbstractActivity
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * ИД пользователя
     */
    public static final String INTENT_ID_USER = "inUserId";

    /**
     * Корневой View
     */
    private View rootView;

    /**
     * Поле наименования пользователя
     */
    private EditText nameEdit;

    /**
     * Поле профиля пользователя
     */
    private EditText profileEdit;

    /**
     * Поле ввода пароля
     */
    private EditText passwordEdit;

    /**
     * Пользователь, который редактируется
     */
    private Item user;

    /**
     * Профиль, который выбран
     */
    private TransactionGroup profile;

    /**
     * Пароль изменялся пользователем
     */
    private boolean passwordChanged;

    /**
     * Пароль, сохраненный для редактируемого пользователя
     */
    private String storedPassword;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_accept:
                save();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostInit() {

        if (!initialized) {

            // -1 means no id was passed, so a new user is prepared with the default profile.
            long userId = getIntent().getLongExtra(INTENT_ID_USER, -1L);
            if (userId != -1L) {
                // Редактируем уже существующего пользователя
                loadUser(userId);
            } else {
                // Подготавливаем создание нового пользователя
                loadNewUser();
            }

            // При загрузке UI фокус не должен стоять ни на каком поле
            focusRoot();

            // Only an existing user is locked while auto-exchange is on. Closing the dialog closes
            // the activity.
            if (user != null && ExchangeController.isAutoExchangeEnabled()) {
                // Редактирование запрещено
                showDialogById(R.string.editing_is_forbidden_use_back_office, new InfoMessageDialog.OnCloseListener() {
                    @Override
                    public void onClosed() {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_edit_user);

        rootView = findViewById(R.id.root);

        nameEdit = (EditText) findViewById(R.id.edit_name);

        profileEdit = (EditText) findViewById(R.id.edit_profile);

        passwordEdit = (EditText) findViewById(R.id.edit_password);
    }

    @Override
    protected void onBindControls() {
        passwordEdit.setOnFocusChangeListener(this);
        profileEdit.setOnClickListener(this);
    }

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_USERS);
    }

    @Override
    public void onClick(View v) {
        if (profileEdit == v) {
            // Выбор профиля пользователя
            selectProfile();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the first focus clears the placeholder. After that, passwordChanged stays true, so
        // typed text survives later focus changes.
        if (passwordEdit == v) {
            // Фокус на поле редактирования пароля
            if (hasFocus && !passwordChanged) {
                // Убираем замещающий пароль, пользователь собрался его изменять или вводит новый
                passwordEdit.setText("");
                passwordChanged = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // При наличии изменений выводим сообщение о том, что они не будут сохранены при выходе
        if (hasChanges()) {
            YesNoDialog yesnoDialog = new YesNoDialog(this, getString(R.string.edit_user_a_exit_warning),
                    new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(final Boolean aBoolean) {
                            if (BooleanUtils.isTrue(aBoolean)) {
                                EditUserActivity.super.onBackPressed();
                            }
                        }
                    }
            );
            yesnoDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Выбор профиля пользователя
     */
    private void selectProfile() {
        // Выбор профиля доступных операций для пользователя
        final ItemCursorDialog<TransactionGroup> profileDialog = new ItemCursorDialog<>(this, getString(R.string.edit_user_a_profile), DictionaryRepository.getInstance().queryGroups());
        profileDialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer index) {
                // A null index means nothing was chosen, and the profile is kept.
                if (index != null) {
                    setProfile(profileDialog.itemAt(index));
                }
            }
        });
        // The current profile is passed to show for preselection.
        profileDialog.show(profile);
    }

    /**
     * Подготовка создания нового пользователя
     */
    private void loadNewUser() {

        // Профиль по умолчанию
        setProfile(DictionaryRepository.getInstance().getDefaultGroup(true));
    }

    /**
     * Загрузка пользователя
     * @param userId    ИД пользователя
     */
    @SuppressLint("SetTextI18n")
    private void loadUser(long userId) {
        user = DictionaryRepository.getInstance().getItemById(userId);
        if (user != null) {
            nameEdit.setText(user.getName());
            setProfile(user.getProfile());

            // The description holds the stored password token. A null description means the user
            // has no password.
            if (user.getPasswordHash() != null) {
                // Пароль есть
                storedPassword = user.getPasswordHash();
                passwordChanged = false;

                // Пароль заменяется, чтобы иметь хоть какой-то, но его нельзя увидеть
                passwordEdit.setText("fake password");
            }
        } else {
            finish();
        }
    }

    /**
     * Установка нового профиля для пользователя
     * @param profile   Профиль
     */
    private void setProfile(TransactionGroup profile) {
        this.profile = profile;
        // A null profile leaves the field empty.
        profileEdit.setText(profile != null ? profile.getName() : "");
    }

    /**
     * Проверяет наличие изменений в редактируемых полях
     * @return  Есть изменения или нет
     */
    private boolean hasChanges() {

        String newPassword = resolvePassword();

        // The password counts as changed only after the field was focused and either side is
        // non-null. A new user is compared against the default profile.
        return (user != null) ? (!nameEdit.getText().toString().equals(user.getName()))
                || (((newPassword != null) || (user.getPasswordHash() != null)) && passwordChanged) // Пароль был, а станет null, или пароль добавлен
                || (!profile.getId().equals(user.getProfile().getId()))
                : (!nameEdit.getText().toString().isEmpty())
                || (newPassword != null) // Пароль добавляется
                || (!profile.getId().equals(DictionaryRepository.getInstance().getDefaultGroup(true).getId()));
    }

    /**
     * Сохранить и выйти из редактирования пользователя
     */
    private void save() {

        // An empty name is rejected with a message and the screen stays open.
        if (!nameEdit.getText().toString().isEmpty()) {

            String password = resolvePassword();

            // Сохраняем
            if (user != null) {
                // Изменяем существующего пользователя
                String oldName = user.getName();
                String oldPasswordHash = user.getPasswordHash();
                TransactionGroup oldProfile = user.getProfile();
                user.setName(nameEdit.getText().toString());
                user.setPasswordHash(password);
                user.setProfile(profile);

                if ((profile.getId() != 1L) && !DictionaryRepository.getInstance().hasItem(user)) {
                    // Последний администратор не может снять с себя права администратора,
                    // поэтому такое изменение не сохраняем.
                    user.setName(oldName);
                    user.setPasswordHash(oldPasswordHash);
                    user.setProfile(oldProfile);
                    showMessage(getString(R.string.edit_user_a_last_administrator_edit_error));
                    EventJournal.logEvent(LogLevel.ERROR, OperationType.DICTS, getString(R.string.edit_user_a_last_administrator_edit_error));
                    return;
                }

                // When the update fails, the screen stays open with a message.
                if (!DictionaryRepository.getInstance().updateItem(user)) {
                    user.setName(oldName);
                    user.setPasswordHash(oldPasswordHash);
                    user.setProfile(oldProfile);
                    showMessage(getString(R.string.edit_user_a_failed_to_edit_user));
                    return;
                }
            } else {

                // Создаем новую запись
                user = DictionaryRepository.getInstance().addItem(nameEdit.getText().toString(), password, profile);
                // When creation fails, user stays null, so the next save tries to create again.
                if (user == null) {
                    showMessage(getString(R.string.edit_user_a_failed_to_add_user));
                    return;
                }
            }

            setResult(RESULT_OK, new Intent());
            finish();

        } else {
            showMessage(getString(R.string.edit_user_a_empty_caption));
        }
    }

    /**
     * Разрешить пароль для пользователя
     * @return  Токен пароля или null, если пароль пуст
     */
    private String resolvePassword() {
        // Existing user, field never focused: the stored token is returned. Field focused and left
        // empty: null, which clears the password. Otherwise the typed text is turned into a token.
        if ((storedPassword == null) || passwordChanged) {
            // Пароль не сохранен, либо создается, либо меняется

            String newPassword = passwordEdit.getText().toString();
            return newPassword.isEmpty() ? null : SessionManager.makeToken(newPassword);
        } else {
            // Пароль был, а затем не изменялся
            return storedPassword;
        }
    }

    /**
     * Убирает фокус с полей редактирования
     */
    private void focusRoot() {
        // The null check covers calls made before onCreateContent has found the root view.
        if (rootView != null) {
            rootView.requestFocus();
        }
    }
}
