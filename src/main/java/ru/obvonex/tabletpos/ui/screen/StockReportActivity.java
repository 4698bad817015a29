/*
 * Builds a stock report screen: a filter drawer (commodity groups, quantity filter, price filter,
 * sort mode, name search), a list of commodities with their totals, and a header line with the
 * total balance and sum. The filter is loaded from settings once, when the screen is first
 * prepared, and copied into the fields; Apply writes the fields back, saves them and reloads. The
 * data source runs the stock query and the totals query from the same filter, and notifyLoaded
 * hands the cursor to the adapter and fills the header. Export to a file or by e-mail reuses the
 * current cursor, totals and filter and logs its outcome to the event journal.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.filter.StockReportFilter;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.report.record.TotalsRecord;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.export.ReportExporter;
import ru.obvonex.tabletpos.export.ReportRowsBuilder;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityTotalAdapter;
import ru.obvonex.tabletpos.ui.dialog.EmailExportDialog;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.DataManagementActivity;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.EnumField;
import ru.obvonex.tabletpos.ui.widget.GroupFilterField;

/**
 * Stock report at sale prices: the balance of each commodity of the filter (groups, balance, price,
 * name, sort) with the total quantity and sum; exported to a file or by e-mail.
 */
public class StockReportActivity extends DataManagementActivity {

    /**
     * Created in the first prepareContent call; while it is still null, that call knows it must
     * load settings.
     */
    private StockReportFilter filter;
    /**
     * Replaced by each load and shared with the adapter and both exporters, so an export uses the
     * rows of the last load.
     */
    private Cursor2<Commodity> cursor;
    /**
     * May be null; the header then shows "-" for both values.
     */
    private TotalsRecord totals;
    private CommodityTotalAdapter adapter;

    private Drawer filterDrawer;
    private GroupFilterField groupField;
    private EnumField<StockReportFilter.QuantityFilter> quantityField;
    private EnumField<StockReportFilter.PriceFilter> priceField;
    private EnumField<StockReportFilter.StockSortMode> sortField;
    private EditText searchEdit;
    private TextView headTotal;
    /**
     * Set in initContent and used in every journal message of this screen.
     */
    private String reportName;

    /**
     * Only journals the export result: a file export logs the report name and path, an e-mail
     * export only the name, and a failure logs at ERROR with the matching error template.
     */
    private final ReportExporter.ExportListener exportListener = new ReportExporter.ExportListener() {
        @Override
        public void onFinished(ReportExporter.Destination destination, boolean success, String path) {
            EventJournal.logEvent(success ? LogLevel.INFO : LogLevel.ERROR, OperationType.REPORTS,
                    destination == ReportExporter.Destination.TO_FILE
                            ? getString(success ? R.string.registered_event_export_report_to_sdcard_template : R.string.error_export_report_to_file_template, reportName, path)
                            : getString(success ? R.string.registered_event_export_report_via_email_template : R.string.error_export_report_via_email_template, reportName));
        }
    };

    public StockReportActivity() {
        super(false);
    }

    @Override
    protected Integer getCaptionResId() {
        return R.string.stock_report_a_caption;
    }

