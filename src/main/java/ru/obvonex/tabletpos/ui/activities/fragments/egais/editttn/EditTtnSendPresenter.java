/*
 * Presents an outgoing TTN so the user can confirm or reject it, sending a WaybillDocument to the
 * UTM service with an AcceptanceState. hasDifference records whether any edited quantity differs
 * from the TTN quantity. It is reset in recalculateTotals and raised in onPositionChanged, and
 * onTotalsChanged and setEditable read it to pick the button labels and the dialog shown. An
 * acceptance with differences carries the per-position quantities and the remaining marks from
 * buildAcceptItems. After sending, the chain syncs with the service and, for acceptance with
 * linking on, applies the edited positions as remains through the engine.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn;

import android.content.res.Resources;
import android.support.v4.util.Pair;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.callbacks.Action;
import ru.obvonex.tabletpos.engine.data.EngineHandle;
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.EgaisException;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument;
import ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;
import ru.obvonex.tabletpos.ui.activities.EgaisLinkCommodityActivity;
import ru.obvonex.tabletpos.ui.dialog.CommentDialog;
import ru.obvonex.tabletpos.ui.dialog.ConfirmDialog;
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Shares the base editor's state: positions, positionStates, acceptedMarks, ttn, wayBill,
 * marksEngine, service, engine and resources must be set before the buttons are used.
 */
public class EditTtnSendPresenter extends BaseTtnEditor {

    /**
     * True when at least one edited quantity differs from its TTN quantity; it chooses between the
     * full-acceptance and with-difference labels and dialogs.
     */
    private boolean hasDifference = false;

    public EditTtnSendPresenter(
            TtnEditView view,
            Resources resources,
            EngineFacade engine,
            EgaisDocumentActions egaisDocumentActions,
            UtmExchange egaisService,
            SessionState markEngine) {
        super(view, resources, engine, egaisDocumentActions, egaisService, markEngine);
    }

    @Override
    public void setEditable(boolean value) {
        // The accept button has three outcomes. With linking on and value true, the linking prompt
        // opens. Otherwise, with a difference, a comment dialog for acceptance with differences
        // opens. Without a difference, a plain confirm dialog opens and the send carries no
        // reason.
        if (AppSettings.getInstance().isLinkEgaisCommodity() && value) {
            showLinkCommodities();
        } else if (hasDifference) {
            loadTtn();
        } else {
            confirmAccept();
        }
    }

    @Override
    public void setBusy(boolean value) {
        // Rejection always goes through the comment dialog, whatever value is; the entered comment
        // becomes the rejection reason.
        CommentDialog.CommentCallback callback = new CommentDialog.CommentCallback() {
            @Override
            public void onResult(Boolean result, String reason) {
                if (BooleanUtils.isTrue(result)) {
                    sendDocument(reason, WayBillConfirmation.AcceptanceState.REJECTED);
                }
            }
        };
        view.showInputDialog(R.string.egais_edit_ttn_f_do_you_want_to_send_reject_act, callback);

    }

