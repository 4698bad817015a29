/*
 * Shows a list of inventory documents within a date interval, and lets the user create an
 * inventory or open an existing one according to its state and the user's rights. The filter is
 * read from AppSettings on first init and shown in a drawer form. Pressing Apply writes the filter
 * back, updates the heading and reloads. The data source asks the engine for a cursor built from
 * the filter's query and hands that cursor to the list adapter on refresh. Every navigation clears
 * the session manager before storing a document id and launching the next screen.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.filter.InventoryListFilter;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.document.Inventory;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.adapter.inventory.InventoryAdapter;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;
import ru.obvonex.tabletpos.ui.widget.DateRangeField;
import ru.obvonex.tabletpos.ui.widget.Drawer;

public class InventoriesListActivity extends AbstractDataManagementActivity {

    /**
     * Created only on the first onPostInit; updateHeadText and getSubscriptions dereference it, so
     * they depend on that init having run.
     */
    private InventoryListFilter inventoryFilter;
    private TextDataAdapter<Document2> adapter;

    // view
    private Drawer filterDrawer;
    private DateRangeField dateIntervalField;
    private FloatingActionButton createButton;
    private ListView listView;
    private Button applyButton;
    private TextView headText;

    public InventoriesListActivity() {
        super(false);
    }

    @Override
    protected boolean isEditMode() {
        // Besides answering the check, this enables or disables the create button, so createButton
        // must already be bound by onCreateContent; the screen counts as editable if any one of
        // the three rights is held.
        boolean performCreate = performOperation(UserRight.COMMODITIES_OPERATIONS_INVENTORY_CREATE);
        createButton.setEnabled(performCreate);
        return (performOperation(UserRight.COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL)
                || performOperation(UserRight.COMMODITIES_OPERATIONS_INVENTORY_EDIT)
                || performCreate);
    }

    @Override
    protected void onPostInit() {
        // Only the first pass builds the filter from settings; later passes keep the in-memory
        // filter and just reload the list.
        if (!initialized) {
            inventoryFilter = new InventoryListFilter(getResources());
            loadFilterToForm();
            updateHeadText();
        }
        reloadData();
        // The saved screen is relaunched only when restore info exists, its source is INVENTORY
        // and the user still holds its permissions; the flag is cleared either way so the restore
        // happens at most once.
        if (hasRestoreExtra) {
            BaseActivity.RestoreSessionInfo restoreSessionInfo = getRestoreSessionInfo();
            Class activityClass = null;
            if (restoreSessionInfo != null && performOperations(restoreSessionInfo.permissions)) {
                switch (restoreSessionInfo.source) {
                    case INVENTORY:
                        activityClass = restoreSessionInfo.activityClass;
                        break;
                }
            }
            if (activityClass != null)
                startActivityForResult(new Intent(this, activityClass), requestCodeFor(activityClass));
            hasRestoreExtra = false;
        }
    }

    @Override
    protected void onBindControls() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is saved before updateHeadText and reloadData so both the heading and
                // the new query use the edited range.
                if (filterDrawer.isOpen())
                    filterDrawer.setOpen(false, true);
                saveFilterFromForm();
                updateHeadText();
                reloadData();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first means InventoryActivity starts with no inventory id carried over
                // from an earlier selection.
                sessionManager.clear();
                launchActivity(InventoryActivity.class);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Document2 document = (Document2) adapter.getItem(position);
                if (document instanceof Inventory) {
                    final Inventory inventory = (Inventory) document;
                    // A NEW inventory opens the editor if the user has the edit right, else the
                    // result view with the journal right; a CLOSED one only opens the result view.
                    // Any other state does nothing.
                    switch (document.getHeader().getState()) {
                        case NEW:
                            if (performOperation(UserRight.COMMODITIES_OPERATIONS_INVENTORY_EDIT)) {
                                sessionManager.clear();
                                // The editor gets the list row id here, while openInventoryResult
                                // uses the document's own getId().
                                sessionManager.setInventoryDocumentId(Long.valueOf(id));
                                launchActivity(InventoryActivity.class);
                            } else if (performOperation(UserRight.COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL)) {
                                openInventoryResult(inventory);
                            } else {
                                showMessage(insufficientRightsText);
                            }
                            break;
                        case CLOSED:
                            if (performOperation(UserRight.COMMODITIES_OPERATIONS_VIEW_INVENTORY_JOURNAL)) {
                                openInventoryResult(inventory);
                            } else {
                                showMessage(insufficientRightsText);
                            }
                            break;
                    }
                }
            }
        });
    }

    private void openInventoryResult(Inventory inventory) {
        sessionManager.clear();
        sessionManager.setInventoryDocumentId(inventory.getId());
        launchActivity(InventoryResultActivity.class);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inventories_list);
        LayoutInflater inflater = LayoutInflater.from(this);

        filterDrawer = (Drawer) findViewById(R.id.filter_drawer);
        dateIntervalField = new DateRangeField((EditText) findViewById(R.id.edit_date_interval));
        applyButton = (Button) findViewById(R.id.button_apply);
        createButton = (FloatingActionButton) findViewById(R.id.button_create);
        listView = (ListView) findViewById(R.id.list);
        headText = (TextView) findViewById(R.id.head_text);

        // The footer is added as non-selectable, so it does not act as a clickable list item.
        View footerView = inflater.inflate(R.layout.item_footer, listView, false);
        listView.addFooterView(footerView, null, false);

        // The adapter starts with no source; the first refresh of the data source supplies the
        // cursor.
        adapter = new InventoryAdapter(null);
        listView.setAdapter(adapter);
    }

    private void updateHeadText() {
        DateIntervalFilter dateIntervalFilter = inventoryFilter.getDateFilter();
        // The template receives the formatted start date first and the end date second.
        headText.setText(String.format(getString(R.string.inventory_list_a_head_text_template),
                DateUtils.formatDateDefault(dateIntervalFilter.getDateFrom()),
                DateUtils.formatDateDefault(dateIntervalFilter.getDateTo())));
    }

    private void loadFilterToForm() {
        inventoryFilter.load(AppSettings.getInstance());
        dateIntervalField.setRange(inventoryFilter.getDateFilter());
    }

    private void saveFilterFromForm() {
        inventoryFilter.setDateFilter(dateIntervalField.getRange());
        inventoryFilter.save(AppSettings.getInstance());
    }

    @Override
    public ActivityCallbacks createDataSource() {
        return new ActivityCallbacks() {
            // Holds the cursor from the latest getSubscriptions call, so refresh shows exactly
            // what was subscribed; if refresh ran before any subscription the adapter would
            // receive null.
            private Cursor2<Document2> cursor;

            @Override
            public Set<Cursor2<?>> getSubscriptions() {
                Set<Cursor2<?>> subscriptions = new HashSet<>();
                // A new query is built from the current filter on each call, which is how an
                // applied date range reaches the engine.
                Cursor2<Document2> newCursor = engineState.getInventories(inventoryFilter.buildQuery());
                subscriptions.add(newCursor);
                cursor = newCursor;
                return subscriptions;
            }

            @Override
            public void refresh() {
                adapter.setSource(cursor);
            }
        };
    }

}
