/*
 * Shows a commodity movements report with a filter drawer, a totals drawer and a scrollable list,
 * and lets the user save it to a file, send it by email or print it. On the first refreshContent
 * the optional commodity code extra is read, the filter is loaded from settings or reset to that
 * code, and its values are pushed into the filter widgets. Each load goes through the DataSource
 * from createDataSource, which queries totals and either per-commodity or per-operation movements;
 * notifyLoaded then binds the cursor to the adapter and redraws the summary. The Apply button
 * copies the widgets back into the filter before reloading. ReportActions owns a busy flag that is
 * raised while an export or print reads records and totals; meanwhile the data source keeps the
 * current cursor and the adapter returns no rows.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.filter.CommodityMovementsReportFilter;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.report.record.SaleRecord;
import ru.obvonex.tabletpos.export.CommodityMovementsReport;
import ru.obvonex.tabletpos.export.ExportFormat;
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
 * The widgets, the filter and the loaded report data are plain fields shared by the view
 * callbacks, the data source, ReportAdapter and ReportActions, which all read filter, records and
 * totals directly instead of receiving them as parameters.
 */
public class CommoditiesMovementsReportActivity extends DataManagementActivity {

    /**
     * Its value decides how the printed report labels the selection statement: CODE uses the
     * by-code caption, and any other mode uses the by-name caption.
     */
    private EnumField<CommodityMovementsReportFilter.SelectionMode> selectionModeField;
    /**
     * COMMODITY loads one row per commodity, and COMMODITY_MOVEMENT_OPERATION loads one row per
     * operation and shows the date/operation header; the mode is read again on every load, summary
     * and row bind.
     */
    private EnumField<CommodityMovementsReportFilter.MovementGroupMode> groupByModeField;

    private DateRangeField dateRangeField;
    private GroupFilterField groupsField;
    /**
     * Holds the free-text selection statement; its side button only clears the text, and the
     * filter takes the new value only when Apply runs saveFilter.
     */
    private MultiboxEditText selectionStatementEdit;

    private Button applyButton;
    private Button saveButton;
    private Button sendButton;
    private Button printButton;

    /**
     * This and the next four text views form the summary filled by updateSummary from the filter
     * interval and the loaded totals.
     */
    private TextView headDateInterval;
    private TextView headBeginningRemain;
    private TextView headIncome;
    private TextView headOutcome;
    private TextView headEndingRemain;
    /**
     * Made visible only in COMMODITY_MOVEMENT_OPERATION mode, matching the per-row header that
     * ReportAdapter toggles the same way.
     */
    private View headerDateMovementOperation;

    /**
     * The two drawers exclude each other: the listeners set in prepareContent close the other
     * drawer whenever one opens.
     */
    private Drawer filterDrawer;
    private Drawer totalDrawer;

    private ListView listView;
    /**
     * Created in initContent with a null cursor; it receives a real source only in notifyLoaded.
     */
    private DataSourceAdapter<SaleRecord> adapter;

    // report data
    private CommodityMovementsReportFilter filter;
    /**
     * Replaced on every load that runs while not busy, and read by the exporters and by
     * buildReportLines, which rewinds it before walking it.
     */
    private Cursor2<SaleRecord> records;
    /**
     * Null until the first load completes, so the summary and the printout show "-" in its place;
     * its price, tax, discount and total fields fill the beginning remain, income, outcome and
     * ending remain figures.
     */
    private SaleRecord totals;

    /**
     * Both listeners stay null until createListeners runs; focusedView records the view that last
     * gained focus and is cleared when that same view loses it.
     */
    private View.OnFocusChangeListener focusListener = null;
    private TextView.OnEditorActionListener editorActionListener = null;
    private View focusedView = null;

    /**
     * Created in refreshContent before loadData, because the data source and the adapter call
     * actions.isBusy() on every load and row request.
     */
    private ReportActions actions;
    /**
     * Guards the one-time filter setup, so later refreshes reload data without overwriting the
     * filter the user has edited.
     */
    private boolean initialized;

    /**
     * Fetched again from engineState on each refreshContent, so printing uses the device held by
     * the engine state at the last refresh.
     */
    private FprintService fprintService;

    /**
     * Comes from the launching intent; when it is non-null the filter is reset to this code and is
     * never written back to AppSettings.
     */
    private String commodityCode;