    private void showLinkCommodities() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<SessionState.PaymentDocument> selectedPositions = new ArrayList<>();
                marksEngine.clearDocuments();
                // Positions edited to zero quantity get no linking document. For example, three
                // lines with quantities 2, 0 and 5 produce two documents.
                for (int i = 0; i < positions.size(); i++) {
                    EditTtnItem item = positions.get(i);
                    if (item.getQuantity().signum() == 0) {
                        continue;
                    }
                    selectedPositions.add(createPositionState(item.getPosition()));
                }
                marksEngine.setDocuments(selectedPositions);
                EditTtnSendPresenter.this.view.startActivity2(EgaisLinkCommodityActivity.class);
            }
        };
        AlertDialogObservable.showResourceWithListener(
                R.string.need_link_commodities_to_egais_product,
                listener,
                view.getFragmentManager2())
                .subscribe();

    }

    public void loadTtn() {
        CommentDialog.CommentCallback callback = new CommentDialog.CommentCallback() {
            @Override
            public void onResult(Boolean result, String comment) {
                if (BooleanUtils.isTrue(result)) {
                    sendDocument(comment, WayBillConfirmation.AcceptanceState.ACCEPTED);
                }
            }
        };
        view.showInputDialog(R.string.egais_edit_ttn_f_do_you_want_to_send_accept_with_div_act, callback);
    }

    public void confirmAccept() {
        ConfirmDialog.ConfirmCallback acceptCallback = new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onResult(Boolean result) {
                if (BooleanUtils.isTrue(result)) {
                    // A full acceptance sends a null reason because the confirm dialog collects no
                    // comment.
                    sendDocument(null, WayBillConfirmation.AcceptanceState.ACCEPTED);
                }
            }
        };
        view.showConfirmDialog(R.string.egais_edit_ttn_f_do_you_want_to_send_accept_act, acceptCallback);
    }

    private void sendDocument(final String reason, final WayBillConfirmation.AcceptanceState resolution) {
        // A rejection sends null positions. An acceptance sends the list from buildAcceptItems,
        // which is empty when no quantity differs.
        List<WaybillDocument.WaybillPosition> waybillPositions = null;
        if (resolution == WayBillConfirmation.AcceptanceState.ACCEPTED) {
            waybillPositions = buildAcceptItems();
        }
        final WaybillDocument waybill = new WaybillDocument(
                "1",
                new WaybillDocument.WaybillHeader(
                        resolution,
                        UUID.randomUUID().toString(),
                        new Date(),
                        wayBill.getWbRegId(),
                        reason
                ),
                waybillPositions,
                ttn.getVersion()
        );
        rx.Single.create(new rx.Single.OnSubscribe<Long>() {
            @Override
            public void call(SingleSubscriber<? super Long> subscriber) {
                try {
                    // Sends the document built above; the thread, progress dialog and error
                    // handling follow the same pattern as the accept presenter.
                    final long docId = service.sendDocument(AppSettings.getInstance().getFsrarId(), waybill);
                    subscriber.onSuccess(docId);
                } catch (EgaisException e) {
                    subscriber.onError(e);
                }
            }
        })
                .flatMap(new Func1<Long, rx.Single<Long>>() {
                    @Override
                    public rx.Single<Long> call(Long docId) {
                        rx.Single<Long> result;
                        try {
                            // The sync runs only after a successful send. A failure here fails the
                            // chain even though the waybill was already sent.
                            service.syncAll(ExchangeMonitor.NO_OP);
                            result = rx.Single.just(docId);
                        } catch (ExchangeException2 | EgaisException e) {
                            result = rx.Single.error(e);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ProgressDialogFragment.newInstance()
                                .setMessageResource(R.string.egais_edit_ttn_f_sending_document_to_utm)
                                .showIn(view.getFragmentManager2());
                    }
                })
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        ProgressDialogFragment.dismissExisting(view.getFragmentManager2());
                    }
                })
                .map(new Func1<Long, Pair<Long, List<SalePosition>>>() {
                    @Override
                    public Pair<Long, List<SalePosition>> call(Long aLong) {
                        // One unit, found by ItemLookup for id 1, is given to every sale position
                        // built below.
                        Unit defaultUnit = ItemLookup.findById(1L);
                        List<SalePosition> newItems = new ArrayList<>();
                        for (EditTtnItem presItem : positions) {
                            final CommodityLine ttnPosition = positionStates.get(presItem.getPosition().getIdentity());
                            // A position becomes a sale position only if its edited quantity is
                            // non-zero and positionStates has a line for its identity. Other
                            // positions are skipped without an error.
                            if (presItem.getQuantity().signum() != 0 && ttnPosition != null) {
                                SalePosition salePosition = presItem.toSalePosition(defaultUnit, ttnPosition);
                                newItems.add(salePosition);
                            }
                        }
                        return new Pair<>(aLong, newItems);
                    }
                })
                .flatMap(new Func1<Pair<Long, List<SalePosition>>, rx.Single<Void>>() {
                    @Override
                    public rx.Single<Void> call(Pair<Long, List<SalePosition>> positions) {
                        boolean success = true;
                        // Remains are applied only for acceptance with linking enabled. A
                        // rejection never changes remains.
                        if (AppSettings.getInstance().isLinkEgaisCommodity()
                                && resolution != WayBillConfirmation.AcceptanceState.REJECTED) {
                            // The remains document is titled with the waybill header number.
                            // Clearing marksEngine is handed to applyRemains as an action instead
                            // of being called in onSuccess.
                            final EngineHandle isSuccess = engine.applyRemains(
                                    resources.getString(R.string.based_on_egais_document, waybill.getHeader().getNumber()),
                                    positions.second,
                                    new Action() {
                                        @Override
                                        public void perform() {
                                            marksEngine.clearDocuments();
                                        }
                                    },
                                    positions.first,
                                    new EngineHandle());
                            // success starts true, so a null handle alone makes it false and turns
                            // into an EgaisException shown by onError.
                            success &= isSuccess != null;
                            if (!success) {
                                return rx.Single.error(new EgaisException(
                                        engine.getContext().getString(R.string.cannot_change_remains_based_on_egais_document)
                                ));
                            } else {
                                return rx.Single.just((Void) null);
                            }
                        } else {
                            return rx.Single.just((Void) null);
                        }
                    }
                })
                .subscribe(new SingleSubscriber<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        AlertDialogObservable.showResourceWithListener(
                                R.string.egais_edit_ttn_f_send_successfully,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        EditTtnSendPresenter.this.view.showEmpty();
                                    }
                                },
                                view.getFragmentManager2())
                                .subscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        AlertDialogObservable.showMessage(e.getMessage(), view.getFragmentManager2()).subscribe();
                    }
                });
    }

    private List<WaybillDocument.WaybillPosition> buildAcceptItems() {
        List<WaybillDocument.WaybillPosition> result = new ArrayList<>();
        // First pass: it stops at the first position whose edited quantity differs from the TTN
        // quantity.
        boolean reportQuantity = false;
        for (EditTtnItem editTtnItem : positions) {
            BigDecimal ttnQuantity = editTtnItem.getPosition().getQuantity();
            BigDecimal presQuantity = editTtnItem.getQuantity();
            // compareTo ignores scale, so 5 and 5.000 count as equal quantities, unlike
            // BigDecimal.equals.
            if (presQuantity.compareTo(ttnQuantity) != 0) {
                reportQuantity = true;
                break;
            }
        }
        // When any quantity differs, every position is listed, not just the changed ones. For
        // example, TTN quantities 10 and 5 edited to 10 and 4 give two entries with quantities 10
        // and 4.
        if (reportQuantity) {
            for (EditTtnItem editTtnItem : positions) {
                String identity = editTtnItem.getPosition().getIdentity();
                List<String> presMarks = editTtnItem.getMarks();
                List<String> cleanedMarks = new ArrayList<>();
                // Marks already in acceptedMarks for this identity are dropped. Example: marks
                // A, B, C with B accepted gives A, C. A identity with no entry keeps all its
                // marks.
                for (String presMark : presMarks) {
                    List<String> productAcceptedMarks = acceptedMarks.get(identity);
                    if (productAcceptedMarks == null || !productAcceptedMarks.contains(presMark)) {
                        cleanedMarks.add(presMark);
                    }
                }
                result.add(new WaybillDocument.WaybillPosition(
                        identity,
                        editTtnItem.getPositionTtnInformBReg().getInformBRegId(),
                        editTtnItem.getQuantity(),
                        cleanedMarks
                ));
            }
        }
        return result;
    }

    @Override
    protected void recalculateTotals() {
        // Resetting before the base recalculation means a difference stays set only if
        // onPositionChanged reports it again after this point.
        hasDifference = false;
        super.recalculateTotals();
    }

    @Override
    protected void onPositionChanged(EditTtnItem editTtnItem) {
        // The |= keeps the flag true once any position differs. For example, TTN 10 edited to 8
        // sets it, and a later matching position does not clear it.
        hasDifference |= editTtnItem.getPosition().getQuantity().compareTo(editTtnItem.getQuantity()) != 0;
    }

    @Override
    protected void onTotalsChanged() {
        int acceptButtonText = R.string.egais_edit_ttn_f_button_accept;
        int rejectButtonText = R.string.egais_edit_ttn_f_button_reject;
        int acceptButtonVisibility = View.GONE;
        // Only NEW and ERROR show the accept button, labelled by hasDifference, and switch the
        // reject label to its full form. Every other state hides accept and keeps the plain reject
        // label.
        switch (ttn.getState()) {
            case NEW:
            case ERROR:
                acceptButtonVisibility = View.VISIBLE;
                if (hasDifference) {
                    acceptButtonText = R.string.egais_edit_ttn_f_button_accept_with_difference;
                } else {
                    acceptButtonText = R.string.egais_edit_ttn_f_button_accept_full;
                }
                rejectButtonText = R.string.egais_edit_ttn_f_button_reject_full;
                break;
        }
        view.showPickerDialog(acceptButtonVisibility, acceptButtonText, rejectButtonText);
    }

}
