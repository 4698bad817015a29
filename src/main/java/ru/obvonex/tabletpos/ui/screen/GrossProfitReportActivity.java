/*
 * Shows the gross profit report: a filter drawer picks the date range, grouping mode, procurement
 * price mode, commodity groups and a name fragment, and applying it writes the settings to
 * AppSettings and reloads data. The DataSource queries engineState for totals and records, and
 * notifyLoaded binds the records cursor to the list and refreshes the header texts. A second
 * drawer holds buttons that save the report to a file, e-mail it or print it on the fiscal printer
 * through ExportHelper. The helper's exporting flag is shared state: while it is set, the data
 * source reuses the existing cursor instead of querying again, and the adapter returns no records.
 * The filter fields are filled from stored settings only on the first refreshContent call.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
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
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.filter.GrossProfitReportFilter;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.report.record.TaxRecord;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.export.GrossProfitExport;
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

public class GrossProfitReportActivity extends DataManagementActivity {

    /**
     * Row count above which printing first asks for confirmation: 8 rows trigger a yes/no dialog,
     * while 7 rows print at once.
     */
    private static final int MAX_DRAFT_ITEMS = 7;

    private Drawer filterDrawer;
    private Drawer totalDrawer;

    private DateRangeField dateIntervalField;
    private EnumField<GrossProfitReportFilter.GroupByMode> groupModeField;
    private EnumField<GrossProfitReportFilter.ProcurementPriceMode> procurementPriceField;
    private GroupFilterField commodityGroupsField;
    private MultiboxEditText commodityNameField;
    private Button applyButton;
    private Button saveButton;
    private Button sendButton;
    private Button printButton;

    private TextView headDateInterval;
    private TextView headTotalSale;
    private TextView headTotalProcurement;
    private TextView headTotalProceeds;

    private TextView totalLabel;
    private TextView procurementLabel;
    private View headerCommodityQuantity;

    private ListView listView;
    private DataSourceAdapter<TaxRecord> adapter;

    /**
     * Guards the one-time setup in refreshContent, so later refreshes keep the filter values the
     * user has edited.
     */
    private boolean initialized;
    /**
     * Current filter, read by the adapter, the data source, the exports and the printed draft, and
     * replaced only on the first refresh.
     */
    private GrossProfitReportFilter settings;
    /**
     * Cursor from the latest query. The list, the exports, buildReportLines and the helper's
     * groupProceeds all move through this one cursor.
     */
    private Cursor2<TaxRecord> records;
    /**
     * Report-wide sums, which stay null until the first query; every reader prints "-" in that
     * case.
     */
    private TaxRecord totals;
    private FprintService fprintService;

    private ExportHelper exportHelper;

    // loaded from resources
    private String reportName;
    private String viewReportTemplate;
    private String dateIntervalTemplate;
    private String procurementHeaderText;
    private String averageProcurementHeaderText;
    private String printingLabel;
    private String itemsLimitMessage;
    private String saleTemplate;
    private String procurementTemplate;
    private String proceedsTemplate;
    private String exportToFileTemplate;
    private String exportViaEmailTemplate;
    private String exportToFprintTemplate;
    private String exportToFileErrorTemplate;
    private String exportViaEmailErrorTemplate;
    private String exportToFprintErrorTemplate;

    // loaded from resources for the printed report
    private String saleHeader;
    private String procurementHeader;
    private String averageProcurementHeader;
    private String proceedsHeader;
    private String filterSelectionsLabel;
    private String filterCommodityGroupsLabel;
    private String withoutParentGroupLabel;
    private String filterCommodityNameLabel;
    private String filterProcurementPriceLabel;
    private String periodLabel;
    private String dateIntervalLabel;

    public GrossProfitReportActivity() {
        super(true);
    }

    @Override
    protected void refreshContent() {
        // Fetched again on each refresh, so printing uses the device engineState currently
        // reports.
        fprintService = engineState.getKkm();
        // Created once, so the exporting flag survives later refreshes.
        if (exportHelper == null) {
            exportHelper = new ExportHelper();
        }

        // On the first call only, a fresh filter is loaded from stored settings into the widgets.
        // Headers are then drawn before any data exists, so the totals show "-".
        if (!initialized) {
            settings = new GrossProfitReportFilter();

            fillFilters();
            hideWaitDialog();

            initialized = true;
        }

        // Runs on every refresh, not only the first one, so the list is always requeried with the
        // current settings.
        loadData();

        // A view event is written to the journal on every refresh, including repeated ones.
        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, String.format(viewReportTemplate, reportName));
    }

    @Override
    protected void initViews() {
        // Caches every localized string once, for use by the headers, journal messages and the
        // printed draft.
        Resources res = getResources();
        reportName = res.getString(R.string.report_name_gross_profit_text);
        viewReportTemplate = res.getString(R.string.registered_event_view_report_template);
        dateIntervalTemplate = res.getString(R.string.gross_profit_report_a_head_date_interval_template);
        saleTemplate = res.getString(R.string.gross_profit_report_a_head_sale_template);
        procurementTemplate = res.getString(R.string.gross_profit_report_a_head_procurement_template);
        proceedsTemplate = res.getString(R.string.gross_profit_report_a_head_proceeds_template);
        exportToFileTemplate = res.getString(R.string.registered_event_export_report_to_sdcard_template);
        exportViaEmailTemplate = res.getString(R.string.registered_event_export_report_via_email_template);
        exportToFprintTemplate = res.getString(R.string.registered_event_export_report_to_fprint_template);
        itemsLimitMessage = res.getString(R.string.consolidated_sales_report_a_msg_number_of_items_to_print_is_more_than);
        procurementHeaderText = res.getString(R.string.gross_profit_report_a_header_procurement_text);
        averageProcurementHeaderText = res.getString(R.string.gross_profit_report_a_header_average_procurement_text);
        printingLabel = res.getString(R.string.gross_profit_report_a_printing);

        periodLabel = res.getString(R.string.gross_profit_report_a_period);
        dateIntervalLabel = res.getString(R.string.gross_profit_report_a_date_interval);
        saleHeader = res.getString(R.string.gross_profit_report_a_header_sale_text);
        procurementHeader = res.getString(R.string.gross_profit_report_a_header_procurement_text);
        averageProcurementHeader = res.getString(R.string.gross_profit_report_a_average_procurement_text);
        proceedsHeader = res.getString(R.string.gross_profit_report_a_header_proceeds_text);
        filterSelectionsLabel = res.getString(R.string.gross_profit_report_a_filter_selections_text);
        filterCommodityGroupsLabel = res.getString(R.string.gross_profit_report_a_filter_commodity_groups_text);
        withoutParentGroupLabel = res.getString(R.string.without_parent_group);
        filterCommodityNameLabel = res.getString(R.string.gross_profit_report_a_filter_commodity_name_contains_text);
        filterProcurementPriceLabel = res.getString(R.string.gross_profit_report_a_filter_procurement_price_text);

        exportToFileErrorTemplate = res.getString(R.string.error_export_report_to_file_template);
        exportViaEmailErrorTemplate = res.getString(R.string.error_export_report_via_email_template);
        exportToFprintErrorTemplate = res.getString(R.string.error_export_report_to_fprint_template);
    }

    @Override
    protected Integer getCaptionResId() {
        return R.string.gross_profit_report_a_caption;
    }

    /**
     * List adapter over the TaxRecord cursor. It draws one row per record and adds a date header
     * holding the day's total profit on the first row of each day.
     */
    private class ReportAdapter extends TextDataAdapter {

        public ReportAdapter(Cursor2<TaxRecord> records) {
            super(records);
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        @Override
        public long getItemId(int position) {
            // While an export or print runs, no ids are read from the cursor.
            if (exportHelper.isExporting()) return 0;

            return super.getItemId(position);
        }

        public TaxRecord getRecord(int position) {
            // Returns null during export, so getView skips filling the row and the shared cursor
            // is left for the export to use.
            if (exportHelper.isExporting()) return null;

            return (TaxRecord) super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views are cached in a ViewHolder tag; recycled rows
            // reuse that holder and skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gross_profit_report, null);
                holder = new ViewHolder();
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.totalProceeds = (TextView) convertView.findViewById(R.id.total_proceeds);
                holder.commodity = (TextView) convertView.findViewById(R.id.commodity);
                holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
                holder.sale = (TextView) convertView.findViewById(R.id.sale);
                holder.procurement = (TextView) convertView.findViewById(R.id.procurement);
                holder.proceeds = (TextView) convertView.findViewById(R.id.proceeds);
                holder.headerDateTotal = convertView.findViewById(R.id.header_date_total);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TaxRecord record = getRecord(position);
            if (record != null) {
                holder.date.setText(record.date != null ? DateUtils.formatDateDefault(record.date) : "-");
                // Non-null only for the first row of a day in date-and-commodity mode, so other
                // rows get an empty total field.
                BigDecimal totalProceeds = groupProceeds(record, position);
                holder.totalProceeds.setText(totalProceeds != null ? MoneyFormatter.formatGroupedCents(totalProceeds) : "");
                holder.commodity.setText(record.commodity != null ? record.commodity.toString() : "-");
                holder.quantity.setText(record.quantity != null ? MoneyFormatter.formatAmount(record.quantity) : "-");
                holder.sale.setText(record.saleSum != null ? MoneyFormatter.formatGroupedCents(record.saleSum) : "-");
                holder.procurement.setText(record.procurementSum != null ? MoneyFormatter.formatGroupedCents(record.procurementSum) : "-");
                holder.proceeds.setText(record.profit != null ? MoneyFormatter.formatGroupedCents(record.profit) : "-");

                // The date header shows only where a new day starts. The commodity and quantity
                // views are hidden when the record lacks them, as grouped-by-date rows do.
                holder.headerDateTotal.setVisibility(isFirstOfDate(record, position) ? View.VISIBLE : View.GONE);
                holder.commodity.setVisibility(record.commodity != null ? View.VISIBLE : View.GONE);
                holder.quantity.setVisibility(record.quantity != null ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }

        /**
         * True when there is no previous row, when either date is null, or when the two dates fall
         * on different calendar days, compared by start of day.
         */
        private boolean isFirstOfDate(TaxRecord record, int position) {
            TaxRecord prev = position > 0 ? getRecord(position - 1) : null;
            return (prev == null || record.date == null || prev.date == null ||
                    !DateUtils.getStartOfDay(record.date).equals(DateUtils.getStartOfDay(prev.date)));
        }

        /**
         * Sums the profits of one day's rows by scanning forward from the first row of that day.
         * Example: profits 10 and 5 on day A, then 7 on day B, give 15 at position 0, null at
         * position 1 and 7 at position 2.
         */
        private BigDecimal groupProceeds(TaxRecord record, int position) {
            BigDecimal grouped = null;
            if (settings.getGroupByMode().equals(GrossProfitReportFilter.GroupByMode.DATE_AND_COMMODITY)) {
                if (isFirstOfDate(record, position)) {
                    grouped = record.profit;
                    // The scan stops at the first row that starts a new day, or at the first null
                    // record, which appears during export.
                    for (int nextPos = position + 1; nextPos < getCount(); nextPos++) {
                        TaxRecord nextRecord = getRecord(nextPos);
                        if (nextRecord != null && !isFirstOfDate(nextRecord, nextPos)) {
                            if (nextRecord.profit != null) {
                                grouped = grouped.add(nextRecord.profit);
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            return grouped;
        }

        /**
         * Cached child views of one row layout, stored in the row's tag.
         */
        private class ViewHolder {
            TextView date;
            TextView totalProceeds;
            TextView commodity;
            TextView quantity;
            TextView sale;
            TextView procurement;
            TextView proceeds;

            View headerDateTotal;
        }

    }

    @Override
    protected void prepareContent() {
        // Builds the focus and editor listeners first, because the fields that follow would
        // otherwise receive the null initial values.
        releaseLoadables();

        commodityNameField.setOnFocusChangeListener(focusChangeListener);
        commodityNameField.setOnEditorActionListener(editorActionListener);
        // The field's inline button clears the name fragment without applying it.
        commodityNameField.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commodityNameField.setText("");
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking focus off the name field and hiding the keyboard before reading ensures
                // the typed text is final.
                requestInputFocus();
                hideKeyboard();

                // Copies widget values into settings and saves them, so the query below uses them.
                readFilters();

                // Headers are redrawn first so the new date range shows at once. The reload then
                // runs, and notifyLoaded redraws them with the new totals.
                hideWaitDialog();
                showWaitDialog();

                if (filterDrawer.isOpen()) {
                    filterDrawer.setOpen(false, false);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportHelper.exportToFile();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportHelper.exportByEmail();
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportHelper.printReport();
            }
        });

        // Opening the filter drawer closes the totals drawer, and the listener below does the
        // reverse, so at most one is open.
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

    /*
     * Initialize all views
     */
    @Override
    protected void initContent() {
        // Inflates the screen into arenaLayout. If inflation returns null, none of the views are
        // assigned.
        inputView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_gross_profit_report, arenaLayout);
        if (inputView != null) {
            filterDrawer = (Drawer) inputView.findViewById(R.id.filter_drawer);

            headerLayout.setBackgroundResource(R.color.header_background);

            // The wrappers turn the multibox fields into typed pickers for the date range, the
            // enum values and the group selection.
            dateIntervalField = new DateRangeField((MultiboxEditText) inputView.findViewById(R.id.edit_date_interval));
            groupModeField = new EnumField<GrossProfitReportFilter.GroupByMode>((MultiboxEditText) inputView.findViewById(R.id.edit_group_mode), R.string.gross_profit_report_a_select_group_text);
            procurementPriceField = new EnumField<GrossProfitReportFilter.ProcurementPriceMode>((MultiboxEditText) inputView.findViewById(R.id.edit_procurement_price), R.string.gross_profit_report_a_select_procurement_price_calc_mode_text);
            commodityGroupsField = new GroupFilterField((MultiboxEditText) inputView.findViewById(R.id.edit_commodity_groups));
            commodityNameField = (MultiboxEditText) inputView.findViewById(R.id.edit_commodity_name);
            applyButton = (Button) inputView.findViewById(R.id.button_apply);

            totalDrawer = (Drawer) inputView.findViewById(R.id.total_drawer);
            saveButton = (Button) inputView.findViewById(R.id.button_save);
            sendButton = (Button) inputView.findViewById(R.id.button_send);
            printButton = (Button) inputView.findViewById(R.id.button_print);
            headDateInterval = (TextView) inputView.findViewById(R.id.head_date_interval);
            headTotalSale = (TextView) inputView.findViewById(R.id.head_total_sale);
            headTotalProcurement = (TextView) inputView.findViewById(R.id.head_total_procurement);
            headTotalProceeds = (TextView) inputView.findViewById(R.id.head_total_proceeds);

            totalLabel = (TextView) inputView.findViewById(R.id.total);
            procurementLabel = (TextView) inputView.findViewById(R.id.procurement);

            headerCommodityQuantity = inputView.findViewById(R.id.header_commodity_quantity);

            listView = (ListView) inputView.findViewById(R.id.list);
            // Starts with no cursor; notifyLoaded sets the source once records load.
            adapter = new ReportAdapter(null);
            listView.setAdapter(adapter);
        }
    }

    /**
     * These stay null until releaseLoadables builds them in prepareContent.
     */
    private View.OnFocusChangeListener focusChangeListener = null;
    private TextView.OnEditorActionListener editorActionListener = null;
    /**
     * Tracks which view holds focus, so that losing focus is handled only for that view.
     */
    private View focusedView = null;

    private void releaseLoadables() {
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the commodity name field loses the focus it held, focus moves to the input
                // view and the keyboard hides.
                if (!hasFocus && focusedView == v) {
                    focusedView = null;
                    if (v == commodityNameField) {
                        requestInputFocus();
                        hideKeyboard();
                    }
                }
                // Records each view as it gains focus.
                if (hasFocus) {
                    focusedView = v;
                }
            }
        };

        editorActionListener = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean res = false;
                // Only IME_NULL, reported for example for a hardware Enter key, ends editing and
                // is consumed. Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_NULL) {
                    requestInputFocus();
                    hideKeyboard();

                    res = true;
                }
                return res;
            }
        };
    }

    /*
     * Reload report data
     */
    private void showWaitDialog() {
        loadData();
    }

    /*
     * Update headers with filter info and totals
     */
    private void hideWaitDialog() {
        // Also shown before any data loads; the date range always comes from settings, while the
        // totals fall back to "-".
        DateIntervalFilter date = settings.getDateFilter();

        headDateInterval.setText(String.format(dateIntervalTemplate, DateUtils.formatDateDefault(date.getDateFrom()), DateUtils.formatDateDefault(date.getDateTo())));
        headTotalSale.setText(String.format(saleTemplate, totals != null ? MoneyFormatter.formatGroupedCents(totals.saleSum) : "-"));
        headTotalProcurement.setText(String.format(procurementTemplate, totals != null ? MoneyFormatter.formatGroupedCents(totals.procurementSum) : "-"));
        headTotalProceeds.setText(String.format(proceedsTemplate, totals != null ? MoneyFormatter.formatGroupedCents(totals.profit) : "-"));
        // Date-and-commodity grouping shows the per-day total label and the commodity and quantity
        // column header; any other mode hides them.
        if (settings.getGroupByMode().equals(GrossProfitReportFilter.GroupByMode.DATE_AND_COMMODITY)) {
            totalLabel.setVisibility(View.VISIBLE);
            headerCommodityQuantity.setVisibility(View.VISIBLE);
        } else {
            totalLabel.setVisibility(View.GONE);
            headerCommodityQuantity.setVisibility(View.GONE);
        }
        // The procurement column title follows the price mode. A mode other than these two leaves
        // the previous title in place.
        if (settings.getProcurementPriceMode().equals(GrossProfitReportFilter.ProcurementPriceMode.LAST_ACCEPT)) {
            procurementLabel.setText(procurementHeaderText);
        } else if (settings.getProcurementPriceMode().equals(GrossProfitReportFilter.ProcurementPriceMode.AVERAGE_ACCEPT)) {
            procurementLabel.setText(averageProcurementHeaderText);
        }
    }

    private void fillFilters() {
        // Stored settings are loaded first, then each widget is set from them.
        settings.load(AppSettings.getInstance());

        dateIntervalField.setRange(settings.getDateFilter());
        groupModeField.setValue(settings.getGroupByMode());
        procurementPriceField.setValue(settings.getProcurementPriceMode());
        commodityGroupsField.setSelectedGroupIds(settings.getCommodityGroups());
        commodityGroupsField.setIncludeOthers(settings.isCommodityGroupsUngrouped());
        commodityNameField.setText(settings.getCommodityName());
    }

    private void readFilters() {
        // Each widget value is copied into settings, and the whole filter is then written back to
        // AppSettings, so the next first refresh restores it.
        settings.setDateFilter(dateIntervalField.getRange());
        settings.setGroupByMode(groupModeField.getValue());
        settings.setProcurementPriceMode(procurementPriceField.getValue());
        settings.setCommodityGroups(commodityGroupsField.getSelectedGroupIds());
        settings.setCommodityGroupsUngrouped(commodityGroupsField.isIncludeOthers());
        settings.setCommodityName(commodityNameField.getText().toString());

        settings.save(AppSettings.getInstance());
    }


    /*
     * Check that user has enough rights to perform data management
     */
    @Override
    protected boolean checkPrerequisites() {
        // The screen requires the gross profit report right.
        return hasPermission(UserRight.MANAGEMENT_REPORTS_GROSS_PROFIT_REPORT);
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {

            @Override
            public Set<Cursor2<?>> getLoadables() {
                Set<Cursor2<?>> loadables = new HashSet<Cursor2<?>>();

                if (exportHelper.isExporting()) {
                    loadables.add(records);
                } else {
                    DateIntervalFilter date = settings.getDateFilter();
                    GrossProfitReportFilter.ProcurementPriceMode proc = settings.getProcurementPriceMode();
                    List<Long> groups = settings.getCommodityGroups();
                    boolean greyGroup = settings.isCommodityGroupsUngrouped();
                    String name = settings.getCommodityName();
                    GrossProfitReportFilter.GroupByMode groupMode = settings.getGroupByMode();

                    // Totals do not take the grouping mode, so changing only the grouping changes
                    // the rows but not the sums.
                    totals = engineState.getTotals(date.getDateFrom(), date.getDateTo(), proc, groups, greyGroup, name);
                    records = engineState.getRecords(date.getDateFrom(), date.getDateTo(), proc, groups, greyGroup, name, groupMode);
                    loadables.add(records);
                }
                return loadables;
            }

            @Override
            public void notifyLoaded() {
                // The loaded cursor replaces the adapter's source, and the headers are redrawn
                // with the new totals.
                adapter.setSource(records);
                hideWaitDialog();
            }

        };
   }


    /**
     * Runs the file, e-mail and print exports and owns the exporting flag that the adapter and the
     * data source check.
     */
    private class ExportHelper {

        /**
         * Set just before an export or print starts and cleared in its completion callback.
         */
        private boolean exporting = false;

        public boolean isExporting() {
            return exporting;
        }

        /*
         * Log the outcome of a file or e-mail export
         */
        private ReportExporter.ExportListener exportListener = new ReportExporter.ExportListener() {
            @Override
            public void onFinished(ReportExporter.Destination destination, boolean success, String param) {
                // Cleared first, whatever the outcome, so the list and the queries resume even
                // after a failure. Only file and e-mail destinations are journaled here.
                exporting = false;
                if (destination.equals(ReportExporter.Destination.TO_FILE)) {
                    if (success) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, String.format(exportToFileTemplate, reportName, param));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS, String.format(exportToFileErrorTemplate, reportName, param));
                    }
                } else if (destination.equals(ReportExporter.Destination.VIA_EMAIL)) {
                    if (success) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, String.format(exportViaEmailTemplate, reportName));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS, String.format(exportViaEmailErrorTemplate, reportName));
                    }
                }
            }
        };

        /*
         * Save report to a CSV or XML file
         */
        private void exportToFile() {
            FileChooserDialog.FileChooserListener chosenDirectoryListener = new FileChooserDialog.FileChooserListener() {
                @Override
                public void onResult(String note, String name, ExportFormat format, Boolean compress) {
                    // save last chosen dir
                    AppSettings.getInstance().setLastReportExportDirectory(note);

                    // The chosen directory is already stored above, even when name or format is
                    // missing; in that case only an error is logged and exporting stays false.
                    if (name != null && format != null) {
                        exporting = true;
                        // The export is given the current settings, totals and records cursor, and
                        // the data source keeps that cursor while the flag is set.
                        new GrossProfitExport(GrossProfitReportActivity.this, engineState, exportListener, settings, totals, records).exportToFile(note, name, format);
                    } else {
                        Log.e("TabletPOS", "Wrong ChosenDirectoryListener output configuration");
                    }
                }

                @Override
                public void onCancel() {
                }
            };

            // The dialog opens at the last used directory, offers CSV and XML, and selects CSV
            // first.
            new FileChooserDialog(GrossProfitReportActivity.this, R.string.dlg_fm_save_caption,
                    chosenDirectoryListener, ExportFormat.CSV, new ExportFormat[] { ExportFormat.CSV, ExportFormat.XML })
                    .showAt(AppSettings.getInstance().getLastReportExportDirectory());
        }

        /*
         * Send report by email
         */
        private void exportByEmail() {
            EmailExportDialog.EmailExportListener sendEmailExportListener = new EmailExportDialog.EmailExportListener() {
                @Override
                public void onResult(String name, boolean zip, ExportFormat format) {
                    // Same guard as the file export: without both a name and a format, nothing is
                    // sent.
                    if (name != null && format != null) {
                        exporting = true;
                        new GrossProfitExport(GrossProfitReportActivity.this, engineState, exportListener, settings, totals, records).sendEmailInBackground(name, zip, format, reportName);
                    } else {
                        Log.e("TabletPOS", "Wrong OnEmailExportListener output configuration ");
                    }
                }
            };
            // Offers the same two formats as the file export; the zip choice is passed through to
            // the export.
            new EmailExportDialog(GrossProfitReportActivity.this, new ExportFormat[] { ExportFormat.CSV, ExportFormat.XML }, sendEmailExportListener).show();
        }

        /*
         * Print report in fiscal printer
         */
        private void printReport() {
            // More rows than MAX_DRAFT_ITEMS need a yes answer first; a no or null answer prints
            // nothing.
            if (MAX_DRAFT_ITEMS < adapter.getCount()) {
                YesNoDialog.ResultCallback resultCallback = new YesNoDialog.ResultCallback() {
                    @Override
                    public void onResult(Boolean result) {
                        if (BooleanUtils.isTrue(result)) {
                            exporting = true;
                            stateSaver.startOperation(printingLabel, printCallback);
                        }
                    }
                };

                // The limit is inserted into the message as text.
                YesNoDialog dialog = new YesNoDialog(GrossProfitReportActivity.this, String.format(itemsLimitMessage, String.valueOf(MAX_DRAFT_ITEMS)), resultCallback);
                dialog.show();
            } else {
                // Small reports print without asking. Both paths set the flag before stateSaver
                // starts the operation with printCallback.
                exporting = true;
                stateSaver.startOperation(printingLabel, printCallback);
            }
        }

        /*
         * Print report with fiscal printer
         */
        private FprintOperationController.OperationCallback printCallback = new FprintOperationController.OperationCallback() {
            @Override
            public OperationResult execute() {
                // Starts as OK and is replaced by the printer's result. Any exception, while
                // building the lines or while printing, marks the result as terminated instead of
                // propagating.
                OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
                try {
                    List<String> printLines = buildReportLines();
                    result = fprintService.printText(printLines);
                } catch (Exception e) {
                    result.resultCode = ResultCode.PE_RES_TERMINATED;
                }
                return result;
            }

            @Override
            public void onResult(OperationResult result) {
                // Cleared on every outcome. A terminated result shows a plain error message, while
                // other device results go to handleDeviceEvent.
                exporting = false;
                if (result.resultCode == ResultCode.PE_RES_OK) {
                    EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, String.format(exportToFprintTemplate, reportName));
                } else {
                    EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS, String.format(exportToFprintErrorTemplate, reportName));
                    if (result.resultCode == ResultCode.PE_RES_TERMINATED) {
                        showMessage(String.format(exportToFprintErrorTemplate, ""));
                    } else {
                        handleDeviceEvent(result, OperationType.REPORTS);
                    }
                }
            }
        };

        /*
         * Build report draft
         */
        @SuppressLint("DefaultLocale")
        private List<String> buildReportLines() {
            // Builds the draft: a title block, the filter selections, the procurement mode, the
            // period with totals, and then the rows. The line from getDriverName() is placed
            // between these sections.
            List<String> lines = new ArrayList<String>();

            lines.add(fprintService.getDriverName());

            // The title is upper-cased with Locale.US and passed through padToWidth.
            lines.add(fprintService.padToWidth(reportName.toUpperCase(Locale.US)));

            lines.add(fprintService.getDriverName());

            // Filter
            if ((settings.getCommodityGroups() != null && !settings.getCommodityGroups().isEmpty()) ||
                    (settings.getCommodityName() != null && !settings.getCommodityName().isEmpty())) {
                // The selections block prints only when groups or a name fragment are set. Group
                // ids not found by CommodityManager are skipped.
                lines.add(filterSelectionsLabel.toUpperCase() + ":");
                if (settings.getCommodityGroups() != null && !settings.getCommodityGroups().isEmpty()) {
                    lines.add(filterCommodityGroupsLabel);
                    for (Long id : settings.getCommodityGroups()) {
                        Commodity commodity = CommodityManager.findById(id, true);
                        if (commodity != null) {
                            lines.add("  " + commodity.toString());
                        }
                    }
                    // The without-parent-group line appears only inside the groups block, so this
                    // flag alone prints nothing.
                    if (settings.isCommodityGroupsUngrouped()) {
                        lines.add("  " + withoutParentGroupLabel);
                    }
                }
                if (settings.getCommodityName() != null && !settings.getCommodityName().isEmpty()) {
                    lines.add(filterCommodityNameLabel);
                    lines.add("  " + settings.getCommodityName());
                }
            }
            // The procurement mode is always printed, using the enum's toString.
            lines.add(filterProcurementPriceLabel.toUpperCase());
            lines.add("  " + settings.getProcurementPriceMode().toString());

            lines.add(fprintService.getDriverName());

            // Data
            lines.add(periodLabel.toUpperCase() + ":");
            DateIntervalFilter date = settings.getDateFilter();
            lines.add("  " + String.format(dateIntervalLabel, DateUtils.formatDateDefault(date.getDateFrom()), DateUtils.formatDateDefault(date.getDateTo())));
            // Totals use formatGroupedOptionalCents here, not the grouped-cents format used on
            // screen, and "-" when no totals are loaded.
            String sale = totals != null ? MoneyFormatter.formatGroupedOptionalCents(totals.saleSum) : "-";
            lines.add(fprintService.formatLeftRight(saleHeader.toUpperCase(), sale));
            String procurement = totals != null ? MoneyFormatter.formatGroupedOptionalCents(totals.procurementSum) : "-";
            lines.add(fprintService.formatLeftRight(procurementHeader.toUpperCase(), procurement));
            String proceeds = totals != null ? MoneyFormatter.formatGroupedOptionalCents(totals.profit) : "-";
            lines.add(fprintService.formatLeftRight(proceedsHeader.toUpperCase(), proceeds));

            lines.add(fprintService.getDriverName());

            // Rewinds the shared cursor, since the list or an earlier print may have moved it.
            records.moveToBeforeFirst();
            if (settings.getGroupByMode().equals(GrossProfitReportFilter.GroupByMode.DATE_AND_COMMODITY)) {
                Date groupedDate = null;
                while (records.hasNext()) {
                    TaxRecord record = records.next();
                    // The first record always opens a group, because groupedDate starts null;
                    // later records open one only when their start of day differs.
                    if (groupedDate == null || !DateUtils.getStartOfDay(record.date).equals(DateUtils.getStartOfDay(groupedDate))) {
                        // No separator goes before the group at cursor position 0.
                        if (records.getPosition() != 0) {
                            lines.add(fprintService.getDriverName());
                        }
                        // date line with the day's total proceeds
                        BigDecimal groupProceeds = groupProceeds(records.getPosition());
                        // The day line puts the date on the left and that day's summed profit on
                        // the right.
                        String totalProceeds = groupProceeds != null ? MoneyFormatter.formatGroupedOptionalCents(groupProceeds) : "";
                        String date2 = DateUtils.formatDateDefault(record.date);
                        lines.add(fprintService.formatLeftRight(date2, totalProceeds));
                        groupedDate = record.date;
                    }

                    // In this mode each row is printed as its commodity followed by indented sale,
                    // procurement and profit lines, with the procurement title chosen by the price
                    // mode.
                    lines.add(record.commodity.toString());
                    sale = MoneyFormatter.formatGroupedOptionalCents(record.saleSum);
                    lines.add(fprintService.formatLeftRight("  " + saleHeader, sale));
                    procurement = MoneyFormatter.formatGroupedOptionalCents(record.procurementSum);
                    lines.add(fprintService.formatLeftRight("  " + (settings.getProcurementPriceMode().equals(GrossProfitReportFilter.ProcurementPriceMode.LAST_ACCEPT) ? procurementHeader : averageProcurementHeader), procurement));
                    proceeds = MoneyFormatter.formatGroupedOptionalCents(record.profit);
                    lines.add(fprintService.formatLeftRight("  " + proceedsHeader, proceeds));
                }
                // A closing separator is added only when the cursor has rows.
                if (records.getCount() != 0) {
                    lines.add(fprintService.getDriverName());
                }
            } else {
                // In the other grouping modes each row prints its date and three indented sums,
                // followed by a separator.
                while (records.hasNext()) {
                    TaxRecord record = records.next();
                    lines.add(DateUtils.formatDateDefault(record.date));
                    sale = MoneyFormatter.formatGroupedOptionalCents(record.saleSum);
                    lines.add(fprintService.formatLeftRight("  " + saleHeader, sale));
                    procurement = MoneyFormatter.formatGroupedOptionalCents(record.procurementSum);
                    lines.add(fprintService.formatLeftRight("  " + (settings.getProcurementPriceMode().equals(GrossProfitReportFilter.ProcurementPriceMode.LAST_ACCEPT) ? procurementHeader : averageProcurementHeader), procurement));
                    proceeds = MoneyFormatter.formatGroupedOptionalCents(record.profit);
                    lines.add(fprintService.formatLeftRight("  " + proceedsHeader, proceeds));

                    lines.add(fprintService.getDriverName());
                }
            }
            return lines;
        }

        /**
         * Sums profit for the day of the record at position by advancing the shared cursor with
         * next() while the start of day matches. It stops at the first other day and returns null
         * outside date-and-commodity mode.
         */
        private BigDecimal groupProceeds(int position) {
            BigDecimal grouped = null;
            if (settings.getGroupByMode().equals(GrossProfitReportFilter.GroupByMode.DATE_AND_COMMODITY)) {
                // Reads the record by index, while the loop below continues from the cursor's
                // current place, which is just past that record during buildReportLines.
                TaxRecord record = records.getItemAt(position);
                if (record != null) {
                    Date firstDate = record.date;
                    grouped = record.profit;
                    while (records.hasNext()) {
                        TaxRecord next = records.next();
                        if (next != null && DateUtils.getStartOfDay(next.date).equals(DateUtils.getStartOfDay(firstDate))) {
                            if (next.profit != null) {
                                grouped = grouped.add(next.profit);
                            }
                        } else {
                            break;
                        }
                    }
                    // Moves the cursor back to position before returning, because buildReportLines
                    // is iterating the same cursor.
                    records.moveToPosition(position);
                }
            }
            return grouped;
        }

    }

}
