/*
 * Shows the result of an inventory count as a list of commodities, comparing balance quantity with
 * counted quantity, with a filter drawer and export to file or email. reloadItems picks the data
 * source: a closed inventory document is read back from its engine transactions, and otherwise the
 * in-progress rows held by the session manager are used. The rows are then filtered and sorted by
 * persisted view settings and handed to the list adapter through a cursor. The Apply button copies
 * the sort and filter fields into those settings, saves them and reloads. Exports work on a copy
 * of the current rows plus the header text, and the adapter reports zero ids while an export runs.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.ListCursor;
import ru.obvonex.tabletpos.engine.filter.InventoryResultFilter;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.document.Inventory;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.export.InventoryResultExport;
import ru.obvonex.tabletpos.export.ReportExporter;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.dialog.EmailExportDialog;
import ru.obvonex.tabletpos.ui.dialog.FileChooserDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.EnumField;

public class InventoryResultActivity extends AbstractActivity {

    /**
     * Assigned by the generated view binder and set back to null on unbind.
     */
    @Bind(R.id.filter_drawer) Drawer filterDrawer;
    @Bind(R.id.head_text) TextView headText;
    @Bind(R.id.total_drawer) Drawer totalDrawer;

    private EnumField<InventoryResultFilter.SortMode> sortEdit;
    private EnumField<InventoryResultFilter.DivergenceFilter> kindEdit;

    /**
     * Current sort mode and divergence filter, loaded from and saved to AppSettings.
     */
    private InventoryResultFilter viewSettings;

    /**
     * After reloadItems this is never null, because a blank Inventory is built when none is found.
     */
    private Inventory document = null;

    /**
     * Rows currently displayed, already filtered and sorted; each export takes its own copy of
     * this list.
     */
    private final List<EngineFacade.ReportRow> items = new ArrayList<EngineFacade.ReportRow>();
    private ExportController export;
    private DataSourceAdapter<EngineFacade.ReportRow> adapter;

    /**
     * Orders rows by name with String.compareTo, so the order is case-sensitive and by character
     * code rather than by locale.
     */
    private static final Comparator<EngineFacade.ReportRow> captionComparator =
            new Comparator<EngineFacade.ReportRow>() {
                @Override
                public int compare(EngineFacade.ReportRow lhs, EngineFacade.ReportRow rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
    };
    /**
     * Orders rows by ascending divergence, quantity minus balance quantity: a row with quantity 8
     * and balance 10 (-2) comes before one with quantity 11 and balance 10 (+1).
     */
    private static final Comparator<EngineFacade.ReportRow> divComparator =
            new Comparator<EngineFacade.ReportRow>() {
                @Override
                public int compare(EngineFacade.ReportRow lhs, EngineFacade.ReportRow rhs) {
                    return QuantityMath.subtractQuantity(lhs.getQuantity(),
                            lhs.getBalanceQuantity()).compareTo(QuantityMath.subtractQuantity(rhs.getQuantity(),
                                    rhs.getBalanceQuantity()));
                }
    };

    @Override
    protected void onPostInit() {
        // Created only on the first call, so later calls keep the same controller and its
        // exporting flag.
        if (export == null) {
            export = new ExportController();
        }
        // Settings are built and loaded only while the base class reports not initialized;
        // otherwise the existing viewSettings are reused unchanged.
        if (!initialized) {
            viewSettings = new InventoryResultFilter(getResources());
            restoreSettings();
        }
        // Order matters: updateHeader reads document, which reloadItems assigns.
        reloadItems();
        updateHeader();
    }

    @OnClick(R.id.button_apply)
    void applyFilter() {
        // The filter drawer is closed so the refreshed list is visible.
        if (filterDrawer.isOpen()) {
            filterDrawer.setOpen(false, true);
        }
        // Field values must reach viewSettings before reloadItems, which filters and sorts by
        // them.
        ensureReady();
        reloadItems();
    }

    @OnClick(R.id.button_save)
    void saveReport() {
        export.showExportDialog();

    }

    @OnClick(R.id.button_send)
    void sendReport() {
        export.showEmailDialog();
    }

    @Override
    protected void onBindControls() {
        // The two drawers are kept mutually exclusive: opening either one closes the other.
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
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inventory_view);
        // Both enum fields wrap EditTexts of the layout set just above, so setContentView must
        // come first.
        sortEdit = new EnumField<InventoryResultFilter.SortMode>(
                (EditText) findViewById(R.id.edit_sort),
                R.string.inventory_result_a_how_sort_results);
        kindEdit = new EnumField<InventoryResultFilter.DivergenceFilter>(
                (EditText) findViewById(R.id.edit_kind),
                R.string.inventory_result_a_which_row_should_be_showed);

        ListView list = (ListView) findViewById(R.id.list);
        // The adapter starts without a source; reloadItems supplies a cursor over the rows.
        adapter = new ItemAdapter(null);
        list.setAdapter(adapter);
    }

    private void reloadItems() {
        // The list is rebuilt from scratch on each reload, so rows dropped by an earlier filter
        // come back when the filter is relaxed.
        items.clear();

        // The inventory id kept by the session manager selects the document; only a closed
        // document is read from the engine, while any other state or a missing document falls back
        // to the session's in-progress rows.
        document = engineState.findInventory(sessionManager.getInventoryDocumentId(), true);
        if (document != null && document.getHeader().getState() == DocumentState.CLOSED) {
            loadItemsFromEngine();
        } else {
            // A LinkedHashMap keeps rows in the order the session manager inserts them, with at
            // most one row per key.
            LinkedHashMap<String, EngineFacade.ReportRow> data = new LinkedHashMap<String, EngineFacade.ReportRow>();
            sessionManager.copyInventoryTo(data);
            items.addAll(data.values());
            // With no stored document, a transient Inventory is built so the header has an opening
            // user and a creation time; it is not saved here.
            if (document == null) {
                document = new Inventory();
                document.getHeader().setOpenUserCode(AppSettings.getInstance().getLastLoggedInUserCode());
                document.getHeader().setCreatedAt(new Date());
            }
        }

        // Filtering and sorting work in place, and a fresh cursor is wrapped around the list so
        // the adapter sees the new contents.
        filterItems(items);
        sortItems(items);

        adapter.setSource(new ItemList(items));
    }

    private void loadItemsFromEngine() {
        // The session's inventory is emptied and pointed at this document, so after a closed
        // document is shown the session holds no in-progress rows.
        sessionManager.clearInventory();
        sessionManager.setInventoryDocumentId(document.getId());
        List<Transaction> result = engineState.getTransactions(document, null, null);
        for (Transaction tx : result) {
            // Every transaction of the document is cast to RegisterPositionTransaction, so any
            // other transaction type here throws ClassCastException.
            RegisterPositionTransaction op = (RegisterPositionTransaction) tx;
            // The transaction name is looked up as a commodity code; when nothing matches, name,
            // article and unit show the unknown string and cost price is zero, while the code,
            // total, price and comment still come from the transaction.
            Commodity commodity = CommodityManager.findByCode(op.getName(), false);
            EngineFacade.ReportRow row = new EngineFacade.ReportRow(op.getName(),
                    commodity == null ? getString(R.string.unknown) : commodity.getName(),
                    commodity == null ? getString(R.string.unknown) : commodity.getArticleNumber(),
                    commodity == null ? getString(R.string.unknown) : commodity.getUnit().getName(),
                    commodity == null ? BigDecimal.ZERO : commodity.getCostPrice(),
                    op.getTotal(),
                    op.getPrice(),
                    op.getComment2()
            );
            items.add(row);
        }
    }

    private void sortItems(List<EngineFacade.ReportRow> items) {
        // Any sort mode other than the two handled leaves the comparator null, and
        // Collections.sort then uses the rows' natural ordering.
        Comparator<EngineFacade.ReportRow> comparator = null;
        switch (viewSettings.getSortMode()) {
            case SORT_BY_CAPTION:
                comparator = captionComparator;
                break;
            case SORT_BY_DIV:
                comparator = divComparator;
                break;
        }
        Collections.sort(items, comparator);
    }

    private void filterItems(List<EngineFacade.ReportRow> items) {
        // Only ALL keeps every row; any other divergence filter drops rows whose balance equals
        // the quantity, removing them through the iterator so the list can shrink during the loop.
        if (viewSettings.getDivergenceFilter() != InventoryResultFilter.DivergenceFilter.ALL) {
            Iterator<EngineFacade.ReportRow> iter = items.iterator();
            while (iter.hasNext()) {
                EngineFacade.ReportRow row = iter.next();
                if (row.getBalanceQuantity().compareTo(row.getQuantity()) == 0) {
                    iter.remove();
                }
            }
        }
    }

    @Override
    protected boolean isEditMode() {
        // Edit mode is granted when the user holds any one of the three inventory rights, checked
        // left to right with short-circuiting.
        return performOperation(UserRight.COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_INVENTORY_EDIT)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_INVENTORY_CREATE);
    }

    private void updateHeader() {
        // For a freshly built, unsaved document the number is whatever a new Inventory holds, and
        // the date is the time set in reloadItems.
        headText.setText(getString(R.string.inventory_result_a_head_text_template,
                document.getHeader().getNumber(), document.getHeader().getCreatedAt()));
    }

    private void restoreSettings() {
        // Loaded values are pushed into both fields, so the form shows the persisted choice before
        // the first Apply.
        viewSettings.load(AppSettings.getInstance());
        kindEdit.setValue(viewSettings.getDivergenceFilter());
        sortEdit.setValue(viewSettings.getSortMode());
    }

    private void ensureReady() {
        // Persisting here means restoreSettings brings the same choice back the next time settings
        // are created.
        viewSettings.setDivergenceFilter(kindEdit.getValue());
        viewSettings.setSortMode(sortEdit.getValue());
        viewSettings.save(AppSettings.getInstance());
    }

    /**
     * Cursor over the row list whose current id is always 0.
     */
    private static class ItemList extends ListCursor<EngineFacade.ReportRow> {
        public ItemList(List<EngineFacade.ReportRow> items) {
            super(items);
        }

        @Override
        public long getCurrentId() {
            return 0;
        }
    }

    private class ItemAdapter extends TextDataAdapter<EngineFacade.ReportRow> {

        public ItemAdapter(Cursor2<EngineFacade.ReportRow> source) {
            super(R.layout.item_inventory_result_view, source);
        }

        @Override
        public long getItemId(int position) {
            // While an export is running every item reports id 0; otherwise the base adapter's id
            // is used.
            if(export.isExporting()) {
                return 0;
            }
            return super.getItemId(position);
        }

        @Override
        protected View bindView(int position, View view, ViewGroup parent, int layoutId) {
            ViewHolder holder;
            // A row view is inflated and its four TextViews cached in a holder only when there is
            // no view to recycle; recycled views reuse the holder stored in their tag.
            if(view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
                holder = new ViewHolder();
                holder.commodity = (TextView) view.findViewById(R.id.commodity);
                holder.balanceQuantity = (TextView) view.findViewById(R.id.balance_quantity);
                holder.quantity = (TextView) view.findViewById(R.id.quantity);
                holder.div = (TextView) view.findViewById(R.id.div);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            EngineFacade.ReportRow row = (EngineFacade.ReportRow) getItem(position);
            if(row != null) {
                holder.commodity.setText(
                        MoneyFormatter.formatCashierLabel(row.getName(), row.getCode(), parent.getContext()));
                holder.balanceQuantity.setText(MoneyFormatter.formatAmount(row.getBalanceQuantity()));
                holder.quantity.setText(MoneyFormatter.formatAmount(row.getQuantity()));

                // Divergence is quantity minus balance: quantity 12 and balance 10 gives 2, shown
                // through plus_format in green; quantity 7 and balance 10 gives -3, shown in red;
                // equal values leave the cell empty.
                BigDecimal div = QuantityMath.subtractQuantity(row.getQuantity(), row.getBalanceQuantity());
                if (div.compareTo(BigDecimal.ZERO) > 0) {
                    holder.div.setText(
                            parent.getContext().getString(R.string.plus_format,
                                    MoneyFormatter.formatAmount(div)));
                    holder.div.setTextColor(Color.GREEN);
                } else if (div.compareTo(BigDecimal.ZERO) < 0) {
                    holder.div.setText(MoneyFormatter.formatAmount(div));
                    holder.div.setTextColor(Color.RED);
                } else {
                    holder.div.setText("");
                }
            }
            return view;
        }

        private class ViewHolder {
            TextView commodity;
            TextView balanceQuantity;
            TextView quantity;
            TextView div;
        }
    }

    /**
     * Owns the exporting flag shared with the adapter and the export listener, and starts file or
     * email exports of the current rows.
     */
    private class ExportController {

        /**
         * True from the start of an export until the listener's onFinished runs.
         */
        private boolean exporting = false;

        public boolean isExporting() {
            return exporting;
        }

        /**
         * Clears the exporting flag on every finish, then writes an INFO or ERROR journal entry
         * depending on success. File entries include the location and email entries do not; any
         * other destination only clears the flag.
         */
        private ReportExporter.ExportListener exportListener = new ReportExporter.ExportListener() {
            @Override
            public void onFinished(ReportExporter.Destination destination, boolean success, String location) {
                exporting = false;
                if (destination.equals(ReportExporter.Destination.TO_FILE)) {
                    if (success) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS,
                                getString(R.string.registered_event_export_report_to_sdcard_template,
                                        getString(R.string.report_name_inventory_result),
                                        location));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS,
                                getString(R.string.error_export_report_to_file_template,
                                        getString(R.string.report_name_inventory_result),
                                        location));
                    }
                } else if (destination.equals(ReportExporter.Destination.VIA_EMAIL)) {
                    if (success) {
                        EventJournal.logEvent(LogLevel.INFO, OperationType.REPORTS,
                                getString(R.string.registered_event_export_report_via_email_template,
                                        getString(R.string.report_name_inventory_result)));
                    } else {
                        EventJournal.logEvent(LogLevel.ERROR, OperationType.REPORTS,
                                getString(R.string.error_export_report_via_email_template,
                                        getString(R.string.report_name_inventory_result)));
                    }
                }
            }
        };

        private void showExportDialog() {
            FileChooserDialog.FileChooserListener listener = new FileChooserDialog.FileChooserListener() {
                @Override
                public void onResult(String path, String filename, ExportFormat format, Boolean compressionEnabled) {
                    AppSettings settings = AppSettings.getInstance();
                    // The chosen directory is stored before the result is validated, so it is
                    // remembered even when no filename or format came back.
                    settings.setLastReportExportDirectory(path);

                    if (filename == null || format == null) {
                        Log.e("TabletPOS", "Wrong ChosenDirectoryListener output configuration");
                    } else {
                        // The flag is raised before the export starts, and the rows are copied so
                        // a reload during the export does not change what gets written.
                        exporting = true;
                        InventoryResultExport tasks = new InventoryResultExport(
                                InventoryResultActivity.this, engineState, exportListener,
                                headText.getText().toString(),
                                new ArrayList<EngineFacade.ReportRow>(items));
                        tasks.exportToFile(path, filename, format);
                    }
                }

                @Override
                public void onCancel() {}
            };
            // The dialog offers XML and CSV, with XML passed as the initial format, and opens at
            // the last used export directory.
            FileChooserDialog dialog = new FileChooserDialog(InventoryResultActivity.this,
                    R.string.dlg_fm_save_caption, listener, ExportFormat.XML,
                    new ExportFormat[]{ExportFormat.XML, ExportFormat.CSV});
            dialog.showAt(AppSettings.getInstance().getLastReportExportDirectory());
        }

        private void showEmailDialog() {
            EmailExportDialog dialog = new EmailExportDialog(InventoryResultActivity.this,
                    new ExportFormat[]{ExportFormat.XML, ExportFormat.CSV},
                    new EmailExportDialog.EmailExportListener() {
                        @Override
                        public void onResult(String filename, boolean compressionEnabled, ExportFormat format) {
                            // An incomplete result is only logged: no export starts and the
                            // exporting flag stays as it was.
                            if (filename == null || format == null) {
                                Log.e("TabletPOS", "Wrong OnEmailExportListener output configuration ");
                            } else {
                                exporting = true;
                                InventoryResultExport tasks = new InventoryResultExport(
                                        InventoryResultActivity.this, engineState, exportListener,
                                        headText.getText().toString(),
                                        new ArrayList<EngineFacade.ReportRow>(items));
                                // Unlike the file path, the email export receives the compression
                                // choice and the report name, and it reports back through the same
                                // shared listener.
                                tasks.sendEmailInBackground(filename, compressionEnabled, format,
                                        getString(R.string.report_name_inventory_result));
                            }
                        }
                    });
            dialog.show();
        }
    }
}
