/*
 * Shows the "Main" settings screen and keeps its widgets in step with the AppSettings singleton.
 * prepareView caches the resource strings. onViewReady fetches the settings and attaches a
 * listener to every switch and row. loadData copies the stored values into the widgets. loadData
 * reads the settings field, which only onViewReady assigns, so it relies on running after
 * onViewReady. Every change is written to AppSettings as soon as a switch flips, a picker item is
 * chosen or a dialog is accepted, and there is no separate save step. Subclasses decide through
 * isScreenOrientationAvailable whether the orientation block is shown.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.engine.model2.StorageLife;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.TwoValueDialog;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

/**
 * Базовый класс фрагмента "Настройки / Основные"
 */
public abstract class AbstractMainSettingsFragment extends BaseFragment {

    @Bind(R.id.switch_similars_barcodes)
    SwitchButtonSetting switchSimilarsBarcodes;

    @Bind(R.id.switch_negative_balance)
    SwitchButtonSetting switchNegativeBalance;

    @Bind(R.id.switch_cashless_payback_by_sum)
    SwitchButtonSetting switchCashlessPaybackBySum;

    @Bind(R.id.switch_disable_bluetooth)
    SwitchButtonSetting switchDisableBluetooth;

    @Bind(R.id.switch_enable_log)
    SwitchButtonSetting switchEnableLog;

    @Bind(R.id.documents_depth)
    TwoLineClickableTextSetting documentsDepth;

    @Bind(R.id.log_depth)
    TwoLineClickableTextSetting logDepth;

    @Bind(R.id.screen_rotation)
    TwoLineClickableTextSetting screenRotation;

    @Bind(R.id.external_service)
    TwoLineClickableTextSetting externalService;

    @Bind(R.id.screen_orientation)
    LinearLayout screenOrientation;

    /**
     * These labels are read from resources once in prepareView, then reused by the dialogs and by
     * updateExternalServiceLabels.
     */
    private String documentsDepthTitle;
    private String logDepthTitle;
    private String externalServiceTitle;
    private String externalServiceHeader;
    private String externalServiceUrlTitle;
    private String externalServiceNotSetText;

    /**
     * Stays null until onViewReady, so any method that reads it needs that call to have happened
     * first.
     */
    private AppSettings settings;

    @Override
    protected void prepareView() {
        Resources resources = getResources();
        this.documentsDepthTitle = resources.getString(R.string.main_settings_f_documents_depth);
        this.logDepthTitle = resources.getString(R.string.main_settings_f_log_depth);
        this.externalServiceTitle = resources.getString(R.string.main_settings_f_external_service);
        this.externalServiceHeader = resources.getString(R.string.main_settings_f_external_service_header);
        this.externalServiceUrlTitle = resources.getString(R.string.main_settings_f_external_service_url);
        this.externalServiceNotSetText = resources.getString(R.string.main_settings_f_external_service_not_set);
    }

