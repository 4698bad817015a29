/*
 * Shows a list of waybills filtered by a stored date interval and a set of waybill states, and
 * lets the user change the filters or open a waybill for editing. On the first load, loadData
 * restores the filters from AppSettings through ttnController, then runSyncLoader runs the load.
 * The load pairs the SyncTask with the result of ActivityItemsObservable off the main thread, and
 * then calls refresh on the main thread. SyncTask keeps its query result and sync message in
 * fields for that step, and the fragment-wide syncRequested flag decides both how getSubscriptions
 * loads and whether refresh shows a result dialog.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.SimpleListCursor;
import ru.obvonex.tabletpos.engine.data.filter.OperandRecord;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.engine.filter.WayBillStatusFilter;
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.WayBill;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.EgaisEditTtnActivity;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment;
import ru.obvonex.tabletpos.ui.widget.DateRangeField;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class EgaisTtnListFragment extends BaseFragment {

    @Bind(R.id.filter_drawer)
    Drawer drawerFilter;
    @Bind(R.id.button_apply)
    Button buttonApply;
    @Bind(R.id.head_text)
    TextView headText;
    @Bind(R.id.edit_filter_status)
    MultiboxEditText editStatusFilter;
    @Bind(R.id.list)
    ListView listView;



    /**
     * Created once per view and reused by every runSyncLoader call, so its data and message fields
     * carry the latest load's result from the worker thread to refresh.
     */
    private SyncTask loader;
    /**
     * Set by runSyncLoader and unsubscribed in onDestroyView, so a load still in progress does not
     * deliver its result to a destroyed view.
     */
    private Subscription loadSubscription;
    private TextDataAdapter<WayBill> adapter;

    /**
     * Holds the date interval and the selected states under the host's session key; restoreFilters
     * reads them from AppSettings and saveFilters writes them back.
     */
    private WayBillStatusFilter ttnController;


    private DateRangeField dateIntervalPicker;
    /**
     * Working selection of states, replaced by the status dialog and copied into ttnController
     * only when Apply is pressed; a null or empty list adds no state condition to the query.
     */
    private List<WayBill.WayBillState> statusFilters;


    private class SyncTask implements ActivityCallbacks {

        /**
         * Written by getSubscriptions on the worker thread and read by refresh on the main thread
         * after the load completes.
         */
        private Cursor2<WayBill> data;
        /**
         * Error text from syncAndGetError for a requested sync; refresh shows a success message
         * instead when it is null.
         */
        private String message;

        @Override
        public void refresh() {
            // The result dialog appears only for loads started by requestSync; clearing the flag
            // afterwards keeps later plain reloads silent.
            adapter.setSource(data);
            if (syncRequested) {
                if (message != null) {
                    AlertDialogObservable.showMessage(message, getFragmentManager())
                            .subscribe();
                } else {
                    AlertDialogObservable.showResource(R.string.successful_sync_with_utm, getFragmentManager())
                            .subscribe();
                }
                syncRequested = false;
            }
        }

        @Override
        public Set<Cursor2<?>> getSubscriptions() {

            // A requested sync runs here and keeps its error message. Any other load starts
            // UtmSyncService and then reads the local waybills.
            if (syncRequested) {
                message = egaisHelper.syncAndGetError();

            } else {
                UtmSyncService.Companion.startSync(getActivity());
            }
            Set<Cursor2<?>> subscriptions = new HashSet<>();

            DateIntervalFilter interval = ttnController.getInterval();

            // Query built from the saved date interval and the selected waybill states
            OperandRecord operand = new OperandRecord();
            // Both bounds come from the saved interval in ttnController, not from the picker, so
            // interval edits that have not been applied do not change the query.
            operand.date = ValueFactory.pair(interval.getDateFrom(), interval.getDateTo());
            operand.number = ValueFactory.emptyObject();

            // Example: with two states selected, the names of those two enum constants become the
            // state list; with no selection, operand.state is not assigned here.
            if (statusFilters != null && !statusFilters.isEmpty()) {
                List<String> statuses = new ArrayList<>();
                for (WayBill.WayBillState status : statusFilters) {
                    statuses.add(status.name());
                }
                operand.state = ValueFactory.listValue(statuses);
            }

            // The host activity receives the finished query before the waybills are selected.
            if (getActivity() != null && getActivity() instanceof TtnListHost) {
                ((TtnListHost) getActivity()).applyQuery(operand);
            }

            // The selected waybills are wrapped in a cursor that refresh later hands to the
            // adapter; the returned set holds only that cursor.
            List<WayBill> ttns = egaisService.selectWayBills(operand,
                    EngineProvider.getEngine().getPreferences().getItem(false));
            data = new SimpleListCursor<>(ttns);
            subscriptions.add(data);
            return subscriptions;
        }
    }

    /**
     * Implemented by the host activity: its session key scopes the saved filters, and applyQuery
     * receives each query built by SyncTask.
     */
    public interface TtnListHost {
        String getSessionKey();

        void applyQuery(OperandRecord query);
    }

    /**
     * Set by requestSync. getSubscriptions chooses the sync path from it, refresh reports the
     * outcome and clears it, and onError clears it after a failure.
     */
    private boolean syncRequested;

    @Override
    protected void loadData() {
        // Filters are restored and displayed only while wasResumed is false; later loads keep the
        // current ttnController and selection and only reload the data.
        if (!wasResumed) {
            if (getActivity() != null && getActivity() instanceof TtnListHost) {
                ttnController = new WayBillStatusFilter(((TtnListHost) getActivity()).getSessionKey());
            }
            restoreFilters();
            initFilters();
            updateHeadText();
        }
        runSyncLoader();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_egais_ttn_list;
    }

    @Override
    public void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        // loader, dateIntervalPicker and adapter are created here, and loadData and runSyncLoader
        // rely on them existing.
        loader = new SyncTask();

        dateIntervalPicker = new DateRangeField((EditText)view.findViewById(R.id.edit_date_interval));
        // The adapter starts without a cursor; refresh supplies one after each load.
        adapter = new TtnListAdapter(egaisService, null);
        listView.setAdapter(adapter);

        setupListeners();
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    @Override
    public void onDestroyView() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        super.onDestroyView();
    }


    private void showStatusFilterDialog() {
        // The dialog offers every waybill state and opens with the current statusFilters selected.
        MultiSelectDialog<WayBill.WayBillState> dlg = new MultiSelectDialog<>(getActivity(),
                getString(R.string.egais_ttn_list_a_filter_header_dialog),
                getString(R.string.egais_ttn_list_a_filter_select_all),
                Arrays.asList(WayBill.WayBillState.values()));

        dlg.setSelectionListener(new MultiSelectDialog.SelectionListener<WayBill.WayBillState>() {
            @Override
            public void onSelected(List<WayBill.WayBillState> selection) {
                // A null selection from the dialog leaves the current filter unchanged.
                if (selection != null) {
                    statusFilters = selection;
                    updateStatusFilterText();
                }
            }
        });

        dlg.show(statusFilters);
    }

    private void updateStatusFilterText() {

        String statusText;

        // Example: when every state is chosen the "all" text is shown; with three chosen, "3" is
        // formatted into the status template.
        if (statusFilters.size() == WayBill.WayBillState.values().length) {
            statusText = getString(R.string.egais_ttn_list_a_status_filter_all);
        } else {
            statusText = getString(R.string.egais_ttn_list_a_status_filter,
                    String.valueOf(statusFilters.size()));
        }
        editStatusFilter.setText(statusText);

    }

    private void initFilters() {
        updateStatusFilterText();
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WayBill ttn = adapter.getItem(position);
                // Opens the editor with the tapped waybill's id under "inTtnId", using the request
                // code the host activity assigns to that activity class.
                Intent showTtnForm = new Intent(getAbstractActivity(), EgaisEditTtnActivity.class);
                showTtnForm.putExtra("inTtnId", ttn.getId());

                startActivityForResult(showTtnForm, getAbstractActivity().requestCodeFor(EgaisEditTtnActivity.class));
            }
        });

        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerFilter.isOpen()) {
                    drawerFilter.setOpen(false, true);
                }
                // saveFilters must run before updateHeadText and runSyncLoader, because both read
                // the interval from ttnController rather than from the picker.
                saveFilters();
                updateHeadText();
                runSyncLoader();
            }
        });


        editStatusFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusFilterDialog();
            }
        });

    }

    private void updateHeadText() {
        // The header shows the saved interval, so it changes only after a restore or after Apply.
        DateIntervalFilter interval = ttnController.getInterval();
        headText.setText(getString(R.string.egais_ttn_list_a_head_text_template,
                DateUtils.formatDateDefault(interval.getDateFrom()),
                DateUtils.formatDateDefault(interval.getDateTo())));
    }

    private void restoreFilters() {
        // Loads the saved values first, then copies them into the picker and into the working
        // state selection.
        ttnController.load(AppSettings.getInstance());

        dateIntervalPicker.setRange(ttnController.getInterval());
        statusFilters = ttnController.getWayBillStatuses();
    }

    private void saveFilters() {
        // Copies the picker range and the working selection into ttnController and persists them.
        ttnController.setInterval(dateIntervalPicker.getRange());
        ttnController.setWayBillStatuses(statusFilters);

        ttnController.save(AppSettings.getInstance());
    }


    public void requestSync() {
        // The flag makes the next load call syncAndGetError instead of starting UtmSyncService,
        // and makes refresh report the result.
        syncRequested = true;
        runSyncLoader();
    }


    private void runSyncLoader() {

        // loader is zipped with the single item from ActivityItemsObservable.create(loader), so
        // the pair's first element is always loader. The work is subscribed on a new thread and
        // observed on the main thread. A progress dialog is shown on subscribe and dismissed after
        // success or error.
        loadSubscription = rx.Single.just(loader)
            .zipWith(ActivityItemsObservable.create(loader).toSingle(), new Func2<ActivityCallbacks, Set<Cursor2<?>>, Pair<ActivityCallbacks, Set<Cursor2<?>>>>() {
                @Override
                public Pair<ActivityCallbacks, Set<Cursor2<?>>> call(ActivityCallbacks callbacks, Set<Cursor2<?>> cursor2s) {
                    return new Pair<ActivityCallbacks, Set<Cursor2<?>>>(callbacks, cursor2s);
                }
            })
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    ProgressDialogFragment.newInstance().showIn((getFragmentManager()));
                }
            }).doAfterTerminate(new Action0() {
            @Override
            public void call() {
                ProgressDialogFragment.dismissExisting(getFragmentManager());
            }
        }).subscribe(new SingleSubscriber<Pair<ActivityCallbacks, Set<Cursor2<?>>>>() {
            @Override
            public void onSuccess(Pair<ActivityCallbacks, Set<Cursor2<?>>> data) {
                // data.first is the SyncTask, so this calls its refresh; the cursor set in
                // data.second is not used here.
                data.first.refresh();
            }

            @Override
            public void onError(Throwable e) {
                // Clearing the flag stops a failed sync from marking the next plain reload as a
                // sync; the error is logged and refresh is not called.
                syncRequested = false;
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        });
    }


    /**
     * Renders one row per waybill: a state icon, the number with the shipper name, the state text,
     * and the date.
     */
    private static class TtnListAdapter extends TextDataAdapter<WayBill> {
        private final EgaisDocumentActions egaisService;

        private static class ViewHolder {
            TextView dateView;
            ImageButton statusButton;
            TextView nameView;
            TextView stateView;
        }

        public TtnListAdapter(EgaisDocumentActions egaisService, Cursor2<WayBill> data) {
            super(R.layout.item_egais_ttn_list, data);
            this.egaisService = egaisService;
        }

        @Override
        protected View bindView(int position, View view, ViewGroup parent, int itemLayoutId) {
            ViewHolder holder;
            // A new row view is inflated and its child views are cached in a ViewHolder tag; a
            // recycled view reuses its cached holder, so the lookups happen once per row view.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                            .inflate(itemLayoutId, null);
                holder = new ViewHolder();
                holder.dateView = (TextView)view.findViewById(R.id.date);
                holder.statusButton = (ImageButton)view.findViewById(R.id.status);
                holder.nameView = (TextView)view.findViewById(R.id.name);
                holder.stateView = (TextView)view.findViewById(R.id.state);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            WayBill ttn = getItem(position);
            if (ttn != null) {
                holder.statusButton.setImageResource(ttn.getState().getIconRes());

                // The name is "-" when the waybill has no shipper id; otherwise the organisation
                // is looked up by id on every bind, and its display name is used.
                String nameText = "-";
                Long clientId = ttn.getShipperId();
                if (clientId != null) {
                    Client client = egaisService.findOrgInfoById(clientId);
                    nameText = Client.companion.displayName(client);
                }

                // The number and the shipper name are filled into an HTML string resource and
                // rendered with Html.fromHtml.
                holder.nameView.setText(Html.fromHtml(parent.getContext().getString(
                        R.string.egais_ttn_list_a_item_name_shipper_template_html,
                        ttn.getNumber(),
                        nameText)));

                holder.stateView.setText(ttn.getState().toString());


                holder.dateView.setText(DateUtils.formatDateDefault(ttn.getDate()));

            }

            return view;
        }
    }
}
