/*
 * Shows a journal of stored documents filtered by a date range and a set of document types, and
 * lets the user open one document or delete all of them. A DocumentsFilter held in
 * journalRepository is loaded from AppSettings on the first refreshContent. It is edited through
 * the date field and a multi-select type dialog, and saved back on apply. The data source builds
 * its cursor from that filter's request, so each loadData after apply reflects the saved filter.
 * selectedTypes is the working type selection shared by the dialog, the type field text and
 * applyFilter.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.service.DocumentsReportRequest;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.filter.DocumentsFilter;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.document.DocumentJournalAdapter;
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.WaitDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.screen.base.DataManagementActivity;
import ru.obvonex.tabletpos.ui.widget.DateRangeField;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;
import ru.obvonex.common.DateUtils;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Журнал документов
 */
public class DocumentsJournalActivity extends DataManagementActivity {

    /**
     * Guards the one-time filter load in refreshContent; later refreshes only reload data.
     */
    private boolean initialized;

    /**
     * Working selection; only applyFilter commits it to journalRepository.
     */
    private List<DocType> selectedTypes;
    DateRangeField dateIntervalFilter;

    private DataSourceAdapter<Document2> adapter;
    private DocumentsFilter journalRepository;

    private View.OnFocusChangeListener focusListener = null;

    @Bind(R.id.filter_drawer) Drawer filterDrawer;

    @Bind(R.id.edit_type) MultiboxEditText editType;
    @Bind(R.id.button_apply) Button buttonApply;

    @Bind(R.id.head_text) TextView headText;

    @Bind(R.id.list) ListView listData;

    @Bind(R.id.button_clear) Button buttonClear;

    private Dialog progressDialog;

    public DocumentsJournalActivity() {
        super(false);
    }

    @Override
    protected void refreshContent() {
        // initData uses dateIntervalFilter, which initContent creates, so initContent must have
        // run before the first refresh.
        if (!initialized) {
            journalRepository = new DocumentsFilter();
            initData();
            // Fills the type field and the header text from the freshly loaded filter.
            showWaitDialog();
            hideWaitDialog();
            initialized = true;
        }
        loadData();
    }

