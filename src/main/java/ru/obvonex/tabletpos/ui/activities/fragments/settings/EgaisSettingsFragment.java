/*
 * Shows and edits the EGAIS settings held in AppSettings: alcohol control type, transport module
 * host and port, FSRAR id, store INN, KPP, name and address, and a switch for auto-linking EGAIS
 * commodities. Each row opens a dialog whose callback checks the value, writes it to AppSettings
 * and calls refreshSummaries, which rewrites the secondary text of every row from the stored
 * settings. Changing the alcohol control type also starts or stops UtmExchange.endpoints. The
 * switch writes straight to AppSettings whenever its state changes.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Bind;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog;
import ru.obvonex.tabletpos.ui.dialog.TwoValueDialog;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;
import ru.evotor.utils.KeyboardUtils;

public class EgaisSettingsFragment  extends BaseFragment {

    /**
     * Lowest port the host and port dialog accepts; a lower value gets an error naming the
     * MIN_PORT to MAX_PORT interval.
     */
    private static final BigDecimal MIN_PORT = new BigDecimal(1024);
    /**
     * Upper bound handed to the dialog as the port field range and shown in the interval error
     * text.
     */
    private static final BigDecimal MAX_PORT = new BigDecimal(65535);
    /**
     * matches() needs the whole input to be exactly nine digits, so 12345678 and 1234567890 both
     * fail.
     */
    private static final Pattern KPP_PATTERN = Pattern.compile("\\d{9}");

    /**
     * Settings singleton assigned in onViewReady; every dialog callback and refreshSummaries read
     * and write through it.
     */
    private AppSettings settings5;

    @Bind(R.id.alcohol_control_type) TwoLineClickableTextSetting alcoholControlType;
    @Bind(R.id.edit_web_address) TwoLineClickableTextSetting editWebAddress;
    @Bind(R.id.edit_fsrar_id) TwoLineClickableTextSetting editFsrarId;
    @Bind(R.id.edit_store_inn) TwoLineClickableTextSetting editStoreInn;
    @Bind(R.id.edit_store_kpp) TwoLineClickableTextSetting editStoreKpp;
    @Bind(R.id.edit_store_name) TwoLineClickableTextSetting editStoreName;
    @Bind(R.id.edit_store_address) TwoLineClickableTextSetting editStoreAddress;
    @Bind(R.id.switch_auto_link_egais_commodity) SwitchButtonSetting switchButtonAutoLinkEgaisCommodity;

    @Override
    protected void loadData() {
        // refreshSummaries needs settings5, which onViewReady assigns.
        refreshSummaries();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_egais;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        settings5 = AppSettings.getInstance();
        alcoholControlType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlcoholControlDialog();
            }
        });
        setClickListeners();
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    private void setClickListeners() {
        editWebAddress.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showWebAddressDialog();
            }
        });
        editFsrarId.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showFsrarIdDialog();
            }
        });
        editStoreInn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showStoreInnDialog();
            }
        });
        editStoreKpp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showStoreKppDialog();
            }
        });
        editStoreName.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showStoreNameDialog();
            }
        });
        editStoreAddress.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showStoreAddressDialog();
            }
        });
        switchButtonAutoLinkEgaisCommodity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves on every state change, including one caused by setChecked in
                // refreshSummaries, which writes back the value it just read.
                settings5.setLinkEgaisCommodity(isChecked);
            }
        });
    }

    private void showAlcoholControlDialog() {
        final ItemPickerDialog<AlcoholControlType> dialog
                = new ItemPickerDialog<>(getActivity(), getString(R.string.egais_settings_f_select_alcohol_control_type),
                AlcoholControlType.values(), AlcoholControlType.getDescriptions());
        ListSelectDialog.ResultListener callback = new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer newAlcoholControlTypeIndex) {
                // A null index or one outside AlcoholControlType.values() is ignored.
                if (newAlcoholControlTypeIndex != null
                        && newAlcoholControlTypeIndex >= 0
                        && newAlcoholControlTypeIndex < AlcoholControlType.values().length) {
                    final AlcoholControlType alcoholControlType = dialog.itemAt(newAlcoholControlTypeIndex);
                    // обрабатываем только изменение позиции
                    if (settings5.getAlcoholControlType() != alcoholControlType) {
                        settings5.setAlcoholControlType(alcoholControlType);
                        refreshSummaries();
                        // USE_UTM starts UtmExchange.endpoints, and any other type stops them.
                        if (alcoholControlType == AlcoholControlType.USE_UTM) {
                            UtmExchange.endpoints.start(getActivity());
                        }
                        else {
                            UtmExchange.endpoints.stop(getActivity());
                        }
                    }
                }
            }
        };
        dialog.setCallback(callback);
        // The picker opens with the stored type preselected.
        dialog.show(settings5.getAlcoholControlType());
    }

    private void showWebAddressDialog() {
        // The stored port is given to the dialog as text, so 8080 becomes "8080".
        final TwoValueDialog dialog = new TwoValueDialog(getActivity(), getString(R.string.egais_settings_f_web_address),
                settings5.getTransportModuleHost(), String.valueOf(settings5.getTransportModulePort()));
        dialog.setLabel(TwoValueDialog.Field.FIRST, getString(R.string.egais_settings_f_host));
        dialog.setLabel(TwoValueDialog.Field.SECOND, getString(R.string.egais_settings_f_port));

        dialog.setInputType(TwoValueDialog.Field.FIRST, InputType.STRING);
        dialog.setInputType(TwoValueDialog.Field.SECOND, InputType.INTEGER);

        // The dialog range allows 0 to 65535; the validator below also rejects anything under
        // 1024.
        dialog.setRange(TwoValueDialog.Field.SECOND, BigDecimal.ZERO, MAX_PORT);

        TwoValueDialog.PairValidator callback = new TwoValueDialog.PairValidator() {
            @Override
            public boolean validate(String newHost, String newPort) {
                boolean result = true;

                // When both values are null nothing is checked or saved and the result stays true.
                if (newHost != null || newPort != null) {
                    // The host is checked first: null, empty or whitespace-only sets an error on
                    // the host field, and the port is not checked in that pass.
                    if (newHost == null || newHost.isEmpty() || newHost.trim().isEmpty()) {
                        dialog.setError(TwoValueDialog.Field.FIRST, getString(R.string.egais_settings_f_msg_empty_host));
                        result = false;
                    }
                    else if (newPort == null || newPort.isEmpty()) {
                        dialog.setError(TwoValueDialog.Field.SECOND, getString(R.string.egais_settings_f_msg_empty_port));
                        result = false;
                    }
                    else {
                        // Example: "80" compares below 1024, so the port field gets the 1024 to
                        // 65535 interval error and nothing is saved; "8080" passes and is stored.
                        BigDecimal port =  new BigDecimal(newPort);
                        if (port.compareTo(MIN_PORT) < 0) {
                            dialog.setError(TwoValueDialog.Field.SECOND,
                                    String.format(getString(R.string.egais_settings_f_msg_valid_port_interval), MIN_PORT.toPlainString(), MAX_PORT.toPlainString()));
                            result = false;
                        }
                        else {
                            // The host is saved trimmed, and the port is stored as an int parsed
                            // from the same text that passed the check.
                            settings5.setTransportModuleHost(newHost.trim());
                            settings5.setTransportModulePort(Integer.parseInt(newPort));
                            refreshSummaries();
                        }
                    }
                }
                return result;
            }
        };
        dialog.setCallback(callback);
        dialog.show();
    }

    private void showFsrarIdDialog() {
        final SingleValueDialog dialog = new SingleValueDialog(getActivity(), R.string.egais_settings_f_fsrar_id,
                settings5.getFsrarId(), new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String newFsrarId) {
                // Always accepts; only a non-null value that differs from the stored id is saved,
                // so confirming the same id skips refreshSummaries.
                if (newFsrarId != null && !newFsrarId.equals(settings5.getFsrarId())) {
                    settings5.setFsrarId(newFsrarId);
                    refreshSummaries();
                }
                return true;
            }
        });
        dialog.setInputType(InputType.INTEGER);
        dialog.show();
    }

    private void showStoreInnDialog() {
        // The validator starts as null and is set next, since it needs the dialog variable to
        // report errors through setError.
        final SingleValueDialog dialog = new SingleValueDialog(getActivity(), getString(R.string.egais_settings_f_store_inn),
                settings5.getStoreInn(), null);
        dialog.setCallback(new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String newStoreInn) {
                // A null or unchanged value is accepted without checks; a changed one must pass
                // KeyboardUtils.isValidInn, otherwise an error is set and false is returned.
                if (newStoreInn != null && !newStoreInn.equals(settings5.getStoreInn())) {
                    if (KeyboardUtils.isValidInn(newStoreInn)) {
                        settings5.setStoreInn(newStoreInn);
                        refreshSummaries();
                        return true;
                    }
                    else {
                        dialog.setError(getString(R.string.egais_settings_f_msg_invalid_inn));
                        return false;
                    }
                }
                return true;
            }
        });
        dialog.setInputType(InputType.INTEGER);
        // Input is capped at 12 characters.
        dialog.setMaxLength(12);
        dialog.show();
    }

    private void showStoreKppDialog() {
        final SingleValueDialog dialog = new SingleValueDialog(getActivity(), getString(R.string.egais_settings_f_store_kpp),
                settings5.getStoreKpp(), null);
        dialog.setCallback(new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String newStoreKpp) {
                if (newStoreKpp != null && !newStoreKpp.equals(settings5.getStoreKpp())) {
                    // An empty string is accepted and clears the stored KPP; any other value must
                    // be nine digits.
                    if (newStoreKpp.isEmpty() || KPP_PATTERN.matcher(newStoreKpp).matches()) {
                        settings5.setStoreKpp(newStoreKpp);
                        refreshSummaries();
                        return true;
                    }
                    else {
                        dialog.setError(getString(R.string.egais_settings_f_msg_invalid_kpp));
                        return false;
                    }
                }
                return true;
            }
        });
        dialog.setInputType(InputType.INTEGER);
        // Nine characters, matching the length KPP_PATTERN demands.
        dialog.setMaxLength(9);
        dialog.show();
    }

    private void showStoreNameDialog() {
        final SingleValueDialog dialog = new SingleValueDialog(getActivity(), getString(R.string.egais_settings_f_store_name),
                settings5.getStoreName(), new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String newName) {
                // The name is taken as typed, without trimming, and saved only when it changed.
                if (newName != null && !newName.equals(settings5.getStoreName())) {
                    settings5.setStoreName(newName);
                    refreshSummaries();
                }
                return true;
            }
        });

        // Input is capped at 128 characters.
        dialog.setMaxLength(128);
        dialog.show();
    }

    private void showStoreAddressDialog() {
        final SingleValueDialog dialog = new SingleValueDialog(getActivity(), getString(R.string.egais_settings_f_store_address),
                settings5.getStoreAddress(), new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String newAddress) {
                // The address is taken as typed and saved only when it changed.
                if (newAddress != null && !newAddress.equals(settings5.getStoreAddress())) {
                    settings5.setStoreAddress(newAddress);
                    refreshSummaries();
                }
                return true;
            }
        });
        // Input is capped at 128 characters.
        dialog.setMaxLength(128);
        dialog.show();
    }

    private void refreshSummaries() {
        // The summary uses the enum value's toString.
        alcoholControlType.setSecondaryText(settings5.getAlcoholControlType().toString());

        // обновляем адрес ЕГАИС
        editWebAddress.setSecondaryText(String.format(
                getString(R.string.egais_settings_f_web_address_template), settings5.getTransportModuleHost(), settings5.getTransportModulePort()));

        // An empty FSRAR id shows the not-specified text instead of a blank line.
        editFsrarId.setSecondaryText(!settings5.getFsrarId().isEmpty() ? settings5.getFsrarId() :
                getString(R.string.egais_settings_f_param_not_specify));

        // setChecked can fire the listener set in setClickListeners when the state changes, which
        // stores the same value back.
        switchButtonAutoLinkEgaisCommodity.setChecked(settings5.isLinkEgaisCommodity());

        // INN, KPP, name and address follow the same rule: the stored value, or the not-specified
        // text when it is empty.
        editStoreInn.setSecondaryText(!settings5.getStoreInn().isEmpty() ? settings5.getStoreInn() :
                getString(R.string.egais_settings_f_param_not_specify));
        editStoreKpp.setSecondaryText(!settings5.getStoreKpp().isEmpty() ? settings5.getStoreKpp() :
                getString(R.string.egais_settings_f_param_not_specify));
        editStoreName.setSecondaryText(!settings5.getStoreName().isEmpty() ? settings5.getStoreName() :
                getString(R.string.egais_settings_f_param_not_specify));
        editStoreAddress.setSecondaryText(!settings5.getStoreAddress().isEmpty() ? settings5.getStoreAddress() :
                getString(R.string.egais_settings_f_param_not_specify));
    }

}
