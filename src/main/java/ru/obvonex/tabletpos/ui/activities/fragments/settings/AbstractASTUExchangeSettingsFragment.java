/*
 * Settings screen that edits exchange task 1 together with global exchange values kept in
 * AppSettings: unit number, POS number, date format and decimal separator. loadData loads the task
 * and its import and export channels once, fills every row from AppSettings and the task, and
 * attaches click listeners on the first load only. Each row opens a dialog whose callback changes
 * either AppSettings, which is not persisted through the task, or the in-memory task. Task changes
 * are then written by saveSettings, which also stops automatic exchange when it is enabled. The
 * period row is the exception: it writes the task itself and reschedules the exchange instead.
 * Subclasses fill in updateAutomaticExchange.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.Bind;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;
import ru.obvonex.tabletpos.engine.document.DocumentGroup;
import ru.obvonex.tabletpos.engine.exchange.DecimalSeparator;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.engine.exchange.ExchangeUtils;
import ru.obvonex.tabletpos.engine.exchange.ExportRange;
import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeService;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.dialog.FileNameTemplateDialog;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;
import ru.evotor.utils.NumberUtils;

/**
 * Abstract because updateAutomaticExchange has no body here; the widget fields below are filled by
 * the matching ViewBinder.
 */
public abstract class AbstractASTUExchangeSettingsFragment extends BaseFragment {

    /**
     * Fields are package-private rather than private because the binder in the same package
     * assigns them directly.
     */
    @Bind(R.id.edit_unit_number)
    TwoLineClickableTextSetting editUnitNumber;
    @Bind(R.id.edit_pos_number)
    TwoLineClickableTextSetting editPosNumber;
    @Bind(R.id.edit_exchange_date_format)
    TwoLineClickableTextSetting editExchangeDateFormat;
    @Bind(R.id.edit_exchange_decimal_format)
    TwoLineClickableTextSetting editExchangeDecimalFormat;
    @Bind(R.id.edit_export_data)
    TwoLineClickableTextSetting editExportData;
    @Bind(R.id.edit_export_channel)
    TwoLineClickableTextSetting editExportChannel;
    @Bind(R.id.edit_export_file)
    TwoLineClickableTextSetting editExportFile;
    @Bind(R.id.switch_export_zip)
    SwitchButtonSetting switchExportZip;
    @Bind(R.id.edit_import_channel)
    TwoLineClickableTextSetting editImportChannel;
    @Bind(R.id.edit_import_file)
    TwoLineClickableTextSetting editImportFile;
    @Bind(R.id.switch_import_zip)
    SwitchButtonSetting switchImportZip;
    @Bind(R.id.edit_period)
    TwoLineClickableTextSetting editPeriod;
    @Bind(R.id.edit_export_range)
    TwoLineClickableTextSetting editExportRange;
    @Bind(R.id.edit_export_file_flag_name)
    TwoLineClickableTextSetting editExportFileFlagName;
    @Bind(R.id.edit_import_file_flag_name)
    TwoLineClickableTextSetting editImportFileFlagName;
    @Bind(R.id.layout_automatic_exchange)
    LinearLayout layoutAutomaticExchange;

    /**
     * Bounds applied by configureIntegerInput to the unit number and POS number dialogs: whole
     * numbers from 1 to 999.
     */
    private static final BigDecimal MIN_INTEGER = new BigDecimal(1);
    private static final BigDecimal MAX_INTEGER = new BigDecimal(999);
    /**
     * Bounds for the period dialog, from 1 to 86400; public, unlike the integer bounds.
     */
    public static final BigDecimal MIN_PERIOD = BigDecimal.ONE;
    public static final BigDecimal MAX_PERIOD = new BigDecimal(86400);

