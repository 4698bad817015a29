/*
 * Handles a list of opened-tare shift records as a Single that succeeds once every record is
 * processed. When the alcohol control type is USE_UTM, each record in NEW state is routed by
 * commodity type. Marked alcohol goes to UTM as a cheque, unmarked alcohol is registered locally,
 * and any other type fails. Each record that gets through is then passed to processOpenTare, as is
 * every record when UTM is off or the record is not NEW. After the loop a beer-sending sync starts
 * and onSuccess fires. The first failure ends the loop with onError, and records before it stay
 * processed.
 */
package ru.obvonex.tabletpos.engine.dialog;

import android.content.Context;

import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.egais.EgaisException;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.egais2.InformBXml;
import ru.obvonex.tabletpos.engine.report.record.ShiftRecord;

import rx.Single;
import rx.SingleSubscriber;

public class OpenTareSender implements Single.OnSubscribe<Void> {

    private final List<ShiftRecord> tares;
    private final UtmExchange egaisUtm;
    private final EngineFacade storage;
    private final Context context;

    private OpenTareSender(List<ShiftRecord> tares,
                           UtmExchange egaisUtm,
                           EngineFacade storage,
                           Context context) {
        this.tares = tares;
        this.egaisUtm = egaisUtm;
        this.storage = storage;
        this.context = context;
    }

    public static Single<Void> create(List<ShiftRecord> tares,
                                                               UtmExchange egaisUtm,
                                                               EngineFacade storage,
                                                               Context context) {
        return Single.create(new OpenTareSender(tares, egaisUtm, storage, context));
    }

    @Override public void call(SingleSubscriber<? super Void> subscriber) {
        // Read once before the loop, so every record in one run uses the same mode.
        boolean egaisOn = AppSettings.getInstance().getAlcoholControlType() == AlcoholControlType.USE_UTM;
        for (ShiftRecord tare : tares) {
            // Records not in NEW state skip the UTM step but still reach processOpenTare below.
            if (tare.state == DocumentState.NEW) {
                if (egaisOn) {
                    try {
                        if (tare.type == CommodityType.ALCOHOL_MARKED) {
                            sendViaUtm(tare);
                        } else {
                            if (tare.type == CommodityType.ALCOHOL_NOT_MARKED) {
                                saveWithoutUtm(tare);
                            } else {
                                // Non-alcohol types are rejected only when UTM is on; this
                                // exception is caught just below like any other EgaisException.
                                throw new EgaisException(context.getString(R.string.open_tare_a_open_tare_only_alcohol));
                            }
                        }
                    } catch (EgaisException ex) {
                        // An EGAIS failure becomes a SendTareException whose localized text
                        // combines the document number and the original message.
                        subscriber.onError(new SendTareException(context.getString(R.string.open_tare_a_send_to_egais_error,
                                tare.documentNumber,
                                ex.getMessage())));
                        // Returning here skips processOpenTare for this record and all later ones,
                        // and no sync is started.
                        return;
                    } catch (Throwable e) {
                        // Any other throwable, including a runtime error from storage or UTM, is
                        // passed on unchanged.
                        subscriber.onError(e);
                        return;
                    }
                }
            }
            storage.processOpenTare(tare.documentNumber);
        }
        // Reached only when no record failed, so the sync starts after all of them are processed.
        UtmSyncService.Companion.startSendBeer(context);
        subscriber.onSuccess((Void) null);
    }

    private void sendViaUtm(ShiftRecord tare) throws EgaisException {
        InformBXml cheque = new InformBXml();
        // The prepared result replaces the fresh InformBXml. storage.nextNumber() is called once for
        // each tare that is sent.
        cheque = UtmExchange.endpoints.fillCheque(cheque,
                storage.isSessionOpen(),
                storage.getSessionNumber(),
                storage.nextNumber());
        // One bottle for each cheque: each marked tare is sent as its own cheque.
        cheque.addBottle(tare.price, tare.barcode, tare.mark);
        egaisUtm.sendCheque(cheque);
    }

    private void saveWithoutUtm(ShiftRecord tare) throws EgaisException {
        // Registers a quantity of 1 under the tare's code, with no UTM call.
        storage.registerOpenedTare(tare.code, 1);
    }


    /**
     * Carries only a message, which call builds from the document number and the EGAIS error text.
     */
    public static final class SendTareException extends Exception  {

        public SendTareException(String message) {
            super(message);
        }

    }

}
