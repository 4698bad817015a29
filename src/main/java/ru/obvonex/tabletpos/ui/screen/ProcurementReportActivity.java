/*
 * Shows a procurement report: filter settings are loaded from AppSettings into the filter fields,
 * documents and a money total are queried through the data source, and the rows are listed with
 * per-day sums and can be printed, saved to a file or emailed. The settings object, the rows
 * cursor and total are shared by the header, the list adapter, the print builder and the
 * exporters. The fields from initContent must exist before refreshContent first runs.
 * refreshContent must run before the data source or any button is used, since they read the
 * actions object it creates.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.service.ReportQueryHolder;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.filter.InformF1F2Xml;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.report.record.DocumentRecord;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.export.ProcurementExport;
import ru.obvonex.tabletpos.export.ReportExporter;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.dialog.EmailExportDialog;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.DataManagementActivity;
import ru.obvonex.tabletpos.ui.widget.DateRangeField;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.EnumField;
import ru.obvonex.tabletpos.ui.widget.GroupFilterField;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

import org.apache.commons.lang3.BooleanUtils;

/**
 * The screen is guarded by the procurement report right, and its header, list and printed text all
 * follow the group mode held in settings.
 */
public class ProcurementReportActivity extends DataManagementActivity {

	/**
	 * Tag for the Log.e calls made when a file or email dialog returns an incomplete result.
	 */
	private static final String TAG = "TabletPOS";

	/**
	 * Created once on the first refreshContent and null before then, so the button listeners, the
	 * data source and the adapter's busy checks all depend on that call having happened.
	 */
	private ReportActions actions;
	/**
	 * Guards the one-time setup in refreshContent and is set only after the settings are applied
	 * and the header is filled.
	 */
	private boolean initialized;

	/** default constructor  */
	public ProcurementReportActivity() {
		super(true);
	}

	// -------------------------------------------------------------------------------------------
	// refresh from engine state
	// -------------------------------------------------------------------------------------------

	/** report printer */
	private FprintService reportBuilder;

	/** report rows and settings */
	private Cursor2<DocumentRecord> rows;
	/**
	 * Holds the filter, grouping, sort and date range; loaded from and saved to AppSettings,
	 * turned into a query by toRequest and handed to the exporters.
	 */
	private InformF1F2Xml settings;

	/**
	 * The printed report starts with this caption, upper-cased with Locale.US.
	 */
	private String caption;

