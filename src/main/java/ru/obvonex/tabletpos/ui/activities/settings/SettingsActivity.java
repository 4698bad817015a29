/*
 * Top-level settings menu. It shows one entry for each section whose user right is held, and each
 * entry opens that section's screen for result. isEditMode reads all seven rights into fields and
 * then calls refreshItems; loadItems builds entries only from those fields, so it yields no
 * entries before isEditMode has run. The screen counts as editable if any one right is held.
 * Entries always appear in the order main, session, dictionaries, users, hardware, exchange,
 * egais.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractListMenuActivity;
import ru.obvonex.tabletpos.ui.widget.ListMenu;

public class SettingsActivity extends AbstractListMenuActivity {
    /**
     * All false until isEditMode runs; each one gates one menu entry in loadItems.
     */
    private boolean mainEnabled, sessionEnabled, hardwareEnabled, usersEnabled, dictionariesEnabled, exchangeEnabled, egaisEnabled;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        findViewById(R.id.old_program_notification).setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isEditMode() {
        mainEnabled = performOperation(UserRight.SETTINGS_MAIN);
        sessionEnabled = performOperation(UserRight.SETTINGS_SESSION);
        hardwareEnabled = performOperation(UserRight.SETTINGS_HARDWARE);
        usersEnabled = performOperation(UserRight.SETTINGS_USERS);
        dictionariesEnabled = performOperation(UserRight.SETTINGS_DICTIONARIES);
        exchangeEnabled = performOperation(UserRight.SETTINGS_EXCHANGE);
        egaisEnabled = performOperation(UserRight.SETTINGS_EGAIS);

        // Rebuilds the menu right after the rights are read, because loadItems depends on these
        // fields.
        refreshItems();
        // The order of this OR does not matter, since every right was already evaluated and stored
        // above.
        return hardwareEnabled || mainEnabled || sessionEnabled || usersEnabled ||
                dictionariesEnabled || exchangeEnabled || egaisEnabled;
    }

    @Override
    protected void loadItems() {
        // Entries are appended to the inherited items list, and a right that is not held just
        // skips its entry. For example, a user with only the users and exchange rights sees two
        // entries, users first.
        Resources res = getResources();
        ListMenu.MenuItem2 item;

        if (mainEnabled) {
            item = new ListMenu.MenuItem2(res.getString(R.string.settings_a_item_main), R.drawable.ico_settings_main,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SettingsActivity.this, MainSettingsActivity.class);
                            // Every entry follows this pattern: it starts its screen for result
                            // with the request code requestCodeFor returns for that class.
                            startActivityForResult(i, requestCodeFor(MainSettingsActivity.class));
                        }
                    });
            items.add(item);
        }

        if (sessionEnabled) {
            item = new ListMenu.MenuItem2(res.getString(R.string.settings_a_item_session), R.drawable.ico_shift,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SettingsActivity.this, SessionSettingsActivity.class);
                            startActivityForResult(i, requestCodeFor(SessionSettingsActivity.class));
                        }
                    });
            items.add(item);
        }

        if (dictionariesEnabled) {
            item = new ListMenu.MenuItem2(res.getString(R.string.settings_a_item_dictionaries), R.drawable.ico_handbook,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SettingsActivity.this, DictionariesSettingsActivity.class);
                            startActivityForResult(i, requestCodeFor(DictionariesSettingsActivity.class));
                        }
                    });
            items.add(item);
        }

        if (usersEnabled) {
            item = new ListMenu.MenuItem2(res.getString(R.string.settings_a_item_users), R.drawable.ico_user,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SettingsActivity.this, UsersSettingsActivity.class);
                            startActivityForResult(i, requestCodeFor(UsersSettingsActivity.class));
                        }
                    });
            items.add(item);
        }

        if (hardwareEnabled) {
            item = new ListMenu.MenuItem2(res.getString(R.string.settings_a_item_hardware), R.drawable.ico_equipment,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SettingsActivity.this, HardwareSettingsActivity.class);
                            startActivityForResult(i, requestCodeFor(HardwareSettingsActivity.class));
                        }
                    });
            items.add(item);
        }

        if (exchangeEnabled) {
            item = new ListMenu.MenuItem2(res.getString(R.string.settings_a_item_exchange), R.drawable.ico_exchange,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SettingsActivity.this, ExchangeSettingsActivity.class);
                            startActivityForResult(i, requestCodeFor(ExchangeSettingsActivity.class));
                        }
                    });
            items.add(item);
        }

        if (egaisEnabled) {
            item = new ListMenu.MenuItem2(res.getString(R.string.settings_a_item_egais), R.drawable.ico_egais,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SettingsActivity.this, EgaisSettingsActivity.class);
                            startActivityForResult(i, requestCodeFor(EgaisSettingsActivity.class));
                        }
                    });
            items.add(item);
        }
    }
}