    /**
     * Shared state for every callback. It is set by the first loadData, changed in place by the
     * dialogs, and persisted together with importChannel and exportChannels.
     */
    private ExchangeChannel exchangeTask;
    /**
     * Null means no import channel; the row then shows empty text and hides its clear image.
     */
    private AbstractChannel importChannel;
    /**
     * This fragment reads only the first element and replaces the whole list with at most one
     * channel in setExportChannel.
     */
    private List<AbstractChannel> exportChannels;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_astu_exchange;
    }

    @Override
    protected void loadData() {
        // On later calls the task and channels already in memory are kept, so edits made since the
        // first load are not replaced by a fresh copy.
        if (!wasResumed) {
            exchangeTask = ExchangeUtils.getExchangeTask(1L);
            // Without the task nothing below can be shown, so the host activity is closed before
            // any view reads exchangeTask.
            if (exchangeTask == null) {
                getActivity().finish();
                return;
            }
            importChannel = ExchangeUtils.getImportChannel(exchangeTask);
            exportChannels = ExchangeUtils.getExportChannels(exchangeTask);
        }

        // Runs on every call, so returning to the screen refreshes every row from AppSettings and
        // the task.
        AppSettings app = AppSettings.getInstance();
        editUnitNumber.setSecondaryText(String.valueOf(app.getAstuUnitNumber()));
        editPosNumber.setSecondaryText(String.valueOf(app.getAstuPosNumber()));
        editExchangeDateFormat.setSecondaryText(app.getAstuExchangeDateFormat());
        editExchangeDecimalFormat.setSecondaryText(app.getAstuExchangeDecimalFormat().getText());

        // Selected document groups are shown joined with a comma and a space, for example two
        // groups as "A, B".
        editExportData.setSecondaryText(StringUtils.join(exchangeTask.getItems(), ", "));

        editPeriod.setSecondaryText(Long.toString(exchangeTask.getPeriod()));
        editExportRange.setSecondaryText(exchangeTask.getExportRange().toString());
        editImportFile.setSecondaryText(exchangeTask.getImportFileName());
        editImportFileFlagName.setSecondaryText(exchangeTask.getImportFlagFileName());
        // On the first load this runs before setClickListeners, so there is no change listener yet
        // that could save again.
        switchImportZip.setChecked(exchangeTask.isZipImportFile());

        editExportFile.setSecondaryText(exchangeTask.getExportFileName());
        editExportFileFlagName.setSecondaryText(exchangeTask.getExportFlagFileName());
        switchExportZip.setChecked(exchangeTask.isZipExportFile());

        // The channel rows depend on importChannel and exportChannels, which on the first load are
        // set only after the task is known.
        updateImportChannelView();
        updateExportChannelView();
        updateAutomaticExchange();

        // Listeners are attached once; later loads only refresh text, and the listeners keep
        // working on the same task object.
        if (!wasResumed) {
            setClickListeners();
        }
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    /**
     * An empty list shows empty text with the clear image hidden. Otherwise the row shows the
     * first channel's name and the image, whose click clears the channel.
     */
    private void updateExportChannelView() {
        if (exportChannels.isEmpty()){
            editExportChannel.setSecondaryText("");
            editExportChannel.setImageVisibility(false);
        } else {
            editExportChannel.setSecondaryText(exportChannels.get(0).getName());
            editExportChannel.setImageVisibility(true);
        }
    }

    /**
     * Same display rule as the export row, keyed on whether importChannel is null.
     */
    private void updateImportChannelView() {
        if (importChannel == null) {
            editImportChannel.setSecondaryText("");
            editImportChannel.setImageVisibility(false);
        } else {
            editImportChannel.setSecondaryText(importChannel.getName());
            editImportChannel.setImageVisibility(true);
        }
    }

    /**
     * Called at the end of every loadData, after all rows are filled.
     */
    protected abstract void updateAutomaticExchange();

    /**
     * Maps each row to its dialog. Clicking the image on a channel row clears that channel, and
     * the two zip switches write the task and save on every toggle.
     */
    private void setClickListeners() {
        editUnitNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnitNumberDialog();
            }
        });

        editPosNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPosNumberDialog();
            }
        });

        editExchangeDateFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateFormatDialog();
            }
        });

        editExchangeDecimalFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDecimalFormatDialog();
            }
        });

        editExportData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportDataDialog();
            }
        });

        editExportChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportChannelDialog();
            }
        });
        // Clearing passes null, so setExportChannel leaves the list empty and still saves.
        editExportChannel.setOnImageViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExportChannel(null);
            }
        });

        editExportFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportFileDialog();
            }
        });

        switchExportZip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The task is updated before saveSettings so the persisted copy carries the new
                // flag.
                exchangeTask.setZipExportFile(isChecked);
                saveSettings();
            }
        });

        editImportChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImportChannelDialog();
            }
        });
        // A null import channel is saved only if one was set before, because of the change check
        // in setImportChannel.
        editImportChannel.setOnImageViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImportChannel(null);
            }
        });

        editImportFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImportFileDialog();
            }
        });

        switchImportZip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                exchangeTask.setZipImportFile(isChecked);
                saveSettings();
            }
        });

        editPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeriodDialog();
            }
        });

        editExportRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportRangeDialog();
            }
        });

        editExportFileFlagName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExportFileFlagDialog();
            }
        });

        editImportFileFlagName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImportFileFlagDialog();
            }
        });
    }

    /**
     * Opens a dialog prefilled with the current unit number. Non-empty input is stored straight
     * into AppSettings, without saveSettings, because it is not part of the task. The validator
     * returns true for every input, so empty text leaves the value unchanged.
     */
    private void showUnitNumberDialog() {
        final AppSettings app = AppSettings.getInstance();

        SingleValueDialog dialog = new SingleValueDialog(getActivity(),
                getString(R.string.astu_exchange_settings_f_unit_number),
                String.valueOf(app.getAstuUnitNumber()), new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String value) {
                if ((value != null) && !value.isEmpty()) {
                    app.setAstuUnitNumber(Integer.parseInt(value));
                    // The row is refilled from AppSettings after the write, so it shows the value
                    // as stored rather than as typed.
                    editUnitNumber.setSecondaryText(String.valueOf(app.getAstuUnitNumber()));
                }
                return true;
            }
        });
        configureIntegerInput(dialog);
        dialog.show();
    }

    /**
     * Same flow as the unit number dialog, applied to the POS number.
     */
    private void showPosNumberDialog() {
        final AppSettings app = AppSettings.getInstance();

        SingleValueDialog dialog = new SingleValueDialog(getActivity(),
                getString(R.string.astu_exchange_settings_f_pos_number),
                String.valueOf(app.getAstuPosNumber()), new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String value) {
                if ((value != null) && !value.isEmpty()) {
                    app.setAstuPosNumber(Integer.parseInt(value));
                    editPosNumber.setSecondaryText(String.valueOf(app.getAstuPosNumber()));
                }
                return true;
            }
        });
        configureIntegerInput(dialog);
        dialog.show();
    }

    /**
     * With no channels available, a message is shown and nothing changes. Otherwise the picker
     * preselects the current first export channel, or none if the list is empty, and a chosen
     * index replaces the export channels.
     */
    private void showExportChannelDialog() {
        final List<AbstractChannel> channels = ExchangeUtils.getAllChannels();
        if (channels.isEmpty()) {
            showMessage(getString(R.string.astu_exchange_settings_f_msg_there_is_no_channel));
        } else {
            final ItemPickerDialog<AbstractChannel> dialog = new ItemPickerDialog<>(getActivity(),
                    getString(R.string.astu_exchange_settings_f_export_channel),
                    channels.toArray(new AbstractChannel[channels.size()]));
            dialog.setCallback(new ListSelectDialog.ResultListener() {
                @Override
                public void onSelected(Integer result) {
                    if (result != null) {
                        AbstractChannel channel = dialog.itemAt(result);
                        setExportChannel(channel);
                    }
                }
            });
            dialog.show(exportChannels.isEmpty() ? null : exportChannels.get(0));
        }
    }

    /**
     * Replaces the whole export list: null leaves it empty, and any other channel becomes its only
     * element. It saves and refreshes even when the same channel is picked again, unlike
     * setImportChannel.
     */
    private void setExportChannel(AbstractChannel channel) {
        exportChannels.clear();
        if (channel != null) {
            exportChannels.add(channel);
        }

        saveSettings();
        updateExportChannelView();
    }

    /**
     * Same picker flow as the export channel, preselecting importChannel, which may be null.
     */
    private void showImportChannelDialog() {
        final List<AbstractChannel> channels = ExchangeUtils.getAllChannels();
        if (channels.isEmpty()) {
            showMessage(getString(R.string.astu_exchange_settings_f_msg_there_is_no_channel));
        } else {
            final ItemPickerDialog<AbstractChannel> dialog = new ItemPickerDialog<>(getActivity(),
                    getString(R.string.astu_exchange_settings_f_import_channel),
                    channels.toArray(new AbstractChannel[channels.size()]));
            dialog.setCallback(new ListSelectDialog.ResultListener() {
                @Override
                public void onSelected(Integer result) {
                    if (result != null) {
                        setImportChannel(dialog.itemAt(result));
                    }
                }
            });
            dialog.show(importChannel);
        }
    }

    /**
     * Saves only on a real change. For example, with channel A set, picking A again does nothing,
     * clearing stores null and saves, and clearing when nothing is set does nothing.
     */
    private void setImportChannel(AbstractChannel channel) {
        if (((channel == null) && (importChannel != null))  ||
            ((channel != null) && !channel.equals(importChannel))) {
            importChannel = channel;
            saveSettings();
            updateImportChannelView();
        }
    }

    /**
     * Formats come from a string array resource. The choice is stored in AppSettings and shown as
     * is, and the task is not saved.
     */
    private void showDateFormatDialog() {
        final ItemPickerDialog<String> dialog = new ItemPickerDialog<>(getActivity(),
                getString(R.string.astu_exchange_settings_f_choose_exchange_date_format_text),
                getResources().getStringArray(R.array.astu_exchange_settings_f_exchange_date_formats));
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer result) {
                if (result != null) {
                    String format = dialog.itemAt(result);
                    AppSettings.getInstance().setAstuExchangeDateFormat(format);
                    editExchangeDateFormat.setSecondaryText(format);
                }
            }
        });
        dialog.show(AppSettings.getInstance().getAstuExchangeDateFormat());
    }

    /**
     * Offers every DecimalSeparator value and shows the chosen one through getText; it is stored
     * in AppSettings only.
     */
    private void showDecimalFormatDialog() {
        final ItemPickerDialog<DecimalSeparator> dialog = new ItemPickerDialog<>(
                getActivity(), getString(R.string.astu_exchange_settings_f_choose_exchange_decimal_format_text),
                DecimalSeparator.values());
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer result) {
                if (result != null) {
                    DecimalSeparator separator = dialog.itemAt(result);
                    AppSettings.getInstance().setAstuExchangeDecimalFormat(separator);
                    editExchangeDecimalFormat.setSecondaryText(separator.getText());
                }
            }
        });
        dialog.show(AppSettings.getInstance().getAstuExchangeDecimalFormat());
    }

    /**
     * Offers every DocumentGroup value, preselecting the task's current items. A non-null result
     * replaces the items, is saved, and the row is rebuilt from the task.
     */
    private void showExportDataDialog() {
        final MultiSelectDialog<DocumentGroup> dialog = new MultiSelectDialog<>(getActivity(),
                getString(R.string.astu_exchange_settings_f_filter_by_data_description),
                getString(R.string.astu_exchange_settings_f_filter_by_data_select_all_text),
                Arrays.asList(DocumentGroup.values()),
                Arrays.asList(DocumentGroup.CASH_DOCUMENTS));
        dialog.setSelectionListener(new MultiSelectDialog.SelectionListener<DocumentGroup>() {
            @Override
            public void onSelected(List<DocumentGroup> result) {
                if (result != null) {
                    exchangeTask.setItems(result);
                    saveSettings();
                    editExportData.setSecondaryText(StringUtils.join(exchangeTask.getItems(), ", "));
                }
            }
        });
        dialog.show(exchangeTask.getItems());
    }

    /**
     * A null, empty or unchanged name from the template dialog is ignored, so only a real change
     * is saved.
     */
    private void showExportFileDialog() {
        FileNameTemplateDialog dialog = new FileNameTemplateDialog(getActivity(), exchangeTask.getExportFileName());
        dialog.setListener(new FileNameTemplateDialog.FileNameCallback() {
            @Override
            public void accept(String result) {
                if ((result != null) && !result.isEmpty() &&
                        !result.equals(exchangeTask.getExportFileName())) {
                    exchangeTask.setExportFileName(result);
                    editExportFile.setSecondaryText(result);
                    saveSettings();
                }
            }
        });
        dialog.show();
    }

    /**
     * The dialog is prefilled from the row's text rather than the task, which stays in step
     * because both are updated together. The name is saved only if it is non-empty and different.
     */
    private void showImportFileDialog() {
        new SingleValueDialog(getActivity(),
                getString(R.string.astu_exchange_settings_f_input_import_file),
                editImportFile.getSecondaryText(), new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String param) {
                if ((param != null) && !param.isEmpty() &&
                        !param.equals(exchangeTask.getImportFileName())) {
                    editImportFile.setSecondaryText(param);
                    exchangeTask.setImportFileName(param);
                    saveSettings();
                }
                return true;
            }
        }).show();
    }

    /**
     * Unlike the file names, empty input is accepted here; only null or an unchanged value is
     * skipped.
     */
    private void showImportFileFlagDialog() {
        new SingleValueDialog(getActivity(),
                getString(R.string.astu_exchange_settings_f_input_import_file_flag),
                editImportFileFlagName.getSecondaryText(), new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String param) {
                if ((param != null) && !param.equals(exchangeTask.getImportFlagFileName())) {
                    editImportFileFlagName.setSecondaryText(param);
                    exchangeTask.setImportFlagFileName(param);
                    saveSettings();
                }
                return true;
            }
        }).show();
    }

    /**
     * Same rule as the import flag name: any non-null value that differs from the task's value is
     * shown, stored and saved.
     */
    private void showExportFileFlagDialog() {
        new SingleValueDialog(getActivity(),
                getString(R.string.astu_exchange_settings_f_input_export_file_flag),
                editExportFileFlagName.getSecondaryText(), new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String param) {
                if ((param != null) && !param.equals(exchangeTask.getExportFlagFileName())) {
                    editExportFileFlagName.setSecondaryText(param);
                    exchangeTask.setExportFlagFileName(param);
                    saveSettings();
                }
                return true;
            }
        }).show();
    }

    private void showExportRangeDialog() {
        // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size, and remove would throw UnsupportedOperationException on it.
        List<ExportRange> exportRangeCollection = new ArrayList<>(Arrays.asList(ExportRange.values()));
        // DATE_INTERVAL is never offered here, so this screen cannot select it.
        exportRangeCollection.remove(ExportRange.DATE_INTERVAL);
        final ItemPickerDialog<ExportRange> dialog = new ItemPickerDialog<>(
                getActivity(), getString(R.string.dlg_select_export_range_title),
                exportRangeCollection.toArray(new ExportRange[exportRangeCollection.size()]));
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer result) {
                if (result != null) {
                    ExportRange range = dialog.itemAt(result);
                    // Picking the current range again does not save.
                    if (!range.equals(exchangeTask.getExportRange())) {
                        editExportRange.setSecondaryText(range.toString());
                        exchangeTask.setExportRange(range);
                        saveSettings();
                    }
                }
            }
        });
        dialog.show(exchangeTask.getExportRange());
    }

    /**
     * Persists the task with the fragment's current import and export channels. If automatic
     * exchange is on, it is stopped after the write.
     */
    private void saveSettings() {
        ExchangeUtils.updateExchangeTask(
                exchangeTask, importChannel, exportChannels, getResources());

        if (AppSettings.getInstance().isAutoExchangeEnabled()) {
            AutoExchangeService.stopExchange(getActivity());
        }
    }

    /**
     * Parses the input, and if the period differs from the task's it updates the row and the task.
     * The task is written directly rather than through saveSettings, so a running automatic
     * exchange is rescheduled instead of stopped. Input is limited to grouped integers from
     * MIN_PERIOD to MAX_PERIOD.
     */
    private void showPeriodDialog() {
        final SingleValueDialog dialog = new SingleValueDialog(getActivity(),
                getString(R.string.astu_exchange_settings_f_input_period),
                editPeriod.getSecondaryText(), new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String param) {
                if ((param != null) && !param.isEmpty()) {
                    // longValue drops any fractional part of the parsed number, so the comparison
                    // below is on whole values.
                    long period = NumberUtils.parseDecimal(param).longValue();
                    if (period != exchangeTask.getPeriod()) {
                        // The row shows the text as typed, while the task holds the parsed long.
                        editPeriod.setSecondaryText(param);
                        exchangeTask.setPeriod(period);
                        ExchangeUtils.updateExchangeTask(
                                exchangeTask, importChannel, exportChannels, getResources());
                        if (AppSettings.getInstance().isAutoExchangeEnabled()) {
                            ExchangeController.rescheduleExchange(getActivity());
                        }
                    }
                }
                return true;
            }
        });
        dialog.setInputType(InputType.INTEGER_GROUP);
        dialog.setRange(MIN_PERIOD, MAX_PERIOD);
        dialog.show();
    }

    /**
     * Shared by the unit number and POS number dialogs: plain integer input limited to MIN_INTEGER
     * through MAX_INTEGER, that is 1 to 999.
     */
    private void configureIntegerInput(SingleValueDialog dialog) {
        dialog.setInputType(InputType.INTEGER);
        dialog.setRange(MIN_INTEGER, MAX_INTEGER);
    }
}
