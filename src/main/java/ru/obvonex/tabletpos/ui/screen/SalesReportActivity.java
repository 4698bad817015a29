/*
 * Shows a sales report and exports it to a file, by e-mail or to the fiscal printer. On its first
 * refresh the screen builds a SalesReportFilter, loads it from AppSettings and pushes its values
 * into the filter widgets. On each refresh it calls loadData, which runs the data source built in
 * createDataSource to rebuild the cursor and total from that filter; notifyLoaded then binds the
 * cursor to the adapter and redraws the header. The Apply button copies the widgets back into the
 * filter, saves them and reloads. ReportActions sets a shared processing flag before an export or
 * print starts, and the callbacks clear it; while it is set, the data source keeps the current
 * cursor and the adapter hides its items.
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

import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.service.ReportQueryHolder;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.filter.SalesReportFilter;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.report.record.ReceiptRecord;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.export.ReportExporter;
import ru.obvonex.tabletpos.export.SalesExport;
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

/**
 * Report screen whose list, header, printout and exports all read the same settings, cursor and
 * totalSum fields, so these must change together.
 */
public class SalesReportActivity extends DataManagementActivity {
    private TextView headText;
    private TextView headTotal;
    private ViewGroup headDateTotalLayout;
    private TextView headerCaption;
    private TextView headerQuantity;
    private TextView headerSum;
    private ListView listView;
    private DataSourceAdapter<ReceiptRecord> adapter;

    private Drawer filterDrawer;
    private Drawer totalDrawer;
    private GroupFilterField commodityGroupField;
    private EnumField<SalesReportFilter.GroupByMode> groupByField;
    private EnumField<SalesReportFilter.SortMode> sortField;
    private MultiboxEditText searchField;
    private DateRangeField dateIntervalSortField;
    private Button applyButton;
    private Button saveButton;
    private Button sendButton;
    private Button printButton;
    /**
     * Fetched again from engineState on every refreshContent. Print formatting and printing both
     * go through it.
     */
    private FprintService printer;
    /**
     * Created lazily so that its processing flag survives repeated refreshes. The button listeners
     * dereference it only at click time.
     */
    private ReportActions reportActions;
    /**
     * Built in bindFocusListeners and attached to the search field in prepareContent. They stay
     * null until then.
     */
    private TextView.OnEditorActionListener editorActionListener = null;
    private View.OnFocusChangeListener focusChangeListener = null;
    /**
     * The last view that reported gaining focus; the focus listener compares against it to tell a
     * real focus loss from a stale one.
     */
    private View focusedView = null;
    /**
     * Guards the one-time creation and loading of the filter, so that later refreshes do not
     * overwrite values the user has already applied.
     */
    private boolean initialized;
    /**
     * These texts and format templates are read once in initViews. The header, the printout, the
     * journal entries and the error messages use them.
     */
    private String caption;
    private String filterAppliedText;
    private String tooManyItemsMessage;
    private String printingText;
    private String commodityGroupsText;
    private String searchByStringText;
    private String withoutParentGroupText;
    private String dateIntervalLabel;
    private String reportName;
    private String viewReportTemplate;
    private String exportToFileTemplate;
    private String exportViaEmailTemplate;
    private String exportToFprintTemplate;
    private String dateIntervalTemplate;
    private String headTotalTemplate;
    private String headerCaptionCommodity;
    private String headerCaptionCommodityGroup;
    private String totalLabel;
    private String quantityTemplate;
    private String exportIntervalTemplate;
    private String errorExportToFileTemplate;
    private String errorExportViaEmailTemplate;
    private String errorExportToFprintTemplate;
    /**
     * Holds the current filter, grouping and sort settings. It is read by the data source, the
     * header, the adapter, the printout and the exports.
     */
    private SalesReportFilter settings;
    /**
     * Replaced on each load unless an export or print is running. The same instance is handed to
     * the adapter, to SalesExport and to buildPrintLines.
     */
    private Cursor2<ReceiptRecord> cursor;
    /**
     * Computed from the same request as the cursor. It stays ZERO until the first load completes,
     * so the first header shows a zero total.
     */
    private BigDecimal totalSum = BigDecimal.ZERO;
    /**
     * True while the search field has focus. The total drawer is hidden during that time.
     */
    private boolean searchFocused = false;

    public SalesReportActivity() {
        super(true);
    }

