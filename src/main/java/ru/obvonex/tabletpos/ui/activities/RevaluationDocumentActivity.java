/*
 * Shows one revaluation document, chosen by the id in the launching intent, and lets the user
 * print price labels for its lines. On the first init loadDocument checks that the id resolves to
 * a revaluation, and the header views are filled from it. Every init then reloads through the
 * callbacks from createDataSource: getSubscriptions opens the cursor over the document's lines,
 * and refresh hands that cursor to the adapter. The print button takes the cursor's rows and lets
 * the user pick some in a multi-select dialog. The picks go to PrintPriceTask, which turns each
 * record into printer commands.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.device.printer.PrinterController;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.document.Revaluation;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.document.RevaluationAdapter;
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.PriceLabelPrinter;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class RevaluationDocumentActivity extends AbstractDataManagementActivity {

    private TextView documentInfoView;
    private TextView baseNumberView;
    private TextView baseDateView;

    /**
     * Set only by loadDocument. The header views read its header, item id and revaluation date,
     * and getSubscriptions reads its id.
     */
    private Revaluation document;

    private ListView listView;
    private DataSourceAdapter<EngineFacade.PositionRecord> adapter;
    /**
     * Replaced on every getSubscriptions call. refresh and the print button both read whichever
     * cursor was opened last.
     */
    private Cursor2<EngineFacade.PositionRecord> documentLoader;

    private Button printButton;

    public RevaluationDocumentActivity() {
        super(false);
    }

    @Override
    protected void onPostInit() {
        // Header texts and the adapter are set up only on the first init, and only when the
        // document loaded. reloadData below runs on every call, so later inits still refresh the
        // list.
        if (!initialized && loadDocument()) {
            DocumentHeader header = document.getHeader();
            documentInfoView.setText(String.format(getString(R.string.revaluation_document_a_document_info_template),
                    header.getNumber(),
                    DateUtils.formatDateDefault(header.getClosedAt())));
            baseNumberView.setText(String.format(getString(R.string.revaluation_document_a_document_base_number_template),
                    document.getItemId()));
            baseDateView.setText(String.format(getString(R.string.revaluation_document_a_document_base_date_template),
                    DateUtils.formatDateDefault(document.getRevaluationDate())));
            // The adapter starts with no source; refresh later gives it the cursor opened in
            // getSubscriptions.
            adapter = new RevaluationAdapter(null);
            listView.setAdapter(adapter);
        }
        reloadData();
    }

    private boolean loadDocument() {
        // A missing extra yields -1, which is passed to findDocument as it is.
        long docId = getIntent().getLongExtra("extra_inDocumentId", -1);
        Document2 document = engineState.findDocument(docId, true);
        // Both checks must pass: the object must be a Revaluation, which a null result fails, and
        // its header must say REVALUATION. Otherwise the screen finishes and onPostInit skips the
        // setup.
        if (!(document instanceof Revaluation) || document.getHeader().getDocumentType() != DocType.REVALUATION) {
            finish();
            return false;
        }
        this.document = (Revaluation) document;
        return true;
    }

    private void printPrices(List<EngineFacade.PositionRecord> commodityList) {
        // Each call builds a new task over the chosen records; the third argument to print is
        // null.
        PrintPriceTask task = new PrintPriceTask(commodityList);
        task.print(engineState, getContext(), null);
    }

    /**
     * Keeps, in input order, the records whose old and new prices differ by compareTo. For
     * example, old 100 and new 120 is kept, while old 100 and new 100 is dropped. An empty input
     * gives an empty list.
     */
    private List<EngineFacade.PositionRecord> selectChangedPrices(List<EngineFacade.PositionRecord> data) {
        List<EngineFacade.PositionRecord> result = new LinkedList<>();
        for (EngineFacade.PositionRecord item : data) {
            if (item.getOldPrice().compareTo(item.getPrice()) != 0) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    protected void onBindControls() {
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows come from the cursor opened by the last getSubscriptions call.
                List<EngineFacade.PositionRecord> commodities = documentLoader.toList();
                Iterator<EngineFacade.PositionRecord> iterator = commodities.iterator();
                while (iterator.hasNext()) {
                    EngineFacade.PositionRecord item = iterator.next();
                    // Records without a commodity are removed because getPriceItems reads the
                    // commodity's code and id for every record it is given.
                    if (item.getCommodity() == null) {
                        iterator.remove();
                    }
                }
                // The dialog lists every remaining record. The subset whose price changed, from
                // selectChangedPrices, is handed separately to show below.
                MultiSelectDialog<EngineFacade.PositionRecord> dlg =
                        new MultiSelectDialog<>(RevaluationDocumentActivity.this,
                                getString(R.string.revaluation_document_a_print_price_description),
                                getString(R.string.revaluation_document_a_print_price_select_all),
                                commodities);
                dlg.setSelectionListener(new MultiSelectDialog.SelectionListener<EngineFacade.PositionRecord>() {
                    @Override
                    public void onSelected(List<EngineFacade.PositionRecord> selected) {
                        // Prints only the list the dialog reports as selected.
                        printPrices(selected);
                    }
                });
                dlg.setRequiresSelection(true);
                dlg.show(selectChangedPrices(commodities));
            }
        });
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_revaluation_document);
        documentInfoView = (TextView) findViewById(R.id.document_info);
        baseNumberView = (TextView) findViewById(R.id.document_base_number);
        baseDateView = (TextView) findViewById(R.id.document_base_date);
        listView = (ListView) findViewById(R.id.list);
        printButton = (Button) findViewById(R.id.button_print);
    }

    @Override
    protected boolean isEditMode() {
        // The mode check has a side effect: the print button is enabled only with the print-price
        // right, independently of the journal right returned below.
        printButton.setEnabled(performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE));
        return performOperation(UserRight.COMMODITIES_OPERATIONS_REVALUATION_JOURNAL);
    }

    @Override
    public ActivityCallbacks createDataSource() {
        return new ActivityCallbacks() {
            @Override
            public void refresh() {
                // Relies on getSubscriptions having run first, since documentLoader is assigned
                // there.
                adapter.setSource(documentLoader);
            }

            @Override
            public Set<Cursor2<?>> getSubscriptions() {
                Set<Cursor2<?>> subscriptions = new HashSet<>();
                // Opens a fresh cursor for the document's lines on each request. It needs
                // document, so loadDocument must have succeeded.
                documentLoader = engineState.loadRevaluationItems(document.getId());
                subscriptions.add(documentLoader);
                return subscriptions;
            }
        };
    }

    /**
     * Serializable, but the transient record list is left out of Java serialization, so only the
     * instance built in printPrices holds it.
     */
    private static class PrintPriceTask extends PriceLabelPrinter implements Serializable {
        private transient final List<EngineFacade.PositionRecord> documents;

        public PrintPriceTask(List<EngineFacade.PositionRecord> documents) {
            this.documents = documents;
        }

        @Override
        public List<DeviceCommand> getPriceItems() {
            // The capacity is only a starting size: buildItems may return several commands per
            // record, and all of them are appended.
            List<DeviceCommand> items = new ArrayList<>(documents.size());
            for (EngineFacade.PositionRecord document : documents) {
                // Each record contributes its commodity's code, its new price formatted with
                // grouping and optional cents, its own code, and the commodity's property values.
                items.addAll(PrinterController.buildItems(document.getCommodity().getCode(),
                        MoneyFormatter.formatGroupedOptionalCents(document.getPrice()),
                        document.getCode(),
                        CommodityManager.getPropertyValues(document.getCommodity().getId())));
            }
            return items;
        }
    }
}