    @Override
    protected void prepareContent() {
        headerLayout.setBackgroundResource(R.color.header_background);
        adapter = new DocumentJournalAdapter(this, null);
        listData.setAdapter(adapter);

        // Must come before setOnFocusChangeListener: releaseLoadables is what creates
        // focusListener, which is null until then.
        releaseLoadables();

        editType.setOnFocusChangeListener(focusListener);

        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterDrawer.isOpen()) {
                    filterDrawer.setOpen(false, true);
                }
                // After the drawer closes, the filter is saved, the header is redrawn from the
                // saved interval, and the list is reloaded with the new request, in that order.
                requestInputFocus();
                applyFilter();
                hideWaitDialog();
                loadData();
            }
        });

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearData();
            }
        });

        listData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that yield no document are ignored; otherwise the document's id goes to
                // ViewDocumentActivity under inDocumentId.
                Document2 document = (Document2) adapter.getItem(position);
                if (document != null) {
                    Intent intent = new Intent(DocumentsJournalActivity.this, ViewDocumentActivity.class);
                    intent.putExtra("inDocumentId", document.getId());
                    startActivityForResult(intent, requestCodeFor(ViewDocumentActivity.class));
                }

            }
        });
    }

    /**
     * Focusing the type field opens the type dialog and then calls requestInputFocus; focus loss,
     * and focus on any other view, do nothing.
     */
    private void releaseLoadables() {
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (view == editType) {
                        showTypeFilter();
                        requestInputFocus();
                    }
                }
            }
        };
    }

    /**
     * Despite its name, this only writes a summary of the selected types into editType. Selecting
     * every DocType shows the "all" text. Otherwise the count is shown: 3 selected types give
     * the template filled with 3.
     */
    private void showWaitDialog() {
        editType.setText(selectedTypes.size() == DocType.values().length
                ? getString(R.string.documents_journal_a_selected_all_text) :
                String.format(getString(R.string.documents_journal_a_selected_count_template), selectedTypes.size()));
    }

    /**
     * Writes the saved filter's interval into the header text, with both dates formatted by
     * DateUtils.formatDateDefault. It reads journalRepository, so it shows the last saved range,
     * not unsaved edits in the date field.
     */
    private void hideWaitDialog() {
        DateIntervalFilter filter = journalRepository.getInterval();
        headText.setText(String.format(getString(R.string.documents_journal_a_head_text_template),
                DateUtils.formatDateDefault(filter.getDateFrom()),
                DateUtils.formatDateDefault(filter.getDateTo())));
    }

    /**
     * Lists every DocType and passes the current selection to show. A null result leaves
     * selectedTypes unchanged, while a non-null list replaces it and refreshes the type field
     * text.
     */
    private void showTypeFilter() {
        MultiSelectDialog<DocType> dialog = new MultiSelectDialog<>(this,
                getString(R.string.documents_journal_a_filter_by_type_description),
                getString(R.string.documents_journal_a_filter_by_type_select_all_text),
                Arrays.asList(DocType.values()));


        dialog.setSelectionListener(new MultiSelectDialog.SelectionListener<DocType>() {
            @Override
            public void onSelected(List<DocType> items) {
                if (items != null) {
                    selectedTypes = items;
                    showWaitDialog();
                }
            }
        });
        dialog.show(selectedTypes);
    }

    /**
     * Loads the saved filter, then copies its interval into the date field and its types into
     * selectedTypes.
     */
    private void initData() {
        journalRepository.load(AppSettings.getInstance());
        dateIntervalFilter.setRange(journalRepository.getInterval());
        selectedTypes = journalRepository.getDocumentTypes();
    }

    /**
     * Commits the date field's range and selectedTypes to the filter and persists it to
     * AppSettings.
     */
    private void applyFilter() {
        journalRepository.setInterval(dateIntervalFilter.getRange());
        journalRepository.setDocumentTypes(selectedTypes);
        journalRepository.save(AppSettings.getInstance());
    }

    @Override
    protected Integer getCaptionResId() {
        return R.string.documents_journal_a_caption;
    }

    @Override
    protected void initContent() {
        // Inflates the journal layout into arenaLayout and wraps its date-interval field in a
        // DateRangeField.
        inputView = (ViewGroup) LayoutInflater
                .from(this).inflate(R.layout.activity_documents_journal, arenaLayout);
        dateIntervalFilter = new DateRangeField((MultiboxEditText) inputView.findViewById(R.id.edit_date_interval));
    }

    private void confirmClearData() {
        new YesNoDialog(this,
                getString(R.string.documents_journal_a_do_you_really_want_to_delete_all_data_msg),
                new YesNoDialog.ResultCallback() {
                    @Override
                    public void onResult(Boolean result) {
                        // BooleanUtils.isTrue treats a null result like a no, so only an explicit
                        // yes deletes.
                        if (BooleanUtils.isTrue(result)) {
                            clearData();
                        }
                    }
                }
        ).show();
    }

    private void clearData() {
        // The wait dialog is kept in a field so onPostExecute can dismiss it; deletion runs on a
        // background thread, and the list is reloaded on the main thread afterwards.
        progressDialog = new WaitDialog(this, getString(R.string.documents_journal_a_cleaning)).show();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                engineState.deleteAllDocuments();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                loadData();
            }
        }.execute();
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {

            private Cursor2<Document2> cursor;

            // Each call runs a new query from the current filter's request and keeps the cursor,
            // so notifyLoaded hands that same cursor to the adapter; notifyLoaded before any
            // getLoadables would pass null.
            @Override
            public Set<Cursor2<?>> getLoadables() {
                Set<Cursor2<?>> cursors = new HashSet<>();
                cursor = engineState.queryDocuments((DocumentsReportRequest) journalRepository.buildRequest());
                cursors.add(cursor);
                return cursors;
            }

            @Override
            public void notifyLoaded() {
                adapter.setSource(cursor);
            }
        };
    }

    @Override
    protected boolean checkPrerequisites() {
        // Prerequisites are met only when the user has the DOCUMENTS_JOURNAL right.
        return hasPermission(UserRight.DOCUMENTS_JOURNAL);
    }
}
