/*
 * Lists EGAIS organisations from local storage, filtered by INN and name, keeps them in step with
 * the UTM, and lets the user send a query for an organisation's data by INN. onCreateContent
 * builds the views and the single SyncTask. onPostInit loads the saved filter on first init and
 * starts a sync. sync hands that SyncTask to ActivityItemsObservable on a new thread and then
 * calls its refresh on the main thread. Inside SyncTask, getSubscriptions syncs and loads the
 * cursor, and refresh gives that cursor to the adapter. The refreshRequested flag, set from the
 * refresh menu item, makes the sync wait for the UTM and report its outcome.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.filter.ItemRecord;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable;
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable;
import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.filter.OrgInfoFilter;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment;
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;
import ru.evotor.utils.AbbreviationUtils;
import ru.evotor.utils.KeyboardUtils;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Список организаций ЕГАИС с фильтром по ИНН и наименованию
 * и отправкой запроса сведений об организации по ИНН
 */
public class EgaisOrgInfoListActivity extends AbstractActivity {

    /**
     * Created only on the first init and kept across later onPostInit calls; its INN and name are
     * the values getSubscriptions queries with.
     */
    private OrgInfoFilter filter;

    private Drawer filterDrawer;

    private MultiboxEditText innEditText;

    private MultiboxEditText nameEditText;

    private ListView orgList;

    /**
     * Starts with no source; each successful sync replaces the source with the SyncTask's latest
     * cursor.
     */
    private DataSourceAdapter<Client> adapter;
    /**
     * One instance is reused by every sync, so its request and errorMessage fields hold the values
     * from the most recent run.
     */
    private SyncTask syncTask;
    /**
     * Set by requestRefresh and cleared at the end of the next sync, whether it succeeds or fails.
     * While it is true, getSubscriptions syncs synchronously and refresh shows the outcome.
     */
    private boolean refreshRequested;

    @Override
    public void onPostInit() {
        // The filter is built and read from settings only on the first init, so a later call keeps
        // the filter currently in use. loadFilter needs the edit texts created in onCreateContent,
        // so that method must already have run.
        if (!initialized) {
            filter = new OrgInfoFilter();
            loadFilter();
        }
        sync();
    }

    private void loadFilter() {
        // Fills the filter from AppSettings and mirrors its values into the two edit texts.
        filter.load(AppSettings.getInstance());
        innEditText.setText(filter.getInn());
        nameEditText.setText(filter.getName());
    }

    private void saveFilter() {
        // Copies both edit texts into the filter and persists it, so the next getSubscriptions and
        // the next first init use the new values.
        filter.setName(nameEditText.getText().toString());
        filter.setInn(innEditText.getText().toString());
        filter.save(AppSettings.getInstance());
    }

    /**
     * The flag is set before sync starts so that the coming getSubscriptions and refresh both see
     * it.
     */
    public void requestRefresh() {
        refreshRequested = true;
        sync();
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_egais_orginfo_list);

        filterDrawer = (Drawer) findViewById(R.id.filter_drawer);
        innEditText = (MultiboxEditText) findViewById(R.id.edit_filter_by_inn);
        // The field's button only clears the text; the stored filter changes only when Apply is
        // pressed.
        innEditText.setOnButtonClickListener(v -> innEditText.setText(""));
        nameEditText = (MultiboxEditText) findViewById(R.id.edit_filter_by_name);
        nameEditText.setOnButtonClickListener(v -> nameEditText.setText(""));
        orgList = (ListView) findViewById(R.id.egais_orginfo_list);
        // The footer is added before setAdapter, which older ListView versions require. It is
        // added as not selectable, so item clicks reach organisation rows only.
        addFooter();
        adapter = new OrgInfoAdapter(null);
        orgList.setAdapter(adapter);
        syncTask = new SyncTask();
        setTitle(R.string.egais_edit_orginfo_list_a_caption);

        // Apply closes the drawer if it is open, then saves the filter and syncs, so the list
        // reloads with the new values.
        findViewById(R.id.button_apply).setOnClickListener(v -> {
            if (filterDrawer.isOpen()) {
                filterDrawer.setOpen(false, true);
            }
            saveFilter();
            sync();
        });

        findViewById(R.id.button_query_client).setOnClickListener(v -> {
            queryClients();
        });

