/*
 * Shows the status-change history of one EGAIS TTN document as a list, highest entry id first. The
 * document id comes from the host activity's intent, and history loads only when that id is
 * present. loadHistory builds a loader whose getSubscriptions fetches the document and its status
 * transfers into the shared entries TreeSet and wraps a snapshot in a cursor. The work is
 * subscribed on a new thread and delivered on the main thread, where the loader's refresh hands
 * that cursor to StatusAdapter. A progress dialog covers the load, and StatusAdapter turns each
 * StatusEntry into a header line and an optional comment line.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.SimpleListCursor;
import ru.obvonex.tabletpos.engine.data.filter.OperandArgs;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.egais2.Transfer;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func2;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

public class EgaisTtnStatusHistoryFragment extends BaseFragment {
    /**
     * One row of the history, built from a Transfer; its natural ordering comes from compareById,
     * and that ordering is what sorts the fragment's entries TreeSet.
     */
    public static class StatusEntry implements Comparable {
        private long entryId;
        private Long docId;
        private String oldState;
        private String newState;
        private String comment;

        private Date date;

        /**
         * entryId is unboxed into a long, so it must not be null. docId is kept but takes no part in
         * ordering or display.
         */
        public StatusEntry(Long entryId, Long docId, String oldState, String newState, String comment, Date date) {
            this.entryId = entryId;
            this.docId = docId;
            this.oldState = oldState;
            this.newState = newState;
            this.comment = comment;
            this.date = DateUtils.copyDate(date);
        }

        /**
         * Returns the full template when newState, oldState and date are all present, and the short
         * template when only oldState is missing. Returns null for an empty newState or a null date,
         * and the adapter then hides the header. Dates are shown as day/month/year with 24-hour
         * time to the second.
         */
        public String getHeader(Context context) {
            if (newState != null && !newState.isEmpty() &&
                oldState != null && !oldState.isEmpty() &&
                    date != null) {
                return context.getString(R.string.egais_ttn_status_history_a_item_change_status_header_template, oldState, newState, DateUtils.formatDate(date, "dd/MM/yyyy HH:mm:ss"));
            } else if (newState != null && !newState.isEmpty() &&
                    (oldState == null || oldState.isEmpty()) &&
                    date != null) {
                return context.getString(R.string.egais_ttn_status_history_a_item_change_status_short_header_template, newState, DateUtils.formatDate(date, "dd/MM/yyyy HH:mm:ss"));
            }
            return null;
        }

        public String getComment() {
            return comment;
        }

        // Sorts entries by descending id.
        public int compareById(StatusEntry rhs) {
            // These are entryId values, not the docId field. Two entries with the same entryId
            // compare equal, so a TreeSet keeps only the first one added.
            final Long lhsId = getId();
            final Long rhsId = rhs.getId();
            return rhsId.compareTo(lhsId);
        }

        public long getId() {
            return entryId;
        }

        /**
         * Comparable is raw here, so compareTo takes Object and casts it; passing anything other
         * than a StatusEntry throws ClassCastException.
         */
        @Override
        public int compareTo(Object o) {
            return compareById((StatusEntry) o);
        }
    }

    /**
     * Filled by EgaisTtnStatusHistoryFragment$$ViewBinder and set back to null on unbind.
     */
    @Bind(R.id.list)
    ListView listView;

    /**
     * Last document returned by egaisService.getTtn; written in the loader's getSubscriptions and
     * checked there only for null.
     */
    private ExchangeDocument ttn;
    /**
     * Id of the TTN whose history is shown; null means the intent carried no id, and then loadData
     * neither loads history nor keeps the activity open.
     */
    private Long ttnId;

    /**
     * Shared across loads: getSubscriptions clears it before refilling, so a repeated load
     * replaces rows instead of appending them.
     */
    private TreeSet<StatusEntry> entries = new TreeSet<>();
    private StatusAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_egais_ttn_status_history;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupAdapter uses listView, so it runs only after super.onCreateView has returned.
        final View result = super.onCreateView(inflater, container, savedInstanceState);
        setupAdapter();
        // loadData reads ttnId again from the intent's inTtnId extra, and that second value is the
        // one that decides whether history loads.
        ttnId = EgaisTtnStatusHistoryActivity.companion.getTtnId(getActivity().getIntent());
        return result;
    }

    private void setupAdapter() {
        this.adapter = new StatusAdapter(getActivity(), null);
        listView.setAdapter(this.adapter);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // History is fetched only when wasResumed is false; while it is set, the rows already
        // shown are kept and nothing is reloaded.
        if (!wasResumed) {
            readTtnIdFromIntent();
            if (ttnId != null) {
                loadHistory();
            }
        }
    }

    private void loadHistory() {
        final ActivityCallbacks newLoader = createLoader();
        // Zipping the loader with the items observable built from it means onSuccess receives the
        // same loader, and calls its refresh, only after that observable has produced its single
        // value; the data set it yields is not used further.
        rx.Single.just(newLoader)
                .zipWith(ActivityItemsObservable.create(newLoader).toSingle(), new Func2<ActivityCallbacks, Set<Cursor2<?>>, Pair<ActivityCallbacks, Set<Cursor2<?>>>>() {
                    @Override
                    public Pair<ActivityCallbacks, Set<Cursor2<?>>> call(ActivityCallbacks loader, Set<Cursor2<?>> dataSets) {
                        return new Pair<>(loader, dataSets);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        final ProgressDialogFragment newInstance = ProgressDialogFragment.newInstance();
                        newInstance.showIn(EgaisTtnStatusHistoryFragment.this.getFragmentManager());
                    }
                })
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        ProgressDialogFragment.dismissExisting(EgaisTtnStatusHistoryFragment.this.getFragmentManager());
                    }
                })
                .subscribe(new SingleSubscriber<Pair<ActivityCallbacks, Set<Cursor2<?>>>>() {
                                @Override
                                public void onSuccess(Pair<ActivityCallbacks, Set<Cursor2<?>>> pair) {
                                    pair.first.refresh();
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    throwable.printStackTrace();
                                    Crashlytics.logException(throwable);
                                }
                            }
                );
    }

    /**
     * The loader keeps its cursor between calls, so getSubscriptions must run before refresh;
     * otherwise refresh hands the adapter a null cursor.
     */
    public ActivityCallbacks createLoader() {
        return new ActivityCallbacks() {
            private Cursor2<StatusEntry> cursor;

            @Override
            public Set<Cursor2<?>> getSubscriptions() {
                // Clearing first makes each load start from an empty set. The cursor wraps a copy
                // taken in the TreeSet's order, so later changes to entries do not reach the list,
                // and the returned set is always empty.
                entries.clear();
                loadDocument();
                cursor = new SimpleListCursor<StatusEntry>(new ArrayList<>(entries));
                return new HashSet<>();
            }

            @Override
            public void refresh() {
                adapter.setSource(cursor);
            }

            private void loadDocument() {
                ttn = egaisService.getTtn(ttnId);
                // When no document is found for ttnId, entries stay empty and the list shows no
                // rows.
                if (ttn != null) {
                    entries.addAll(buildEntries());
                }
            }

            private List<StatusEntry> buildEntries() {
                List<StatusEntry> result = new ArrayList<>();
                // Status transfers are selected by a filter whose operand is the wrapped TTN id.
                final OperandArgs filter = new OperandArgs();
                filter.operand = ValueFactory.wrapValue(ttnId);

                for (Transfer transfer : egaisService.getTtnStatuses(filter)) {
                    result.add(toEntry(transfer));
                }
                return result;
            }

            private StatusEntry toEntry(Transfer transfer) {
                return new StatusEntry(transfer.getId(), transfer.getDocId(), transfer.getOldState(), transfer.getNewState(), transfer.getComment(), transfer.getDate());
            }
        };
    }

    private void readTtnIdFromIntent() {
        final Intent intent = getActivity().getIntent();
        if (!intent.hasExtra("inTtnId")) {
            ttnId = null;
        } else {
            // With the extra present, the value is always boxed to a non-null Long; -1 comes back
            // only when the stored extra is not a long.
            ttnId = intent.getLongExtra("inTtnId", -1L);
        }
        // Without the inTtnId extra, the host activity is finished because there is no document to
        // show.
        if (ttnId == null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    /**
     * Renders each StatusEntry from the cursor as a header and a comment, hiding whichever one is
     * empty.
     */
    private class StatusAdapter extends DataSourceAdapter<StatusEntry> {
        private LayoutInflater inflater;

        public StatusAdapter(Context context, Cursor2<StatusEntry> source) {
            super(source);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused: a new row caches its two text views in a ViewHolder, and a recycled
            // row takes the holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_egais_ttn_status_history, parent, false);
                holder = new ViewHolder();
                holder.headerView = (TextView) convertView.findViewById(R.id.header);
                holder.commentView = (TextView) convertView.findViewById(R.id.comment);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final StatusEntry item = (StatusEntry) getItem(position);
            final String header = item.getHeader(getContext());
            // Both visibility branches are needed because a recycled row may still be hidden or
            // shown from the item it displayed before.
            if (header != null && !header.isEmpty()) {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerView.setText(header);
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
            String comment = item.getComment();
            if (comment != null && !comment.isEmpty()) {
                holder.commentView.setVisibility(View.VISIBLE);
                holder.commentView.setText(item.getComment());
            } else {
                holder.commentView.setVisibility(View.GONE);
            }
            // The tag is set on every call, so a newly inflated row carries its holder the next
            // time it is recycled.
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            TextView headerView;
            TextView commentView;
        }
    }
}
