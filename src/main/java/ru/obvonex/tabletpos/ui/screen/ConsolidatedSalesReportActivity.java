/*
 * Shows a consolidated sales report of cash, cashless and total amounts over a date interval,
 * optionally broken down by a group mode, and exports it to a file, by e-mail or to the fiscal
 * printer. initContent finds the views and initViews reads the localized strings; prepareContent
 * and refreshContent depend on both having run first. refreshContent loads the saved filter once
 * and then calls loadData, whose data source queries totals and rows and hands them to the list
 * adapter and the header. Filter edits stay in the editors and the groupMode field until Apply
 * copies them into reportParams, persists them and reloads. The inner exporter raises an exporting
 * flag for the length of each export; while it is set, the data source reuses the loaded cursor
 * instead of querying again and the adapter stops reading rows.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.filter.ConsolidatedSalesReportFilter;
import ru.obvonex.tabletpos.engine.filter.ConsolidatedSalesReportFilter.GroupMode;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController.OperationCallback;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.report.record.AmountRecord;
import ru.obvonex.tabletpos.export.ConsolidatedSalesReport;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.export.ReportExporter.Destination;
import ru.obvonex.tabletpos.export.ReportExporter.ExportListener;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.dialog.EmailExportDialog;
import ru.obvonex.tabletpos.ui.dialog.EmailExportDialog.EmailExportListener;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog.FileChooserListener;
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog.ResultCallback;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.DataManagementActivity;
import ru.obvonex.tabletpos.ui.widget.DateRangeField;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

import org.apache.commons.lang3.BooleanUtils;

public class ConsolidatedSalesReportActivity extends DataManagementActivity
{
    /**
     * Set at the end of the first refreshContent, so the filter is created and loaded from
     * AppSettings only once; later refreshes keep the current parameters and only reload data.
     */
    private boolean initialized;
    
    /**
     * Created lazily in refreshContent and kept afterwards; its exporting flag is read by both the
     * data source and the list adapter.
     */
    private ReportExporter exporter;
    
    /**
     * Re-read from engineState on every refreshContent; buildPrintLines and makeSpaces use it for
     * the driver name, padding and line width.
     */
    private FprintService printer;
    
    /**
     * The strings below are read once in initViews; the templates are String.format patterns
     * filled with the report name, a destination, dates or formatted amounts.
     */
    private String reportName;
    
    private String viewReportTemplate;
    
    private String groupSelectTitle;
    
    private String dateIntervalTemplate;
    
    private String dateIntervalLabel;
    
    private String totalCashTemplate;
    
    private String totalCashlessTemplate;
    
    private String totalSumTemplate;
    
    private String groupNotUsedText;
    
    private String exportToSdcardTemplate;
    
    private String exportViaEmailTemplate;
    
    private String exportToFprintTemplate;
    
    /**
     * Formatted with the print row limit from exportToPrinter as its only argument.
     */
    private String tooManyItemsMessage;
    
    private String printingText;
    
    private String filterPeriodText;
    
    private String proceedsHeader;
    
    private String cashHeader;
    
    private String cashlessHeader;
    
    private String exportToFileErrorTemplate;
    
    private String exportEmailErrorTemplate;
    
    private String exportFprintErrorTemplate;
    
    // Элементы формы
    private ConsolidatedSalesReportFilter reportParams; // Параметры отчета
    
    /**
     * Replaced on each non-export load in getLoadables; buildPrintLines rewinds and walks this
     * same cursor, so the list and the printer export share it.
     */
    private Cursor2<AmountRecord> reportRows; // Загруженные строки отчета
    
    /**
     * While null, before the first query, updateHeader and buildPrintLines show "-" in place of
     * each amount.
     */
    private AmountRecord totals; // Итоги по отчету
    
    private Drawer filterDrawer;
    
    private Drawer totalDrawer;
    
    private DateRangeField dateIntervalEditor;
    
    private MultiboxEditText groupModeEdit;
    
    private Button applyButton;
    
    private Button saveButton;
    
    private Button sendButton;
    
    private Button printButton;
    
    private ListView listView;
    
    private TextView dateIntervalView;
    
    private TextView totalCashView;
    
    private TextView totalCashlessView;
    
    private TextView totalSumView;
    
    private DataSourceAdapter<AmountRecord> adapter;
    
    /**
     * Built by createFocusListener in prepareContent and attached only to groupModeEdit.
     */
    private View.OnFocusChangeListener focusListener = null;
    
    // Текущий выбранный тип разбивки
    private ConsolidatedSalesReportFilter.GroupMode groupMode;
    
    /**
     * Date column header above the list; updateHeader shows it for the by-date breakdown and hides
     * it when no breakdown is used.
     */
    private TextView dateView;
    
    public ConsolidatedSalesReportActivity()
    {
        super(true);
    }
    
    @Override
    protected void refreshContent()
    {
        // The exporter must exist before loadData, because the data source asks
        // exporter.isExporting() on every load.
        printer = engineState.getKkm();
        if (exporter == null)
            exporter = new ReportExporter();
        // reportParams must be created and loaded before loadData, since the data source queries
        // with its interval and group mode.
        if (!initialized) {
            reportParams = new ConsolidatedSalesReportFilter();
            // Fills the date editor and groupMode from settings; updateGroupText and updateHeader
            // then show those values before any data arrives, with "-" as totals.
            initReportParams();
            updateGroupText();
            updateHeader();
            initialized = true;
        }
        loadData();
        // Logged on every refresh, not only the first one.
        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS, String.format(viewReportTemplate, reportName));
    }
    
    @Override
    protected void prepareContent()
    {
        // The listener has to exist before it is attached, so createFocusListener runs first.
        createFocusListener();
        groupModeEdit.setOnFocusChangeListener(focusListener);
        
        applyButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                requestInputFocus();
                hideKeyboard();
                // Must precede loadData: the data source reads reportParams, which changes only
                // here, not while the editors are being edited.
                saveParams();
                // Shows the new interval at once; totals keep the previous values until
                // notifyLoaded calls updateHeader again after the load.
                updateHeader();
                loadData();
                // закрыть ящик с фильтрами
                if (filterDrawer.isOpen()) {
                    filterDrawer.setOpen(false, false);
                }
            }
        });
        
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Only opens the chooser; the export itself starts in the chooser's listener.
                exporter.showSaveDialog();
            }
        });
        
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                exporter.showEmailDialog();
            }
        });
        
        printButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // May first ask for confirmation when the list holds more rows than the print
                // limit.
                exporter.exportToPrinter();
            }
        });
        
        // The two drawers are kept mutually exclusive: opening either one closes the other.
        filterDrawer.setOnDrawerListener(new Drawer.DrawerListener()
        {
            
            @Override
            public void onOpened(Drawer arg0)
            {
                // закрыть ящик с итогами, если он открыт
                totalDrawer.setOpen(false, true);
            }
            
            @Override
            public void onClosed(Drawer arg0)
            {
            }
        });
        
        totalDrawer.setOnDrawerListener(new Drawer.DrawerListener()
        {
            
            @Override
            public void onOpened(Drawer arg0)
            {
                // закрыть ящик с фильтрами, если он открыт
                filterDrawer.setOpen(false, true);
            }
            
            @Override
            public void onClosed(Drawer arg0)
            {
            }
        });
    }
    
    /**
     * Caches the localized strings this screen formats; refreshContent formats viewReportTemplate
     * right away, so this must run before it.
     */
    @Override
    protected void initViews()
    {
        Resources resources = getResources();
        
        reportName = resources.getString(R.string.report_name_consolidated_sales_text);
        viewReportTemplate = resources.getString(R.string.registered_event_view_report_template);
        groupSelectTitle = resources.getString(R.string.consolidated_sales_report_a_select_group_text);
        dateIntervalTemplate = resources.getString(R.string.consolidated_sales_report_a_head_date_interval_template);
        dateIntervalLabel = resources.getString(R.string.consolidated_sales_report_a_date_interval);
        totalCashTemplate = resources.getString(R.string.consolidated_sales_report_a_head_total_cash_template);
        totalCashlessTemplate = resources.getString(R.string.consolidated_sales_report_a_head_total_cashless_template);
        totalSumTemplate = resources.getString(R.string.consolidated_sales_report_a_head_total_sum_template);
        groupNotUsedText = resources.getString(R.string.consolidated_sales_report_a_group_not_used);
        exportToSdcardTemplate = resources.getString(R.string.registered_event_export_report_to_sdcard_template);
        exportViaEmailTemplate = resources.getString(R.string.registered_event_export_report_via_email_template);
        exportToFprintTemplate = resources.getString(R.string.registered_event_export_report_to_fprint_template);
        tooManyItemsMessage = resources
                .getString(R.string.consolidated_sales_report_a_msg_number_of_items_to_print_is_more_than);
        printingText = resources.getString(R.string.consolidated_sales_report_a_printing);
        filterPeriodText = resources.getString(R.string.consolidated_sales_report_a_filter_period_text);
        proceedsHeader = resources.getString(R.string.consolidated_sales_report_a_proceeds);
        cashHeader = resources.getString(R.string.consolidated_sales_report_a_header_cash_text);
        cashlessHeader = resources.getString(R.string.consolidated_sales_report_a_header_cashless_text);
        exportToFileErrorTemplate = resources.getString(R.string.error_export_report_to_file_template);
        exportEmailErrorTemplate = resources.getString(R.string.error_export_report_via_email_template);
        exportFprintErrorTemplate = resources.getString(R.string.error_export_report_to_fprint_template);
    }
    
    @Override
    protected Integer getCaptionResId()
    {
        return R.string.consolidated_sales_report_a_caption;
    }
    
    /**
     * Inflates the report layout into arenaLayout and finds its views; if inflation yields null,
     * every view field stays null.
     */
    @Override
    protected void initContent()
    {
        inputView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.activity_consolidated_sales_report,
                arenaLayout);
        if (inputView != null) {
            dateIntervalView = (TextView)inputView.findViewById(R.id.head_date_interval);
            totalCashView = (TextView)inputView.findViewById(R.id.head_total_cash);
            totalCashlessView = (TextView)inputView.findViewById(R.id.head_total_cashless);
            totalSumView = (TextView)inputView.findViewById(R.id.head_total_sum);
            dateView = (TextView)inputView.findViewById(R.id.date);
            listView = (ListView)inputView.findViewById(R.id.list);
            // Starts with no cursor; notifyLoaded supplies the rows after each load.
            adapter = new ReportAdapter(null);
            listView.setAdapter(adapter);
            filterDrawer = (Drawer)inputView.findViewById(R.id.filter_drawer);
            
            headerLayout.setBackgroundResource(R.color.header_background);
            
            // Wraps the multibox edit so that its contents are read and written as a
            // DateIntervalFilter through getRange and setRange.
            dateIntervalEditor = new DateRangeField((MultiboxEditText)inputView.findViewById(R.id.edit_date_interval));
            groupModeEdit = (MultiboxEditText)inputView.findViewById(R.id.edit_group_mode);
            applyButton = (Button)inputView.findViewById(R.id.button_apply);
            totalDrawer = (Drawer)inputView.findViewById(R.id.total_drawer);
            saveButton = (Button)inputView.findViewById(R.id.button_save);
            sendButton = (Button)inputView.findViewById(R.id.button_send);
            printButton = (Button)inputView.findViewById(R.id.button_print);
        }
    }
    
    /**
     * Слушатель событий получения/потери фокуса вводом
     */
    private void createFocusListener()
    {
        focusListener = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Only a gain of focus on groupModeEdit opens the selection dialog; the text is
                // refreshed on any focus change, gain or loss, so it keeps mirroring the groupMode
                // field.
                if (hasFocus && (v == groupModeEdit)) {
                    showGroupSelectDialog();
                    requestInputFocus();
                }
                updateGroupText();
            }
        };
    }
    
    /**
     * Заполнение шапки данными из отчета и параметров
     */
    private void updateHeader()
    {
        // The interval comes from reportParams, the last applied filter, not from the editors.
        DateIntervalFilter dateInterval = reportParams.getInterval();
        dateIntervalView.setText(String.format(dateIntervalTemplate, DateUtils
                .formatDateDefault(dateInterval.getDateFrom()), DateUtils.formatDateDefault(dateInterval.getDateTo())));
        // Amounts are cents formatted with grouping; each one falls back to "-" until totals is
        // loaded.
        totalCashView.setText(String.format(totalCashTemplate, (
                totals != null ? MoneyFormatter.formatGroupedCents(totals.cash) : "-")));
        totalCashlessView.setText(String.format(totalCashlessTemplate, (
                totals != null ? MoneyFormatter.formatGroupedCents(totals.cashless) : "-")));
        totalSumView.setText(String.format(totalSumTemplate, (
                totals != null ? MoneyFormatter.formatGroupedCents(totals.total) : "-")));
        // шапка даты у столбцов
        GroupMode mode = reportParams.getGroupMode();
        // With no mode the date column header is hidden and with GROUP_BY_DATE it is shown; any
        // other mode leaves its visibility as it was.
        if (mode == null) {
            dateView.setVisibility(View.GONE);
        } else if (mode.equals(GroupMode.GROUP_BY_DATE)) {
            dateView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Обновить строковое представление режима группировки
     */
    private void updateGroupText()
    {
        // Shows the pending selection in groupMode, which may differ from reportParams until
        // Apply; null shows the "not used" text.
        groupModeEdit.setText((groupMode != null) ? groupMode.toString() : groupNotUsedText);
    }
    
    /**
     * Загрузить введенные в редакторы фильтров параметры
     */
    private void initReportParams()
    {
        // Called once, from refreshContent; copies persisted settings into the filter and from
        // there into the date editor and groupMode, so the editors start from the last applied
        // values.
        reportParams.load(AppSettings.getInstance());
        dateIntervalEditor.setRange(reportParams.getInterval());
        groupMode = reportParams.getGroupMode();
    }
    
    /**
     * Сохранить введенные в редакторы фильтров параметры
     */
    private void saveParams()
    {
        // Copies the editors into reportParams and persists them, so the next initReportParams
        // restores this same filter.
        reportParams.setInterval(dateIntervalEditor.getRange());
        reportParams.setGroupMode(groupMode);
        reportParams.save(AppSettings.getInstance());
    }
    
    /**
     * Вывод диалога выбора режима разбивки
     */
    private void showGroupSelectDialog()
    {
        MultiSelectDialog<ConsolidatedSalesReportFilter.GroupMode> groupDialog = new MultiSelectDialog<ConsolidatedSalesReportFilter.GroupMode>(
                this, groupSelectTitle, "", Arrays.asList(ConsolidatedSalesReportFilter.GroupMode.values()));
        groupDialog.setSelectionListener(new MultiSelectDialog.SelectionListener<ConsolidatedSalesReportFilter.GroupMode>()
        {
            @Override
            public void onSelected(List<ConsolidatedSalesReportFilter.GroupMode> result)
            {
                // Only the first selected value is kept, so a result with several modes collapses
                // to one; a null or empty result clears the breakdown.
                groupMode = (result == null || result.isEmpty()) ? null : result.get(0);
                updateGroupText();
            }
        });
        groupDialog.setRequiresSelection(true);
        // преобразование единственного параметра в список с этим параметром
        groupDialog.show((groupMode != null) ? Arrays.asList(groupMode) : null);
    }
    
    /**
     * Проверка, что выполнены все предусловия для успешной работы отчета
     */
    @Override
    protected boolean checkPrerequisites()
    {
        return hasPermission(UserRight.MANAGEMENT_REPORTS_CONSOLIDATED_SALES_REPORT);
    }
    
    /**
     * Создание источника данных, реализующего получение данных отчета
     * 
     * @return Источник данных DataManagementActivity.DataSource
     */
    @Override
    public DataManagementActivity.DataSource createDataSource()
    {
        return new DataManagementActivity.DataSource()
        {
            @Override
            public Set<Cursor2<?>> getLoadables()
            {
                Set<Cursor2<?>> dataVector = new HashSet<Cursor2<?>>();
                // During an export the stored cursor is returned without a new query and totals
                // are left as they are, so the file, e-mail or print output uses exactly the rows
                // and totals on screen.
                if (exporter.isExporting()) {
                    dataVector.add(reportRows);
                    return dataVector;
                }
                // Totals depend only on the interval; the rows additionally take the group mode.
                totals = engineState.getTotals(reportParams.getInterval().getDateFrom(), reportParams.getInterval()
                        .getDateTo());
                reportRows = engineState.queryRows(reportParams.getInterval().getDateFrom(), reportParams.getInterval()
                        .getDateTo(), reportParams.getGroupMode());
                dataVector.add(reportRows);
                return dataVector;
            }
            
            @Override
            public void notifyLoaded()
            {
                // Rebinds the list and refreshes the header, so the new totals replace the "-"
                // placeholders or the previous values.
                adapter.setSource(reportRows);
                updateHeader();
            }
        };
    }
    
    /**
     * Адаптер для заполнения элементов ListView запрошенными данными отчета
     */
    private class ReportAdapter extends TextDataAdapter
    {
        @Override
        public Object getItem(int position)
        {
            return getReportRow(position);
        }
        
        public ReportAdapter(Cursor2<AmountRecord> cursor)
        {
            super(cursor);
        }
        
        @Override
        public long getItemId(int position)
        {
            // While exporting, ids are 0 and rows null, so the list does not read the shared
            // cursor that buildPrintLines rewinds and walks.
            return (exporter.isExporting()) ? 0 : super.getItemId(position);
        }
        
        public AmountRecord getReportRow(int position)
        {
            return (exporter.isExporting()) ? null : (AmountRecord)super.getItem(position);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A RowHolder stored as the view tag saves repeated findViewById calls on recycled
            // rows; a null row during an export leaves the view's existing text untouched.
            RowHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consolidate_sales_report,
                        null);
                holder = new RowHolder();
                holder.dateView = (TextView)convertView.findViewById(R.id.date);
                holder.cashView = (TextView)convertView.findViewById(R.id.cash);
                holder.cashlessView = (TextView)convertView.findViewById(R.id.cashless);
                holder.totalView = (TextView)convertView.findViewById(R.id.total);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder)convertView.getTag();
            }
            AmountRecord row = getReportRow(position);
            if (row != null) {
                holder.dateView.setText((row.date != null) ? DateUtils.formatDateDefault(row.date) : "");
                holder.cashView.setText(MoneyFormatter.formatGroupedCents(row.cash));
                holder.cashlessView.setText(MoneyFormatter.formatGroupedCents(row.cashless));
                holder.totalView.setText(MoneyFormatter.formatGroupedCents(row.total));
                // Rows without a date hide their date cell, in line with the hidden date column
                // header.
                holder.dateView.setVisibility((row.date != null) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
        
        private class RowHolder
        {
            TextView dateView;
            
            TextView cashView;
            
            TextView cashlessView;
            
            TextView totalView;
        }
    }
    
    /**
     * Утилитный класс для системного экспорта отчета на sd-карту, по e-mail и вывода на фискальный
     * принтер
     * 
     */
    private class ReportExporter
    {
        /**
         * Raised only after the dialog input has been checked, and cleared only in
         * fileExportListener and printCallback.onResult, so a cancelled or rejected export never
         * sets it.
         */
        private boolean exporting = false;
        
        /**
         * Проверка, выполняется ли сейчас экспорт в какой-либо получатель
         */
        public boolean isExporting()
        {
            return exporting;
        }
        
        private FileChooserListener listener = new FileChooserListener()
        {
            @Override
            public void onResult(String path, String filename, ExportFormat format, Boolean compress)
            {
                // The chosen directory is remembered even when the rest of the dialog output is
                // invalid, so showSaveDialog reopens there next time.
                AppSettings.getInstance().setLastReportExportDirectory(path);
                if (filename == null || format == null) {
                    Log.e("TabletPOS", "Wrong ChosenDirectoryListener output configuration");
                } else {
                    // Raised before the report object is built, so any reload in the meantime
                    // reuses the current cursor.
                    exporting = true;
                    
                    // The boolean marks the by-date breakdown; it is taken from reportParams, the
                    // filter the shown rows were loaded with, not from the pending groupMode.
                    new ConsolidatedSalesReport(ConsolidatedSalesReportActivity.this, engineState, fileExportListener,
                            reportParams.getInterval(), (reportParams.getGroupMode() != null) && (reportParams
                                    .getGroupMode().equals(GroupMode.GROUP_BY_DATE)), totals, reportRows)
                            .exportToFile(path, filename, format);
                }
            }
            
            @Override
            public void onCancel()
            {
            }
        };
        
        /**
         * Слушатель события завершения экспорта отчета
         */
        private ExportListener fileExportListener = new ExportListener()
        {
            @Override
            public void onFinished(Destination destination, boolean resultOk, String destinationName)
            {
                exporting = false;
                // Only file and e-mail destinations are logged; for any other destination the flag
                // is still cleared.
                if (destination.equals(Destination.TO_FILE)) {
                    if (resultOk) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS,
                                String.format(exportToSdcardTemplate, reportName, destinationName));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS,
                                String.format(exportToFileErrorTemplate, reportName, destinationName));
                    }
                } else if (destination.equals(Destination.VIA_EMAIL)) {
                    if (resultOk) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS,
                                String.format(exportViaEmailTemplate, reportName));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS,
                                String.format(exportEmailErrorTemplate, reportName));
                    }
                }
            }
        };
        
        private OperationCallback printCallback = new OperationCallback()
        {
            @Override
            public OperationResult execute()
            {
                // Starts as OK; if building the lines or printing throws, this same object is
                // returned with its code changed to TERMINATED.
                OperationResult result = new OperationResult(ResultCode.PE_RES_OK);
                try {
                    List<String> printLines = buildPrintLines();
                    result = printer.printText(printLines);
                } catch (Exception e) {
                    result.resultCode = ResultCode.PE_RES_TERMINATED;
                }
                return result;
            }
            
            @Override
            public void onResult(OperationResult result)
            {
                exporting = false;
                // Success is logged once; any failure is logged as an error and then also reported
                // to the user.
                if (result.resultCode == ResultCode.PE_RES_OK) {
                    EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS,
                            String.format(exportToFprintTemplate, reportName));
                } else {
                    EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS,
                            String.format(exportFprintErrorTemplate, reportName));
                    if (result.resultCode == ResultCode.PE_RES_TERMINATED) {
                        // TERMINATED comes from an exception in execute and gets a plain message
                        // with an empty report name; every other failure code goes to the shared
                        // device-event handling.
                        showMessage(String.format(exportFprintErrorTemplate, ""));
                    } else {
                        handleDeviceEvent(result, OperationType.REPORTS);
                    }
                }
            }
        };
        
        /**
         * Инициация сохранения отчета телефоне - отображение диалога "Сохранить отчет"
         */
        private void showSaveDialog()
        {
            // Opens at the last export directory stored in AppSettings.
            new FileChooserDialog(ConsolidatedSalesReportActivity.this, R.string.dlg_fm_save_caption, listener)
                    .showAt(AppSettings.getInstance().getLastReportExportDirectory());
        }
        
        /**
         * Инициация отправки отчета на указанный e-mail
         */
        private void showEmailDialog()
        {
            new EmailExportDialog(ConsolidatedSalesReportActivity.this, new EmailExportListener()
            {
                @Override
                public void onResult(String email, boolean compress, ExportFormat format)
                {
                    // Both an address and a format are required; otherwise the dialog result is
                    // only logged and nothing is sent.
                    if ((email == null) || (format == null)) {
                        Log.e("TabletPOS", "Wrong OnEmailExportListener output configuration ");
                    } else {
                        exporting = true;
                        
                        // Sends in the background with the chosen compression and format;
                        // completion arrives at fileExportListener as VIA_EMAIL, which clears the
                        // flag.
                        new ConsolidatedSalesReport(ConsolidatedSalesReportActivity.this, engineState,
                                fileExportListener, reportParams.getInterval(),
                                (reportParams.getGroupMode() != null) && (reportParams.getGroupMode().equals(
                                        GroupMode.GROUP_BY_DATE)), totals, reportRows).sendEmailInBackground(email,
                                compress, format, reportName);
                    }
                }
            }).show();
        }
        
        /**
         * Инициация вывода отчета на фискальный регистратор
         */
        private void exportToPrinter()
        {
            // Counts the rows in the adapter: with 10 rows, 7 < 10 shows the yes/no dialog first,
            // while with 7 rows printing starts at once.
            int printLinesMaxCount = 7;
            if (printLinesMaxCount < adapter.getCount()) {
                YesNoDialog dialog = new YesNoDialog(ConsolidatedSalesReportActivity.this, String.format(
                        tooManyItemsMessage, String.valueOf(printLinesMaxCount)), new ResultCallback()
                {
                    @Override
                    public void onResult(Boolean result)
                    {
                        // isTrue treats null as no, so closing the dialog without an answer prints
                        // nothing and leaves exporting false.
                        if (BooleanUtils.isTrue(result)) {
                            // Вызываем печать отчета
                            exporting = true;
                            // The flag is raised before the operation starts and is cleared only
                            // once printCallback.onResult runs.
                            stateSaver.startOperation(printingText, printCallback);
                        }
                    }
                });
                dialog.show();
            } else {
                exporting = true;
                stateSaver.startOperation(printingText, printCallback);
            }
        }
        
        /**
         * Построение строк для печати отчета на фискальном устройстве
         * 
         * @return Список строк
         */
        @SuppressLint("DefaultLocale")
        private List<String> buildPrintLines()
        {
            // Layout: driver-name lines frame a header with the upper-cased report name, the
            // period and its dates, followed by three right-aligned total lines and, only for the
            // by-date breakdown, one block per row.
            List<String> lines = new ArrayList<String>();
            lines.add(printer.getDriverName());
            // Locale.US makes the case mapping of the report name independent of the device
            // locale.
            lines.add(printer.padToWidth(reportName.toUpperCase(Locale.US)));
            lines.add(printer.getDriverName());
            lines.add(filterPeriodText.toUpperCase());
            DateIntervalFilter reportInterval = reportParams.getInterval();
            // The interval line is indented by two spaces and is not padded to the line width.
            lines.add("  " + String.format(dateIntervalLabel, DateUtils.formatDateDefault(reportInterval.getDateFrom()),
                    DateUtils.formatDateDefault(reportInterval.getDateTo())));
            
            // Label on the left, value on the right: makeSpaces gets the label plus value length,
            // so with a 32-character line, a 4-letter label and a 5-character value it adds 23
            // spaces, making a full 32-character line.
            String totalSumVal = (totals != null) ? MoneyFormatter.formatGroupedOptionalCents(totals.total) : "-";
            lines.add(proceedsHeader.toUpperCase() + makeSpaces(proceedsHeader.length() + totalSumVal.length())
                    + totalSumVal);
            
            String totalCashVal = (totals != null) ? MoneyFormatter.formatGroupedOptionalCents(totals.cash) : "-";
            lines.add(cashHeader.toUpperCase() + makeSpaces(cashHeader.length() + totalCashVal.length()) + totalCashVal);
            
            String totalCashlessVal = (totals != null)?MoneyFormatter.formatGroupedOptionalCents(totals.cashless):"-";
            lines.add(cashlessHeader.toUpperCase()
                    + makeSpaces(cashlessHeader.length() + totalCashlessVal.length()) + totalCashlessVal);
            
            lines.add(printer.getDriverName());
            
            // Rewinds the shared cursor before walking it, which is why the adapter stops reading
            // rows while exporting.
            if ((reportParams.getGroupMode() != null) && (reportParams.getGroupMode().equals(GroupMode.GROUP_BY_DATE))) {
                reportRows.moveToBeforeFirst();
                while (reportRows.hasNext()) {
                    AmountRecord item = reportRows.next();
                    String dateText = DateUtils.formatDateDefault(item.date);
                    String totalSum = MoneyFormatter.formatGroupedOptionalCents(item.total);
                    // Per row: the date with the row total right-aligned, then cash and cashless
                    // lines indented by two spaces, with the indent counted in the padding, then a
                    // driver-name line.
                    lines.add(dateText + makeSpaces(dateText.length() + totalSum.length()) + totalSum);
                    String totalCash = MoneyFormatter.formatGroupedOptionalCents(item.cash);
                    lines.add("  " + cashHeader
                            + makeSpaces("  ".length() + cashHeader.length() + totalCash.length())
                            + totalCash);
                    String totalCashless = MoneyFormatter.formatGroupedOptionalCents(item.cashless);
                    lines.add("  " + cashlessHeader
                            + makeSpaces("  ".length() + cashlessHeader.length() + totalCashless.length())
                            + totalCashless);
                    lines.add(printer.getDriverName());
                }
            }
            return lines;
        }
        
        /**
         * Пробелы, дополняющие строку до ширины строки принтера
         */
        private String makeSpaces(int usedLength)
        {
            // Adds printer.getLineWidth() minus usedLength spaces; when the text already fills or
            // exceeds the width, the loop runs zero times and no padding is added.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < printer.getLineWidth() - usedLength; i++) {
                builder.append(" ");
            }
            return builder.toString();
        }
    }
}
