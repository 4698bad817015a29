/*
 * Presents a received TTN so the user can accept or reject it, sending a TicketDocument to the UTM
 * service with the chosen ConfirmationResult and an optional comment. When the
 * isLinkEgaisCommodity setting is on, the accept and reject buttons first open a prompt that loads
 * linking documents into marksEngine and starts EgaisLinkCommodityActivity. When the setting is
 * off, the buttons go straight to a comment dialog. A confirmed send runs one chain. It sends the
 * ticket, syncs with the service, builds sale positions from the base editor's position maps and,
 * with linking on, applies them as remains through the engine. The chain ends in a success or
 * error dialog.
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
import ru.obvonex.tabletpos.engine.data.EngineHandle;
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.EgaisException;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.egais.dto.TicketDocument;
import ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;
import ru.obvonex.tabletpos.engine.egais2.PricedProductPosition;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.ui.activities.EgaisLinkCommodityActivity;
import ru.obvonex.tabletpos.ui.dialog.CommentDialog;
import ru.obvonex.tabletpos.ui.dialog.ProgressDialogFragment;

import ru.evotor.utils.NumberUtils;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Relies on state held by BaseTtnEditor: ttn, act, wayBill, ttnPositions, rejectedPositions,
 * positionStates, marksEngine, service and engine all come from the base class and must be filled
 * before any button is used.
 */
public class EditTtnAcceptPresenter extends BaseTtnEditor {

    public EditTtnAcceptPresenter(TtnEditView view, Resources resources, EngineFacade engine,
                                  EgaisDocumentActions egaisDocumentActions, UtmExchange service,
                                  SessionState markEngine) {
        super(view, resources, engine, egaisDocumentActions, service, markEngine);
    }

    /**
     * The accept button is shown only while ttn.getState() is NOT_CONFIRMED or
     * ERROR, and stays GONE in every other state. The reject label is passed in every state.
     */
    @Override
    protected void onTotalsChanged() {
        int acceptButtonVisibility = View.GONE;
        switch (ttn.getState()) {
            case NOT_CONFIRMED:
            case ERROR:
                acceptButtonVisibility = View.VISIBLE;
                break;
        }
        view.showPickerDialog(
                acceptButtonVisibility,
                R.string.egais_edit_ttn_f_button_accept,
                R.string.egais_edit_ttn_f_button_reject
        );
    }

    /**
     * Empty on purpose: here per-position edits change nothing on screen, because only the TTN
     * state drives the buttons in onTotalsChanged.
     */
    @Override
    protected void onPositionChanged(EditTtnItem editTtnItem) {

    }

    @Override
    public void setEditable(boolean value) {
        // The accept button arrives here. With linking enabled and value true, the user is sent to
        // link commodities instead of accepting. In every other case, including value false with
        // linking on, the accept comment dialog opens.
        if (AppSettings.getInstance().isLinkEgaisCommodity() && value) {
            loadTtn();
        } else {
            confirmAccept();
        }
    }

    @Override
    public void setBusy(boolean value) {
        // The reject button arrives here and follows the same rule as setEditable. The linking
        // prompt covers every TTN position, not only those in rejectedPositions.
        if (AppSettings.getInstance().isLinkEgaisCommodity() && value) {
            showLinkRemains();
        } else {
            confirmReject();
        }
    }

