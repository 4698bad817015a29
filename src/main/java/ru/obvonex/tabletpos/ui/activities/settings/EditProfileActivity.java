/*
 * Edits one access profile, made of a name and a set of user rights, either for an existing group
 * loaded by id from DictionaryRepository or for a new one. The field selectedRights is the working
 * state. Each switch stands for one right and each group view for a fixed list of rights. Every
 * listener first edits the set and then calls syncRightsFromSelection, which writes the set back
 * to all controls. The accept menu item saves through the repository and finishes with RESULT_OK.
 * Back asks for confirmation when the name or rights differ from what was loaded.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.widget.SelectGroupRightsView;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;

import org.apache.commons.lang3.BooleanUtils;

public class EditProfileActivity extends AbstractActivity {
    /**
     * Layout root used for every view lookup; registerSwitch and registerGroup depend on it being
     * set first.
     */
    private View rootView;

    /**
     * Group being edited; stays null when no id was passed, and then saving creates a new group
     * instead of updating.
     */
    private TransactionGroup profile;

    private EditText nameEdit;
    private SwitchButtonSetting cashOperationsSellSwitch;
    private SwitchButtonSetting cashOperationsPaybackBySumSwitch;
    /**
     * These two group views are also keys in groupRights; the fields exist so
     * syncRightsFromSelection can show or hide them by their parent switch.
     */
    private SelectGroupRightsView sellAdditionalRightsView;
    private SelectGroupRightsView paybackBySumAdditionalRightsView;

    /**
     * Rights currently chosen on screen, edited by every listener and compared with the loaded
     * profile to detect changes.
     */
    private Set<UserRight> selectedRights = new HashSet<>();
    /**
     * Each switch view maps to the one right it toggles; filled by ensureReady, and since it is a
     * HashMap, iteration order is unspecified.
     */
    private Map<SwitchButtonSetting, UserRight> switchRights = new HashMap<>();
    /**
     * Each group view maps to the fixed list of rights it offers; that list is passed to
     * setAvailableRights.
     */
    private Map<SelectGroupRightsView, List<UserRight>> groupRights = new HashMap<>();

    @Override
    protected boolean isEditMode() {
        // Returns whatever performOperation gives for SETTINGS_USERS.
        return performOperation(UserRight.SETTINGS_USERS);
    }

    /**
     * Each static list below is the fixed set of rights offered by one SelectGroupRightsView,
     * paired with its view id in ensureReady.
     */
    private static final List<UserRight> sellAdditionalRights = Arrays.asList(
            UserRight.CASH_OPERATIONS_SELL_ADDITIONAL_CHANGE_ZERO_PRICE,
            UserRight.CASH_OPERATIONS_SELL_ADDITIONAL_POSITION_DISCOUNT,
            UserRight.CASH_OPERATIONS_SELL_ADDITIONAL_DOCUMENT_DISCOUNT,
            UserRight.CASH_OPERATIONS_SELL_ADDITIONAL_REGISTER_POSITION_FREE);

    private static final List<UserRight> paybackBySumAdditionalRights = Arrays.asList(
            UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_PRICE,
            UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_CHANGE_ZERO_PRICE,
            UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_POSITION_DISCOUNT,
            UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_DOCUMENT_DISCOUNT,
            UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM_ADDITIONAL_REGISTER_POSITION_FREE);

    private static final List<UserRight> commodityActionRights = Arrays.asList(
            UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_ADD,
            UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT,
            UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_REMOVE,
            UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE,
            UserRight.COMMODITIES_OPERATIONS_BALANCE_DATABASE_EXPORT);

    private static final List<UserRight> inventoryRights = Arrays.asList(
            UserRight.COMMODITIES_OPERATIONS_INVENTORY_CREATE,
            UserRight.COMMODITIES_OPERATIONS_INVENTORY_EDIT,
            UserRight.COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL);

    private static final List<UserRight> acceptRevaluationRights = Arrays.asList(
            UserRight.COMMODITIES_OPERATIONS_ACCEPT,
            UserRight.COMMODITIES_OPERATIONS_CREATE_REVALUATION,
            UserRight.COMMODITIES_OPERATIONS_REVALUATION_JOURNAL);

    private static final List<UserRight> returnWriteOffRights = Arrays.asList(
            UserRight.COMMODITIES_OPERATIONS_RETURN,
            UserRight.COMMODITIES_OPERATIONS_WRITE_OFF);

    private static final List<UserRight> egaisDocumentRights = Arrays.asList(
            UserRight.COMMODITIES_OPERATIONS_EGAIS_ACCEPT,
            UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF,
            UserRight.COMMODITIES_OPERATIONS_EGAIS_RETURN,
            UserRight.COMMODITIES_OPERATIONS_EGAIS_MOVEMENT,
            UserRight.COMMODITIES_OPERATIONS_EGAIS_CHARGE_ON,
            UserRight.COMMODITIES_OPERATIONS_EGAIS_ORGINFO_LIST,
            UserRight.COMMODITIES_OPERATIONS_EGAIS_COMMODITY_LIST,
            UserRight.COMMODITIES_OPERATIONS_EGAIS_PRODUCT_INFO_LIST,
            UserRight.COMMODITIES_OPERATIONS_EGAIS_QUERY_RESEND_DOC
    );

    private static final List<UserRight> cashReportRights = Arrays.asList(
            UserRight.CASH_REPORTS_X_REPORT,
            UserRight.CASH_REPORTS_Z_REPORT);

    private static final List<UserRight> managementReportRights = Arrays.asList(
            UserRight.MANAGEMENT_REPORTS_STOCK_REPORT,
            UserRight.MANAGEMENT_REPORTS_COMMODITIES_MOVEMENTS_REPORT,
            UserRight.MANAGEMENT_REPORTS_PROCUREMENT_REPORT,
            UserRight.MANAGEMENT_REPORTS_SALES_REPORT,
            UserRight.MANAGEMENT_REPORTS_CONSOLIDATED_SALES_REPORT,
            UserRight.MANAGEMENT_REPORTS_GROSS_PROFIT_REPORT);

    private static final List<UserRight> journalRights = Arrays.asList(
            UserRight.DOCUMENTS_JOURNAL,
            UserRight.OPERATIONS_JOURNAL);

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_accept:
                // Consumes the item; the screen stays open if saveProfile rejects an empty name.
                saveProfile();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostInit() {
        // Loads the profile only while initialized is false, so the user's edits are not
        // overwritten by a reload.
        if (!initialized) {
            loadProfile();
            // Pushes the loaded rights into the controls; the maps must already be filled by
            // ensureReady for this to reach any view.
            syncRightsFromSelection();
        }
    }

    @Override
    protected void onBindControls() {
        bindSwitchListeners();
        bindGroupListeners();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_edit_profile);

        rootView = findViewById(R.id.root);

        nameEdit = (EditText) rootView.findViewById(R.id.edit_name);
        cashOperationsSellSwitch = (SwitchButtonSetting) rootView.findViewById(R.id.check_right_cash_operations_sell);
        cashOperationsPaybackBySumSwitch = (SwitchButtonSetting) rootView.findViewById(R.id.check_right_cash_operations_payback_by_sum);

        sellAdditionalRightsView = (SelectGroupRightsView) rootView.findViewById(R.id.check_group_rights_cash_operations_sell_additional);
        paybackBySumAdditionalRightsView = (SelectGroupRightsView) rootView.findViewById(R.id.check_group_rights_cash_operations_payback_by_sum_additional);

        // Must run after rootView is found, because it looks up every right control through
        // rootView and fills the two maps.
        ensureReady();

        // Sets switch labels and the offered rights of each group; selection state is applied
        // later by syncRightsFromSelection.
        updateRightsViews();
    }

    private boolean hasUnsavedChanges() {
        // For an existing profile, any change to the name or to the rights set counts; for a new
        // one, any typed name or any chosen right counts.
        if (profile != null) return !nameEdit.getText().toString().equals(profile.getName()) || !selectedRights.equals(profile.getRights());
        else return !nameEdit.getText().toString().isEmpty() || !selectedRights.isEmpty();
    }

    private void loadProfile() {
        // -1 means no id was passed, i.e. a new profile is being created.
        long inProfileId = getIntent().getLongExtra("extra_inProfileId", -1);
        if (inProfileId != -1) profile = DictionaryRepository.getInstance().getGroup(inProfileId);

        if (profile != null) {
            // Clears the set before copying, so the loaded rights replace rather than add to any
            // earlier selection.
            selectedRights.clear();
            selectedRights.addAll(profile.getRights());
            nameEdit.setText(profile.getName());
        }
        else if (inProfileId != -1) finish(); // Произошла какая-то ошибка
    }

    private void updateRightsViews() {
        for (Map.Entry<SwitchButtonSetting, UserRight> switchRight : switchRights.entrySet()) {
            // Each switch label is the toString of its right.
            switchRight.getKey().setText(switchRight.getValue().toString());
        }
        for (Map.Entry<SelectGroupRightsView, List<UserRight>> groupRight : groupRights.entrySet()) {
            groupRight.getKey().setAvailableRights(groupRight.getValue());
        }
    }

    private void syncRightsFromSelection() {
        for (Map.Entry<SwitchButtonSetting, UserRight> switchRight : switchRights.entrySet()) {
            // Switches are updated before the visibility checks below, which read their checked
            // state.
            switchRight.getKey().setCheckedAnimated(selectedRights.contains(switchRight.getValue()), false);
        }
        for (Map.Entry<SelectGroupRightsView, List<UserRight>> groupRight : groupRights.entrySet()) {
            // Each group gets only those selected rights that belong to its own list.
            groupRight.getKey().setSelectedRights(intersectRights(groupRight.getValue(), selectedRights));
        }
        // The additional sell and payback-by-sum groups are shown only while their parent switch
        // is on; hiding a group leaves its rights in selectedRights.
        sellAdditionalRightsView.setVisibility(cashOperationsSellSwitch.isChecked() ? View.VISIBLE : View.GONE);
        paybackBySumAdditionalRightsView.setVisibility(cashOperationsPaybackBySumSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void saveProfile() {
        // An empty name blocks saving and only shows a message; whitespace-only names pass this
        // check.
        if (nameEdit.getText().toString().isEmpty()) showMessage(getString(R.string.edit_profile_a_msg_empty_name));
        else {
            if (profile != null) {
                profile.setName(nameEdit.getText().toString());
                // Hands the working set itself to the profile before updateGroup persists it.
                profile.setRights(selectedRights);
                DictionaryRepository.getInstance().updateGroup(profile);
            }
            else {
                // New groups are built from the typed name and the selected rights; the first two
                // constructor arguments are null.
                DictionaryRepository.getInstance().addGroup(new TransactionGroup(null, null, nameEdit.getText().toString(), selectedRights));
            }
            // Reports success to the caller only after the repository call; a rejected name never
            // sets a result.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when nothing changed; otherwise asks first.
        if (hasUnsavedChanges()) new YesNoDialog(this, getString(R.string.edit_profile_a_msg_exit_warning), new YesNoDialog.ResultCallback() {
            @Override
            public void onResult(Boolean result) {
                // Only an explicit true closes the screen; false or a null result keeps the user
                // editing.
                if (BooleanUtils.isTrue(result)) EditProfileActivity.super.onBackPressed();
            }
        }).show();
        else super.onBackPressed();
    }

    /**
     * Adds or removes a whole list at once; rights not in the list are left untouched.
     */
    private void setRights(List<UserRight> rights, boolean add) {
        if (add) selectedRights.addAll(rights);
        else selectedRights.removeAll(rights);
    }

    private void setRight(final UserRight right, boolean add) {
        if (add) selectedRights.add(right);
        else selectedRights.remove(right);
    }

    private void bindSwitchListeners() {
        for (Map.Entry<SwitchButtonSetting, UserRight> switchRight : switchRights.entrySet()) {
            final UserRight right = switchRight.getValue();
            // Each listener captures its own right, so toggling a switch changes only that entry
            // in the set.
            switchRight.getKey().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setRight(right, isChecked);
                    // Resyncs so that dependent group visibility follows the new switch state.
                    syncRightsFromSelection();
                }
            });
        }
    }

    private void bindGroupListeners() {
        for (Map.Entry<SelectGroupRightsView, List<UserRight>> groupRight : groupRights.entrySet()) {
            // Captured list of every right this group offers, used to clear the group's old
            // choice.
            final List<UserRight> rights = groupRight.getValue();
            groupRight.getKey().setOnSelectRightsListener(new SelectGroupRightsView.OnSelectRightsListener() {
                @Override
                public void onRightsSelected(List<UserRight> selectedRights) {
                    // Removing the whole group list first, then adding the new choice, replaces
                    // only this group's part. Example: {SELL, X_REPORT} with cash reports now
                    // choosing [Z_REPORT] becomes {SELL} then {SELL, Z_REPORT}.
                    setRights(rights, false);
                    setRights(selectedRights, true);
                    syncRightsFromSelection();
                }
            });
        }
    }

    private void ensureReady() {
        // Sell and payback-by-sum are registered here too, so their map keys are the same views as
        // the cashOperations switch fields.
        registerSwitch(R.id.check_right_cash_operations_sell, UserRight.CASH_OPERATIONS_SELL);
        registerSwitch(R.id.check_right_cash_operations_payback, UserRight.CASH_OPERATIONS_PAYBACK);
        registerSwitch(R.id.check_right_cash_operations_payback_by_sum, UserRight.CASH_OPERATIONS_PAYBACK_BY_SUM);
        registerSwitch(R.id.check_right_cash_operations_open_tare, UserRight.CASH_OPERATIONS_OPEN_TARE);
        registerSwitch(R.id.check_right_cash_operations_alcohol_report, UserRight.MANAGEMENT_REPORTS_ALCOHOL_REPORT);
        registerSwitch(R.id.check_right_cash_operations_open_session, UserRight.CASH_OPERATIONS_OPEN_SESSION);
        registerSwitch(R.id.check_right_cash_operations_close_session, UserRight.CASH_OPERATIONS_CLOSE_SESSION);
        registerSwitch(R.id.check_right_cash_operations_cash_drawer_income, UserRight.CASH_OPERATIONS_CASH_DRAWER_CASH_INCOME);
        registerSwitch(R.id.check_right_cash_operations_cash_drawer_outcome, UserRight.CASH_OPERATIONS_CASH_DRAWER_CASH_OUTCOME);
        registerSwitch(R.id.check_right_cash_operations_close_payment_terminal_session, UserRight.CASH_OPERATIONS_CLOSE_PAYMENT_TERMINAL_SESSION);
        registerSwitch(R.id.check_right_settings_main, UserRight.SETTINGS_MAIN);
        registerSwitch(R.id.check_right_settings_session, UserRight.SETTINGS_SESSION);
        registerSwitch(R.id.check_right_settings_dictionaries, UserRight.SETTINGS_DICTIONARIES);
        registerSwitch(R.id.check_right_settings_users, UserRight.SETTINGS_USERS);
        registerSwitch(R.id.check_right_settings_hardware, UserRight.SETTINGS_HARDWARE);
        registerSwitch(R.id.check_right_settings_exchange, UserRight.SETTINGS_EXCHANGE);
        registerSwitch(R.id.check_right_settings_egais, UserRight.SETTINGS_EGAIS);
        registerSwitch(R.id.check_right_service_exchange, UserRight.SERVICE_EXCHANGE);
        registerSwitch(R.id.check_right_service_database, UserRight.SERVICE_DATABASE);
        registerSwitch(R.id.check_right_service_licensing, UserRight.SERVICE_LICENSING);
        registerSwitch(R.id.check_right_feedback, UserRight.SERVICE_FEEDBACK);
        registerSwitch(R.id.check_right_external_service, UserRight.EXTERNAL_SERVICE);
        registerGroup(R.id.check_group_rights_cash_operations_sell_additional, sellAdditionalRights);
        registerGroup(R.id.check_group_rights_cash_operations_payback_by_sum_additional, paybackBySumAdditionalRights);
        registerGroup(R.id.check_group_rights_commodities_operations_commodity_action, commodityActionRights);
        registerGroup(R.id.check_group_rights_commodities_operations_inventory, inventoryRights);
        registerGroup(R.id.check_group_rights_commodities_operations_accept_and_revaluation, acceptRevaluationRights);
        registerGroup(R.id.check_right_commodities_operations_return_and_write_off, returnWriteOffRights);
        registerGroup(R.id.check_right_commodities_operations_egais_documents, egaisDocumentRights);
        registerGroup(R.id.check_group_rights_cash_reports, cashReportRights);
        registerGroup(R.id.check_group_rights_management_reports, managementReportRights);
        registerGroup(R.id.check_group_rights_journals, journalRights);
    }

    private void registerSwitch(int viewId, UserRight right) {
        // Looks up by id under rootView; registering the same view twice would just replace its
        // right.
        switchRights.put((SwitchButtonSetting) rootView.findViewById(viewId), right);
    }

    private void registerGroup(int viewId, List<UserRight> rights) {
        groupRights.put((SelectGroupRightsView) rootView.findViewById(viewId), rights);
    }

    private List<UserRight> intersectRights(Collection<UserRight> a, Collection<UserRight> b) {
        List<UserRight> result = new ArrayList<>();
        // The result follows the order of a and holds only elements also in b, e.g. a=[X_REPORT,
        // Z_REPORT], b={Z_REPORT, SELL} gives [Z_REPORT]; neither input is changed.
        result.addAll(a);
        result.retainAll(b);
        return result;
    }
}