    @Override
    protected void initContent() {
        reportName = getString(R.string.stock_report_a_caption);
        // With a root given, inflate attaches the layout and returns that root, so inputView is
        // arenaLayout and the lookups below search it.
        inputView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_stock_report, arenaLayout);
        filterDrawer = (Drawer) inputView.findViewById(R.id.filter_drawer);
        groupField = new GroupFilterField((EditText) inputView.findViewById(R.id.edit_commodity_group));
        quantityField = new EnumField<>((EditText) inputView.findViewById(R.id.edit_quantity_filter), R.string.balance_database_a_filter_by_quantity_question);
        priceField = new EnumField<>((EditText) inputView.findViewById(R.id.edit_price_filter), R.string.balance_database_a_filter_by_price_question);
        sortField = new EnumField<>((EditText) inputView.findViewById(R.id.edit_sort), R.string.balance_database_a_sort_question);
        searchEdit = (EditText) inputView.findViewById(R.id.edit_search);
        headTotal = (TextView) inputView.findViewById(R.id.head_total);
        // Starts with no source; notifyLoaded supplies the cursor after each load.
        adapter = new CommodityTotalAdapter(this, null);
        ((ListView) inputView.findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    protected void prepareContent() {
        headerLayout.setBackgroundResource(R.color.header_background);
        // Only the first call loads the saved filter, fills the fields and logs the view event;
        // later calls keep the fields as the user left them.
        if (filter == null) {
            filter = new StockReportFilter(getResources(), "_stock_report");
            filter.load(AppSettings.getInstance());
            groupField.setSelectedGroupIds(filter.getCommodityGroups());
            groupField.setIncludeOthers(filter.isCommodityGroupsUngrouped());
            quantityField.setValue(filter.getQuantityFilter());
            priceField.setValue(filter.getPriceFilter());
            sortField.setValue(filter.getSortMode());
            searchEdit.setText(filter.getName());
            EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, getString(R.string.registered_event_view_report_template, reportName));
        }
        ((Button) inputView.findViewById(R.id.button_apply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterDrawer.isOpen()) {
                    filterDrawer.setOpen(false, true);
                }
                // Every field is copied back before saving, so the saved filter and the next query
                // match what is on screen.
                filter.setCommodityGroups(groupField.getSelectedGroupIds());
                filter.setCommodityGroupsUngrouped(groupField.isIncludeOthers());
                filter.setQuantityFilter(quantityField.getValue());
                filter.setPriceFilter(priceField.getValue());
                filter.setSortMode(sortField.getValue());
                filter.setName(searchEdit.getText().toString());
                filter.save(AppSettings.getInstance());
                requestInputFocus();
                hideKeyboard();
                loadData();
            }
        });
        // Listeners are set on each prepareContent call; setOnClickListener replaces the earlier
        // one, so repeated calls do not stack handlers.
        inputView.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportToFile();
            }
        });
        inputView.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportByEmail();
            }
        });
    }

    @Override
    protected void refreshContent() {
        // A refresh reruns the query with the current filter and does not reread settings.
        loadData();
    }

    @Override
    protected boolean checkPrerequisites() {
        return hasPermission(UserRight.MANAGEMENT_REPORTS_STOCK_REPORT);
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public Set<Cursor2<?>> getLoadables() {
                Set<Cursor2<?>> result = new HashSet<>();
                // The list query and the totals query each get a request built from the same
                // filter, so both cover the same commodities; only the list query takes the sort
                // mode.
                DocumentFilter request = filter.buildRequest();
                cursor = engineState.queryStock(request, filter.getSortMode(), null);
                totals = engineState.getStockTotals(filter.buildRequest());
                // Only the cursor is returned as loadable; the totals are fetched directly in this
                // call.
                result.add(cursor);
                return result;
            }

            @Override
            public void notifyLoaded() {
                adapter.setSource(cursor);
                Resources r = getResources();
                // The balance is formatted as an amount and the sum as grouped cents; with no
                // totals both show "-".
                headTotal.setText(r.getString(R.string.stock_report_a_head_total_template,
                        totals != null ? MoneyFormatter.formatAmount(totals.balance) : "-",
                        totals != null ? MoneyFormatter.formatGroupedCents(totals.summ) : "-"));
            }
        };
    }

    private void exportToFile() {
        // Offers CSV and XML with CSV as the default, opening at the directory of the last export.
        new FileChooserDialog(this, R.string.dlg_fm_save_caption, new FileChooserDialog.FileChooserListener() {
            @Override
            public void onResult(String path, String name, ExportFormat format, Boolean remove) {
                // Without a path, name and format nothing is exported and the last directory stays
                // as it was.
                if (path != null && name != null && format != null) {
                    // Remembered before exporting, so the next chooser opens here even if this
                    // export fails.
                    AppSettings.getInstance().setLastReportExportDirectory(path);
                    // Each export builds a new builder from the cursor and totals of the last load
                    // rather than running a fresh query.
                    new ReportRowsBuilder(StockReportActivity.this, engineState, exportListener, cursor, totals, filter)
                            .exportToFile(path, name, format);
                }
            }

            @Override
            public void onCancel() {
            }
        }, ExportFormat.CSV, new ExportFormat[]{ExportFormat.CSV, ExportFormat.XML})
                .showAt(AppSettings.getInstance().getLastReportExportDirectory());
    }

    private void exportByEmail() {
        // E-mail export also offers CSV and XML; the dialog's zip flag and the report name go to
        // the background send, together with the same exportListener that file export uses.
        new EmailExportDialog(this, new ExportFormat[]{ExportFormat.CSV, ExportFormat.XML}, new EmailExportDialog.EmailExportListener() {
            @Override
            public void onResult(String name, boolean zip, ExportFormat format) {
                if (name != null && format != null) {
                    new ReportRowsBuilder(StockReportActivity.this, engineState, exportListener, cursor, totals, filter)
                            .sendEmailInBackground(name, zip, format, reportName);
                }
            }
        }).show();
    }
}