    @Override
    protected void refreshContent() {
        printer = engineState.getKkm();
        // Kept outside the initialized block, yet still created only once, so an export in
        // progress keeps its flag across refreshes.
        if (reportActions == null) {
            reportActions = new ReportActions();
        }
        if (!initialized) {
            // The filter must be created and loaded before updateHeader runs, because updateHeader
            // reads its interval and group mode.
            settings = new SalesReportFilter(getResources());
            updateSettingsFromStorage();
            updateTotalVisibility();
            updateHeader();
            initialized = true;
        }
        // Starts the data source built by createDataSource. When loading finishes, notifyLoaded
        // redraws the header with the new totalSum.
        loadData();

        // Runs on every refresh, not only the first, so each refresh writes a new view entry to
        // the journal.
        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, String.format(viewReportTemplate, reportName));
    }

    @Override
    protected void prepareContent() {
        // Must run before the two setters below, because it creates the listeners they attach.
        // Without it both listeners would be null.
        bindFocusListeners();
        searchField.setOnFocusChangeListener(focusChangeListener);
        searchField.setOnEditorActionListener(editorActionListener);

        // The embedded field button only clears the text. The filter is not reapplied until Apply
        // is pressed.
        searchField.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchField.setText("");
            }
        });

        // Moves focus away before reading the widgets, so the search field's focus listener
        // settles first. updateHeader runs before loadData, so for a moment the new interval shows
        // the old total; notifyLoaded then corrects it.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                requestInputFocus();
                saveViewsToSettings();
                updateHeader();
                loadData();
                if (filterDrawer.isOpen()) {
                    filterDrawer.setOpen(false, false);
                }
            }
        });

        // The three export buttons only delegate to ReportActions. Each of those paths sets the
        // processing flag itself.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActions.saveToFile();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActions.sendByEmail();
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportActions.print();
            }
        });

        // The two drawers exclude each other: opening one closes the other.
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
    protected Integer getCaptionResId() {
        return R.string.sales_report_a_caption;
    }

    @Override
    protected void initViews() {
        Resources resources = getResources();
        caption = resources.getString(R.string.sales_report_a_caption);
        filterAppliedText = resources.getString(R.string.sales_report_a_filter_applied);
        tooManyItemsMessage = resources.getString(R.string.sales_report_a_msg_number_of_commodities_to_print_is_more_than);
        printingText = resources.getString(R.string.sales_report_a_printing);
        commodityGroupsText = resources.getString(R.string.sales_report_a_commodity_groups);
        searchByStringText = resources.getString(R.string.sales_report_a_search_by_a_string);
        withoutParentGroupText = resources.getString(R.string.without_parent_group);
        dateIntervalLabel = resources.getString(R.string.sales_report_a_date_interval);
        dateIntervalTemplate = resources.getString(R.string.sales_report_a_date_interval_template);
        headTotalTemplate = resources.getString(R.string.sales_report_a_head_total_template);
        headerCaptionCommodity = resources.getString(R.string.sales_report_a_header_caption_commodity);
        headerCaptionCommodityGroup = resources.getString(R.string.sales_report_a_header_caption_commodity_group);
        exportIntervalTemplate = resources.getString(R.string.sales_report_a_export_header_interval_template);
        reportName = resources.getString(R.string.report_name_sales_text);
        viewReportTemplate = resources.getString(R.string.registered_event_view_report_template);
        exportToFileTemplate = resources.getString(R.string.registered_event_export_report_to_sdcard_template);
        exportViaEmailTemplate = resources.getString(R.string.registered_event_export_report_via_email_template);
        exportToFprintTemplate = resources.getString(R.string.registered_event_export_report_to_fprint_template);
        totalLabel = resources.getString(R.string.sales_report_a_total);
        quantityTemplate = resources.getString(R.string.sales_report_a_quantity_template);
        errorExportToFileTemplate = resources.getString(R.string.error_export_report_to_file_template);
        errorExportViaEmailTemplate = resources.getString(R.string.error_export_report_via_email_template);
        errorExportToFprintTemplate = resources.getString(R.string.error_export_report_to_fprint_template);
    }

    @Override
    protected void initContent() {
        // inflate with a non-null root attaches the layout to arenaLayout and returns that root,
        // so every lookup below searches inside arenaLayout.
        inputView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_sales_report, arenaLayout);
        if (inputView != null) {
            headText = (TextView) inputView.findViewById(R.id.head_text);
            headTotal = (TextView) inputView.findViewById(R.id.head_total);
            headDateTotalLayout = (ViewGroup) inputView.findViewById(R.id.header_date_total_layout);
            headerCaption = (TextView) inputView.findViewById(R.id.header_caption);
            headerQuantity = (TextView) inputView.findViewById(R.id.header_quantity);
            headerSum = (TextView) inputView.findViewById(R.id.header_sum);
            listView = (ListView) inputView.findViewById(R.id.list);
            // The adapter starts without a source. notifyLoaded supplies the cursor after the
            // first load.
            adapter = new ReportAdapter(null);
            listView.setAdapter(adapter);

            filterDrawer = (Drawer) inputView.findViewById(R.id.filter_drawer);

            headerLayout.setBackgroundResource(R.color.header_background);
            // The raw EditText views are wrapped in typed field helpers, which
            // updateSettingsFromStorage and saveViewsToSettings read and write.
            commodityGroupField = new GroupFilterField((EditText) inputView.findViewById(R.id.edit_commodity_group));
            groupByField = new EnumField<SalesReportFilter.GroupByMode>((EditText) inputView.findViewById(R.id.edit_group_by), R.string.sales_report_a_group_by_question);
            sortField = new EnumField<SalesReportFilter.SortMode>((EditText) inputView.findViewById(R.id.edit_sort), R.string.sales_report_a_sort_question);
            searchField = (MultiboxEditText) inputView.findViewById(R.id.edit_search);
            dateIntervalSortField = new DateRangeField((EditText) inputView.findViewById(R.id.edit_date_interval_sort));
            applyButton = (Button) inputView.findViewById(R.id.button_apply);

            totalDrawer = (Drawer) inputView.findViewById(R.id.total_drawer);
            saveButton = (Button) inputView.findViewById(R.id.button_save);
            sendButton = (Button) inputView.findViewById(R.id.button_send);
            printButton = (Button) inputView.findViewById(R.id.button_print);

        }
    }

    private void bindFocusListeners() {
        // On focus loss, state is cleared only if the view was the one recorded as focused.
        // Leaving the search field also hides the keyboard and parks focus on the input target.
        // Gaining focus records the view and marks the search as focused when it is the search
        // field. The total drawer's visibility is recomputed on every change.
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && focusedView == view) {
                    focusedView = null;
                    searchFocused = false;
                    if (view == searchField) {
                        hideKeyboard();
                        requestInputFocus();
                    }
                }
                if (hasFocus) {
                    focusedView = view;
                    if (view == searchField) {
                        searchFocused = true;
                    }
                }
                updateTotalVisibility();
            }
        };

        // Consumes only IME_NULL, the action reported for the Enter key. It closes the keyboard
        // and restores the total drawer; any other action returns false so default handling
        // applies.
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_NULL) {
                    hideKeyboard();
                    requestInputFocus();
                    searchFocused = false;
                    updateTotalVisibility();
                    result = true;
                }
                return result;
            }
        };
    }

    /**
     * Shows the date interval and total. The per-date total row is visible only for date grouping,
     * and the column headers only for commodity or commodity group grouping. When neither of those
     * two applies, the caption text is left unchanged, but it is hidden.
     */
    private void updateHeader() {
        DateIntervalFilter interval = settings.getInterval();
        headText.setText(String.format(dateIntervalTemplate, DateUtils
                .formatDateDefault(interval.getDateFrom()), DateUtils
                .formatDateDefault(interval.getDateTo())));
        headTotal.setText(String.format(headTotalTemplate,
                MoneyFormatter.formatGroupedCents(totalSum)));

        SalesReportFilter.GroupByMode groupByMode = settings.getGroupMode();
        headDateTotalLayout.setVisibility(groupByMode.isGroupsByDate() ? View.VISIBLE : View.GONE);
        boolean typeHeaderVisible = groupByMode.isGroupsByCommodity() || groupByMode.isGroupsByCommodityGroup();
        headerCaption.setVisibility(typeHeaderVisible ? View.VISIBLE : View.GONE);
        headerQuantity.setVisibility(typeHeaderVisible ? View.VISIBLE : View.GONE);
        headerSum.setVisibility(typeHeaderVisible ? View.VISIBLE : View.GONE);
        if (groupByMode.isGroupsByCommodity()) {
            headerCaption.setText(headerCaptionCommodity);
        } else if (groupByMode.isGroupsByCommodityGroup()) {
            headerCaption.setText(headerCaptionCommodityGroup);
        }
    }

    private void updateTotalVisibility() {
        // Hides the totals drawer while the search field is being edited.
        totalDrawer.setVisibility(searchFocused ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads persisted values into the filter, then copies each one into its widget. It must stay
     * symmetric with saveViewsToSettings.
     */
    private void updateSettingsFromStorage() {
        settings.load(AppSettings.getInstance());
        commodityGroupField.setSelectedGroupIds(settings.getCommodityGroups());
        commodityGroupField.setIncludeOthers(settings.isCommodityGroupsUngrouped());
        groupByField.setValue(settings.getGroupMode());
        sortField.setValue(settings.getSortMode());
        searchField.setText(settings.getName());
        dateIntervalSortField.setRange(settings.getInterval());
    }

    /**
     * Copies each widget value back into the filter and persists it, so the next data source load
     * and the next screen start both see it.
     */
    private void saveViewsToSettings() {
        settings.setCommodityGroups(commodityGroupField.getSelectedGroupIds());
        settings.setCommodityGroupsUngrouped(commodityGroupField.isIncludeOthers());
        settings.setGroupMode(groupByField.getValue());
        settings.setSortMode(sortField.getValue());
        settings.setName(searchField.getText().toString());
        settings.setInterval(dateIntervalSortField.getRange());
        settings.save(AppSettings.getInstance());
    }

    /**
     * Builds the printer text in this order: a caption block, an optional filter block, the
     * interval, the grand total, then the records. The line from printer.getDriverName() is placed
     * between these blocks.
     */
    private List<String> buildPrintLines() {
        ArrayList<String> result = new ArrayList<String>();
        result.add(printer.getDriverName());
        result.add(printer.padToWidth(caption.toUpperCase(Locale.US)));
        result.add(printer.getDriverName());

        List<Long> groups = settings.getCommodityGroups();
        String text = settings.getName();
        // The filter block appears only when a group list exists or the search text is non-empty.
        if (groups != null || !"".equals(text)) {
            result.add(filterAppliedText);
            if (groups != null) {
                result.add(commodityGroupsText);
                for (Long id : groups) {
                    // Groups that cannot be found by id are skipped silently.
                    Commodity group = CommodityManager.findById(id, true);
                    if (group != null)
                        result.add("  " + Commodity.displayName(group, group.getCode(), this));
                }
                if (settings.isCommodityGroupsUngrouped()) {
                    result.add("  " + withoutParentGroupText);
                }
            }
            if (!"".equals(text)) {
                result.add(searchByStringText);
                result.add("  " + text);
            }
            result.add(printer.getDriverName());
        }

        DateIntervalFilter interval = settings.getInterval();
        result.add(dateIntervalLabel);
        result.add(printer.padToWidth(String.format(exportIntervalTemplate,
                DateUtils.formatDateDefault(interval.getDateFrom()), DateUtils
                        .formatDateDefault(interval.getDateTo()))));
        result.add(printer.formatLeftRight(totalLabel,
                MoneyFormatter.formatGroupedOptionalCents(totalSum)));
        SalesReportFilter.GroupByMode groupBy = settings.getGroupMode();
        // In date grouping, each day block supplies its own leading line through addDaySubtotal,
        // so this line is added only in the other modes.
        if (!groupBy.isGroupsByDate()) {
            result.add(printer.getDriverName());
        }

        BigDecimal dayTotal = null;
        Date date = null;
        int dateIndex = 0;
        // Rewinds the shared cursor so the printout always starts from the first record, wherever
        // the list or an earlier export left it.
        cursor.moveToBeforeFirst();
        while (cursor.hasNext()) {
            ReceiptRecord record = cursor.next();
            if (groupBy.isGroupsByDate()) {
                if (!record.date.equals(date)) {
                    if (date != null) {
                        addDaySubtotal(result, date, dayTotal, dateIndex);
                    }
                    // новая дата
                    date = record.date;
                    dateIndex = result.size();
                    dayTotal = BigDecimal.ZERO;
                }
                dayTotal = MoneyMath.add(dayTotal, record.sum);
            }
            // Each record adds two lines: a name-and-code label, then quantity on the left and sum
            // on the right. The commodity mode includes the measure name, using empty text when it
            // is null. The group mode uses the group code and name, with the without-parent-group
            // text when the name is null, and no measure.
            if (groupBy.isGroupsByCommodity() || groupBy.isGroupsByCommodityGroup()) {
                String commodityCode;
                String commodityName;
                String quantity;
                String sum;
                if (groupBy.isGroupsByCommodity()) {
                    commodityCode = record.code;
                    commodityName = record.name;
                    quantity = String.format(quantityTemplate, MoneyFormatter.formatFixedQuantity(record.quantity), record.measureName == null ? "" : record.measureName);
                    sum = MoneyFormatter.formatGroupedOptionalCents(record.sum);
                } else {
                    commodityCode = record.groupCode;
                    commodityName = record.groupName != null ? record.groupName : withoutParentGroupText;
                    quantity = String.format(quantityTemplate, MoneyFormatter.formatFixedQuantity(record.quantity), "");
                    sum = MoneyFormatter.formatGroupedOptionalCents(record.sum);
                }
                result.add(MoneyFormatter.formatCashierLabel(commodityName, commodityCode, this));
                result.add(printer.formatLeftRight(quantity, sum));
            }
        }
        // The last day has no later date change to flush it, so its subtotal is added here. date
        // stays null when there are no rows or no date grouping.
        if (date != null) {
            addDaySubtotal(result, date, dayTotal, dateIndex);
        }

        result.add(printer.getDriverName());
        return result;
    }

    /**
     * Both lines go to the same index, so the one inserted second ends up first: the separator
     * line, then the date with that day's total.
     */
    private void addDaySubtotal(ArrayList<String> result, Date date, BigDecimal dayTotal, int dateIndex) {
        result.add(dateIndex,
                printer.formatLeftRight(DateUtils.formatDateDefault(date),
                        MoneyFormatter.formatGroupedOptionalCents(dayTotal)));
        result.add(dateIndex, printer.getDriverName());
    }

    @Override
    protected boolean checkPrerequisites() {
        // Only users with the sales report right may open this screen.
        return hasPermission(UserRight.MANAGEMENT_REPORTS_SALES_REPORT);
    }

    @Override
    public DataSource createDataSource() {
        // Loads are driven through this source. getLoadables prepares the cursors, and
        // notifyLoaded runs afterwards.
        return new DataSource() {
            @Override
            public Set<Cursor2<?>> getLoadables() {
                Set<Cursor2<?>> result = new HashSet<Cursor2<?>>();
                // While an export or print is running, the existing cursor is returned unchanged.
                // The running job therefore keeps iterating the same cursor and totalSum.
                if (reportActions.isProcessing()){
                    result.add(cursor);
                } else {
                    // The cursor and the total come from one request, so the header total matches
                    // the filtered list.
                    ReportQueryHolder request = settings.buildRequest();
                    cursor = engineState.getSalesReportCursor(request, settings.getGroupMode(), settings.getSortMode());
                    totalSum = engineState.getSalesTotal(request);
                    result.add(cursor);
                }
                return result;
            }

            @Override
            public void notifyLoaded() {
                // Binds the freshly built cursor, then redraws the header so it shows the new
                // totalSum.
                adapter.setSource(cursor);
                updateTotalVisibility();
                updateHeader();
            }
        };
    }

    /**
     * While ReportActions is processing, every item reads as null and every id as 0. getView then
     * binds nothing, and rows keep their last content.
     */
    private class ReportAdapter extends TextDataAdapter {

        public ReportAdapter(Cursor2<ReceiptRecord> cursor) {
            super(cursor);
        }

        public ReceiptRecord getReportItem(int position) {
            return reportActions.isProcessing() ? null : ((ReceiptRecord) super.getItem(position));
        }
        @Override
        public Object getItem(int position) {
            return getReportItem(position);
        }

        @Override
        public long getItemId(int position) {
            return reportActions.isProcessing() ? 0 : super.getItemId(position);
        }

        /**
         * Cached in each row's tag, so recycled rows skip the findViewById lookups.
         */
        private class RowHolder {
            TextView dateView;
            TextView dateSumView;
            TextView captionView;
            TextView quantityView;
            TextView sumView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            RowHolder holder;
            // The group mode is read at bind time, so rows follow the current settings even before
            // a reload.
            SalesReportFilter.GroupByMode groupBy = settings.getGroupMode();
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                rowView = inflater.inflate(R.layout.item_sales_report, null);
                holder = new RowHolder();
                holder.dateView = (TextView) rowView.findViewById(R.id.date);
                holder.dateSumView = (TextView) rowView.findViewById(R.id.date_sum);
                holder.captionView = (TextView) rowView.findViewById(R.id.caption);
                holder.quantityView = (TextView) rowView.findViewById(R.id.quantity);
                holder.sumView = (TextView) rowView.findViewById(R.id.sum);
                rowView.setTag(holder);
            } else {
                holder = (RowHolder) rowView.getTag();
            }

            ReceiptRecord data = getReportItem(position);
            if (data != null) {
                // A row starts a day block in date grouping when it is the first row or its
                // start-of-day differs from the previous row's.
                boolean isNewDay = groupBy.isGroupsByDate()
                        && (position == 0 || !DateUtils.getStartOfDay(data.date)
                        .equals(DateUtils.getStartOfDay(getReportItem(position - 1).date)));
                if (isNewDay) {
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.dateSumView.setVisibility(View.VISIBLE);
                    // Plain date grouping uses normal text. When date is combined with another
                    // grouping, the day line is bold so it stands out from the item rows.
                    if (groupBy.equals(SalesReportFilter.GroupByMode.DATE)) {
                        holder.dateView.setTypeface(null, Typeface.NORMAL);
                        holder.dateSumView.setTypeface(null, Typeface.NORMAL);
                    } else {
                        holder.dateView.setTypeface(null, Typeface.BOLD);
                        holder.dateSumView.setTypeface(null, Typeface.BOLD);
                    }
                    holder.dateView.setText(DateUtils
                            .formatDateDefault(data.date));
                    // Adds this row's sum to the sums of the following rows whose date is equal,
                    // stopping at the first different date. Example: sums 100, 50, 30 with dates
                    // d, d, e give 150 at position 0. This is recomputed each time the row is
                    // bound.
                    BigDecimal dayTotal = data.sum;
                    for (int i = position + 1; i < getCount(); i++) {
                        ReceiptRecord nextData = getReportItem(i);
                        if (!data.date
                                .equals(nextData.date)) {
                            break;
                        }
                        dayTotal = MoneyMath.add(dayTotal, nextData.sum);
                    }
                    holder.dateSumView.setText(MoneyFormatter.formatGroupedCents(dayTotal));
                } else {
                    holder.dateView.setVisibility(View.GONE);
                    holder.dateSumView.setVisibility(View.GONE);
                }

                boolean showTypeHeader = groupBy.isGroupsByCommodity() || groupBy.isGroupsByCommodityGroup();
                holder.captionView.setVisibility(showTypeHeader ? View.VISIBLE : View.GONE);
                holder.quantityView.setVisibility(showTypeHeader ? View.VISIBLE : View.GONE);
                holder.sumView.setVisibility(showTypeHeader ? View.VISIBLE : View.GONE);
                String code;
                String name;
                // Every mode other than commodity takes the group code and name, falling back to
                // the without-parent-group text. In plain date mode these views are hidden anyway.
                if (groupBy.isGroupsByCommodity()) {
                    code = data.code;
                    name = data.name;
                } else {
                    code = data.groupCode;
                    name = data.groupName != null ? data.groupName : withoutParentGroupText;
                }
                holder.captionView.setText(MoneyFormatter.formatCashierLabel(name, code, SalesReportActivity.this));
                // The quantity uses formatAmount here, while the printout uses
                // formatFixedQuantity. The measure name is left out in group mode or when it is
                // null.
                holder.quantityView.setText(String.format(quantityTemplate,
                        MoneyFormatter.formatAmount(data.quantity),
                        groupBy.isGroupsByCommodityGroup() || data.measureName == null ? "" : data.measureName));
                holder.sumView.setText(MoneyFormatter.formatGroupedCents(data.sum));
            }

            return rowView;
        }
    }

    /**
     * Runs the export and print jobs and owns the processing flag that the data source and the
     * adapter check.
     */
    private class ReportActions {
        private boolean processing = false;

        public boolean isProcessing() {
            return processing;
        }

        private ReportExporter.ExportListener exportListener = new ReportExporter.ExportListener() {

            @Override
            public void onFinished(ReportExporter.Destination destination, boolean success,
                                   String path) {
                // The flag is cleared first for every destination. Only file and e-mail results
                // are written to the journal.
                processing = false;
                if (destination.equals(ReportExporter.Destination.TO_FILE)) {
                    if (success) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, String.format(exportToFileTemplate, reportName, path));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS, String.format(errorExportToFileTemplate, reportName, path));
                    }
                } else if (destination.equals(ReportExporter.Destination.VIA_EMAIL)) {
                    if (success) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, String.format(exportViaEmailTemplate, reportName));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS, String.format(errorExportViaEmailTemplate, reportName));
                    }
                }
            }
        };

        private FprintOperationController.OperationCallback printCallback = new FprintOperationController.OperationCallback() {

            @Override
            public OperationResult execute() {
                OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
                try {
                    List<String> lines = buildPrintLines();
                    result = printer.printText(lines);
                } catch (Exception ex) {
                    result.resultCode = ResultCode.PE_RES_TERMINATED;
                }
                return result;
            }

            @Override
            public void onResult(OperationResult result) {
                // The flag is cleared before reporting. A terminated job shows the error text with
                // an empty report name. Any other failure code goes to handleDeviceEvent.
                processing = false;
                if (result.resultCode == ResultCode.PE_RES_OK) {
                    EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, String.format(exportToFprintTemplate, reportName));
                } else {
                    EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS, String.format(errorExportToFprintTemplate, reportName));
                    if (result.resultCode == ResultCode.PE_RES_TERMINATED) {
                        showMessage(String.format(errorExportToFprintTemplate, ""));
                    } else {
                        handleDeviceEvent(result, OperationType.REPORTS);
                    }
                }

            }
        };

        private void print() {
            // More than 7 rows asks for confirmation first. Example: 8 rows open the dialog, 7
            // print at once. If the answer is not yes, processing stays false and nothing starts.
            if (7 < adapter.getCount()) {
                new YesNoDialog(SalesReportActivity.this, tooManyItemsMessage + String.valueOf(7),
                        new YesNoDialog.ResultCallback() {
                            @Override
                            public void onResult(Boolean result) {
                                if (Boolean.TRUE.equals(result)) {
                                    processing = true;
                                    stateSaver.startOperation(printingText, printCallback);
                                }
                            }
                        })
                        .show();
            }
            else {
                processing = true;
                stateSaver.startOperation(printingText, printCallback);
            }
        }

        /**
         * Opens the chooser at the last export directory. The chosen directory is remembered
         * before the other values are checked.
         */
        private void saveToFile() {

            class SaveListener implements FileChooserDialog.FileChooserListener {

                @Override
                public void onResult(String directory, String fileName,
                                     ExportFormat selectedFormat, Boolean append) {
                    AppSettings.getInstance().setLastReportExportDirectory(
                            directory);
                    // A missing file name or format is only logged: no export starts, and
                    // processing is left unchanged.
                    if (fileName == null || selectedFormat == null) {
                        Log.e("TabletPOS",
                                "Wrong ChosenDirectoryListener output configuration");
                    } else {
                        // The flag is set before SalesExport takes the current cursor, settings
                        // and totalSum, so a reload during the export keeps the same cursor.
                        processing = true;
                        SalesExport export = new SalesExport(
                                SalesReportActivity.this, engineState, exportListener, cursor, settings, totalSum);
                        export.exportToFile(directory, fileName, selectedFormat);
                    }

                }

                /**
                 * Cancelling starts no export and leaves processing unchanged.
                 */
                @Override
                public void onCancel() {
                }

            }
            FileChooserDialog dialog = new FileChooserDialog(
                    SalesReportActivity.this, R.string.dlg_fm_save_caption,
                    new SaveListener());
            dialog.showAt(AppSettings.getInstance()
                    .getLastReportExportDirectory());
        }

        /**
         * Same flow as saveToFile. The append choice is passed through, and completion reaches
         * exportListener's VIA_EMAIL branch.
         */
        private void sendByEmail() {
            class EmailListener implements EmailExportDialog.EmailExportListener {

                @Override
                public void onResult(String email, boolean append,
                                     ExportFormat selectedFormat) {
                    // A missing address or format is only logged, and processing stays unchanged.
                    if (email == null || selectedFormat == null) {
                        Log.e("TabletPOS",
                                "Wrong OnEmailExportListener output configuration ");
                    } else {
                        processing = true;
                        SalesExport export = new SalesExport(
                                SalesReportActivity.this, engineState, exportListener, cursor, settings, totalSum);
                        export.sendEmailInBackground(email, append,
                                selectedFormat, reportName);
                    }
                }
            }
            new EmailExportDialog(SalesReportActivity.this, new EmailListener())
                    .show();
        }
    }

}
