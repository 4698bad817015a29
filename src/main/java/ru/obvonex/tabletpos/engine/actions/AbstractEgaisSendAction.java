/*
 * Sends the current receipt's marked alcohol bottles to EGAIS through UtmExchange as one
 * InformBXml cheque. execute fills the cheque header from the engine's session state and the
 * subclass timestamp, and refuses to send when the filled cheque has an empty getKassa(). It then
 * adds one bottle per marked position, priced as the position price times the subclass amount. A
 * sent cheque is kept in the session as the marked slip; subclasses choose the texts, the sign of
 * the amount and the timestamp.
 */
package ru.obvonex.tabletpos.engine.actions;

import java.math.BigDecimal;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.egais.EgaisException;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.egais2.InformBXml;
import ru.obvonex.tabletpos.ui.activities.fragments.FragmentComponent;

public abstract class AbstractEgaisSendAction extends AsyncAction {

    /**
     * Signed multipliers for bottle prices; subclasses return one of them from getAmount to set
     * the sign of every bottle line.
     */
    protected static final BigDecimal ONE = new BigDecimal("1");
    protected static final BigDecimal MINUS_ONE = new BigDecimal("-1");

    public AbstractEgaisSendAction(FragmentComponent activity) {
        super(activity);
    }

    @Override
    protected void configureScreen() {
        showInProgress(
                getNameRes(),
                getStateRes(),
                R.drawable.pic_send_to_egais
        );
    }

    @Override
    protected boolean execute() {
        boolean result = false;

        UtmExchange utm = new UtmExchange(activity.getContext(), egais);

        InformBXml cheque = new InformBXml();
        InformBXml eklCheque = UtmExchange.endpoints.fillCheque(
                cheque,
                engine.isSessionOpen(),
                engine.getSessionNumber(),
                getTimestamp()
        );

        // A null cheque from fillCheque also lands here, so nothing is sent without a kassa value.
        if (!hasFprintSn(eklCheque)) {
            dataStore.setActionError(engine.getContext().getString(
                    R.string.action_send_receipt_to_egais_error_no_fprint_sn));
        } else {
            addMarkedLines(eklCheque);

            try {
                utm.sendCheque(eklCheque);
                saveReceipt(eklCheque);
                result = true;
            } catch (EgaisException e) {
                dataStore.setActionError(e.getMessage());
            }
        }

        return result;
    }

    private boolean hasFprintSn(InformBXml eklCheque) {
        return eklCheque != null && eklCheque.getKassa() != null && !eklCheque.getKassa().isEmpty();
    }

    protected abstract int getNameRes();

    protected abstract int getStateRes();

    @Override
    protected boolean updateTotals() {
        // True when alcohol control is not set to USE_UTM, or when the receipt has no marked
        // alcohol positions.
        return AppSettings.getInstance().getAlcoholControlType() != AlcoholControlType.USE_UTM ||
                !hasMarkedAlcohol();
    }

    private void addMarkedLines(InformBXml cheque) {
        BigDecimal amount = getAmount();
        for (SalePosition position : currentOrder()) {
            if (position.getPositionType() == CommodityType.ALCOHOL_MARKED) {
                // Price times amount, rounded by MoneyMath: a price of 150.00 with MINUS_ONE gives
                // -150.00.
                cheque.addBottle(
                        MoneyMath.multiplyRounded(position.getPrice(), amount),
                        position.getBarcode(),
                        position.getMark()
                );
            }
        }
    }

    private void saveReceipt(InformBXml cheque) {
        dataStore.setMarkedSlip(cheque);
    }

    protected abstract BigDecimal getAmount();

    protected abstract long getTimestamp();

}
