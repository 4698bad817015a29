/*
 * Shows and edits the exchange settings held in the AppSettings singleton: the exchange system
 * type, a link to that system's own settings screen, and the auto exchange switch. Each load
 * refreshes the widgets from AppSettings and passes the stored type to the subclass hook
 * applyExchangeSystem. Listeners are attached only on the first load. Changing the type or the
 * switch writes to AppSettings first, then restarts, schedules or stops exchange through
 * ExchangeController.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.activities.settings.ASTUExchangeSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.MSExchangeSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.YClientsExchangeSettingsActivity;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

public abstract class AbstractExchangeSettingsFragment extends BaseFragment {

    @Bind(R.id.edit_exchange_system_type)
    TwoLineClickableTextSetting editExchangeSystem;

    @Bind(R.id.edit_exchange_settings)
    TwoLineClickableTextSetting editExchangeSettings;

    @Bind(R.id.switch_enable_autoexchange)
    SwitchButtonSetting switchEnableAutoexchange;

    @Override
    protected void loadData() {
        refreshViews();
        // On the first load refreshViews runs before any listener exists, so filling the switch
        // from settings triggers no change callback; later loads keep the listeners attached then.
        if (!wasResumed)
            setupListeners();
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    private void refreshViews() {
        AppSettings appSettings = AppSettings.getInstance();

        // The stored type drives the label, and refreshViews runs again after a type change so the
        // label and the subclass hook follow it.
        editExchangeSystem.setSecondaryText(appSettings.getExchangeSystemType().getLabel());
        switchEnableAutoexchange.setChecked(appSettings.isAutoExchangeEnabled());
        applyExchangeSystem(appSettings.getExchangeSystemType());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_exchange;
    }

    private void setupListeners() {

        final AppSettings appSettings = AppSettings.getInstance();
        editExchangeSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only MS and ASTU are offered here, although the settings button below also
                // handles YCLIENTS.
                final ItemPickerDialog<ExchangeSystemType> dialog =
                        new ItemPickerDialog<>(
                                getActivity(),
                                getString(R.string.exchange_settings_f_exchange_system_type),
                        new ExchangeSystemType[]{ExchangeSystemType.MS, ExchangeSystemType.ASTU});

                dialog.setCallback(new ListSelectDialog.ResultListener() {
                    @Override
                    public void onSelected(Integer idx) {
                        // A null index means nothing was chosen; otherwise the index is checked
                        // against the number of ExchangeSystemType constants before itemAt maps it
                        // to a dialog entry.
                        if (idx != null && idx >= 0 && idx < ExchangeSystemType.values().length) {
                            ExchangeSystemType item = dialog.itemAt(idx);
                            // Picking the type already stored changes nothing and triggers no
                            // restart.
                            if (appSettings.getExchangeSystemType() != item) {
                                appSettings.setExchangeSystemType(item);
                                // a running auto exchange has to pick up the new system
                                if (appSettings.isAutoExchangeEnabled())
                                    ExchangeController.restartExchange(getActivity());
                                refreshViews();
                            }
                        }
                    }
                });
                dialog.show(appSettings.getExchangeSystemType());
            }
        });

        editExchangeSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings activity for whichever type is stored at click time; a type
                // not listed here opens nothing.
                switch (appSettings.getExchangeSystemType()) {
                    case MS:
                        startActivity2(MSExchangeSettingsActivity.class);
                        break;
                    case ASTU:
                        startActivity2(ASTUExchangeSettingsActivity.class);
                        break;
                    case YCLIENTS:
                        startActivity2(YClientsExchangeSettingsActivity.class);
                        break;
                }
            }
        });

        switchEnableAutoexchange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved before exchange is scheduled or stopped.
                AppSettings.getInstance().setAutoExchangeEnabled(isChecked);
                if (isChecked)
                    ExchangeController.scheduleExchange(getActivity());
                else
                    ExchangeController.stopExchange(getActivity());
            }
        });
    }

    /**
     * Called from refreshViews on every load and after each type change, with the type stored in
     * AppSettings at that moment.
     */
    protected abstract void applyExchangeSystem(ExchangeSystemType systemType);
}