        // Position p indexes the adapter directly because the list has no header view.
        orgList.setOnItemClickListener((a, v, p, id) -> {
            Client info = (Client) adapter.getItem(p);

            String msg = String.format(
                    getString(R.string.egais_edit_orginfo_list_a_position_info_template),
                    AbbreviationUtils.orDash(info.getFullName()),
                    AbbreviationUtils.orDash(info.getRegId()),
                    AbbreviationUtils.orDash(info.getAddress().getDescription()),
                    AbbreviationUtils.orDash(info.getPhone()),
                    AbbreviationUtils.orDash(info.getFax()),
                    AbbreviationUtils.orDash(info.getBankAccount()),
                    AbbreviationUtils.orDash(info.getBik()));

            AlertDialogObservable.showMessage(msg, getSupportFragmentManager()).subscribe();
        });
    }

    /**
     * Asks for an INN and sends the clients query. The callback's return value tells the dialog
     * whether to close: empty or null input closes it without a query, an INN rejected by
     * isValidInn keeps it open with an error, and a valid INN is sent before the dialog closes.
     */
    public void queryClients() {
        final SingleValueDialog dialog = new SingleValueDialog(
                this,
                R.string.egais_edit_commodity_list_a_send_query_clients_set_inn,
                "",
                null);
        dialog.setCallback(value -> {
            if (value == null || value.isEmpty()) {
                return true;
            } else if (!KeyboardUtils.isValidInn(value)) {
                dialog.setErrorResource(R.string.egais_edit_commodity_list_a_send_query_clients_incorrect_inn);
                return false;
            }
            sendQuery(value);
            return true;
        });
        // Input is limited to 12 digits, the length of the longer INN form.
        dialog.setMaxLength(12);
        dialog.setInputType(InputType.INTEGER);
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // The refresh item comes from egais_doc_sync_menu and starts a user-requested sync.
            case R.id.action_refresh:
                requestRefresh();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.egais_doc_sync_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void addFooter() {
        // Inflated against orgList without being attached, so the list's layout parameters apply
        // to the footer.
        View footerView = getLayoutInflater().inflate(R.layout.item_footer, orgList, false);
        orgList.addFooterView(footerView, null, false);
    }

    @Override
    protected boolean isEditMode() {
        // The whole screen is editable only with the organisation-list right.
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_ORGINFO_LIST);
    }

    /**
     * Zips the SyncTask with the single result ActivityItemsObservable produces for it.
     * subscribeOn starts that work on a new thread, and observeOn delivers the pair to the main
     * thread, where refresh touches views. The progress dialog is shown on subscription and
     * dismissed after either success or error.
     */
    private void sync() {
        rx.Single.just(syncTask)
                .zipWith(ActivityItemsObservable.create(syncTask).toSingle(), (t, s) -> new Pair<>(t, s))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> ProgressDialogFragment.newInstance().showIn(getSupportFragmentManager()))
                .doAfterTerminate(() -> ProgressDialogFragment.dismissExisting(getSupportFragmentManager()))
                .subscribe(new SingleSubscriber<Pair<SyncTask, Set<Cursor2<?>>>>() {
                    @Override
                    public void onSuccess(Pair<SyncTask, Set<Cursor2<?>>> r) {
                        // r.first is the same syncTask that was passed in, and refresh runs here
                        // on the main thread.
                        r.first.refresh();
                    }

                    // Failures are printed, reported and shown here. refresh is not called, so the
                    // adapter keeps its old source.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        // Cleared here as well, so a later automatic sync is not treated as
                        // user-requested.
                        refreshRequested = false;
                        AlertDialogObservable.showMessage(e.getMessage() != null ? e.getMessage() : e.toString(),
                                getSupportFragmentManager()).subscribe();
                    }
                });
    }

    private void sendQuery(String value) {
        // onPreExecute shows progress on the main thread, doInBackground sends the query on a
        // background thread, and onPostExecute dismisses progress and shows either success or the
        // error text on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                ProgressDialogFragment.newInstance().showIn(getSupportFragmentManager());
            }

            @Override
            protected String doInBackground(Void... params) {
                // null means success. Any exception thrown by the query becomes its message, or its
                // class name when it has none, which is shown to the user in onPostExecute.
                String error = null;
                try {
                    egaisService.sendClientsQuery(value);
                } catch (Exception ex) {
                    error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                }
                return error;
            }

            @Override
            protected void onPostExecute(String error) {
                showResult(error);
            }

            protected void showResult(String error) {
                // Progress is dismissed before either message is shown.
                ProgressDialogFragment.dismissExisting(getSupportFragmentManager());
                if (error == null) {
                    AlertDialogObservable.showResource(
                            R.string.egais_edit_commodity_list_a_send_query_clients_success,
                            getSupportFragmentManager())
                            .subscribe();
                } else {
                    AlertDialogObservable.showMessage(error, getSupportFragmentManager())
                            .subscribe();
                }
            }
        }.execute();
    }

    /**
     * Holds the state that passes between getSubscriptions and refresh: request carries the cursor
     * loaded by the first to the second, and errorMessage carries the outcome of a requested sync.
     */
    private class SyncTask implements ActivityCallbacks {
        private String errorMessage;
        private Cursor2<Client> request;

        @Override
        public void refresh() {
            // The adapter always gets the new cursor, even when the requested sync reported an
            // error.
            adapter.setSource(request);
            // The outcome is shown only for user-requested refreshes; automatic syncs do not
            // report it here.
            if (refreshRequested) {
                if (errorMessage != null) {
                    AlertDialogObservable.showMessage(errorMessage, getSupportFragmentManager()).subscribe();
                } else {
                    AlertDialogObservable.showResource(R.string.successful_sync_with_utm, getSupportFragmentManager()).subscribe();
                }
            }
            refreshRequested = false;
        }

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            // A requested refresh waits for syncAndGetError and keeps its message, which is null
            // on success. Otherwise UtmSyncService is started, and its outcome is not reported by
            // this task.
            if (refreshRequested) {
                errorMessage = egaisService.syncAndGetError();
            } else {
                UtmSyncService.Companion.startSync(EgaisOrgInfoListActivity.this);
            }

            // The INN goes into first and the name into product of the record passed to
            // loadClients.
            ItemRecord filterRecord = new ItemRecord();
            filterRecord.first = ValueFactory.stringValue(filter.getInn());     //ИНН
            filterRecord.product = ValueFactory.stringValue(filter.getName());  //NAME

            // Returns a set holding only this cursor, while request keeps the same cursor for
            // refresh.
            Set<Cursor2<?>> cursors = new HashSet<>();
            request = egaisStorage.loadClients(filterRecord);
            cursors.add(request);
            return cursors;
        }
    }

    /**
     * Row views are reused through a ViewHolder stored in the view's tag.
     */
    private static class OrgInfoAdapter extends TextDataAdapter<Client> {
        public OrgInfoAdapter(Cursor2<Client> source) {
            super(R.layout.item_egais_orginfo_list, source);
        }

        @Override
        public View bindView(int position, View view, ViewGroup parent, int layoutId) {
            ViewHolder holder;
            // The four text views are looked up only when a new row is inflated; recycled rows
            // take them from the tag.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.addressView = (TextView) view.findViewById(R.id.address_description);
                holder.innView = (TextView) view.findViewById(R.id.inn);
                holder.kppView = (TextView) view.findViewById(R.id.kpp);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Client info = getItem(position);

            // When the item is null the view is returned unchanged, so a recycled row keeps the
            // texts it had before.
            if (info != null) {
                holder.nameView.setText(AbbreviationUtils.orDash(info.getFullName()));
                holder.addressView.setText(AbbreviationUtils.orDash(info.getAddress().getDescription()));
                // The inn template is filled with getPhone and the kpp template with getFax, and
                // each value is passed through orDash first.
                holder.innView.setText(String.format(
                        parent.getContext().getString(R.string.egais_edit_commodity_list_a_inn_name_template),
                        AbbreviationUtils.orDash(info.getPhone())));
                holder.kppView.setText(String.format(
                        parent.getContext().getString(R.string.egais_edit_commodity_list_a_kpp_name_template),
                        AbbreviationUtils.orDash(info.getFax())));
            }
            return view;
        }

        private static class ViewHolder {
            TextView nameView;
            TextView addressView;
            TextView innView;
            TextView kppView;
        }
    }
}
