/*
 * Shows and edits one exchange document, whose id comes from the host activity's intent, as a
 * header of totals above a list of positions. The fragment is the view side of a TtnEditor
 * presenter: loadTtn builds the presenter on a background thread from the document's direction and
 * loads its data, then calls refreshView on the main thread. The presenter answers through the
 * show* callbacks and redraw. Row buttons, list clicks and the accept/reject buttons all forward
 * to the presenter. pendingAction and awaitingLinkResult carry an accept or reject choice across a
 * return from the commodity-link screen, so that the choice can be switched back after the next
 * successful load.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.crashlytics.android.Crashlytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.SimpleListCursor;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.ui.activities.EgaisLinkCommodityActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment;
import ru.obvonex.tabletpos.ui.dialog.CommentDialog;
import ru.obvonex.tabletpos.ui.dialog.ConfirmDialog;
import ru.obvonex.tabletpos.ui.dialog.InputType;
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment;
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

import ru.evotor.utils.NumberUtils;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class EgaisEditTtnFragment extends BaseFragment implements TtnEditView {

    /**
     * Read from the intent extra inTtnId; it stays null when that extra is absent, and the
     * activity is then finished through showEmpty.
     */
    private Long ttnId;

    /**
     * Records which of the accept/reject buttons was pressed last. It is not cleared after use and
     * is checked together with awaitingLinkResult when a load succeeds.
     */
    private PendingAction pendingAction = null;
    /**
     * Set when the commodity-link activity returns RESULT_OK, and cleared by the first successful
     * load that also finds a pendingAction.
     */
    private boolean awaitingLinkResult;

    /**
     * Created lazily inside loadTtn on the first load and reused by later loads, so the document's
     * direction is looked up only while this field is null.
     */
    private TtnEditor presenter;

    /**
     * Each loadTtn call overwrites it, so only the most recent load can be cancelled.
     */
    private Subscription loadSubscription;

    @Bind(R.id.shipper) TextView tvShipper;
    @Bind(R.id.total_positions) TextView tvTotalPositions;
    @Bind(R.id.total_quantity) TextView tvTotalQuantity;
    @Bind(R.id.total_sum) TextView tvTotalSum;
    @Bind(R.id.ttn_state) TextView tvTtnState;
    @Bind(R.id.ttn_note) TextView tvTtnNote;
    @Bind(R.id.ttn_state_row) View trTtnState;
    @Bind(R.id.ttn_note_row) View trTtnNote;

    @Bind(R.id.button_layout) View buttonLayout;
    @Bind(R.id.button_accept) Button btnAccept;
    @Bind(R.id.button_reject) Button btnReject;

    @Bind(R.id.list) ListView listView;
    /**
     * Created in setupList with no source; showPositions supplies the data through setSource.
     */
    private ItemAdapter adapter;


    @Override
    public boolean requiresHostListener() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.egais_edit_ttn_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Both menu items open a document activity for the same ttnId, using a request code from
        // the host activity; any other item goes to the base class.
        switch (item.getItemId()) {
            case R.id.action_utm_doc_status_history: {
                Intent intent = new Intent(getContext(), EgaisTtnStatusHistoryActivity.class );
                EgaisTtnStatusHistoryActivity.companion.putTtnId(intent, ttnId);
                startActivityForResult(intent, getAbstractActivity().requestCodeFor(EgaisTtnStatusHistoryActivity.class));
                break;
            }
            case R.id.action_utm_doc_related_documents: {
                Intent intent = new Intent(getContext(), EgaisTtnRelatedDocumentsActivity.class);
                EgaisTtnRelatedDocumentsActivity.companion.putTtnId(intent, ttnId);
                startActivityForResult(intent, getAbstractActivity().requestCodeFor(EgaisTtnRelatedDocumentsActivity.class));
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // One-time setup. When wasResumed is true, the storage, the id and the button listeners
        // are kept, but the data is still reloaded below.
        if (!wasResumed) {
            // The same storage object is handed to the presenter in loadTtn, so it is emptied
            // before the presenter loads into it.
            storage.reset();
            readTtnId();

            // The rows and buttons start hidden; showStatus, showNotice and showPickerDialog make
            // them visible once the presenter has content for them.
            trTtnState.setVisibility(View.GONE);
            trTtnNote.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);

            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remembered so that setEditable(true) can be switched back to false if the
                    // commodity-link screen returns OK and the next load succeeds.
                    pendingAction = PendingAction.ACCEPT;
                    presenter.setEditable(true);
                }
            });
            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remembered so that setBusy(true) can be switched back to false after a
                    // successful reload, in the same way as for accept.
                    pendingAction = PendingAction.REJECT;
                    presenter.setBusy(true);
                }
            });
        }
        // Runs on every loadData, also for a resumed fragment, so coming back from another
        // activity reloads the document.
        loadTtn();
    }

    @Override
    public void onFragmentResult(int request, int result, Intent data) {
        // Only marks that a link was made; the actual undo of the pending action happens in
        // loadTtn's success handler.
        if (request == getAbstractActivity().requestCodeFor(EgaisLinkCommodityActivity.class) && result == Activity.RESULT_OK) {
            awaitingLinkResult = true;
        } else if (request == 10001 && result == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                String identity = data.getStringExtra("EXTRA_IDENTITY");
                ArrayList<String> acceptedMarks = data.getStringArrayListExtra("EXTRA_OUT_ACCEPTED_MARKS");
                if (identity != null && acceptedMarks != null) {
                    presenter.setAcceptedMarks(identity, acceptedMarks);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_egais_edit_ttn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        setupList();

        setHasOptionsMenu(true);

        return result;
    }

    @Override
    public void onDestroyView() {
        // A load still running delivers nothing once the views are gone.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void setupList() {
        adapter = new ItemAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's item goes to the presenter, which decides what to show for it.
                EditTtnItem item = adapter.getItem(position);
                presenter.showPositionInfo(item);
            }
        });
    }

    private void loadTtn() {
        // The work runs on a new thread and the result is observed on the main thread; an
        // exception thrown anywhere in call ends in onError below.
        loadSubscription = Single.create(new Single.OnSubscribe<Void>() {
            @Override
            public void call(SingleSubscriber<? super Void> subscriber) {
                // The presenter depends on the direction of the document
                if (presenter == null) {
                    ExchangeDocument document = egaisService.getExchangeDocument(ttnId);
                    // Incoming documents get the accept presenter and outgoing ones the send
                    // presenter. Any other direction throws, which reaches onError and shows the
                    // exception message in an alert.
                    switch (document.getDirection()) {
                        case IN:
                            presenter = new EditTtnAcceptPresenter(EgaisEditTtnFragment.this, getResources(), sessionManager, egaisService, egaisHelper, storage);
                            break;
                        case OUT:
                            presenter = new EditTtnSendPresenter(EgaisEditTtnFragment.this, getResources(), sessionManager, egaisService, egaisHelper, storage);
                            break;
                        default:
                            throw new UnsupportedOperationException(document.getDirection().toString());
                    }
                }
                // Runs on the background thread for every load; refreshView is called later, on
                // the main thread, from onSuccess.
                presenter.loadTtnData();
                subscriber.onSuccess(null);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ProgressDialogFragment.newInstance()
                                .setMessageResource(R.string.wait_loading_data)
                                .showIn(getFragmentManager());
                    }
                })
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        ProgressDialogFragment.dismissExisting(getFragmentManager());
                    }
                })
                .subscribe(new SingleSubscriber<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        presenter.refreshView();

                        // Example: Accept sets pendingAction to ACCEPT and calls
                        // setEditable(true); the link screen then returns OK, and this reload
                        // calls setEditable(false). The flag is reset, but pendingAction keeps its
                        // value.
                        if (awaitingLinkResult && pendingAction != null) {
                            awaitingLinkResult = false;

                            switch (pendingAction) {
                                case ACCEPT:
                                    presenter.setEditable(false);
                                    break;
                                case REJECT:
                                    presenter.setBusy(false);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is printed, reported to Crashlytics, and its message is shown;
                        // the screen stays open with whatever was shown before.
                        e.printStackTrace();
                        Crashlytics.logException(e);

                        AlertDialogFragment.newInstance()
                                .setMessage(e.getMessage())
                                .showIn(getFragmentManager());
                    }
                });
    }

    private void readTtnId() {
        Intent intent = getActivity().getIntent();
        Long tmpTtnId = null;
        if (intent.hasExtra("inTtnId")) {
            // The -1 default is returned only when the extra exists but does not hold a long.
            tmpTtnId = intent.getLongExtra("inTtnId", -1);
        }
        if (tmpTtnId == null) {
            // Without an id nothing can be loaded, so the host activity is finished and ttnId
            // stays null.
            showEmpty();
        } else {
            ttnId = tmpTtnId;
        }
    }

    @Override
    public Long getTtnId() {
        return ttnId;
    }

    @Override
    public FragmentManager getFragmentManager2() {
        return getFragmentManager();
    }

    @Override
    public void redraw() {
        // getView re-reads canEdit and each item's selection, so button visibility and row
        // backgrounds follow the presenter's state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showPosition(final EditTtnItem item) {
        // The field is prefilled with the item's current quantity, and the message shows the
        // document's quantity. Example: document quantity 12 and current quantity 5 give a field
        // holding 5 and a message built from 12.
        SingleValueDialog dialog = new SingleValueDialog(getActivity(), null, MoneyFormatter.formatDecimal(item.getQuantity(), 0), new SingleValueDialog.Validator() {
            @Override
            public boolean validate(String value) {
                // An empty input leaves the amount unchanged; the validator returns true for every
                // input, including empty.
                if (value != null && !value.isEmpty()) {
                    presenter.setPositionAmount(item, NumberUtils.parseDecimal(value));
                }
                return true;
            }
        });
        dialog.setMessage(getString(R.string.egais_edit_ttn_f_input_quantity_dialog_ttn_quantity_template, MoneyFormatter.formatDecimal(item.getPosition().getQuantity(), 0)));
        dialog.setLabelResource(R.string.egais_edit_ttn_f_input_quantity_dialog_floating_label);
        dialog.setInputType(InputType.INTEGER_GROUP);
        // Integer input limited to the range from zero to the document's quantity, so for 12 the
        // allowed values are 0 through 12.
        dialog.setRange(BigDecimal.ZERO, item.getPosition().getQuantity());
        dialog.setDecimals(0);
        dialog.show();
    }

    @Override
    public void showPositions(List<EditTtnItem> data) {
        adapter.setSource(new SimpleListCursor<>(data));
        // The positions total is the list size formatted with no decimals, so three items display
        // as 3.
        tvTotalPositions.setText(MoneyFormatter.formatDecimal(new BigDecimal(data.size()), 0));
    }

    @Override
    public void showCaption(String value) {
        ActionBar actionBar = getAbstractActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(value);
        }
    }

    @Override
    public void showShipper(String value) {
        tvShipper.setText(value);
    }

    @Override
    public void showTotal(BigDecimal value) {
        // Quantities are shown with no decimals, while showAcceptedTotal formats its value with
        // grouped cents.
        tvTotalQuantity.setText(MoneyFormatter.formatDecimal(value, 0));
    }

    @Override
    public void showAcceptedTotal(BigDecimal value) {
        tvTotalSum.setText(MoneyFormatter.formatGroupedCents(value));
    }

    @Override
    public void showStatus(String value) {
        // These rows are hidden on the first load and become visible only when the presenter
        // supplies a value.
        trTtnState.setVisibility(View.VISIBLE);
        tvTtnState.setText(value);
    }

    @Override
    public void showNotice(String value) {
        trTtnNote.setVisibility(View.VISIBLE);
        tvTtnNote.setText(value);
    }

    @Override
    public void showEmpty() {
        // Finishes the whole host activity, not just this fragment.
        getAbstractActivity().finish();
    }

    @Override
    public void showPickerDialog(int visibility, int acceptTextRes, int rejectTextRes) {
        // Opens no dialog: it sets the accept/reject area's visibility, given as a View visibility
        // constant, and the two button labels from string resources.
        buttonLayout.setVisibility(visibility);
        btnAccept.setText(acceptTextRes);
        btnReject.setText(rejectTextRes);
    }

    @Override
    public void showInputDialog(int resId, CommentDialog.CommentCallback callback) {
        CommentDialog dialog = new CommentDialog(getActivity(), getString(resId), null, callback);
        // The comment dialog is labelled as a yes/no question rather than with its default button
        // texts.
        dialog.setPositiveText(getString(R.string.dlg_yes));
        dialog.setNegativeText(getString(R.string.dlg_no));
        dialog.show();
    }

    @Override
    public void showConfirmDialog(int resId, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), getString(resId), null, callback);
        dialog.show();
    }

    /**
     * List adapter for the positions, reading rows through the Cursor2 source given by
     * showPositions.
     */
    private class ItemAdapter extends DataSourceAdapter<EditTtnItem> {
        private LayoutInflater inflater;

        public ItemAdapter(Context context, Cursor2<EditTtnItem> source) {
            super(source);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView; the ViewHolder stored in the tag avoids
            // repeated findViewById calls.
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_edit_egais_ttn, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView)view.findViewById(R.id.name);
                holder.quantityView = (TextView)view.findViewById(R.id.quantity);
                holder.realQuantityView = (TextView)view.findViewById(R.id.real_quantity);
                holder.correctButton = (Button)view.findViewById(R.id.button_correct);
                holder.notCorrectButton = (Button)view.findViewById(R.id.button_not_correct);
                holder.cancelButton = (Button)view.findViewById(R.id.button_cancel);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
            // Listeners are attached on every bind, because a recycled row would otherwise still
            // act on the item it showed before.
            final EditTtnItem item = getItem(position);
            final String name = ProductInfo.Companion.formatDisplayName(item.getPosition().getProductInfo());
            holder.nameView.setText(name);
            holder.quantityView.setText(MoneyFormatter.formatDecimal(item.getQuantity(), 0));
            holder.realQuantityView.setText(MoneyFormatter.formatDecimal(item.getPosition().getQuantity(), 0));
            holder.correctButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.acceptPosition(item);
                }
            });
            holder.notCorrectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.startMarksActivity(item.getPosition().getProductInfoIdentity(), name, item, EgaisEditTtnFragment.this);
                }
            });
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.resetPosition(item);
                }
            });

            // With editing off, all three buttons are hidden. With editing on, an unselected item
            // shows correct and not-correct, and a selected item shows only cancel.
            boolean visible = presenter.canEdit();
            holder.correctButton.setVisibility((!visible || item.isSelected()) ? View.GONE : View.VISIBLE);
            holder.notCorrectButton.setVisibility((!visible || item.isSelected()) ? View.GONE : View.VISIBLE);
            holder.cancelButton.setVisibility((!visible || !item.isSelected()) ? View.GONE : View.VISIBLE);
            // Selected rows are coloured by comparing the item's quantity with the document's
            // quantity. compareTo ignores scale, so 5 and 5.00 count as fully confirmed, while 3
            // of 5 gets the partial colour.
            if (!item.isSelected()) {
                view.setBackgroundResource(R.drawable.list_item_selector);
            } else if (item.getQuantity().compareTo(item.getPosition().getQuantity()) == 0) {
                view.setBackgroundResource(R.color.egais_full_confirmed_background);
            } else {
                view.setBackgroundResource(R.color.egais_part_confirmed_background);
            }

            view.setTag(holder);
            return view;
        }

        class ViewHolder {
            TextView nameView;
            TextView quantityView;
            TextView realQuantityView;
            Button correctButton;
            Button notCorrectButton;
            Button cancelButton;
        }
    }

    /**
     * The accept/reject choice whose edit mode is switched back after a successful reload
     * following a commodity link.
     */
    private enum PendingAction {
        ACCEPT,
        REJECT
    }
}
