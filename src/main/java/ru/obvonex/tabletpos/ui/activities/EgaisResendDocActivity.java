/*
 * Lists replies to resend-document requests sent to the UTM, filtered by a waybill registration
 * id, and lets the user send a new resend request. reloadDocuments hands SyncTask to
 * ActivityItemsObservable on a new thread, and on the main thread calls its refresh, which
 * installs the cursor built in getSubscriptions. The refreshRequested flag is shared by the
 * refresh menu action, the reload error path and SyncTask. It chooses between an inline sync with
 * its outcome shown in a dialog and a sync started through UtmSyncService. The filter is kept in
 * AppSettings and is written only when Apply is pressed.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.crashlytics.android.Crashlytics;

import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable;
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable;
import ru.obvonex.tabletpos.engine.egais.EgaisException;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;
import ru.obvonex.tabletpos.engine.egais2.LinkedWbRegDocument;
import ru.obvonex.tabletpos.engine.filter.ResendDocFilter;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment;
import ru.obvonex.tabletpos.ui.dialog.SingleValueDialog;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

import ru.evotor.utils.AbbreviationUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class EgaisResendDocActivity extends AbstractActivity {

    @Bind(R.id.filter_drawer)
    Drawer filterDrawer;

    @Bind(R.id.edit_filter_by_wbregid)
    MultiboxEditText editFilterByWBRegId;

    @Bind(R.id.button_apply)
    Button buttonApply;

    @Bind(R.id.button_query_resend_doc)
    Button buttonQueryResendDoc;

    @Bind(R.id.egais_query_resend_doc_list)
    ListView listReplyResendDoc;

    /**
     * Текущий набор параметров фильтрации.
     */
    private ResendDocFilter filter;

    /**
     * Starts with no source; SyncTask.refresh supplies the cursor after each reload.
     */
    private DataSourceAdapter<LinkedWbRegDocument> adapter;

    /**
     * Set by requestRefresh and cleared after refresh or a failed reload. While it is true,
     * getSubscriptions syncs inline and records the error text, and refresh reports the outcome in
     * a dialog.
     */
    private boolean refreshRequested;
    /**
     * Created once in onBindControls and reused by every reload, so its request and errorMessage
     * fields carry over between runs.
     */
    private SyncTask syncTask;

    @Override
    public void onPostInit() {
        // The filter is created and loaded from settings only before the first initialization;
        // later calls keep the in-memory filter and only reload. The filter has to exist before a
        // reload because SyncTask queries storage with its name.
        if (!initialized) {
            filter = new ResendDocFilter();
            restoreFilter();
        }
        reloadDocuments();
    }

    private void restoreFilter() {
        // Loads the stored filter and copies its name into the edit field, so the field and the
        // query start out the same.
        filter.load(AppSettings.getInstance());
        editFilterByWBRegId.setText(filter.getName());
    }

    private void saveFilter() {
        // Copies the edit field into the filter and persists it. Only Apply calls this, so typing
        // in or clearing the field does not change the query by itself.
        filter.setName(editFilterByWBRegId.getText().toString());
        filter.save(AppSettings.getInstance());
    }

    public void requestRefresh() {
        // Marks the next reload as user-requested, so it syncs with the UTM inline and then
        // reports either success or the sync error.
        refreshRequested = true;
        reloadDocuments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and refresh forces a reported sync. Any other item goes to the
        // superclass, and its result is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_refresh:
                requestRefresh();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onCreateContent(Bundle savedState) {
        setContentView(R.layout.activity_egais_resend_doc_list);
        setTitle(R.string.egais_edit_resend_doc_list_a_caption);
    }

    @Override
    protected void onBindControls() {
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer if it is open, then saves the filter and reloads the list with
                // it.
                if (filterDrawer.isOpen())
                    filterDrawer.setOpen(false, true);
                saveFilter();
                reloadDocuments();
            }
        });

        buttonQueryResendDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the document id in a single-value dialog; the validator below both
                // checks the value and starts the request.
                final SingleValueDialog dialog = new SingleValueDialog(EgaisResendDocActivity.this, R.string.egais_documents_a_text_query_resend_doc, "", null);
                dialog.setCallback(new SingleValueDialog.Validator() {
                    @Override
                    public boolean validate(String value) {
                        // A null value passes without sending anything. An empty string sets the
                        // error text and returns false. Any other text calls queryResendDoc and
                        // returns true.
                        boolean isValid = true; //по умолчанию ок
                        if (value != null) {
                            if (value.isEmpty()) {
                                dialog.setErrorResource(R.string.egais_documents_a_text_query_resend_doc_cannot_be_empty);
                                isValid = false;
                            } else
                                queryResendDoc(value);
                        }
                        return isValid;
                    }
                });
                dialog.show();
            }
        });

        listReplyResendDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the ticket's conclusion comments for the tapped row; rows without a ticket
                // do nothing.
                LinkedWbRegDocument record = (LinkedWbRegDocument) adapter.getItem(position);
                if (record.getTtn() != null) {
                    AlertDialogObservable.showMessage(record.getTtn().getConclusionComments(), getSupportFragmentManager()).subscribe();
                }
            }
        });

        editFilterByWBRegId.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the text; the stored filter changes once Apply is pressed.
                editFilterByWBRegId.setText("");
            }
        });

        // The adapter has no source until SyncTask.refresh hands it a cursor.
        adapter = new ReplyAdapter(null);
        listReplyResendDoc.setAdapter(adapter);
        syncTask = new SyncTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.egais_doc_sync_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Выполнение запроса документа повторно на сервер УТМ
     */
    private void queryResendDoc(final String recordId) {
        // The chain subscribes on a new thread, where map calls sendQueryResendDoc with the
        // entered id, and it delivers results on the main thread. A progress dialog opens on
        // subscribe and closes after success or error, and then a result or error dialog is shown.
        Single.create(new Single.OnSubscribe<UtmExchange>() {
            @Override
            public void call(final SingleSubscriber<? super UtmExchange> sub) {
                if ((recordId == null) || (recordId.isEmpty()))
                    sub.onError(new Exception(getString(R.string.egais_documents_a_text_query_resend_doc_cannot_be_empty)));
                sub.onSuccess(egaisService);
            }
        }).map(new Func1<UtmExchange, Long>() {
            @Override
            public Long call(final UtmExchange exchange) {
                try {
                    return exchange.sendQueryResendDoc(recordId);
                } catch (EgaisException e) {
                    // Exceptions.propagate rethrows the checked EgaisException unchecked, so it
                    // can leave Func1.call and reach onError.
                    throw Exceptions.propagate(e);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                ProgressDialogFragment.newInstance().setMessageResource(R.string.egais_documents_a_text_query_resend_doc_sending).showIn(getSupportFragmentManager());
            }
        }).doAfterTerminate(new Action0() {
            @Override
            public void call() {
                ProgressDialogFragment.dismissExisting(getSupportFragmentManager());
            }
        }).subscribe(new SingleSubscriber<Long>() {
            @Override
            public void onSuccess(Long result) {
                // The returned value is not used; the dialog only confirms that the request
                // succeeded.
                AlertDialogObservable.showResource(R.string.egais_documents_a_text_query_resend_doc_success, getSupportFragmentManager()).subscribe();
            }

            @Override
            public void onError(Throwable throwable) {
                AlertDialogObservable.showMessage(throwable.getMessage(), getSupportFragmentManager()).subscribe();
            }
        });
    }

    @Override
    protected boolean isEditMode() {
        // Edit mode is decided by performOperation with the resend-document right.
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_QUERY_RESEND_DOC);
    }

    /**
     * Pairs the task with its subscription set and then calls refresh on it. Failures are logged,
     * reported to Crashlytics and shown, and the list keeps its previous content.
     */
    private void reloadDocuments() {
        // subscribeOn moves the zip onto a new thread, and observeOn brings refresh and the error
        // dialog back to the main thread, where the adapter and dialogs are touched. The progress
        // dialog covers the whole run and is dismissed after success or error.
        Single.just(syncTask)
                .zipWith(ActivityItemsObservable.create(syncTask).toSingle(), new Func2<SyncTask, Set<Cursor2<?>>, Pair<SyncTask, Set<Cursor2<?>>>>() {
                    @Override
                    public Pair<SyncTask, Set<Cursor2<?>>> call(SyncTask itemsObject, Set<Cursor2<?>> cursor2s) {
                        return new Pair<>(itemsObject, cursor2s);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ProgressDialogFragment.newInstance().showIn(getSupportFragmentManager());
                    }
                })
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        ProgressDialogFragment.dismissExisting(getSupportFragmentManager());
                    }
                })
                .subscribe(new SingleSubscriber<Pair<SyncTask, Set<Cursor2<?>>>>() {
                    @Override
                    public void onSuccess(Pair<SyncTask, Set<Cursor2<?>>> result) {
                        result.first.refresh();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        Crashlytics.logException(throwable);
                        // Clearing the flag stops a failed forced refresh from making the next
                        // ordinary reload sync inline and show a result dialog. The shown text
                        // falls back to toString when the throwable has no message.
                        refreshRequested = false;
                        AlertDialogObservable.showMessage(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString(),
                                getSupportFragmentManager()).subscribe();
                    }
                });
    }

    /**
     * Обновление списка документов во время отображения.
     */
    private class SyncTask implements ActivityCallbacks {
        /**
         * The cursor from the last getSubscriptions call. refresh hands it to the adapter, so it
         * relies on getSubscriptions having run first.
         */
        private Cursor2<LinkedWbRegDocument> request;
        /**
         * Error text from the last forced sync; refresh treats null as success.
         */
        private String errorMessage;

        @Override
        public void refresh() {
            // Installs the latest cursor on every reload. The result dialog appears only for a
            // forced refresh, and the flag is then cleared so that later reloads stay silent.
            adapter.setSource(request);
            if (refreshRequested) {
                if (errorMessage != null)
                    AlertDialogObservable.showMessage(errorMessage, getSupportFragmentManager()).subscribe();
                else
                    AlertDialogObservable.showResource(R.string.successful_sync_with_utm, getSupportFragmentManager()).subscribe();
                refreshRequested = false;
            }
        }

        @Override
        public Set<Cursor2<?>> getSubscriptions() {
            // A forced refresh syncs through egaisService and keeps its error text; otherwise the
            // sync is started through UtmSyncService. The returned set then holds one reply query,
            // filtered by the current filter name.
            if (refreshRequested)
                errorMessage = egaisService.syncAndGetError();
            else
                UtmSyncService.Companion.startSync(EgaisResendDocActivity.this);

            Set<Cursor2<?>> requests = new HashSet<>();
            request = egaisStorage.findResendDocReplies(filter.getName());
            requests.add(request);
            return requests;
        }
    }

    /**
     * Draws each reply as its waybill registration id and the ticket's conclusion comments, and
     * colours the row by the conclusion.
     */
    private static class ReplyAdapter extends TextDataAdapter<LinkedWbRegDocument> {

        private static class ReplyViewHolder {

            TextView wbRegIdView;
            TextView commentView;
        }

        public ReplyAdapter(Cursor2<LinkedWbRegDocument> source) {
            super(R.layout.item_egais_reply_resend_doc_list, source);
        }

        @Override
        public View bindView(int index, View view, ViewGroup parent, int layoutId) {
            ReplyViewHolder viewHolder;
            // A recycled view reuses the holder kept in its tag, so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
                viewHolder = new ReplyViewHolder();
                viewHolder.wbRegIdView = (TextView) view.findViewById(R.id.wbregid);
                viewHolder.commentView = (TextView) view.findViewById(R.id.comment);
                view.setTag(viewHolder);
            } else
                viewHolder = (ReplyViewHolder) view.getTag();

            String commentColumn;
            int idColumnColor;
            LinkedWbRegDocument record = getItem(index);
            viewHolder.wbRegIdView.setText(AbbreviationUtils.orDash(record.getWbRegId()));
            // With a ticket, an ACCEPTED conclusion makes the row green and any other conclusion
            // uses the error background. Without a ticket, the row shows the no-ticket text on the
            // neutral layout colour.
            if (record.getTtn() != null) { //get detail
                commentColumn = record.getTtn().getConclusionComments();
                idColumnColor = (record.getTtn().getConclusion() == ConfirmationResult.ACCEPTED ? R.color.green_background : R.color.error_background);
            } else { //no detail
                commentColumn = parent.getContext().getString(R.string.egais_edit_resend_doc_list_a_no_ticket);
                idColumnColor = R.color.commodity_layout_background_color;
            }
            viewHolder.commentView.setText(AbbreviationUtils.orDash(commentColumn));
            view.setBackgroundResource(idColumnColor);
            return view;
        }
    }

}