    @Override
    protected void loadData() {
        switchSimilarsBarcodes.setChecked(settings.isIdenticalBarcodeEnabled());
        switchNegativeBalance.setChecked(settings.isNegativeBalanceAllow());
        switchCashlessPaybackBySum.setChecked(settings.isCashlessPaybackBySumEnabled());
        switchDisableBluetooth.setChecked(settings.isBluetoothSwitchoffEnabled());
        switchEnableLog.setChecked(settings.isLogEnabled());
        // When journal clearing is off, the row shows INFINITELY whatever depth is stored. When it
        // is on, the stored day count is mapped back to a StorageLife through forDays. The dialog
        // callback and the dialog's preselection repeat this same rule.
        documentsDepth.setSecondaryText(
                settings.isClearDocumentsJournalEnabled() ?
                        StorageLife.forDays(settings.getDocumentsJournalDepth()).toString() :
                        StorageLife.INFINITELY.toString());
        logDepth.setSecondaryText(
                settings.isClearLogEnabled() ?
                        StorageLife.forDays(settings.getLogDepth()).toString() :
                        StorageLife.INFINITELY.toString());
        // The external service row has its own helper because the dialog validator also refreshes
        // it.
        updateExternalServiceLabels();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_main;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View container, Bundle savedInstanceState) {
        // The listeners below capture this field rather than a local copy, so they read it at the
        // moment they fire.
        settings = AppSettings.getInstance();

        // Each switch writes its new state straight into AppSettings, with no confirmation and no
        // undo.
        switchSimilarsBarcodes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setIdenticalBarcodeEnabled(isChecked);
            }
        });

        switchNegativeBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setNegativeBalanceAllow(isChecked);
            }
        });

        switchCashlessPaybackBySum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setCashlessPaybackBySumEnabled(isChecked);
            }
        });

        switchDisableBluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setBluetoothSwitchoffEnabled(isChecked);
            }
        });

        switchEnableLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setLogEnabled(isChecked);
            }
        });


        documentsDepth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDocumentsDepthDialog();
            }
        });

        logDepth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showLogDepthDialog();
            }
        });

        screenRotation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cycles to the next orientation value. The setting is updated before the host
                // activity saves and applies the orientation, so both of those calls run after the
                // new value is stored.
                settings.setScreenOrientation(ScreenOrientation.next(settings.getScreenOrientation()));
                getAbstractActivity().saveOrientationPreference();
                getAbstractActivity().applyStoredOrientation();
            }
        });

        externalService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExternalServiceDialog();
            }
        });

        // The block is removed from the layout entirely (GONE), not just hidden, when the subclass
        // reports that orientation control is unavailable.
        screenOrientation.setVisibility(isScreenOrientationAvailable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens a picker over every StorageLife value, preselected with the current effective
     * retention for the documents journal. The chosen value is then written back to the settings.
     */
    private void showDocumentsDepthDialog() {
        final ItemPickerDialog<StorageLife> dialog = new ItemPickerDialog<>(
                getActivity(),
                documentsDepthTitle,
                StorageLife.values()
        );
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer index) {
                // A null index means no item was chosen, and the settings are left as they were.
                if (index != null) {
                    StorageLife storageLife = dialog.itemAt(index);
                    // Choosing INFINITELY only turns clearing off and leaves the stored depth
                    // unchanged. Any other choice turns clearing on and stores that value's day
                    // count as the depth.
                    if (storageLife == StorageLife.INFINITELY) {
                        settings.setClearDocumentsJournalEnabled(false);
                    } else {
                        settings.setClearDocumentsJournalEnabled(true);
                        settings.setDocumentsJournalDepth(storageLife.getDays());
                    }
                    // The label is rebuilt from the stored settings, not from the picked item, so
                    // it shows what forDays maps the saved day count back to.
                    documentsDepth.setSecondaryText(
                            settings.isClearDocumentsJournalEnabled() ?
                                    StorageLife.forDays(settings.getDocumentsJournalDepth()).toString() :
                                    StorageLife.INFINITELY.toString());
                }
            }
        });

        // Preselects INFINITELY whenever clearing is off, even though an older depth is still
        // stored.
        dialog.show(
                settings.isClearDocumentsJournalEnabled() ?
                        StorageLife.forDays(settings.getDocumentsJournalDepth()) :
                        StorageLife.INFINITELY);
    }

    /**
     * Mirrors showDocumentsDepthDialog but reads and writes the log clearing flag and log depth.
     * Choosing INFINITELY turns log clearing off and keeps the old depth. Any other value turns
     * clearing on and stores its days.
     */
    private void showLogDepthDialog() {
        final ItemPickerDialog<StorageLife> dialog = new ItemPickerDialog<>(
                getActivity(),
                logDepthTitle,
                StorageLife.values()
        );
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer index) {
                if (index != null) {
                    StorageLife storageLife = dialog.itemAt(index);
                    if (storageLife == StorageLife.INFINITELY) {
                        settings.setClearLogEnabled(false);
                    } else {
                        settings.setClearLogEnabled(true);
                        settings.setLogDepth(storageLife.getDays());
                    }
                    logDepth.setSecondaryText(
                            settings.isClearLogEnabled() ?
                                    StorageLife.forDays(settings.getLogDepth()).toString() :
                                    StorageLife.INFINITELY.toString());
                }
            }
        });
        dialog.show(
                settings.isClearLogEnabled() ?
                        StorageLife.forDays(settings.getLogDepth()) :
                        StorageLife.INFINITELY);
    }

    /**
     * Opens a two-field dialog pre-filled with the stored external service header and URL. The
     * accepted values are saved through the validator.
     */
    private void showExternalServiceDialog() {
        TwoValueDialog externalServiceDialog = new TwoValueDialog(
                getActivity(),
                this.externalServiceTitle,
                settings.getExternalServiceHeader(),
                settings.getExternalServiceUrl(), new TwoValueDialog.PairValidator() {
            @Override
            public boolean validate(String input1, String input2) {
                // Both values are saved only when both inputs are non-null. Empty strings do pass,
                // so they can be stored, and the row will then show the not-set text.
                if (input1 != null && input2 != null) {
                    settings.setExternalServiceHeader(input1);
                    settings.setExternalServiceUrl(input2);
                    updateExternalServiceLabels();
                }
                // Returns true on every call, including when nothing was saved, so the validator
                // never rejects input.
                return true;
            }
        });
        // Both fields take plain string input. The first is labelled as the header and the second
        // as the URL.
        externalServiceDialog.setLabel(TwoValueDialog.Field.FIRST, this.externalServiceHeader);
        externalServiceDialog.setInputType(TwoValueDialog.Field.FIRST, InputType.STRING);
        externalServiceDialog.setLabel(TwoValueDialog.Field.SECOND, this.externalServiceUrlTitle);
        externalServiceDialog.setInputType(TwoValueDialog.Field.SECOND, InputType.STRING);
        externalServiceDialog.show();
    }

    /**
     * Puts the stored header on the row's first line and the URL on its second, falling back to
     * the not-set text for an empty value. Both getters must return non-null values, because
     * isEmpty is called on them directly.
     */
    private void updateExternalServiceLabels() {
        String header = settings.getExternalServiceHeader();
        String url = settings.getExternalServiceUrl();
        externalService.setPrimaryText(header.isEmpty() ? this.externalServiceNotSetText : header);
        externalService.setSecondaryText(url.isEmpty() ? this.externalServiceNotSetText : url);
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    /**
     * true, если в данном окружении доступно управление ориентацией экрана
     */
    protected abstract boolean isScreenOrientationAvailable();
}
