/*
 * Lists revaluation documents within a date range and opens the chosen one in
 * RevaluationDocumentActivity. On the first init the filter is loaded from AppSettings and
 * mirrored into the date-range field. The apply button copies the field back into the filter,
 * saves it, updates the heading and reloads. Reloading goes through createDataSource:
 * getSubscriptions builds a document query from the filter, and refresh gives the resulting cursor
 * to the journal adapter.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.service.DocumentsReportRequest;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.filter.RevaluationReportSettings;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.document.RevaluationJournalAdapter;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;
import ru.obvonex.tabletpos.ui.widget.DateRangeField;

public class RevaluationDocumentsJournalActivity extends AbstractDataManagementActivity {

    private ListView list;
    private DataSourceAdapter<Document2> journalAdapter;
    private DateRangeField dateIntervalEditor;
    private Drawer filterDrawer;
    private Button applyButton;
    private TextView headText;

    /**
     * Created on the first init. getSubscriptions and updateHeadText both read it, so onPostInit
     * must run before any reload.
     */
    private RevaluationReportSettings filter;

    public RevaluationDocumentsJournalActivity() {
        super(false);
    }

    @Override
    protected void onPostInit() {
        // Only the first init reads stored settings. Later inits keep the filter as edited in this
        // session and just reload.
        if (!initialized) {
            filter = new RevaluationReportSettings();
            loadFilter();
            updateHeadText();
        }
        reloadData();
    }

    @Override
    protected void onBindControls() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterDrawer.isOpen()) {
                    filterDrawer.setOpen(false, true);
                }
                // The order matters: the filter must take the field's range before the heading and
                // the query read it.
                saveFilter();
                updateHeadText();
                reloadData();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is cast to Document2, and null rows are ignored.
                Document2 item = (Document2) journalAdapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent(RevaluationDocumentsJournalActivity.this, RevaluationDocumentActivity.class);
                    // Uses the same key that loadDocument reads in RevaluationDocumentActivity;
                    // without it, that screen reads -1 as the id.
                    intent.putExtra("extra_inDocumentId", item.getId());
                    // The request code comes from requestCodeFor, keyed by the target class.
                    startActivityForResult(intent, requestCodeFor(RevaluationDocumentActivity.class));
                }
            }
        });
    }

    /**
     * The heading shows the filter's from and to dates in the default date format.
     */
    private void updateHeadText() {
        DateIntervalFilter range = filter.getDateRange();
        headText.setText(String.format(getString(R.string.revaluation_documents_journal_a_head_text_template),
                DateUtils.formatDateDefault(range.getDateFrom()),
                DateUtils.formatDateDefault(range.getDateTo())));
    }

    private void loadFilter() {
        // Settings are read into the filter first, so the field shows the stored range.
        filter.load(AppSettings.getInstance());
        dateIntervalEditor.setRange(filter.getDateRange());
    }

    private void saveFilter() {
        // The field's range replaces the filter's range before the whole filter is written to
        // settings.
        filter.setDateRange(dateIntervalEditor.getRange());
        filter.save(AppSettings.getInstance());
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_revaluation_documents_journal);

        filterDrawer = (Drawer) findViewById(R.id.filter_drawer);
        dateIntervalEditor = new DateRangeField((MultiboxEditText) findViewById(R.id.edit_date_interval));
        applyButton = (Button) findViewById(R.id.button_apply);
        headText = (TextView) findViewById(R.id.head_text);
        list = (ListView) findViewById(R.id.list);
        // Starts with no source; refresh supplies the cursor.
        journalAdapter = new RevaluationJournalAdapter(null);
        list.setAdapter(journalAdapter);
    }

    @Override
    public ActivityCallbacks createDataSource() {
        return new ActivityCallbacks() {
            // Holds the cursor from the latest getSubscriptions call, for refresh to use.
            private Cursor2<Document2> cursor;

            @Override
            public Set<Cursor2<?>> getSubscriptions() {
                Set<Cursor2<?>> subscriptions = new HashSet<>();
                // The filter's request is cast to DocumentsReportRequest, so toRequest must return
                // that type or a ClassCastException is thrown here.
                cursor = engineState.listDocuments((DocumentsReportRequest) filter.toRequest());
                subscriptions.add(cursor);
                return subscriptions;
            }

            @Override
            public void refresh() {
                journalAdapter.setSource(cursor);
            }
        };
    }

    @Override
    protected boolean isEditMode() {
        // Edit mode follows the revaluation journal right, the same right the document screen
        // checks.
        return performOperation(UserRight.COMMODITIES_OPERATIONS_REVALUATION_JOURNAL);
    }
}