    private void loadTtn() {
        // Runs only when the user presses the prompt's button. It clears marksEngine before
        // setting the new list, so documents from an earlier linking run are not mixed with these.
        // It builds one document per entry in rejectedPositions.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<SessionState.PaymentDocument> selectedPositions = new ArrayList<>();
                marksEngine.clearDocuments();
                for (EditTtnItem item : rejectedPositions.values()) {
                    selectedPositions.add(createPositionState(item.getPosition()));
                }
                marksEngine.setDocuments(selectedPositions);
                EditTtnAcceptPresenter.this.view.startActivity2(EgaisLinkCommodityActivity.class);
            }
        };
        AlertDialogObservable.showResourceWithListener(
                R.string.need_link_commodities_to_egais_product,
                listener,
                view.getFragmentManager2())
                .subscribe();

    }

    private void showLinkRemains() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<SessionState.PaymentDocument> selectedPositions = new ArrayList<>();
                marksEngine.clearDocuments();
                // Uses every TTN position, matching the REJECTED branch of sendDocument, which
                // also turns all ttnPositions into remain items.
                for (PricedProductPosition item : ttnPositions.values()) {
                    selectedPositions.add(createPositionState(item));
                }
                marksEngine.setDocuments(selectedPositions);
                EditTtnAcceptPresenter.this.view.startActivity2(EgaisLinkCommodityActivity.class);
            }
        };
        AlertDialogObservable.showResourceWithListener(
                R.string.need_link_commodities_to_egais_product,
                listener,
                view.getFragmentManager2())
                .subscribe();
    }

    private void confirmAccept() {
        CommentDialog.CommentCallback acceptCallback = new CommentDialog.CommentCallback() {
            @Override
            public void onResult(Boolean result, String reason) {
                // BooleanUtils.isTrue treats null the same as false, so a cancelled or dismissed
                // dialog sends nothing. The comment text is passed on unchanged as the ticket
                // reason.
                if (BooleanUtils.isTrue(result)) {
                    sendDocument(reason, ConfirmationResult.ACCEPTED);
                }
            }
        };
        view.showInputDialog(R.string.egais_edit_ttn_f_do_you_want_to_accept_waybill_act, acceptCallback);
    }

    private void confirmReject() {
        CommentDialog.CommentCallback rejectCallback = new CommentDialog.CommentCallback() {
            @Override
            public void onResult(Boolean result, String reason) {
                if (BooleanUtils.isTrue(result)) {
                    sendDocument(reason, ConfirmationResult.REJECTED);
                }
            }
        };
        view.showInputDialog(R.string.egais_edit_ttn_f_do_you_want_to_reject_waybill_act, rejectCallback);
    }

    private void sendDocument(String reason, final ConfirmationResult resolution) {
        // Each call builds a new header with a fresh random UUID and the current date, so a
        // repeated send produces a separate ticket rather than a resend of the same one.
        final TicketDocument ticketDocument = new TicketDocument(
                act.getIdentity(),
                new TicketDocument.TicketHeader(
                        resolution,
                        UUID.randomUUID().toString(),
                        new Date(),
                        wayBill.getWbRegId(),
                        reason
                )
        );
        // subscribeOn moves the blocking send and the sync onto a new thread. observeOn then hands
        // the result to the main thread, so the map, the applyRemains step and the subscriber run
        // there. Only EgaisException from the send is routed to onError here.
        rx.Single.create(new rx.Single.OnSubscribe<Long>() {
            @Override
            public void call(SingleSubscriber<? super Long> subscriber) {
                try {
                    final long docId = service.sendDocument(AppSettings.getInstance().getFsrarId(), ticketDocument);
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
                            // The sync runs only after the send succeeded, with no progress
                            // reporting. If it throws, the whole chain fails and the user sees the
                            // error even though the ticket was already sent; docId passes through
                            // unchanged on success.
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
                        // The progress dialog opens when the chain is subscribed, and
                        // doAfterTerminate removes it on both success and error.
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
                        // REJECTED turns every TTN position into a remain item. ACCEPTED uses only
                        // the entries in rejectedPositions, each paired with its positionStates
                        // line by identity.
                        switch (resolution) {
                            case REJECTED:
                                for (PricedProductPosition ttnItem : ttnPositions.values()) {
                                    newItems.add(buildRemainItem(ttnItem, defaultUnit));
                                }
                                break;
                            case ACCEPTED:
                                for (EditTtnItem presItem : rejectedPositions.values()) {
                                    CommodityLine ttnPosition = positionStates.get(presItem.getPosition().getIdentity());
                                    SalePosition salePosition = presItem.toSalePosition(defaultUnit, ttnPosition);
                                    newItems.add(salePosition);
                                }
                                break;
                        }
                        // The pair carries the document id returned by sendDocument forward to
                        // applyRemains alongside the built items.
                        return new Pair<>(aLong, newItems);
                    }
                })
                .flatMap(new Func1<Pair<Long, List<SalePosition>>, rx.Single<Void>>() {
                    @Override
                    public rx.Single<Void> call(Pair<Long, List<SalePosition>> positions) {
                        boolean success = true;
                        // Remains change only when linking is enabled; otherwise the chain
                        // succeeds without touching the engine. A null handle from applyRemains is
                        // turned into an EgaisException with a localized message, which reaches
                        // onError.
                        if (AppSettings.getInstance().isLinkEgaisCommodity()) {
                            final EngineHandle result = engine.applyRemains(
                                    "",
                                    positions.second,
                                    null,
                                    positions.first,
                                    new EngineHandle());
                            // success starts true, so this leaves it equal to result != null.
                            success &= result != null;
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
                                        EditTtnAcceptPresenter.this.view.showEmpty();
                                    }
                                },
                                view.getFragmentManager2())
                                .subscribe();
                        // The linking documents are cleared only after success. After an error
                        // they stay in marksEngine, so a retry still sees them.
                        marksEngine.clearDocuments();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The error is both reported to the crash log and shown to the user as its
                        // message text.
                        Crashlytics.logException(e);
                        AlertDialogObservable.showMessage(e.getMessage(), view.getFragmentManager2()).subscribe();
                    }
                });

    }

    /**
     * Requires a positionStates line for the item's identity, because its quantity, identity
     * and name are read directly. The TTN price fills both price arguments, and an unparsable
     * product version code falls back to 0.
     */
    private SalePosition buildRemainItem(PricedProductPosition ttnItem, Unit defaultUnit) {
        ProductInfo info = ttnItem.getProductInfo();
        final CommodityLine commodity = positionStates.get(ttnItem.getIdentity());
        return new SalePosition(
                -1,
                commodity.getQuantity(),
                commodity.getIdentity(),
                commodity.getName(),
                defaultUnit,
                ttnItem.getPrice(),
                ttnItem.getPrice(),
                ttnItem.getQuantity(),
                null, null,
                BigDecimal.ZERO,
                NumberUtils.parseDecimal(info.getAlcVolume()),
                NumberUtils.parseLong(info.getProductVersionCode(), 0L),
                NumberUtils.parseDecimal(info.getCapacity())
        );
    }
}
