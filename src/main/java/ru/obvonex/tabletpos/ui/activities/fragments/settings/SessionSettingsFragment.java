/*
 * Shows the session-closing options and writes each change straight into AppSettings. loadData
 * copies the four boolean settings into the switches and picks the export row's text. onViewReady
 * attaches listeners that save each toggle as it happens, and the export row opens
 * ExportAfterSessionClosingSettingsActivity. The settings are read anew from
 * AppSettings.getInstance on every loadData call, so the screen shows the values stored at that
 * moment.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.activities.settings.ExportAfterSessionClosingSettingsActivity;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

public class SessionSettingsFragment extends BaseFragment {

	@Bind(R.id.switch_print_session_open_document) SwitchButtonSetting switchPrintSessionOpenDocument;
	@Bind(R.id.switch_print_x_report) SwitchButtonSetting switchPrintXReport;
	@Bind(R.id.switch_print_z_report) SwitchButtonSetting switchPrintZReport;
	@Bind(R.id.switch_close_payment_terminal_session) SwitchButtonSetting switchClosePaymentTerminalSession;
	@Bind(R.id.export_after_session_closing) TwoLineClickableTextSetting exportAfterSessionClosing;
	/**
	 * Cached from resources in prepareView and shown on the export row when export after closing
	 * is off.
	 */
	private String exportOffLabel;

	@Override protected void prepareView() {
		exportOffLabel = getResources().getString(R.string.session_settings_a_export_after_session_closing_off);
	}

	@Override protected void loadData() {
		AppSettings settings = AppSettings.getInstance();
		switchPrintSessionOpenDocument.setChecked(settings.isOpenHardwareSessionWithSoftwareSession());
		switchPrintXReport.setChecked(settings.isPrintXReportBeforeClosingSoftwareSession());
		switchPrintZReport.setChecked(settings.isPrintZReportBeforeClosingSoftwareSession());
		switchClosePaymentTerminalSession.setChecked(settings.isCloseSessionInPaymentTerminalBeforeClosingSoftwareSession());
		// The export flag alone decides the text; the stored range is not read when export is off.
		exportAfterSessionClosing.setSecondaryText(settings.isExportDocumentsAfterClosingSoftwareSession() ?
				settings.getClosingSoftwareSessionExportRange().toString() : exportOffLabel);
	}

	@Override protected int getLayoutId() {
		return R.layout.fragment_settings_session;
	}

	@Override protected void onViewReady(LayoutInflater inflater, View container, Bundle savedInstanceState) {
		// Captured once and shared by all four listeners, each of which writes its switch's new
		// state to the matching setting with no further check.
		final AppSettings settings = AppSettings.getInstance();
		switchPrintSessionOpenDocument.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				settings.setOpenHardwareSessionWithSoftwareSession(b);
			}
		});
		switchPrintXReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				settings.setPrintXReportBeforeClosingSoftwareSession(b);
			}
		});
		switchPrintZReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				settings.setPrintZReportBeforeClosingSoftwareSession(b);
			}
		});
		switchClosePaymentTerminalSession.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				settings.setCloseSessionInPaymentTerminalBeforeClosingSoftwareSession(b);
			}
		});
		// The export row has no switch; its value is edited in the separate activity, and this
		// screen only sets its summary text, in loadData.
		exportAfterSessionClosing.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				startActivity2(ExportAfterSessionClosingSettingsActivity.class);
			}
		});
	}

	@Override public boolean requiresHostListener() {
		return false;
	}
}