    /**
     * All strings below are read once in initViews; the templates are filled with String.format at
     * the point of use.
     */
    private String reportTitle;
    private String viewReportTemplate;
    private String exportToFileTemplate;
    private String exportViaEmailTemplate;
    private String exportToFprintTemplate;
    private String exportToFileErrorTemplate;
    private String exportViaEmailErrorTemplate;
    private String exportToFprintErrorTemplate;
    private String tooManyItemsMessage;
    private String withoutParentGroup;
    private String printingTitle;
    private String movementOperationTemplate;
    private String otherMovementOperation;
    private String filterSelectionsText;
    private String filterCommodityGroupsText;
    private String selectionModeByCode;
    private String selectionModeByName;
    private String filterPeriodText;
    private String dateIntervalText;
    private String headDateIntervalTemplate;
    private String headBeginningRemainTemplate;
    private String headIncomeTemplate;
    private String headOutcomeTemplate;
    private String headEndingRemainTemplate;
    private String headerBeginningRemain;
    private String headerIncome;
    private String headerOutcome;
    private String headerEndingRemain;

    public CommoditiesMovementsReportActivity() {
        super(true);
    }

    @Override
    protected void refreshContent() {

        // Done on every refresh, before any print can start, because printCallback and
        // buildReportLines call fprintService directly.
        fprintService = engineState.getKkm();

        if(actions == null) {
            actions = new ReportActions();
        }

        // First refresh only: readExtras must run before loadFilter, which branches on
        // commodityCode, and the filter must exist before updateSummary reads its interval; totals
        // are still null here, so the summary shows "-" for every amount.
        if(!initialized) {
            readExtras();

            filter = new CommodityMovementsReportFilter();
            loadFilter();
            updateSummary();

            initialized = true;
        }

        // Runs on every refresh so the report follows data changes made elsewhere; the filter
        // itself stays as it was.
        loadData();

        // A view event is written to the journal on each refresh, not only on the first one.
        EventJournal.logEvent(LogLevel.INFO,  OperationType.REPORTS,
                String.format(viewReportTemplate, reportTitle));
    }

    /**
     * An absent extra leaves commodityCode null, which selects the settings-backed filter in
     * loadFilter and saveFilter.
     */
    private void readExtras() {
        commodityCode = getIntent().getStringExtra("extra_inCommodityCode");
    }