	/**
	 * Takes the printer service from the engine state, initializes settings and views
	 * on the first call, reloads the report data and logs the report view
	 */
	@Override
	protected void refreshContent() {
		// set engine data
		reportBuilder = engineState.getKkm();

		// init settings and actions
		if (!initialized) {
			// Must exist before the data source or the adapter calls isBusy.
			actions = new ReportActions();
			// Created before applySettings, which loads it and copies it into the filter fields.
			settings = new InformF1F2Xml(getResources());

			// apply stored settings
			applySettings();
			// searchFocused is still false at this point, so the total drawer becomes visible; the
			// header then shows the loaded date range and a total of zero until the first query
			// sets it.
			hideWaitDialog();

			// set header texts
			showWaitDialog();
			initialized = true;
		}

		// reload report data
		loadData();

		// Logged on every refresh, not only the first, with the report name filling the template.
		EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS,
				String.format(viewReportTemplate, reportName));
	}

	// -------------------------------------------------------------------------------------------
	// set header listeners
	// -------------------------------------------------------------------------------------------

	@Override
	protected void prepareContent() {
		// create search field listeners
		releaseLoadables();

		// These listeners were just built by releaseLoadables, so that call has to come first or
		// null listeners would be set.
		searchEdit.setOnFocusChangeListener(focusChangeListener);
		searchEdit.setOnEditorActionListener(editorActionListener);
		searchEdit.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clear button only empties the text; the report reloads only when Apply is
				// pressed.
				searchEdit.setText("");
			}
		});

		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the keyboard and calls requestInputFocus before the field values are
				// read.
				hideKeyboard();
				requestInputFocus();

				// The field values go into settings and are saved to AppSettings before the
				// reload, so the query uses them and a later first refresh restores them.
				readSettings();
				// At this point the header still shows the previous total, because total changes
				// only when the data source queries; notifyLoaded fills the header again after
				// that.
				showWaitDialog();
				loadData();

				// close filter tab
				if (filterDrawer.isOpen())
					filterDrawer.setOpen(false, false);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each bottom button defers to ReportActions, which keeps busy set while its print
				// or export runs.
				actions.saveReport();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actions.emailReport();
			}
		});
		printButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actions.printReport();
			}
		});

		// force closing totaldrawer on opening filterDrawer
		filterDrawer.setOnDrawerListener(new Drawer.DrawerListener() {
			@Override
			public void onOpened(Drawer drawer) {
				// The two drawers are kept mutually exclusive: opening one closes the other.
				totalDrawer.setOpen(false, true);
			}

			@Override
			public void onClosed(Drawer drawer) {}
		});

		// force closing filterdrawer on opening totaldrawer
		totalDrawer.setOnDrawerListener(new Drawer.DrawerListener() {
			@Override
			public void onOpened(Drawer drawer) {
				filterDrawer.setOpen(false, true);
			}

			@Override
			public void onClosed(Drawer drawer) {}
		});
	}

	@Override
	protected Integer getCaptionResId() {
		// The same resource is also read into caption by initViews for the printed header.
		return R.string.procurement_report_a_caption;
	}

	private String filterAppliedText;
	private String tooManyPrintMessage;
	private String printingMessage;
	private String commodityGroupsLabel;
	private String searchByStringLabel;
	private String withoutParentGroupLabel;
	private String dateIntervalLabel;
	private String dateIntervalTemplate;
	private String headTotalTemplate;
	private String headerCommodityCaption;
	private String headerCommodityGroupCaption;
	private String reportName;
	private String viewReportTemplate;
	private String exportToSdcardTemplate;
	private String emailExportTemplate;
	private String fprintExportTemplate;
	private String totalLabel;
	private String quantityTemplate;
	private String fileErrorTemplate;
	private String emailErrorTemplate;
	private String fprintErrorTemplate;

	// load text resources
	@Override
	protected void initViews() {
		// Strings are read once here and filled later with String.format. The journal and error
		// templates take the report name first, and the file templates also take extraInfo.
		Resources res = getResources();
		caption = res.getString(R.string.procurement_report_a_caption);
		filterAppliedText = res.getString(R.string.procurement_report_a_filter_applied);
		// printReport appends the row limit to this message.
		tooManyPrintMessage = res.getString(R.string.procurement_report_a_msg_number_of_commodities_to_print_is_more_than);
		printingMessage = res.getString(R.string.procurement_report_a_printing);
		commodityGroupsLabel = res.getString(R.string.procurement_report_a_commodity_groups);
		searchByStringLabel = res.getString(R.string.procurement_report_a_search_by_a_string);
		withoutParentGroupLabel = res.getString(R.string.without_parent_group);
		dateIntervalLabel = res.getString(R.string.procurement_report_a_date_interval);
		dateIntervalTemplate = res.getString(R.string.procurement_report_a_date_interval_template);
		headTotalTemplate = res.getString(R.string.procurement_report_a_head_total_template);
		headerCommodityCaption = res.getString(R.string.procurement_report_a_header_caption_commodity);
		headerCommodityGroupCaption = res.getString(R.string.procurement_report_a_header_caption_commodity_group);

		// Used in every journal message and passed to the email export.
		reportName = res.getString(R.string.report_name_procurement_text);
		viewReportTemplate = res.getString(R.string.registered_event_view_report_template);
		exportToSdcardTemplate = res.getString(R.string.registered_event_export_report_to_sdcard_template);
		emailExportTemplate = res.getString(R.string.registered_event_export_report_via_email_template);
		fprintExportTemplate = res.getString(R.string.registered_event_export_report_to_fprint_template);

		totalLabel = res.getString(R.string.procurement_report_a_total);
		// Filled with the formatted quantity and a unit text, which is empty for group rows.
		quantityTemplate = res.getString(R.string.procurement_report_a_quantity_template);

		fileErrorTemplate = res.getString(R.string.error_export_report_to_file_template);
		emailErrorTemplate = res.getString(R.string.error_export_report_via_email_template);
		fprintErrorTemplate = res.getString(R.string.error_export_report_to_fprint_template);
	}

	// -------------------------------------------------------------------------------------------
	// set single views
	// -------------------------------------------------------------------------------------------

	// report header views
	private TextView headText;
	private TextView headTotal;
	private ViewGroup headerDateTotalLayout;
	private TextView headerCaption;
	private TextView headerQuantity;
	private TextView headerSum;

	// report list
	private ListView reportList;
	/**
	 * Bound to the list with no source; notifyLoaded gives it the rows after each query.
	 */
	private DataSourceAdapter<DocumentRecord> reportAdapter;

	// filter drawer
	private Drawer filterDrawer;

	// summary drawer
	private Drawer totalDrawer;

	// filter inputs
	private GroupFilterField groupEdit;
	/**
	 * Group mode and sort mode pickers, each asking its own question resource.
	 */
	private EnumField<InformF1F2Xml.ProcurementGroupMode> groupByEdit;
	private EnumField<InformF1F2Xml.ProcurementSortMode> sortEdit;
	private MultiboxEditText searchEdit;
	private DateRangeField dateIntervalEdit;

	// buttons
	private Button applyButton;
	private Button saveButton;
	private Button sendButton;
	private Button printButton;

	@Override
	protected void initContent() {
		// Inflated into arenaLayout. If this yields null, no view field is set and any later use
		// of them fails.
		inputView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_procurement_report, arenaLayout);
		if (inputView != null) {
			// report header views
			headText = (TextView) inputView.findViewById(R.id.head_text);
			headTotal = (TextView) inputView.findViewById(R.id.head_total);
			headerDateTotalLayout = (ViewGroup) inputView.findViewById(R.id.header_date_total_layout);
			headerCaption = (TextView) inputView.findViewById(R.id.header_caption);
			headerQuantity = (TextView) inputView.findViewById(R.id.header_quantity);
			headerSum = (TextView) inputView.findViewById(R.id.header_sum);

			// report list
			reportList = (ListView) inputView.findViewById(R.id.list);
			// connect report adapter with the list
			reportAdapter = new ReportAdapter(null);
			reportList.setAdapter(reportAdapter);

			// filter drawer
			filterDrawer = (Drawer) inputView.findViewById(R.id.filter_drawer);

			// init header color set
			headerLayout.setBackgroundResource(R.color.header_background);

			// filter inputs
			groupEdit = new GroupFilterField((EditText) inputView.findViewById(R.id.edit_commodity_group));
			groupByEdit = new EnumField<>(
					(EditText) inputView.findViewById(R.id.edit_group_by),
					R.string.procurement_report_a_group_by_question
			);
			sortEdit = new EnumField<>(
					(EditText) inputView.findViewById(R.id.edit_sort),
					R.string.procurement_report_a_sort_question
			);
			searchEdit = (MultiboxEditText) inputView.findViewById(R.id.edit_search);
			// This range becomes the settings date range, which the query and the header both use.
			dateIntervalEdit = new DateRangeField((EditText) inputView.findViewById(R.id.edit_date_interval_sort));

			// init single views
			applyButton = (Button) inputView.findViewById(R.id.button_apply);

			// summary drawer
			totalDrawer = (Drawer) inputView.findViewById(R.id.total_drawer);

			// init bottom bar buttons
			saveButton = (Button) inputView.findViewById(R.id.button_save);
			sendButton = (Button) inputView.findViewById(R.id.button_send);
			printButton = (Button) inputView.findViewById(R.id.button_print);
		}
	}

	// -------------------------------------------------------------------------------------------
	// search field listeners
	// -------------------------------------------------------------------------------------------

	/** search field state */
	private View.OnFocusChangeListener focusChangeListener = null;
	/**
	 * Both listeners stay null until releaseLoadables builds them in prepareContent.
	 */
	private TextView.OnEditorActionListener editorActionListener = null;
	/**
	 * The last view that gained focus; it is cleared only when that same view loses focus.
	 */
	private View focusedView = null;
	/**
	 * Sum returned by calculateTotal for the current query. It is zero until the first load and is
	 * shown in the header, printed as the total line and passed to the exporters.
	 */
	private BigDecimal total = BigDecimal.ZERO;
	/**
	 * True while the search field holds focus; the total drawer is hidden as long as it is set.
	 */
	private boolean searchFocused = false;

	/**
	 * Creates the focus and editor action listeners of the search field.
	 */
	private void releaseLoadables() {
		// init listeners
		focusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				// remove focus from losing edit
				if (!hasFocus && focusedView == v) {
					// Only the view recorded as focused clears the state, so a focus loss from
					// another view leaves the search flag alone.
					focusedView = null;
					searchFocused = false;
					if (v == searchEdit) {
						hideKeyboard();
						// Leaving the search field closes the keyboard and hands focus to
						// requestInputFocus.
						requestInputFocus();
					}
				}
				// set focus to new input view
				if (hasFocus) {
					focusedView = v;
					if (v == searchEdit) {
						searchFocused = true;
					}
				}

				// Runs on every focus change so the total drawer follows searchFocused: hidden
				// while the search field is focused and shown otherwise.
				hideWaitDialog();
			}
		};
		editorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				// IME_NULL is the action id passed for the Enter key. It is consumed here and ends
				// the search edit without reloading; other actions return false for default
				// handling.
				if (actionId == EditorInfo.IME_NULL) {
					hideKeyboard();
					requestInputFocus();
					searchFocused = false;

					hideWaitDialog();

					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Sets the header texts and the visibility of the header columns
	 */
	private void showWaitDialog() {
		// set report statistical texts
		DateIntervalFilter dif = settings.getDateRange();
		// Shows the settings date range and the total from the last query; called after settings
		// change and again when new data arrive.
		headText.setText(String.format(
				dateIntervalTemplate,
				DateUtils.formatDateDefault(dif.getDateFrom()),
				DateUtils.formatDateDefault(dif.getDateTo())));
		headTotal.setText(String.format(
				headTotalTemplate,
				MoneyFormatter.formatGroupedCents(total)));

		// set report view mode
		InformF1F2Xml.ProcurementGroupMode groupMode = settings.getGroupMode();

		// The date column header appears only for group modes that use dates.
		headerDateTotalLayout.setVisibility(groupMode.usesDate() ? View.VISIBLE : View.GONE);

		// The caption, quantity and sum headers show when rows carry a commodity or a commodity
		// group; in a date-only mode they are gone.
		int headerCaptionsVisibility = groupMode.usesCommodity() || groupMode.usesCommodityGroup() ?
				View.VISIBLE : View.GONE;
		headerCaption.setVisibility(headerCaptionsVisibility);
		headerQuantity.setVisibility(headerCaptionsVisibility);
		headerSum.setVisibility(headerCaptionsVisibility);

		// Commodity wins over commodity group when a mode uses both. With neither, the caption
		// keeps its old text while hidden.
		if (groupMode.usesCommodity()) {
			headerCaption.setText(headerCommodityCaption);
		} else if (groupMode.usesCommodityGroup()) {
			headerCaption.setText(headerCommodityGroupCaption);
		}

	}

	/**
	 * Hides the total drawer while the search field has focus
	 */
	private void hideWaitDialog() {
		totalDrawer.setVisibility(searchFocused ? View.GONE : View.VISIBLE);
	}

	private void applySettings() {
		// Copies each stored value into its filter field; readSettings goes the other way and
		// saves.
		settings.load(AppSettings.getInstance());

		// search component
		groupEdit.setSelectedGroupIds(settings.getCommodityGroupIds());
		// The include flag maps to isCommodityGroupsEnabled, which the printed report shows as the
		// without-parent-group line.
		groupEdit.setIncludeOthers(settings.isCommodityGroupsEnabled());
		groupByEdit.setValue(settings.getGroupMode());
		sortEdit.setValue(settings.getSortMode());
		searchEdit.setText(settings.getNameFilter());
		dateIntervalEdit.setRange(settings.getDateRange());
	}

	private void readSettings() {
		settings.setCommodityGroupIds(groupEdit.getSelectedGroupIds());
		settings.setCommodityGroupsEnabled(groupEdit.isIncludeOthers());
		settings.setGroupMode(groupByEdit.getValue());
		settings.setSortMode(sortEdit.getValue());
		settings.setNameFilter(searchEdit.getText().toString());
		settings.setDateRange(dateIntervalEdit.getRange());

		// Saved right away, so the next load from AppSettings restores these values.
		settings.save(AppSettings.getInstance());

	}

	/**
	 * Builds the lines of the printed report
	 */
	private List<String> buildReportLines() {
		// Null until the first day starts, then reset to zero at each new date and handed to
		// addDateSubtotal when that day ends.
		BigDecimal daySum = null;
		ArrayList<String> exampleStr = new ArrayList<String>();

		// The caption is passed through padToWidth and enclosed between two getDriverName lines.
		exampleStr.add(reportBuilder.getDriverName());
		exampleStr.add(reportBuilder.padToWidth(caption.toUpperCase(Locale.US)));
		exampleStr.add(reportBuilder.getDriverName());

		// report statistical texts
        List<Long> groupIds = settings.getCommodityGroupIds();
        // The filter block is printed when group ids are set or the name filter is not empty; a
        // null group list means no group filter.
        String searchString = settings.getNameFilter();

        // if filter active
        if (groupIds != null || ! "".equals(searchString)) {
			// indicate active filter
            exampleStr.add(filterAppliedText);

			// get labels for selected groups
            if (groupIds != null) {
                exampleStr.add(commodityGroupsLabel);

				// get the label
                for (Long groupId : groupIds) {
                    // Ids for which findById returns null are skipped without a line.
                    Commodity group = CommodityManager.findById(groupId, true);
                    if (group != null) {
                        exampleStr.add("  " + Commodity.displayName(group, group.getCode(), this));
                    }
                }

				// commodities without parent group
                if (settings.isCommodityGroupsEnabled()) {
                    // Printed only inside the group list, so it appears only when group ids are
                    // set.
                    exampleStr.add("  " + withoutParentGroupLabel);
                }
            }

			// get labels for filter
            if (! "".equals(searchString)) {
                exampleStr.add(searchByStringLabel);
                exampleStr.add("  " + searchString);
            }

			// close filter block
            exampleStr.add(reportBuilder.getDriverName());
        }

		// The date range and total lines are printed whether or not a filter block was printed.
		DateIntervalFilter dif = settings.getDateRange();
		exampleStr.add(dateIntervalLabel);
		exampleStr.add(reportBuilder.padToWidth(
				String.format(
						dateIntervalTemplate,
						DateUtils.formatDateDefault(dif.getDateFrom()),
						DateUtils.formatDateDefault(dif.getDateTo()))));
		exampleStr.add(reportBuilder.formatLeftRight(
				totalLabel,
				MoneyFormatter.formatGroupedOptionalCents(total)));

		// build report table
		InformF1F2Xml.ProcurementGroupMode groupMode = settings.getGroupMode();

		// without date grouping no date subtotal line starts the table
		if (! groupMode.usesDate()) {
			exampleStr.add(reportBuilder.getDriverName());
		}

		// build body
		rows.moveToBeforeFirst();
		// Reads the same cursor the list shows, rewound first. With date grouping, rows of one
		// date must be consecutive, or that date gets several subtotal blocks.
		Date currentDate = null;
		int insertIdx = 0;

		// each commodity entry takes two lines, date subtotals are inserted before the day's entries
		while (rows.hasNext()) {
			DocumentRecord row = rows.next();

			// get date total
			if (groupMode.usesDate()) {
				// Days are split by exact Date equality of row.date.
				if (! row.date.equals(currentDate)) {
					if (currentDate != null) {
						addDateSubtotal(exampleStr, currentDate, daySum, insertIdx);
					}
					currentDate = row.date;
					insertIdx = exampleStr.size();
					daySum = BigDecimal.ZERO;
				}
				// Accumulates this row's sum into the current day through MoneyMath.add.
				daySum = MoneyMath.add(daySum, row.sum);
			}

			// add commodity entry
			if (groupMode.usesCommodity() || groupMode.usesCommodityGroup()) {
				// row formatting
				String leftPart, rightPart, defaultValue;

				// In commodity mode formatCashierLabel gets the name with the code, and the unit
				// is added to the quantity unless it is null.
				if (groupMode.usesCommodity()) {
					defaultValue = row.code;
					leftPart = MoneyFormatter.formatCashierLabel(row.name, defaultValue, this);
					rightPart = String.format(
							quantityTemplate,
							MoneyFormatter.formatFixedQuantity(row.quantity),
							row.unit == null ? "" : row.unit);
				} else {
					// Group rows with no group name use the without-parent-group label, and no
					// unit is printed.
					defaultValue = row.groupCode;
					leftPart = MoneyFormatter.formatCashierLabel(row.groupName == null ? withoutParentGroupLabel : row.groupName, defaultValue, this);
					rightPart = String.format(
							quantityTemplate,
							MoneyFormatter.formatFixedQuantity(row.quantity),
							"");
				}

				// two elements are appended every time
				exampleStr.add(leftPart);
				exampleStr.add(reportBuilder.formatLeftRight(
						rightPart,
						MoneyFormatter.formatGroupedOptionalCents(row.sum)));
			}
		}

		// append last date total
		if (currentDate != null) {
			// Closes the last day. currentDate stays null when date grouping is off or there are
			// no rows, and then no subtotal is added.
			addDateSubtotal(exampleStr, currentDate, daySum, insertIdx);
		}

		// append last line
		exampleStr.add(reportBuilder.getDriverName());

		// The returned list goes unchanged to printText in printTask.
		return exampleStr;
	}

	/**
	 * Both lines go to the same index, so the second insert pushes the first down: the
	 * getDriverName line comes first, then the date with the day sum, both ahead of that day's
	 * entries.
	 */
	private void addDateSubtotal(ArrayList<String> buffer, Date currentDate, BigDecimal daySum, int insertIdx) {
		buffer.add(
				insertIdx,
				reportBuilder.formatLeftRight(
						DateUtils.formatDateDefault(currentDate),
						MoneyFormatter.formatGroupedOptionalCents(daySum)));
		buffer.add(
				insertIdx,
				reportBuilder.getDriverName());
	}

	// -------------------------------------------------------------------------------------------
	// access check
	// -------------------------------------------------------------------------------------------

	@Override
	protected boolean checkPrerequisites() {
		// Access depends on hasPermission for the procurement report right.
		return hasPermission(UserRight.MANAGEMENT_REPORTS_PROCUREMENT_REPORT);
	}

	// -------------------------------------------------------------------------------------------
	// service requests
	// -------------------------------------------------------------------------------------------

	@Override
	public DataSource createDataSource() {
		return new DataSource() {
			@Override
			public Set<Cursor2<?>> getLoadables() {
				// A new set is built on each call. While busy, the cursor being printed or
				// exported is returned again instead of being replaced, so an action never has its
				// rows swapped.
				Set<Cursor2<?>> loadables = new HashSet<Cursor2<?>>();
				if (actions.isBusy()) {
					// while an action runs the current rows are kept
					loadables.add(rows);
				} else {
					// query records and total
					ReportQueryHolder fq = settings.toRequest();
					// The rows and the total come from the same request, so both reflect the same
					// filter.
					rows = engineState.queryDocuments(
							fq,
							settings.getGroupMode(),
							settings.getSortMode()
					);
					total = engineState.calculateTotal(fq);

					loadables.add(rows);
				}
				return loadables;
			}

			@Override
			public void notifyLoaded() {
				// set values to the view
				reportAdapter.setSource(rows);
				hideWaitDialog();
				// refresh header texts
				showWaitDialog();
			}
		};

	}

	/**
	 * Encloses various actions with report
	 */
	private class ReportActions {

		/**
		 * Set before a print or export starts and cleared only in the finish callbacks. While it
		 * is set, queries keep the current rows and the adapter returns no rows.
		 */
		private boolean busy = false;

		public boolean isBusy() {
			return busy;
		}

		private ReportExporter.ExportListener exportListener = new ReportExporter.ExportListener() {
			@Override
			public void onFinished(ReportExporter.Destination destination, boolean exportOK, String extraInfo) {

				// event journal
				busy = false;
				// Only the file and email destinations are journaled, and any other destination
				// just clears busy. The file message also carries extraInfo; the email message
				// does not.
				if (destination.equals(ReportExporter.Destination.TO_FILE)) {
					if (exportOK) {
						EventJournal.logEvent(
								LogLevel.INFO,
								OperationType.REPORTS,
								String.format(exportToSdcardTemplate, reportName, extraInfo));
					} else {
						EventJournal.logEvent(
								LogLevel.ERROR,
								OperationType.REPORTS,
								String.format(fileErrorTemplate, reportName, extraInfo));
					}
				} else if (destination.equals(ReportExporter.Destination.VIA_EMAIL)) {
					if (exportOK) {
						EventJournal.logEvent(
								LogLevel.INFO,
								OperationType.REPORTS,
								String.format(emailExportTemplate, reportName));
					} else {
						EventJournal.logEvent(
								LogLevel.ERROR,
								OperationType.REPORTS,
								String.format(emailErrorTemplate, reportName));
					}
				}
			}
		};

		private FprintOperationController.OperationCallback printTask = new FprintOperationController.OperationCallback() {

			@Override
			public OperationResult execute() {
				// Starts as OK. If building or printing throws, this object is kept and only its
				// code becomes terminated, which onResult handles apart from device errors.
				OperationResult opResult = new OperationResult(ResultCode.PE_RES_OK);

				try {
					// Builds the lines from the current rows cursor, which buildReportLines
					// rewinds.
					List<String> l = buildReportLines();
					opResult = reportBuilder.printText(l);
				} catch (Exception e) {
					opResult.resultCode = ResultCode.PE_RES_TERMINATED;
				}

				return opResult;
			}

			@Override
			public void onResult(OperationResult args) {
				// event journal
				busy = false;
				if (args.resultCode == ResultCode.PE_RES_OK) {
					EventJournal.logEvent(
							LogLevel.INFO,
							OperationType.REPORTS,
							String.format(fprintExportTemplate, reportName));
				} else {
					EventJournal.logEvent(
							LogLevel.ERROR,
							OperationType.REPORTS,
							String.format(fprintErrorTemplate, reportName));

					// A terminated run comes from an exception in execute and shows a plain
					// message with an empty report name; other failures go to handleDeviceEvent.
					if (args.resultCode == ResultCode.PE_RES_TERMINATED) {
						showMessage(String.format(fprintErrorTemplate, ""));
					} else {
						handleDeviceEvent(args, OperationType.REPORTS);
					}
				}
			}
		};

		/**
		 * Prints the report, asking for confirmation when the list has many rows
		 */
		private void printReport() {

			// row count printed without confirmation
			final int printLinesMaxCount = 7;
			// The limit is compared with the adapter's row count, not with printed lines: 8 or
			// more rows ask first, and 7 or fewer print at once.
			if (printLinesMaxCount < reportAdapter.getCount()) {
				// yes-no print choice
				new YesNoDialog(ProcurementReportActivity.this,
						tooManyPrintMessage + String.valueOf(printLinesMaxCount),
						new YesNoDialog.ResultCallback() {
							@Override
							public void onResult(Boolean args) {
								if (BooleanUtils.isTrue(args)) {
									// mark as busy
									busy = true;
									// busy is set only on Yes. On No nothing starts and the flag
									// stays false.
									stateSaver.startOperation(printingMessage, printTask);
								}
							}
						}
				).show();
			} else {
				// mark as busy
				busy = true;
				stateSaver.startOperation(printingMessage, printTask);
			}
		}

		/**
		 * Pops dialog to select filename and format
		 */
		private void saveReport() {
			new FileChooserDialog(ProcurementReportActivity.this,
					R.string.dlg_fm_save_caption,
					new FileChooserDialog.FileChooserListener() {
						@Override
						public void onResult(String dir, String fileName, ExportFormat format, Boolean compress) {
							// remember last selected directory to save
							AppSettings.getInstance().setLastReportExportDirectory(dir);

							// The directory is remembered even when the file name or format is
							// missing. In that case only an error is logged and busy is not set.
							if (fileName != null && format != null) {
								// start export to file and mark as busy
								busy = true;

								// The exporter gets the current rows, settings and total;
								// exportListener clears busy and journals the outcome.
								ProcurementExport pe = new ProcurementExport(
										ProcurementReportActivity.this,
										engineState,
										exportListener,
										rows,
										settings,
										total
										);

								pe.exportToFile(dir, fileName, format);
							} else {
								Log.e(TAG, "Wrong ChosenDirectoryListener output configuration");
							}
						}

						@Override
						public void onCancel() {}
					}).showAt(AppSettings.getInstance().getLastReportExportDirectory());
		}

		/**
		 * Pops dialog to request email and format to send to
		 */
		private void emailReport() {

			// modal dialog which fetches settings
			new EmailExportDialog(ProcurementReportActivity.this, new EmailExportDialog.EmailExportListener() {

				@Override
				public void onResult(String address, boolean justTable, ExportFormat exportFormat) {

					// Without an address or a format, only an error is logged and busy stays
					// unchanged.
					if (address != null && exportFormat != null) {
						// start export via email and mark as busy
						busy = true;

						ProcurementExport pe = new ProcurementExport(
								ProcurementReportActivity.this,
								engineState,
								exportListener,
								rows,
								settings,
								total
						);

						// Passes justTable and the chosen format through, along with reportName.
						pe.sendEmailInBackground(address, justTable, exportFormat, reportName);
					} else {
						Log.e(TAG, "Wrong OnEmailExportListener output configuration ");
					}
				}
			}).show();
		}

	}

	// -------------------------------------------------------------------------------------------
	// template report adapter
	// -------------------------------------------------------------------------------------------

	/**
	 * Report list adapter
	 */
	private class ReportAdapter extends TextDataAdapter {

		@Override
		public Object getItem(int position) {
			// Delegates to getRow, so items also read as null while busy.
			return getRow(position);
		}

		public ReportAdapter(Cursor2<DocumentRecord> source) {
			super(source);
		}

		@Override
		public long getItemId(int i) {
			// no rows are read while an action runs
			return actions.isBusy() ? 0 : super.getItemId(i);
		}

		public DocumentRecord getRow(int position) {
			// no rows are read while an action runs
			return actions.isBusy() ? null : (DocumentRecord) super.getItem(position);
		}

		// inflate view on demand
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Read on every call, so each row follows the mode of the last applied settings when
			// it is redrawn.
			InformF1F2Xml.ProcurementGroupMode mode = settings.getGroupMode();

			// A new row inflates the item layout and stores a ViewHolder in its tag; a recycled
			// view reuses that holder.
			if(view == null) {
				// init holder
				LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
				view = inflater.inflate(R.layout.item_procurement_report, null);

				holder = new ViewHolder();
				holder.date = (TextView) view.findViewById(R.id.date);
				holder.dateSum = (TextView) view.findViewById(R.id.date_sum);
				holder.caption = (TextView) view.findViewById(R.id.caption);
				holder.quantity = (TextView) view.findViewById(R.id.quantity);
				holder.sum = (TextView) view.findViewById(R.id.sum);

				view.setTag(holder);
			} else {
				// reuse
				holder = (ViewHolder) view.getTag();
			}

			DocumentRecord row = getRow(position);
			// While busy getRow returns null, and the view comes back with whatever it already
			// showed.
			if (row != null) {
				// date/date sum visibility: shown on the first row of each day
				if (mode.usesDate() && (position == 0
						|| ! DateUtils.getStartOfDay(row.date).equals(DateUtils.getStartOfDay(getRow(position - 1).date)))) {

					holder.date.setVisibility(View.VISIBLE);
					holder.dateSum.setVisibility(View.VISIBLE);

					// Date-only mode shows the date in normal weight. When dates are combined with
					// commodity or group rows, the date and day sum are bold so they head that
					// day's rows.
					if (mode.equals(
							InformF1F2Xml.ProcurementGroupMode.DATE)) {
						holder.date.setTypeface(null, Typeface.NORMAL);
						holder.dateSum.setTypeface(null, Typeface.NORMAL);
					} else {
						holder.date.setTypeface(null, Typeface.BOLD);
						holder.dateSum.setTypeface(null, Typeface.BOLD);
					}

					// insert date
					holder.date.setText(DateUtils.formatDateDefault(row.date));

					// calculate date sum
					BigDecimal daySum = row.sum;
					// Sums this row and each following row with an exactly equal date, stopping at
					// the first different one. Example: rows dated D, D, E with sums 10, 5 and 7
					// show 15 on the first row and 7 on the third.
					for(int i = position + 1; i < getCount(); i++) {
						DocumentRecord tempRow = getRow(i);
						if (row.date.equals(tempRow.date)) {
							daySum = MoneyMath.add(daySum, tempRow.sum);
						} else {
							break;
						}
					}
					holder.dateSum.setText(MoneyFormatter.formatGroupedCents(daySum));
				} else {
					holder.date.setVisibility(View.GONE);
					holder.dateSum.setVisibility(View.GONE);
				}

				// other columns visibility
				int invisibilityFlag = mode.usesCommodity() || mode.usesCommodityGroup() ? View.VISIBLE : View.GONE;
				holder.caption.setVisibility(invisibilityFlag);
				holder.quantity.setVisibility(invisibilityFlag);
				holder.sum.setVisibility(invisibilityFlag);

				// other columns population
				String caption, commodityCode;
				// A date-only mode takes the group branch, but the columns it fills are gone.
				if (mode.usesCommodity()) {
					commodityCode = row.code;
					caption = row.name;
				} else {
					commodityCode = row.groupCode;
					caption = row.groupName == null ? withoutParentGroupLabel : row.groupName;
				}
				holder.caption.setText(MoneyFormatter.formatCashierLabel(caption, commodityCode, ProcurementReportActivity.this));
				BigDecimal quantity = row.quantity;
				// The unit is left out for group rows and when null; the list uses formatAmount,
				// while the printed report uses formatFixedQuantity.
				holder.quantity.setText(
						String.format(quantityTemplate,
								MoneyFormatter.formatAmount(quantity),
								row.unit == null || mode.usesCommodityGroup() ? "" : row.unit
						));

				holder.sum.setText(MoneyFormatter.formatGroupedCents(row.sum));
			}

			return view;
		}

		/**
		 * Child views of one row, cached in the row view's tag so recycled rows skip the lookups.
		 */
		private class ViewHolder {
			TextView date;
			TextView dateSum;

			TextView caption;
			TextView quantity;
			TextView sum;
		}
	}
}
