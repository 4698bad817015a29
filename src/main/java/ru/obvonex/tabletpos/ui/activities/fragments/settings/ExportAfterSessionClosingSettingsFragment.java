/*
 * Settings screen that turns on export of documents after a software session closes, and picks
 * which range of documents that export covers. Both values are read from and written straight to
 * the AppSettings singleton, with no local copy kept. The switch's listener saves the new value
 * and then shows or hides the range row. Clicking the row opens a picker over a filtered set of
 * ExportRange values, and the chosen value is saved and shown as the row's second line.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.exchange.ExportRange;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

public class ExportAfterSessionClosingSettingsFragment extends BaseFragment {
    @Bind(R.id.switch_export_after_session_closing)
    SwitchButtonSetting switchExportAfterSessionClosing;
    @Bind(R.id.export_range)
    TwoLineClickableTextSetting exportRange;
    /**
     * Filled in prepareView and read only when the picker opens, so it stays null until
     * prepareView has run.
     */
    private String rangeDialogTitle;

    @Override
    protected void prepareView() {
        final Resources resources = getResources();
        rangeDialogTitle = resources.getString(R.string.dlg_select_export_range_title);
    }

    @Override
    protected void loadData() {
        final AppSettings settings = AppSettings.getInstance();

        switchExportAfterSessionClosing.setChecked(settings.isExportDocumentsAfterClosingSoftwareSession());
        exportRange.setSecondaryText(settings.getClosingSoftwareSessionExportRange().toString());
        updateRangeVisibility();
    }

    /**
     * Reads the flag back from AppSettings rather than from the switch, so the row follows
     * whatever is stored.
     */
    private void updateRangeVisibility() {
        final AppSettings settings = AppSettings.getInstance();
        exportRange.setVisibility(settings.isExportDocumentsAfterClosingSoftwareSession() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_export_after_session_closing;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        final AppSettings settings = AppSettings.getInstance();

        switchExportAfterSessionClosing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag must be saved before updateRangeVisibility runs, because that method
                // reads the stored value; in the other order the row would show the previous
                // state.
                settings.setExportDocumentsAfterClosingSoftwareSession(isChecked);
                updateRangeVisibility();
            }
        });

        exportRange.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showExportRangeDialog();
            }
        });
    }

    private void showExportRangeDialog() {
        // Date interval and current session are not offered for export after session closing
        final List<ExportRange> items = new ArrayList<>(Arrays.asList(ExportRange.values()));
        items.remove(ExportRange.DATE_INTERVAL);
        items.remove(ExportRange.CURRENT_SESSION);

        final ItemPickerDialog<ExportRange> dialog = new ItemPickerDialog<>(getActivity(), rangeDialogTitle, items.toArray(new ExportRange[0]));
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer result) {
                // A null result means nothing was picked, so the stored range and the row text are
                // left as they are.
                if (result != null) {
                    // The index refers to the filtered array passed to the dialog, not to
                    // ExportRange ordinals, so it has to be resolved through dialog.itemAt.
                    final ExportRange range = dialog.itemAt(result.intValue());
                    AppSettings.getInstance().setClosingSoftwareSessionExportRange(range);
                    exportRange.setSecondaryText(range.toString());
                }
            }
        });
        // The stored range is passed to the dialog when it opens.
        dialog.show(AppSettings.getInstance().getClosingSoftwareSessionExportRange());
    }
}