    /**
     * Dereferences the widgets assigned in initContent, so it relies on initContent having
     * inflated the layout first.
     */
    @Override
    protected void prepareContent() {

        // Must come before the setters below, otherwise the still-null listener fields would be
        // attached.
        createListeners();

        selectionStatementEdit.setOnFocusChangeListener(focusListener);
        selectionStatementEdit.setOnEditorActionListener(editorActionListener);
        selectionStatementEdit.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectionStatementEdit.setText("");
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving focus off the edit and hiding the keyboard first ends any text entry, so
                // the value read in saveFilter is the one on screen.
                requestInputFocus();
                hideKeyboard();

                // The order matters: saveFilter copies the widgets into the filter, updateSummary
                // then shows the new interval at once, and reloadData queries with the new filter;
                // the amounts refresh only when notifyLoaded runs.
                saveFilter();
                updateSummary();
                reloadData();

                if(filterDrawer.isOpen()) {
                    filterDrawer.setOpen(false, false);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.showSaveDialog();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.showEmailDialog();
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.printReport();
            }
        });

        // Opening the filter drawer closes the totals drawer, and the listener below does the
        // reverse, so at most one is open after either opens.
        filterDrawer.setOnDrawerListener(new Drawer.DrawerListener() {
            @Override
            public void onOpened(Drawer drawer) {
                totalDrawer.setOpen(false, true);
            }
            @Override
            public void onClosed(Drawer drawer) {
            }
        });

        totalDrawer.setOnDrawerListener(new Drawer.DrawerListener() {
            @Override
            public void onOpened(Drawer drawer) {
                filterDrawer.setOpen(false, true);
            }
            @Override
            public void onClosed(Drawer drawer) {
            }
        });
    }

    @Override
    protected void initViews() {
        // Caches every user-visible string once, so the formatting and printing code can run
        // without a Resources lookup.
        Resources res = getResources();
        reportTitle = res.getString(R.string.report_name_commodities_movements_text);
        viewReportTemplate = res.getString(R.string.registered_event_view_report_template);
        headDateIntervalTemplate = res.getString(R.string.commodities_movements_report_a_head_date_interval_template);
        headBeginningRemainTemplate = res.getString(R.string.commodities_movements_report_a_head_beginning_remain_template);
        headIncomeTemplate = res.getString(R.string.commodities_movements_report_a_head_income_template);
        headOutcomeTemplate = res.getString(R.string.commodities_movements_report_a_head_outcome_template);
        headEndingRemainTemplate= res.getString(R.string.commodities_movements_report_a_head_ending_remain_template);
        exportToFileTemplate = res.getString(R.string.registered_event_export_report_to_sdcard_template);
        exportViaEmailTemplate = res.getString(R.string.registered_event_export_report_via_email_template);
        exportToFprintTemplate = res.getString(R.string.registered_event_export_report_to_fprint_template);
        // The message is formatted with the print threshold of 7 in printReport.
        tooManyItemsMessage = res.getString(R.string.consolidated_sales_report_a_msg_number_of_items_to_print_is_more_than);
        withoutParentGroup = res.getString(R.string.without_parent_group);
        printingTitle = res.getString(R.string.commodities_movements_report_a_printing);
        movementOperationTemplate = res.getString(R.string.commodities_movements_report_a_movement_operation_template);
        otherMovementOperation = res.getString(R.string.commodities_movements_report_a_other_movement_operation);
        filterSelectionsText = res.getString(R.string.commodities_movements_report_a_filter_selections_text);
        filterCommodityGroupsText = res.getString(R.string.commodities_movements_report_a_filter_commodity_groups_text);
        selectionModeByCode = res.getString(R.string.commodities_movements_report_a_commodity_selection_mode_by_code);
        selectionModeByName = res.getString(R.string.commodities_movements_report_a_commodity_selection_mode_by_name);
        filterPeriodText = res.getString(R.string.commodities_movements_report_a_filter_period_text);
        dateIntervalText = res.getString(R.string.commodities_movements_report_a_date_interval);
        headerBeginningRemain = res.getString(R.string.commodities_movements_report_a_header_beginning_remain_text);
        headerOutcome = res.getString(R.string.commodities_movements_report_a_header_outcome_text);
        headerIncome = res.getString(R.string.commodities_movements_report_a_header_income_text);
        headerEndingRemain = res.getString(R.string.commodities_movements_report_a_header_ending_remain_text);
        exportToFileErrorTemplate = res.getString(R.string.error_export_report_to_file_template);
        exportViaEmailErrorTemplate = res.getString(R.string.error_export_report_via_email_template);
        exportToFprintErrorTemplate = res.getString(R.string.error_export_report_to_fprint_template);
    }

    @Override
    protected Integer getCaptionResId() {
        return R.string.commodities_movements_report_a_caption;
    }

    @Override
    protected void initContent() {
        // Inflates the report layout into arenaLayout; every widget field below is assigned only
        // when inflation returns a view.
        inputView = (ViewGroup) LayoutInflater.from(
                this)
                .inflate(R.layout.activity_commodities_movements_report, arenaLayout);

        if(inputView != null) {
            filterDrawer = (Drawer) inputView.findViewById(R.id.filter_drawer);

            headerLayout.setBackgroundResource(R.color.header_background);

            // The date range, group filter and enum fields wrap MultiboxEditText views from the
            // layout, and loadFilter and saveFilter talk to these wrappers rather than to the raw
            // views.
            dateRangeField = new DateRangeField(
                    (MultiboxEditText) inputView.findViewById(R.id.edit_date_interval));

            groupsField = new GroupFilterField(
                    (MultiboxEditText) inputView.findViewById(R.id.edit_commodity_groups));

            selectionModeField = new EnumField<CommodityMovementsReportFilter.SelectionMode>(
                    (MultiboxEditText) inputView.findViewById(R.id.edit_commodity_selection_mode),
                    R.string.commodities_movements_report_a_select_commodity_selection_mode_text);

            selectionStatementEdit =
                    (MultiboxEditText) inputView.findViewById(R.id.edit_commodity_selection_statement);

            groupByModeField = new EnumField<CommodityMovementsReportFilter.MovementGroupMode>(
                    (MultiboxEditText) inputView.findViewById(R.id.edit_group_by_mode),
                    R.string.commodities_movements_report_a_select_group_text);

            applyButton = (Button) inputView.findViewById(R.id.button_apply);

            totalDrawer = (Drawer) inputView.findViewById(R.id.total_drawer);

            saveButton = (Button) inputView.findViewById(R.id.button_save);
            sendButton = (Button) inputView.findViewById(R.id.button_send);
            printButton = (Button) inputView.findViewById(R.id.button_print);
            headDateInterval = (TextView) inputView.findViewById(R.id.head_date_interval);
            headBeginningRemain = (TextView) inputView.findViewById(R.id.head_beginning_remain);
            headIncome = (TextView) inputView.findViewById(R.id.head_income);
            headOutcome = (TextView) inputView.findViewById(R.id.head_outcome);
            headEndingRemain = (TextView) inputView.findViewById(R.id.head_ending_remain);

            headerDateMovementOperation = inputView.findViewById(R.id.header_date_movement_operation);

            listView = (ListView) inputView.findViewById(R.id.list);
            // The cursor is null until the first load; notifyLoaded swaps in the loaded records.
            adapter = new ReportAdapter(null);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Builds the shared focus and editor listeners that prepareContent attaches to the selection
     * statement edit.
     */
    private void createListeners() {
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // When focus moves from A to B, A first reports false and clears focusedView, then
                // B reports true and becomes focusedView; only losing focus from the selection
                // edit also moves focus away and hides the keyboard.
                if(!focused && focusedView == view) {
                    focusedView = null;
                    if(view == selectionStatementEdit) {
                        requestInputFocus();
                        hideKeyboard();
                    }
                }
                if(focused) {
                    focusedView = view;
                }
            }
        };

        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // IME_NULL is the action id Android passes when the Enter key triggers the
                // callback; only that case is consumed, so other IME actions keep their default
                // handling.
                if(actionId == EditorInfo.IME_NULL) {
                    requestInputFocus();
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        };
    }

    /**
     * Same load path as refreshContent but without the one-time filter setup or the journal entry;
     * used after Apply.
     */
    private void reloadData() {
        loadData();
    }

    /**
     * The interval comes from the filter, so it is correct right after Apply, while the four
     * amounts come from totals and lag until notifyLoaded calls this again with the new load.
     */
    private void updateSummary() {
        DateIntervalFilter filterInterval = filter.getInterval();
        headDateInterval.setText(
                String.format(headDateIntervalTemplate,
                        DateUtils.formatDateDefault(filterInterval.getDateFrom()),
                        DateUtils.formatDateDefault(filterInterval.getDateTo())));
        headBeginningRemain.setText(
                String.format(headBeginningRemainTemplate, (totals != null) ? MoneyFormatter.formatAmount(totals.price) : "-"));
        headIncome.setText(
                String.format(headIncomeTemplate, (totals != null) ? MoneyFormatter.formatAmount(totals.tax) : "-"));
        headOutcome.setText(
                String.format(headOutcomeTemplate, (totals != null) ? MoneyFormatter.formatAmount(totals.discount) : "-"));
        headEndingRemain.setText(
                String.format(headEndingRemainTemplate, (totals != null) ? MoneyFormatter.formatAmount(totals.total) : "-"));

        // Keeps the list header in step with the rows, which show their own header only in
        // COMMODITY_MOVEMENT_OPERATION mode.
        if(filter.getGroupMode().equals(CommodityMovementsReportFilter.MovementGroupMode.COMMODITY_MOVEMENT_OPERATION)) {
            headerDateMovementOperation.setVisibility(View.VISIBLE);
        } else {
            headerDateMovementOperation.setVisibility(View.GONE);
        }
    }

    /**
     * With no commodity code the filter comes from AppSettings, otherwise reset(commodityCode)
     * builds one for that commodity; either way the values are then pushed into every filter
     * widget.
     */
    private void loadFilter() {

        if(commodityCode == null) {
            filter.load(AppSettings.getInstance());
        } else {
            filter.reset(commodityCode);
        }

        groupsField.setSelectedGroupIds(filter.getCommodityGroups());
        groupsField.setIncludeOthers(filter.isCommodityGroupsUngrouped());

        selectionModeField.setValue(filter.getSelectionMode());
        selectionStatementEdit.setText(filter.getSelectionStatement());

        dateRangeField.setRange(filter.getInterval());

        groupByModeField.setValue(filter.getGroupMode());
    }

    /**
     * The reverse of loadFilter: reads every widget into the filter, persisting it only for the
     * general report so a report opened for one commodity leaves the stored settings untouched.
     */
    private void saveFilter() {

        filter.setCommodityGroups(groupsField.getSelectedGroupIds());
        filter.setCommodityGroupsUngrouped(groupsField.isIncludeOthers());

        filter.setSelectionMode(selectionModeField.getValue());
        filter.setSelectionStatement(selectionStatementEdit.getText().toString());

        filter.setInterval(dateRangeField.getRange());

        filter.setGroupMode(groupByModeField.getValue());

        if(commodityCode == null) {
            filter.save(AppSettings.getInstance());
        }
    }

    @Override
    protected boolean checkPrerequisites() {
        // The screen requires the commodities movements report right; the check does not depend on
        // the filter.
        return hasPermission(UserRight.MANAGEMENT_REPORTS_COMMODITIES_MOVEMENTS_REPORT);
    }

    @Override
    public DataSource createDataSource() {
        // getLoadables decides what to load and notifyLoaded applies the result; both work through
        // the activity fields rather than return values.
        return new DataSource() {
            public Set<Cursor2<?>> getLoadables() {
                Set<Cursor2<?>> result = new HashSet<Cursor2<?>>();

                // While an export or print is running, the current cursor is returned unchanged so
                // the object being read is not replaced mid-operation.
                if(actions.isBusy()) {
                    result.add(records);
                } else {
                    CommodityMovementsReportFilter.MovementGroupMode groupMode = filter.getGroupMode();

                    // buildRequest is called afresh for the totals and for the records query, so
                    // both use the filter as it is at this moment.
                    totals = engineState.getTotals(filter.buildRequest());

                    // The group mode picks the query; for any other mode records keeps its
                    // previous cursor.
                    if(groupMode.equals(CommodityMovementsReportFilter.MovementGroupMode.COMMODITY)) {
                        records = engineState.getCommodityMovements(filter.buildRequest());
                    } else if(groupMode.equals(CommodityMovementsReportFilter.MovementGroupMode.COMMODITY_MOVEMENT_OPERATION)) {
                        records = engineState.getOperationMovements(filter.buildRequest());
                    }
                    result.add(records);
                }

                return result;
            }

            // Binds the new cursor first and then refreshes the summary, so the totals shown match
            // the rows shown.
            public void notifyLoaded() {
                adapter.setSource(records);
                updateSummary();
            }
        };
    }

    /**
     * Renders SaleRecord rows; while actions report busy it returns id 0 and null records, so rows
     * are not read from the cursor an export or print is walking.
     */
    private class ReportAdapter extends TextDataAdapter {
        public ReportAdapter(Cursor2<SaleRecord> cursor) {
            super(cursor);
        }

        @Override
        public long getItemId(int position) {
            return actions.isBusy() ? 0 : super.getItemId(position);
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        public SaleRecord getRecord(int position) {
            // Callers must handle null, which comes back for every position while busy.
            return actions.isBusy() ? null : (SaleRecord) super.getItem(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder pattern: a new row inflates the layout and caches its text views in
            // a tag, and a recycled row reuses the cached holder.
            if(view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_commodities_movements_report, null);
                holder = new ViewHolder();
                holder.dateView = (TextView) view.findViewById(R.id.date);
                holder.commodityView = (TextView) view.findViewById(R.id.commodity);
                holder.movementView = (TextView) view.findViewById(R.id.movement_operation);
                holder.beginningRemainView = (TextView) view.findViewById(R.id.beginning_remain);
                holder.incomeView = (TextView) view.findViewById(R.id.income);
                holder.outcomeView = (TextView) view.findViewById(R.id.outcome);
                holder.endingRemainView = (TextView) view.findViewById(R.id.ending_remain);
                holder.headerView = view.findViewById(R.id.header_date_movement_operation);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            SaleRecord record = getRecord(position);
            // A null record, as while busy, leaves the view with whatever it last showed.
            if(record != null) {
                holder.dateView.setText((record.date != null) ? DateUtils.formatDateDefault(record.date) : "-");
                holder.commodityView.setText(Commodity.displayName(record.type, record.name, CommoditiesMovementsReportActivity.this));
                // A record with a category shows its document type and number through the
                // template; one without shows the fixed other-operation text.
                holder.movementView.setText((record.category != null) ?
                        String.format(movementOperationTemplate, record.category.getHeader().getDocumentType().toString(), record.category.getHeader().getNumber().toString()) :
                        otherMovementOperation);
                // On screen the price, tax, discount and total fields fill the beginning remain,
                // income, outcome and ending remain columns, with "-" for null values.
                holder.beginningRemainView.setText((record.price != null) ? MoneyFormatter.formatAmount(record.price) : "-");
                holder.incomeView.setText((record.tax != null) ? MoneyFormatter.formatAmount(record.tax) : "-");
                holder.outcomeView.setText((record.discount != null) ? MoneyFormatter.formatAmount(record.discount) : "-");
                holder.endingRemainView.setText((record.total != null) ? MoneyFormatter.formatAmount(record.total) : "-");

                // Consecutive rows with the same name form a group and only its first row shows
                // the name; names A, A, B at positions 0 to 2 show the name at 0 and 2 only.
                holder.commodityView.setVisibility(isFirstInGroup(record, position) ? View.VISIBLE : View.GONE);

                holder.headerView.setVisibility(
                        filter.getGroupMode().equals(CommodityMovementsReportFilter.MovementGroupMode.COMMODITY_MOVEMENT_OPERATION) ?
                            View.VISIBLE : View.GONE);
            }

            return view;
        }

        /**
         * The previous record is null at position 0 or while busy, which counts as a group start;
         * record.name must be non-null for the comparison.
         */
        private boolean isFirstInGroup(SaleRecord record, int position) {
            SaleRecord previousItem = position > 0 ? getRecord(position - 1) : null;
            return previousItem == null || !record.name.equals(previousItem.name);
        }

        private class ViewHolder {
            TextView dateView;
            TextView commodityView;
            TextView movementView;
            TextView beginningRemainView;
            TextView incomeView;
            TextView outcomeView;
            TextView endingRemainView;
            View headerView;
        }
    }

    /**
     * busy is set true just before an export or print starts and cleared only in
     * exportListener.onFinished or printCallback.onResult; in between, loads keep the current
     * cursor and the adapter yields no rows.
     */
    private class ReportActions {
        private boolean busy = false;

        public boolean isBusy() {
            return busy;
        }

        private void showSaveDialog() {
            final FileChooserDialog.FileChooserListener listener = new FileChooserDialog.FileChooserListener() {
                @Override
                public void onResult(String directory, String filename,
                                     ExportFormat format, Boolean saveFormat) {

                    // The directory is remembered even when filename or format is missing, and
                    // showAt reopens the chooser there next time.
                    AppSettings.getInstance().setLastReportExportDirectory(directory);
                    if(filename != null && format != null) {
                        // Raised before the export starts so a load during it cannot swap records;
                        // the export receives the same filter, totals and records shown on screen.
                        busy = true;
                        new CommodityMovementsReport(CommoditiesMovementsReportActivity.this,
                                                     engineState,
                                                     exportListener,
                                                     filter,
                                                     totals,
                                                     records).exportToFile(directory, filename, format);
                    } else {
                        Log.e("TabletPOS", "Wrong ChosenDirectoryListener output configuration");
                    }
                }

                @Override
                public void onCancel() {
                }
            };

            // CSV is the preselected format, and CSV and XML are the only choices offered.
            final FileChooserDialog dialog = new FileChooserDialog(CommoditiesMovementsReportActivity.this,
                    R.string.dlg_fm_save_caption, listener, ExportFormat.CSV, new ExportFormat[] {
                    ExportFormat.CSV,
                    ExportFormat.XML
            });
            dialog.showAt(AppSettings.getInstance().getLastReportExportDirectory());
        }

        private void showEmailDialog() {
            EmailExportDialog dialog = new EmailExportDialog(CommoditiesMovementsReportActivity.this,
                    new ExportFormat[] {
                            ExportFormat.CSV,
                            ExportFormat.XML
                    },
                    new EmailExportDialog.EmailExportListener() {
                        @Override
                        public void onResult(String email, boolean external, ExportFormat format) {
                            if(email != null && format != null) {
                                // As with the file export, busy is raised first and the current
                                // filter, totals and records go to a background send.
                                busy = true;
                                new CommodityMovementsReport(CommoditiesMovementsReportActivity.this,
                                                             engineState,
                                                             exportListener,
                                                             filter,
                                                             totals,
                                                             records).sendEmailInBackground(email, external, format, reportTitle);
                            } else {
                                Log.e("TabletPOS", "Wrong OnEmailExportListener output configuration ");
                            }
                        }
                    });
            dialog.show();
        }

        /**
         * Printing runs through stateSaver.startOperation with printCallback; the threshold
         * compares against adapter.getCount(), so 8 rows trigger the confirmation and 7 print
         * directly.
         */
        private void printReport() {
            // more than 7 items asks for confirmation before printing
            if(7 < adapter.getCount()) {
                YesNoDialog dialog = new YesNoDialog(CommoditiesMovementsReportActivity.this,
                    String.format(tooManyItemsMessage, String.valueOf(7)),
                    new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(Boolean passed) {
                            // BooleanUtils.isTrue treats null like false, so only an explicit yes
                            // starts printing and busy stays false otherwise.
                            if(BooleanUtils.isTrue(passed)) {
                                busy = true;
                                stateSaver.startOperation(printingTitle, printCallback);
                            }
                        }
                    });
                dialog.show();
            } else {
                busy = true;
                stateSaver.startOperation(printingTitle, printCallback);
            }
        }

        /**
         * execute builds the lines and sends them to the printer; onResult clears busy and reports
         * the outcome.
         */
        private FprintOperationController.OperationCallback printCallback = new FprintOperationController.OperationCallback() {
            public OperationResult execute() {
                OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
                // Any exception, whether thrown while building lines or while printing, turns the
                // still-initial OK result into PE_RES_TERMINATED.
                try {
                    List<String> lines = buildReportLines();
                    result = fprintService.printText(lines);
                } catch (Exception e) {
                    result.resultCode = ResultCode.PE_RES_TERMINATED;
                }

                return result;
            }

            public void onResult(OperationResult result) {
                // Cleared before anything else, so loads resume even when the print failed.
                busy = false;
                if(result.resultCode == ResultCode.PE_RES_OK) {
                    EventJournal.logEvent(LogLevel.INFO,  OperationType.REPORTS,
                            String.format(exportToFprintTemplate, reportTitle));
                } else {
                    EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS,
                            String.format(exportToFprintErrorTemplate, reportTitle));

                    // A terminated run shows the error template with an empty title; any other
                    // failure code goes to handleDeviceEvent for device-specific handling.
                    if(result.resultCode == ResultCode.PE_RES_TERMINATED) {
                        showMessage(String.format(exportToFprintErrorTemplate, ""));
                    } else {
                        handleDeviceEvent(result, OperationType.REPORTS);
                    }
                }
            }
        };

        private ReportExporter.ExportListener exportListener = new ReportExporter.ExportListener() {
            @Override
            public void onFinished(ReportExporter.Destination destination, boolean success, String location) {
                // Clears busy for either destination, then journals success or failure; only the
                // file entries include the location reported by the exporter.
                busy = false;
                if(destination.equals(ReportExporter.Destination.TO_FILE)) {
                    if(success) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS,
                                String.format(exportToFileTemplate, reportTitle, location));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS,
                                String.format(exportToFileErrorTemplate, reportTitle, location));
                    }
                } else if(destination.equals(ReportExporter.Destination.VIA_EMAIL)) {
                    if(success) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS,
                                String.format(exportViaEmailTemplate, reportTitle));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS,
                                String.format(exportViaEmailErrorTemplate, reportTitle));
                    }
                }
            }
        };

        @SuppressLint("DefaultLocale")
        private List<String> buildReportLines() {

            List<String> text = new ArrayList<String>();

            //Заголовок
            text.add(fprintService.getDriverName());
            text.add(fprintService.padToWidth(reportTitle.toUpperCase(Locale.US)));
            text.add(fprintService.getDriverName());

            //Отбор
            if((filter.getCommodityGroups() != null && !filter.getCommodityGroups().isEmpty())
            || (filter.getSelectionStatement() != null && !filter.getSelectionStatement().isEmpty())) {

                text.add(filterSelectionsText.toUpperCase() + ":");
                if(filter.getCommodityGroups() != null && !filter.getCommodityGroups().isEmpty()) {
                    text.add(filterCommodityGroupsText);
                    for(Long groupId : filter.getCommodityGroups()) {
                        // Groups that findById cannot resolve are skipped silently; the
                        // without-parent-group line follows when the filter includes ungrouped
                        // items.
                        Commodity group = CommodityManager.findById(groupId, true);
                        if(group != null) {
                            text.add("  " + group.toString());
                        }
                    }
                    if(filter.isCommodityGroupsUngrouped()) {
                        text.add("  " + withoutParentGroup);
                    }
                }
                if(filter.getSelectionStatement() != null && !filter.getSelectionStatement().isEmpty()) {
                    text.add((filter.getSelectionMode().equals(CommodityMovementsReportFilter.SelectionMode.CODE) ?
                            selectionModeByCode : selectionModeByName) + ":");
                    text.add("  " + filter.getSelectionStatement());
                }

                text.add(fprintService.getDriverName());
            }

            //Период
            text.add(filterPeriodText.toUpperCase());

            DateIntervalFilter filterInterval = filter.getInterval();
            text.add("  " + String.format(dateIntervalText, DateUtils.formatDateDefault(filterInterval.getDateFrom()), DateUtils.formatDateDefault(filterInterval.getDateTo())));

            // The printout uses formatFixedQuantity where the screen uses formatAmount, and falls
            // back to "-" when totals are not loaded yet.
            String beginningRemainFormatted = (totals != null) ? MoneyFormatter.formatFixedQuantity(totals.price) : "-";
            text.add(fprintService.formatLeftRight(headerBeginningRemain.toUpperCase() + ":", beginningRemainFormatted));

            String incomeFormatted = (totals != null) ? MoneyFormatter.formatFixedQuantity(totals.tax) : "-";
            text.add(fprintService.formatLeftRight(headerIncome.toUpperCase() + ":", incomeFormatted));

            String outcomeFormatted = (totals != null) ? MoneyFormatter.formatFixedQuantity(totals.discount) : "-";
            text.add(fprintService.formatLeftRight(headerOutcome.toUpperCase() + ":", outcomeFormatted));

            String endingRemainFormatted = (totals != null) ? MoneyFormatter.formatFixedQuantity(totals.total) : "-";
            text.add(fprintService.formatLeftRight(headerEndingRemain.toUpperCase() + ":", endingRemainFormatted));

            text.add(fprintService.getDriverName());

            //Список
            records.moveToBeforeFirst();
            if(filter.getGroupMode().equals(CommodityMovementsReportFilter.MovementGroupMode.COMMODITY_MOVEMENT_OPERATION)) {
                String group = null;
                while(records.hasNext()) {
                    SaleRecord record = records.next();
                    // A name change starts a new commodity heading with a separator before it
                    // unless the cursor position is 0; names A, A, B give heading A, two operation
                    // blocks, separator, heading B, one block.
                    if(group == null || !record.name.equals(group)) {

                        if(records.getPosition() != 0) {
                            text.add(fprintService.getDriverName());
                        }

                        group = record.name;
                        text.add(Commodity.displayName(record.type, record.name, CommoditiesMovementsReportActivity.this));
                    }

                    // A missing date prints as an empty string here, while the screen shows "-".
                    String dateFormatted = (record.date != null) ? DateUtils.formatDateDefault(record.date) : "";
                    String movementText = (record.category != null) ?
                            String.format(movementOperationTemplate, record.category.getHeader().getDocumentType().toString(), record.category.getHeader().getNumber().toString()) :
                            otherMovementOperation;
                    text.add(dateFormatted + " " + movementText);

                    // The per-record amounts are formatted without the null checks used on screen.
                    beginningRemainFormatted = MoneyFormatter.formatFixedQuantity(record.price);
                    text.add(fprintService.formatLeftRight("  " + headerBeginningRemain + ":", beginningRemainFormatted));
                    incomeFormatted = MoneyFormatter.formatFixedQuantity(record.tax);
                    text.add(fprintService.formatLeftRight("  " + headerIncome + ":", incomeFormatted));
                    outcomeFormatted = MoneyFormatter.formatFixedQuantity(record.discount);
                    text.add(fprintService.formatLeftRight("  " + headerOutcome + ":", outcomeFormatted));
                    endingRemainFormatted = MoneyFormatter.formatFixedQuantity(record.total);
                    text.add(fprintService.formatLeftRight("  " + headerEndingRemain + ":", endingRemainFormatted));
                }
                // The closing separator is added only when rows exist, so an empty report ends
                // with the separator after the totals.
                if(records.getCount() != 0) {
                    text.add(fprintService.getDriverName());
                }
            } else {
                // In commodity mode every record gets its own heading, four amount lines and a
                // trailing separator, with no grouping by name.
                while(records.hasNext()) {
                    SaleRecord record = records.next();

                    text.add(Commodity.displayName(record.type, record.name, CommoditiesMovementsReportActivity.this));

                    beginningRemainFormatted = MoneyFormatter.formatFixedQuantity(record.price);
                    text.add(fprintService.formatLeftRight("  " + headerBeginningRemain + ":", beginningRemainFormatted));
                    incomeFormatted = MoneyFormatter.formatFixedQuantity(record.tax);
                    text.add(fprintService.formatLeftRight("  " + headerIncome + ":", incomeFormatted));
                    outcomeFormatted = MoneyFormatter.formatFixedQuantity(record.discount);
                    text.add(fprintService.formatLeftRight("  " + headerOutcome + ":", outcomeFormatted));
                    endingRemainFormatted = MoneyFormatter.formatFixedQuantity(record.total);
                    text.add(fprintService.formatLeftRight("  " + headerEndingRemain + ":", endingRemainFormatted));

                    text.add(fprintService.getDriverName());
                }
            }

            return text;
        }
    }
}
