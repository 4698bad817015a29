/*
 * Screen for the alcohol report: the user picks a date range, then opens the report, saves it to a
 * file or emails it in XML. The range lives in an IntervalSettings object that is loaded from
 * AppSettings on refresh and saved back on every range change. Each export builds a fresh
 * AlcoholReport from the current dates. Export results come back through one shared
 * ExportListener, which writes a success or error entry to the event journal. Access requires the
 * alcohol report right.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.filter.IntervalSettings;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.export.AlcoholReport;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.export.ReportExporter;
import ru.obvonex.tabletpos.ui.dialog.EmailExportDialog;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;
import ru.obvonex.tabletpos.ui.widget.DateRangeField;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

public class AlcoholReportActivity extends BaseSmartActivity
		implements DateRangeField.OnRangeChangedListener {

	@Bind(R.id.button_open) Button btnOpen;
	@Bind(R.id.button_save) Button btnExportToFile;
	@Bind(R.id.button_send) Button btnExportViaEmail;

	/**
	 * Holds the chosen date range. It is created lazily in refreshContent and read by every export
	 * path, so exports assume refreshContent has already run.
	 */
	private IntervalSettings reportData;
	/**
	 * Remembers the last file path chosen in this activity so the next save dialog opens there.
	 */
	private String lastExportPath = "";

	/**
	 * Called by DateRangeField when the user edits the range; persists the new range immediately.
	 */
	@Override
	public void onRangeChanged() {
		refreshReportData();
	}

	/**
	 * Create reportData only once so repeated refreshes reuse the object; ensureUserLoggedIn then
	 * reloads it from settings.
	 */
	@Override
	protected void refreshContent() {
		if (reportData == null) {
			reportData = new IntervalSettings();
		}
		ensureUserLoggedIn();
	}

	@Override
	protected void prepareContent() {
		btnExportToFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exportToFile();
			}
		});
		btnExportViaEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exportViaEmail();
			}
		});
		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openReport();
			}
		});
		// Shared by all three export actions. File results include the callback message in the
		// journal text, email results do not, and any other destination is not logged.
		exportListener = new ReportExporter.ExportListener() {
			@Override
			public void onFinished(ReportExporter.Destination destination, boolean success, String message) {
				if (destination.equals(ReportExporter.Destination.TO_FILE)) {
					if (success) {
						EventJournal.logEvent(LogLevel.INFO,
								OperationType.REPORTS,
								String.format(getString(R.string.registered_event_export_report_to_sdcard_template),
										getString(R.string.report_name_alcohol_text),
										message));
					} else {
						EventJournal.logEvent(LogLevel.ERROR,
								OperationType.REPORTS,
								String.format(getString(R.string.error_export_report_to_file_template),
										getString(R.string.report_name_alcohol_text),
										message));
					}
				} else if (destination.equals(ReportExporter.Destination.VIA_EMAIL)) {
					if (success) {
						EventJournal.logEvent(LogLevel.INFO,
								OperationType.REPORTS,
								String.format(getString(R.string.registered_event_export_report_via_email_template),
										getString(R.string.report_name_alcohol_text)));
					} else {
						EventJournal.logEvent(LogLevel.ERROR,
								OperationType.REPORTS,
								String.format(getString(R.string.error_export_report_via_email_template),
										getString(R.string.report_name_alcohol_text)));
					}
				}
			}
		};
	}

	private void ensureUserLoggedIn() {
		// Loads the saved interval and shows it in the editor. reportData must exist first, which
		// refreshContent ensures by creating it before this call.
		reportData.load(AppSettings.getInstance());
		dateIntervalEditor.setRange(reportData.getInterval());
	}

	/**
	 * Copies the editor's range into reportData and saves it, so the next refresh or export sees
	 * the same dates.
	 */
	private void refreshReportData() {
		reportData.setInterval(dateIntervalEditor.getRange());
		reportData.save(AppSettings.getInstance());
	}

	@Override
	protected Integer getCaptionResId() {
		return R.string.alcohol_report_a_caption;
	}

	@Override
	protected void initContent() {
		inputView = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.activity_alcohol_report, arenaLayout);
		// The editor wraps the multibox field from the layout just inflated and reports range
		// changes back to this activity.
		dateIntervalEditor = new DateRangeField((MultiboxEditText) findViewById(R.id.edit_date_interval),
				this);
	}

	private DateRangeField dateIntervalEditor;
	private ReportExporter.ExportListener exportListener;

	private void exportToFile() {
		FileChooserDialog.FileChooserListener fileListener = new FileChooserDialog.FileChooserListener() {

			@Override
			public void onResult(String fullPathToFile, String fileTemplate, ExportFormat format, Boolean showResult) {
				// The path is stored before the template and format are checked, so even a
				// rejected result moves the next dialog's start location.
				lastExportPath = fullPathToFile;

				if (fileTemplate == null || format == null) {
					Log.e("TabletPOS", "Wrong ChosenDirectoryListener output configuration");
				} else {
					AlcoholReport re = new AlcoholReport(AlcoholReportActivity.this, engineState, exportListener,
							reportData.getInterval().getDateFrom(), reportData.getInterval().getDateTo());
					re.exportToFile(fullPathToFile, fileTemplate, format);
				}
			}

			@Override
			public void onCancel() {
				// Do nothing
			}
		};

		// XML is both the default and the only offered format.
		FileChooserDialog fileChooser = new FileChooserDialog(
				this,
				R.string.dlg_fm_save_caption,
				fileListener,
				ExportFormat.XML,
				new ExportFormat[] {ExportFormat.XML});
		fileChooser.showAt(lastExportPath);
	}

	private void exportViaEmail() {
		EmailExportDialog.EmailExportListener eel = new EmailExportDialog.EmailExportListener() {
			@Override
			public void onResult(String recipientEmail, boolean separateMail, ExportFormat format) {
				if (recipientEmail == null || format == null) {
					Log.e("TabletPOS", "Wrong OnEmailExportListener output configuration ");
				} else {
					AlcoholReport re = new AlcoholReport(AlcoholReportActivity.this, engineState, exportListener,
							reportData.getInterval().getDateFrom(), reportData.getInterval().getDateTo());
					// The separate-mail flag is fixed to false here, and the report name text is
					// passed along with the recipient.
					re.sendEmailInBackground(recipientEmail,
							false,
							format,
							getString(R.string.report_name_alcohol_text));
				}
			}
		};
		EmailExportDialog ed = new EmailExportDialog(this, new ExportFormat[] {ExportFormat.XML}, eel, false);
		ed.show();
	}

	private void openReport() {
		// Opening builds the report for the current range and zips it as XML into the cache.
		AlcoholReport re = new AlcoholReport(AlcoholReportActivity.this, engineState, exportListener,
				reportData.getInterval().getDateFrom(), reportData.getInterval().getDateTo());
		re.zipToCache(ExportFormat.XML);
	}

	@Override
	protected boolean checkPrerequisites() {
		return hasPermission(UserRight.MANAGEMENT_REPORTS_ALCOHOL_REPORT);
	}
}
