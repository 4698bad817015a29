/*
 * Shows the EGAIS documents linked to one exchange document, whose id is read from the hosting
 * activity's intent. loadData reads the id and calls loadDocuments, which runs a load task through
 * an Rx Single on a new thread while a progress dialog is shown, then refreshes on the main
 * thread. The task's getSubscriptions clears the shared relatedDocuments set, fills it from
 * egaisService lookups chosen by the document's message type, and snapshots it into a cursor.
 * refresh hands that cursor to DocumentsAdapter, which renders each RelatedDocument row with an
 * error background for rejected tickets.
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
import ru.obvonex.tabletpos.engine.data.filter.OperandTripleWithFlag;
import ru.obvonex.tabletpos.engine.data.filter.OperandWithSet;
import ru.obvonex.tabletpos.engine.data.filter.OperandWithSetArgs;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.dialog.ActivityItemsObservable;
import ru.obvonex.tabletpos.engine.egais2.ActDocument;
import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.egais2.ExtendedDocument;
import ru.obvonex.tabletpos.engine.egais2.ReceiptDocument;
import ru.obvonex.tabletpos.engine.egais2.TransferDocument;
import ru.obvonex.tabletpos.engine.egais2.TransferRequestDocument;
import ru.obvonex.tabletpos.engine.egais2.TtnDocument;
import ru.obvonex.tabletpos.engine.egais2.WayBill;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;
import ru.obvonex.tabletpos.engine.egais2.WriteOffAct;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument;
import ru.obvonex.tabletpos.ui.activities.ActivityCallbacks;
import ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity;
import ru.obvonex.tabletpos.ui.adapter.DataSourceAdapter;
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment;
import ru.obvonex.tabletpos.ui.format2.ActTypeFormatter;
import ru.obvonex.tabletpos.ui.format2.StateFormatter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func2;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class EgaisTtnRelatedDocumentsFragment extends BaseFragment {

    @Bind(R.id.list)
    ListView listView;

    // Items are ordered by date, newest first
    private TreeSet<RelatedDocument> relatedDocuments = new TreeSet<RelatedDocument>();
    private DocumentsAdapter adapter;
    /**
     * Set by fillDocuments on the load thread to the exchange document for ttnId; stays null when
     * the lookup finds nothing, and then the list stays empty.
     */
    private ExchangeDocument ttn;
    /**
     * Key for every egaisService lookup in the load task; null when the intent lacks the inTtnId
     * extra, in which case the activity is finished and no load starts.
     */
    private Long ttnId;
    /**
     * Kept so onDestroy can unsubscribe a load that is still running.
     */
    private Subscription loadSubscription;


    /**
     * Guards on wasResumed from the base class: when it is true, the intent is not re-read and no
     * new load starts.
     */
    @Override
    protected void loadData() {
        super.loadData();
        if (!wasResumed) {
            readTtnIdFromIntent();
            if (ttnId != null) {
                loadDocuments();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_egais_ttn_related_documents;
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call must have bound listView, because initAdapter calls setAdapter on it
        // straight away.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initAdapter();
        // readTtnIdFromIntent assigns ttnId again when loadData runs, reading the inTtnId extra
        // directly.
        ttnId = EgaisTtnRelatedDocumentsActivity.companion.getTtnId(getActivity().getIntent());
        return view;
    }


    @Override
    public void onDestroy() {
        // Unsubscribing stops onSuccess and doAfterTerminate from reaching a destroyed fragment,
        // so neither refresh nor the dialog dismissal touches its views or fragment manager.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void initAdapter() {
        // The adapter starts with no source, and the list stays empty until refresh sets the
        // cursor built by the load task.
        adapter = new DocumentsAdapter(getActivity(), null);
        listView.setAdapter(adapter);
    }

    /**
     * The load task is zipped with itself so that onSuccess gets the same task instance whose
     * getSubscriptions built the cursor, and can call its refresh.
     */
    private void loadDocuments() {
        final ActivityCallbacks loadTask = createLoadTask();
        // subscribeOn moves the zipped work onto a new thread, while observeOn returns delivery,
        // doAfterTerminate and refresh to the Android main thread.
        loadSubscription = rx.Single.just(loadTask)
                .zipWith(ActivityItemsObservable.create(loadTask).toSingle(),
                        new Func2<ActivityCallbacks, Set<Cursor2<?>>, Pair<ActivityCallbacks, Set<Cursor2<?>>>>() {
                            public Pair<ActivityCallbacks, Set<Cursor2<?>>> call(ActivityCallbacks activityCallbacks, Set<Cursor2<?>> cursor2s) {
                                return new Pair<>(activityCallbacks, cursor2s);
                            }
                        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ProgressDialogFragment.newInstance().showIn(getFragmentManager());
                    }
                })
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        ProgressDialogFragment.dismissExisting(getFragmentManager());
                    }
                })
                .subscribe(new SingleSubscriber<Pair<ActivityCallbacks, Set<Cursor2<?>>>>() {
                    @Override
                    public void onSuccess(Pair<ActivityCallbacks, Set<Cursor2<?>>> pair) {
                        // pair.first is the task created above, so refresh sets the cursor that
                        // its getSubscriptions stored.
                        pair.first.refresh();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failures are only logged. The list keeps whatever source it had, which
                        // is none on a first load.
                        Crashlytics.logException(t);
                        t.printStackTrace();
                    }
                });
    }


    /**
     * The returned task holds the cursor between getSubscriptions, which does the database work,
     * and refresh, which touches the adapter.
     */
    public ActivityCallbacks createLoadTask() {
        return new ActivityCallbacks() {

            // Written in getSubscriptions and read in refresh, so refresh before getSubscriptions
            // would pass null to the adapter.
            private Cursor2<RelatedDocument> cursor;

            @Override
            public Set<Cursor2<?>> getSubscriptions() {
                // Clearing first keeps a repeat load from mixing rows of an earlier run into the
                // shared set.
                relatedDocuments.clear();
                Set<Cursor2<?>> subscriptions = new HashSet<Cursor2<?>>();
                fillDocuments();
                // Copying into an ArrayList keeps the TreeSet's newest-first order, so cursor
                // position 0 is the most recent document.
                cursor = new SimpleListCursor<RelatedDocument>(new ArrayList(relatedDocuments));
                // The returned set is always empty; the useful result of this call is the side
                // effect on relatedDocuments and cursor.
                return subscriptions;
            }

            @Override
            public void refresh() {
                adapter.setSource(cursor);
            }

            // With a null exchange document or a null message type, nothing is added and the list
            // comes out empty.
            private void fillDocuments() {
                ttn = egaisService.getExchangeDocument(ttnId);
                if (ttn != null) {
                    ExchangeDocument.MessageType messageType = ttn.getMessageType();
                    if (messageType != null) {
                        // Waybills take their own path through the registration id; every other
                        // type goes through a primary document plus tickets matched by reply id.
                        if (messageType == ExchangeDocument.MessageType.WAY_BILL) {
                            addWayBillDocuments(ttn);
                        } else {
                            RelatedDocument primaryDocument = primaryDocument(ttn, messageType);
                            if (primaryDocument != null) {
                                relatedDocuments.add(primaryDocument);
                            }
                            // Tickets whose third operand equals the exchange document's reply id
                            // are listed next to the primary document.
                            relatedDocuments.addAll(documentsByThird(ttn.getReplyId()));

                            // This lookup runs for every non-waybill type. For ACT_WRITE_OFF it
                            // produces the same item as primaryDocument. The TreeSet keeps only
                            // one of two items whose dates and ids compare equal, so the repeat
                            // adds no row.
                            WriteOffDocument writeOffDocument = egaisService.getWriteOffDocument(ttnId);
                            if (writeOffDocument != null) {
                                relatedDocuments.add(writeOffItem(writeOffDocument));
                                // This repeats the ticket lookup done above with the same reply
                                // id, so each ticket it finds is already in the set and no new row
                                // appears.
                                relatedDocuments.addAll(documentsByThird(ttn.getReplyId()));
                            }
                        }
                    }
                }
            }

            // Maps the message type to its typed document, looked up by ttnId. Any type without a
            // case, and any missing document, gives null.
            private RelatedDocument primaryDocument(ExchangeDocument ttn, ExchangeDocument.MessageType messageType) {
                RelatedDocument primaryDocument = null;
                switch (messageType) {
                    case TRANSFER_FROM_SHOP:
                        TransferDocument transferDocument = egaisService.getTransferDocument(ttnId);
                        if (transferDocument != null) {
                            primaryDocument = transferFromShopItem(transferDocument);
                        }
                        break;
                    case TRANSFER_TO_SHOP:
                        TransferRequestDocument transferRequestDocument = egaisService.getTransferRequestDocument(ttnId);
                        if (transferRequestDocument != null) {
                            primaryDocument = transferToShopItem(transferRequestDocument);
                        }
                        break;
                    case ACT_WRITE_OFF_SHOP:
                        WriteOffAct writeOffAct = egaisService.getWriteOffAct(ttnId);
                        if (writeOffAct != null) {
                            primaryDocument = writeOffShopItem(writeOffAct);
                        }
                        break;
                    case ACT_CHARGE_ON_SHOP:
                        ActDocument actDocument = egaisService.getActDocument(ttnId);
                        if (actDocument != null) {
                            primaryDocument = chargeOnShopItem(actDocument);
                        }
                        break;
                    case ACT_WRITE_OFF:
                        WriteOffDocument writeOffDocument = egaisService.getWriteOffDocument(ttnId);
                        if (writeOffDocument != null) {
                            primaryDocument = writeOffItem(writeOffDocument);
                        }
                        break;
                }
                return primaryDocument;
            }

            // Everything here is keyed by the waybill's registration id, not by ttnId, except the
            // waybill lookup itself.
            private void addWayBillDocuments(ExchangeDocument ttn) {
                WayBill wayBill = egaisService.getWayBill(ttnId);
                if (wayBill != null) {
                    String docId = wayBill.getWbRegId();
                    // A null or empty registration id adds nothing, not even the waybill's own
                    // row.
                    if (docId != null && !docId.isEmpty()) {
                        relatedDocuments.addAll(documentsBySecond(docId));
                        relatedDocuments.addAll(receiptsFor(docId));
                        relatedDocuments.addAll(confirmationsFor(docId));

                        RelatedDocument waybillItem = waybillItem(wayBill);
                        relatedDocuments.add(waybillItem);

                        RelatedDocument extendedDocument = extendedDocumentFor(docId);
                        if (extendedDocument != null) {
                            relatedDocuments.add(extendedDocument);
                        }
                    }
                }
            }

            // Sets only the second operand of the filter and turns each matching ticket into a row
            // through ttnItem.
            private List<RelatedDocument> documentsBySecond(String second) {
                List<RelatedDocument> documents = new ArrayList<RelatedDocument>();
                OperandTripleWithFlag operand = new OperandTripleWithFlag();
                operand.second = ValueFactory.wrapValue((Object) second);
                Iterable<TtnDocument> source = egaisService.getTtnDocuments(operand);
                for (TtnDocument ttnDocument : source) {
                    RelatedDocument item = ttnItem(ttnDocument);
                    documents.add(item);
                }
                return documents;
            }

            // Same as documentsBySecond, except that the match is on the third operand.
            private List<RelatedDocument> documentsByThird(String third) {
                List<RelatedDocument> documents = new ArrayList<RelatedDocument>();
                OperandTripleWithFlag operand = new OperandTripleWithFlag();
                operand.third = ValueFactory.wrapValue((Object) third);
                Iterable<TtnDocument> source = egaisService.getTtnDocuments(operand);
                for (TtnDocument ttnDocument : source) {
                    RelatedDocument item = ttnItem(ttnDocument);
                    documents.add(item);
                }
                return documents;
            }

            // Each receipt found for the registration id becomes a confirmation row whose text
            // depends on whether it was accepted.
            private List<RelatedDocument> receiptsFor(String inDocId) {
                List<RelatedDocument> documents = new ArrayList<RelatedDocument>();
                OperandWithSetArgs operand = new OperandWithSetArgs();
                operand.operand = ValueFactory.wrapValue((Object) inDocId);
                Iterable<ReceiptDocument> iterable = egaisService.getReceiptDocuments(operand);
                for (ReceiptDocument receiptDocument : iterable) {
                    RelatedDocument item = confirmationItem(receiptDocument);
                    documents.add(item);
                }
                return documents;
            }

            // Adds a row for each waybill confirmation and then, through that confirmation's
            // exchange document, the tickets that answer it.
            private List<RelatedDocument> confirmationsFor(String inDocId) {
                List<RelatedDocument> documents = new ArrayList<RelatedDocument>();
                OperandWithSet operand = new OperandWithSet();
                operand.operand = ValueFactory.wrapValue((Object) inDocId);
                Iterable<WayBillConfirmation> iterable = egaisService.getWayBillConfirmations(operand);
                for (WayBillConfirmation wayBillConfirmation : iterable) {
                    RelatedDocument item = waybillActItem(wayBillConfirmation);
                    documents.add(item);
                    // The confirmation's own id is used as the exchange document id to find the
                    // reply id that its tickets point to.
                    Long exchangeDocumentId = wayBillConfirmation.getId();
                    ExchangeDocument exchangeDocument = egaisService.getExchangeDocument(exchangeDocumentId);
                    String secondDocId = exchangeDocument.getReplyId();
                    documents.addAll(documentsByThird(secondDocId));
                }
                return documents;
            }

            // Gives at most one row; null when no extended document exists for the registration
            // id.
            private RelatedDocument extendedDocumentFor(String for83) {
                RelatedDocument item = null;
                ExtendedDocument extendedDocument = egaisService.getExtendedDocument(for83);
                if (extendedDocument != null) {
                    item = extendedItem(extendedDocument);
                }
                return item;
            }


            // Ticket rows carry no number, so getHeader uses the format without a number.
            private RelatedDocument ttnItem(TtnDocument ttn) {
                String headerString = ttn.getOperationComment();
                // Falls back to the conclusion comments when the operation comment is null or
                // empty, which covers tickets that have only a conclusion.
                if (headerString == null || headerString.isEmpty()) {
                    headerString = ttn.getConclusionComments();
                }
                boolean hasError;
                // An operation result, when present, takes priority; otherwise a REJECTED
                // conclusion marks the row, and a null conclusion leaves it unmarked.
                if (ttn.getOperationResult() != null) {
                    hasError = ttn.getOperationResult() == ConfirmationResult.REJECTED;
                } else {
                    hasError = ttn.getConclusion() == ConfirmationResult.REJECTED;
                }
                // The comment field of the row gets the ticket's comment text, and hasError turns
                // on the error background in the adapter.
                return new RelatedDocument(
                        getString(R.string.egais_ttn_related_documents_a_item_ticket_type_name),
                        null,
                        ttn.getTicketDate(),
                        headerString, ttn.getId(),
                        hasError);
            }

            private RelatedDocument confirmationItem(ReceiptDocument doc) {
                String header;
                // Any result other than ACCEPTED, null included, shows the not-confirmed text.
                if (doc.getResult() == ConfirmationResult.ACCEPTED) {
                    header = getString(R.string.egais_ttn_related_documents_a_item_confirm);
                } else {
                    header = getString(R.string.egais_ttn_related_documents_a_item_not_confirm);
                }
                String comment = doc.getNote();
                if (comment != null && !comment.isEmpty()) {
                    // The receipt's note goes on its own line below the status. For example,
                    // ACCEPTED with note "ok" gives the confirm text, a newline, then "ok".
                    header = header + "\n" + comment;
                }
                return new RelatedDocument(
                        getString(R.string.egais_ttn_related_documents_a_item_confirm_ticket_type_name),
                        null,
                        doc.getDate(),
                        header, doc.getId(),
                        false);
            }

            private RelatedDocument waybillActItem(WayBillConfirmation act) {
                return new RelatedDocument(
                        getString(R.string.egais_ttn_related_documents_a_item_waybillact_type_name),
                        act.getIdentity(),
                        act.getDate(),
                        act.getNumber(), act.getId(),
                        false);
            }

            private RelatedDocument waybillItem(WayBill doc) {
                return new RelatedDocument(
                        getString(R.string.egais_ttn_related_documents_a_item_waybill_type_name),
                        doc.getNumber(),
                        doc.getDate(),
                        doc.getNote(), doc.getId(),
                        false);
            }

            // An empty comment makes the adapter hide the comment view for this row.
            private RelatedDocument extendedItem(ExtendedDocument doc) {
                return new RelatedDocument(
                        getString(R.string.egais_ttn_related_documents_a_item_ttninformbreg_type_name),
                        doc.getWbNumber(),
                        doc.getEgaisFixDate(),
                        "", doc.getId(),
                        false);
            }

            // The reason is mapped to a string resource through ActTypeFormatter, and the
            // resulting name is shown as the row's comment.
            private RelatedDocument writeOffItem(WriteOffDocument doc) {
                int typeId = ActTypeFormatter.INSTANCE.getTextRes(doc.getReason());
                String actTypeName = EgaisTtnRelatedDocumentsFragment.this.getString(typeId);
                return new RelatedDocument(
                        getString(R.string.egais_ttn_related_documents_a_item_act_write_off_type_name),
                        doc.getIdentity(),
                        doc.getDate(),
                        actTypeName, doc.getId(),
                        false);
            }

            private RelatedDocument writeOffShopItem(WriteOffAct doc) {
                String actTypeName = getString(ActTypeFormatter.INSTANCE.getTextRes(doc.getReason()));
                return new RelatedDocument(
                        getString(R.string.egais_ttn_related_documents_a_item_act_write_off_shop_type_name),
                        doc.getNumber(),
                        doc.getActDate(),
                        actTypeName, doc.getId(),
                        false);
            }

            // Transfer rows, like extended rows, pass an empty comment, so only the header line is
            // visible.
            private RelatedDocument transferFromShopItem(TransferDocument doc) {
                return new RelatedDocument(
                        getString(R.string.egais_ttn_related_documents_a_item_transfer_from_shop_type_name),
                        doc.getTransferNumber(),
                        doc.getTransferDate(),
                        "", doc.getId(),
                        false);
            }

            private RelatedDocument transferToShopItem(TransferRequestDocument doc) {
                return new RelatedDocument(
                        getString(R.string.egais_ttn_related_documents_a_item_transfer_to_shop_type_name),
                        doc.getTransferNumber(),
                        doc.getTransferDate(),
                        "", doc.getId(),
                        false);
            }

            private RelatedDocument chargeOnShopItem(ActDocument doc) {
                // Charge types are named through StateFormatter, while write-off acts use
                // ActTypeFormatter.
                String actTypeName = getString(StateFormatter.INSTANCE.getTextRes(doc.getTypeChargeOn()));
                return new RelatedDocument(
                        getString(R.string.egais_ttn_related_documents_a_item_act_charge_on_shop_type_name),
                        doc.getNumber(),
                        doc.getActDate(),
                        actTypeName, doc.getId(),
                        false);
            }
        };
    }


    private void readTtnIdFromIntent() {
        Intent intent = getActivity().getIntent();
        // A missing extra gives null, and the check below then finishes the activity.
        if (!intent.hasExtra("inTtnId")) {
            ttnId = null;
        } else {
            // Once the extra is present, the -1 default is boxed into a non-null Long, so the null
            // check below does not fire.
            ttnId = intent.getLongExtra("inTtnId", -1L);
        }
        if (ttnId == null) {
            getActivity().finish();
        }
    }

    /**
     * One row of the list. Sorting uses the date, then the id, while equality and hashing use the id only.
     */
    public static class RelatedDocument implements Comparable {

        /**
         * Type name shown at the start of the header line; getHeader combines it with the number
         * and the formatted date.
         */
        private String header;
        /**
         * An optional document number; when it is null or empty, getHeader switches to the header
         * format without a number.
         */
        private String number;
        private Date date;
        /**
         * Second line of the row, shown only when it is non-empty.
         */
        private String comment;
        private Long id;
        private boolean hasError;


        /**
         * The third text argument goes into comment, not header; the item builders pass the type
         * name first and the detail text there.
         */
        public RelatedDocument(String header, String number,
                               Date date, String comment, Long id, boolean hasEror) {
            this.header = header;
            this.number = number;
            this.date = date;
            this.comment = comment;
            this.id = id;
            this.hasError = hasEror;
        }

        public String getComment() {
            return comment;
        }

        public boolean hasError() {
            return hasError;
        }

        public Date getDate() {
            return DateUtils.copyDate(date);
        }

        /**
         * Both formats render the date with the pattern dd/MM/yyyy HH:mm:ss; only the presence of
         * a number decides which string resource is used.
         */
        public String getHeader(Context context) {
            if (number != null && !number.isEmpty()) {
                return context.getString(
                        R.string.egais_ttn_related_documents_a_item_header_with_number,
                        header, this.number,
                        DateUtils.formatDate(date, "dd/MM/yyyy HH:mm:ss"));
            } else {
                return context.getString(
                        R.string.egais_ttn_related_documents_a_item_header_without_number,
                        header, DateUtils.formatDate(date, "dd/MM/yyyy HH:mm:ss"));
            }
        }

        /**
         * Compares the argument's date with this one, so ordering is reversed. For example, with
         * this at 10:00 and o at 12:00, the result is positive and the 12:00 row sorts first.
         */
        public int compareByDate(RelatedDocument o) {
            return o.getDate().compareTo(getDate());
        }

        @Override
        public boolean equals(Object object) {
            boolean result;
            if (this == object) {
                result = true;
            } else if (object == null || getClass() != object.getClass()) {
                result = false;
            } else {
                RelatedDocument that = (RelatedDocument) object;
                // Compares only ids, so two rows built from different document kinds that share an
                // id count as equal.
                result = id.equals(that.id);
            }
            return result;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        /**
         * Ties on date fall back to ascending id, so rows at the same moment keep a stable order.
         * Passing a non-RelatedDocument throws ClassCastException.
         */
        @Override
        public int compareTo(Object o) {
            int result = compareByDate((RelatedDocument) o);
            return result != 0 ? result : id.compareTo(((RelatedDocument) o).id);
        }

    }


    /**
     * An inner class, so getView can reach the fragment's context to build row headers.
     */
    private class DocumentsAdapter extends DataSourceAdapter<RelatedDocument> {

        private LayoutInflater inflater;

        public DocumentsAdapter(Context context, Cursor2<RelatedDocument> source) {
            super(source);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_egais_ttn_related_documents, parent, false);
                holder = new ViewHolder();
                holder.header = (TextView) convertView.findViewById(R.id.header);
                holder.comment = (TextView) convertView.findViewById(R.id.comment);
            } else {
                // The tag is set at the end of every call, so any convertView that reaches this
                // branch carries a holder.
                holder = (ViewHolder) convertView.getTag();
            }
            // The cursor set through setSource supplies the item, in the newest-first order of the
            // snapshot.
            RelatedDocument relatedDocument = (RelatedDocument) getItem(position);
            holder.header.setText(relatedDocument.getHeader(EgaisTtnRelatedDocumentsFragment.this.getContext()));
            String comment = relatedDocument.getComment();
            if (comment != null && !comment.isEmpty()) {
                holder.comment.setText(relatedDocument.getComment());
                // A recycled row may have hidden the comment for a previous item
                holder.comment.setVisibility(View.VISIBLE);
            } else {
                holder.comment.setVisibility(View.GONE);
            }
            // Both branches set a background, so a recycled row that showed an error does not keep
            // the error colour for a normal item.
            if (relatedDocument.hasError()) {
                convertView.setBackgroundResource(R.color.error_background);
            } else {
                convertView.setBackgroundResource(R.color.commodity_layout_background_color);
            }
            // Storing the holder lets the next reuse of this view skip the findViewById calls.
            convertView.setTag(holder);
            return convertView;
        }

        /**
         * Caches the header and comment views of one inflated row.
         */
        class ViewHolder {
            TextView header;
            TextView comment;
        }
    }

}
