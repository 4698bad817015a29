/*
 * Lets the user find a sale receipt by its number and start a payback for it. The search field in
 * the action bar is expanded on creation and takes digits; each change stores the query and
 * reloads. ReceiptLoader then queries SELL documents by that number and feeds the cursor to a
 * two-line list showing date and number. Picking a row resets the session, builds a return
 * document and registers it with the session manager. If the session then holds a source with
 * positions, EditPaybackReceiptActivity opens; otherwise a message is shown. Collapsing the search
 * closes the screen.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.data.service.DocumentsReportRequest;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.model.commodity.Receipt;
import ru.obvonex.tabletpos.engine.model.commodity.ReceiptBuilder;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.adapter.TwoLineItemAdapter;

public class SelectReceiptForPaybackActivity extends AbstractDataManagementActivity {

    private ListView receiptList;
    private SearchView searchView;
    private TextDataAdapter<Document2> receiptAdapter;
    /**
     * The same callbacks object is returned on every createDataSource call, and it reads
     * searchQuery whenever subscriptions are requested.
     */
    private ReceiptLoader receiptLoader;
    /**
     * Updated on each change of the search text and read by ReceiptLoader to build the number
     * filter.
     */
    private String searchQuery = "";

    public SelectReceiptForPaybackActivity() {
        super(false);
    }

    @Override
    protected boolean isEditMode() {
        // Edit mode requires the payback right.
        return performOperation(UserRight.CASH_OPERATIONS_PAYBACK);
    }

    @Override
    protected void onBindControls() {
        receiptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The reset runs on every pick, before the new payback is started.
                sessionManager.reset();
                Document2 selection = (Document2) receiptAdapter.getItem(position);
                selectReceipt(selection);
            }
        });
    }

    private void selectReceipt(Document2 selection) {
        // The return document is built from the header number, not from the document id.
        Long number = selection.getHeader().getNumber();
        Receipt receipt = ReceiptBuilder.buildReturnDocument(engineState, number);
        // startPayback is called even when buildReturnDocument returned null; the checks below
        // then decide the outcome.
        sessionManager.startPayback(number, receipt);
        if (receipt != null) {
            // The fiscal flag is copied only from a non-null receipt.
            sessionManager.setPaybackFiscalPayback(receipt.isFiscal());
        }

        // The outcome is read from the session, not from the local receipt. No source shows the
        // not-found message, a source with zero positions shows the nothing-to-return message, and
        // only a source with at least one position opens the editor.
        if (sessionManager.getPaybackReceipt().getSource() == null) {
            showMessage(getString(R.string.select_receipt_for_payback_a_no_check_found));
        } else if (sessionManager.getPaybackReceipt().getSource().getPositionCount() == 0) {
            showMessage(getString(R.string.select_receipt_for_payback_a_there_are_no_positions_for_payback));
        } else {
            Intent intent = new Intent(SelectReceiptForPaybackActivity.this, EditPaybackReceiptActivity.class);
            // The operation type is passed as PAYBACK's ordinal, an int, under
            // IN_OPERATION_TYPE_ORDINAL.
            intent.putExtra("IN_OPERATION_TYPE_ORDINAL", OperationType.PAYBACK.ordinal());
            startActivityForResult(intent, requestCodeFor(EditPaybackReceiptActivity.class));
        }
    }

    @Override
    protected void onPostInit() {
        reloadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_receipt_for_payback, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Opened already expanded, with numeric input, since receipts are searched by number.
        searchView.setIconified(false);
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every text change reloads the list with the new query.
                searchQuery = s;
                reloadData();
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // закрытие поиска поглощается
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // сворачивание поиска закрывает экран
                finishWithRestart();
                // Returning false also refuses the collapse itself, since the screen is finishing
                // anyway.
                return false;
            }
        });

        ViewUtils.styleSearchView(searchView, R.string.select_receipt_for_payback_a_search_hint, getResources());
        // Expanded right after setup, so the search field is active as soon as the menu appears.
        searchItem.expandActionView();
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_receipt_for_payback);

        // The loader is created here, so createDataSource can return it.
        receiptLoader = new ReceiptLoader();
        receiptList = (ListView) findViewById(R.id.lv_receipts);
        receiptAdapter = new ReceiptAdapter(this, null);
        receiptList.setAdapter(receiptAdapter);
    }

    @Override
    public ActivityCallbacks createDataSource() {
        return receiptLoader;
    }

    private static class ReceiptAdapter extends TwoLineItemAdapter {
        private String codeFormat;

        public ReceiptAdapter(Context context, Cursor2<Document2> query) {
            super(query);
            // The number format is read once from resources, and formatNumber applies it to the
            // header number.
            codeFormat = context.getResources().getString(R.string.code_format);
        }

        @Override
        protected String getFirstLine(Object item) {
            return formatDate((Document2) item);
        }

        protected String formatNumber(Document2 document) {
            return String.format(codeFormat, document.getHeader().getNumber());
        }

        protected String formatDate(Document2 document) {
            // The first line is the creation time as day/month/year with a 24-hour clock and
            // seconds.
            return DateUtils.formatDate(document.getHeader().getCreatedAt(), "dd/MM/yyyy HH:mm:ss");
        }

        @Override
        protected String getSecondLine(Object item) {
            return formatNumber((Document2) item);
        }
    }

    private class ReceiptLoader implements ActivityCallbacks {
        /**
         * Cursor from the last query; it stays unchanged while the engine is not ready.
         */
        private Cursor2<Document2> receiptLoader;

        @Override
        public void refresh() {
            receiptAdapter.setSource(receiptLoader);
        }

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            Set<Cursor2<?>> subscriptions = new HashSet<>();
            // While the engine is not ready, no query is made and an empty set is returned, so
            // refresh keeps the previous cursor.
            if (engineState.isReady()) {
                DocumentsReportRequest request = new DocumentsReportRequest();
                // Filters by the receipt number taken from the search text; the third argument to
                // loadDocuments is false.
                request.number = ValueFactory.stringValue(searchQuery);
                receiptLoader = engineState.loadDocuments(DocType.SELL, request, false);
                subscriptions.add(receiptLoader);
            }
            return subscriptions;
        }
    }
}
