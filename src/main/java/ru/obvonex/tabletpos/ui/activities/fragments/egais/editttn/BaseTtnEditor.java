/*
 * Loads one EGAIS waybill through the repository, together with its positions, marks and any
 * finished acceptance act, and turns them into editable EditTtnItem rows. It keeps the quantity
 * and price totals on the TtnEditView in step with user edits. loadTtnData drives loading: loadTtn
 * fetches the waybill, its extended document, its measurements and the act, then picks
 * bindPositions or bindPositionsWithMarks, and syncPositionStates attaches commodity data from the
 * marks session or the catalog. The shared maps are all keyed by a position's getIdentity value.
 * Each edit method changes an item, calls recalculateTotals and redraws; recalculateTotals calls
 * the subclass hooks onPositionChanged and onTotalsChanged, and setEditable and setBusy are left
 * to subclasses.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.obvonex.common.CollectionUtils;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.dialog.AlertDialogObservable;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.egais2.ExtendedDocument;
import ru.obvonex.tabletpos.engine.egais2.MarkBarcodePosition;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition;
import ru.obvonex.tabletpos.engine.egais2.ParcelableRecord;
import ru.obvonex.tabletpos.engine.egais2.PricedProductPosition;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.ProductItem2;
import ru.obvonex.tabletpos.engine.egais2.WayBill;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;
import ru.obvonex.tabletpos.ui.activities.egais.EgaisEditWayBillActPositionMarksActivity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.StringUtils;
import rx.functions.Func1;

public abstract class BaseTtnEditor implements TtnEditor {
    protected TtnEditView view;
    protected final EngineFacade engine;
    protected final EgaisDocumentActions repository;
    protected final UtmExchange service;
    protected Resources resources;
    /**
     * Sending organization, looked up only when the waybill has a shipper id; refreshView shows
     * "-" while it is null.
     */
    private Client shipper;
    /**
     * Null until loadTtn finds the waybill; canEdit reads its state directly, so it must run after
     * a successful load.
     */
    protected WayBill ttn;
    protected SessionState marksEngine;
    /**
     * Found by the waybill id; its id keys the measurements and its WbRegId finds the act. When it
     * is null, loading stops and no rows are bound.
     */
    protected ExtendedDocument wayBill;
    /**
     * Latest act in status FINISH or PROCESSED, or null when there is none. Its scope picks the
     * binding path, its state marks a rejection, and refreshView shows its note.
     */
    protected WayBillConfirmation act;

    /**
     * Состояние товарных позиций накладной {@link #ttn}.
     */
    protected Map<String, CommodityLine> positionStates = new HashMap<>();
    /**
     * Rows shown in the view. loadTtnData treats an empty list as not yet loaded, so a waybill
     * that bound no rows is fetched again on every call.
     */
    protected List<EditTtnItem> positions = new ArrayList<>();
    /**
     * Keyed by the position's getIdentity() value, the same key used by the maps below and by
     * setAcceptedMarks.
     */
    protected Map<String, List<String>> acceptedMarks = new HashMap<>();
    /**
     * Quantities not accepted, keyed by getIdentity(). Filled only while binding positions on
     * load.
     */
    protected Map<String, EditTtnItem> rejectedPositions = new HashMap<>();
    /**
     * Keyed by getIdentity(). syncPositionStates walks this map, so it is empty until a
     * waybill has been bound.
     */
    protected Map<String, PricedProductPosition> ttnPositions = new HashMap<>();

    /**
     * Only stores the collaborators; nothing is loaded until loadTtnData runs.
     */
    public BaseTtnEditor(TtnEditView view, Resources resources, EngineFacade engine, EgaisDocumentActions repository,
                         UtmExchange service, SessionState marksEngine) {
        this.view = view;
        this.engine = engine;
        this.repository = repository;
        this.service = service;
        this.resources = resources;
        this.marksEngine = marksEngine;
    }

    /**
     * Показть окно с информацией об ВГП.
     */
    @Override public void showPositionInfo(EditTtnItem item) {
        // Producer organization of the product, resolved by producer id for the dialog text.
        Client org = repository.findOrgInfoById(item.getPosition().getProductInfo().getProducerId());

        // The arguments follow the placeholder order of the template: quantity is formatted with
        // zero decimals and price as grouped cents. The returned observable is subscribed with no
        // handlers, so its result is ignored.
        AlertDialogObservable.showMessage(
                resources.getString(
                        R.string.egais_edit_ttn_f_position_info_template,
                        ProductInfo.Companion.formatDisplayName(item.getPosition().getProductInfo()),
                        item.getPosition().getProductInfo().getAlcCode(),
                        MoneyFormatter.formatDecimal(item.getPosition().getQuantity(), 0),
                        MoneyFormatter.formatGroupedCents(item.getPosition().getPrice()),
                        item.getPosition().getInformARegId(),
                        item.getPositionTtnInformBReg().getInformBRegId(),
                        Client.companion.displayName(org),
                        StringUtils.orDash(item.getPosition().getProductInfo().getCapacity()),
                        StringUtils.orDash(item.getPosition().getParty())
                ), view.getFragmentManager2()).subscribe();
    }

    /**
     * Подтверждение приёмки позиции.
     */
    @Override public void acceptPosition(EditTtnItem item) {
        // Only flags the row as accepted and redraws; the quantity stays as it is and the totals
        // are not recalculated.
        item.setSelected(true);
        view.redraw();
    }

    /**
     * Старт активити для ввода КМ вручную или с помощью сканера.
     * @param sessionId идентификатор сессии
     */
    @Override
    public void startMarksActivity(final String sessionId , final String alcoCode, final EditTtnItem position, final Fragment fragment) {
        // The marks screen opens only when the integer part of the waybill quantity equals the
        // number of marks. For example, quantity 6 with 6 marks opens it, while 6 with 0 marks
        // shows the row for manual entry; intValue drops fractions, so 2.5 compares as 2.
        if (position.getPosition().getQuantity().intValue() == position.getMarks().size()) {

            Intent marksIntent = new Intent(fragment.getContext(), EgaisEditWayBillActPositionMarksActivity.class);

            marksIntent.putExtra("EXTRA_NAME", alcoCode);
            marksIntent.putExtra("EXTRA_CAPTION", fragment.getContext().getString(R.string.edit_egais_marks_a_caption_way_bill_act));
            marksIntent.putExtra("EXTRA_EMPTY_LIST_TITLE", fragment.getContext().getString(R.string.edit_egais_marks_a_scan_marks_accept));
            marksIntent.putExtra("EXTRA_BUTTON_ACCEPT_TEXT", fragment.getContext().getString(R.string.edit_egais_marks_a_accept));
            marksIntent.putStringArrayListExtra("EXTRA_TTN_MARKS", new ArrayList<>(position.getMarks()));
            marksIntent.putExtra("EXTRA_ENABLE_ACCEPT_EMPTY_MARKS",true);
            marksIntent.putExtra("EXTRA_ALCO_CODE", position.getPosition().getProductInfo().getAlcCode());

            // Marks accepted earlier for this row, looked up by identity; when there are none, a
            // null extra is sent and the screen starts empty.
            List<String> ac = acceptedMarks.get(position.getPosition().getIdentity());

            marksIntent.putStringArrayListExtra("EXTRA_IN_ACCEPTED_MARKS", ac != null ? new ArrayList<>(ac) : null);
            // Carries the session id, not the position identity.
            marksIntent.putExtra("EXTRA_IDENTITY", sessionId);

            // The result comes back to the fragment under request code 10001.
            fragment.startActivityForResult(marksIntent, 10001);
        } else {
            view.showPosition(position);
        }
    }

    /**
     * Отображение на экране позиции с новым значением количества.
     * @param position позиция
     * @param quantity количество
     */
    @Override
    public void setPositionAmount(EditTtnItem position, BigDecimal quantity) {
        // An explicit amount also flags the row as selected before the totals are rebuilt.
        position.setQuantity(quantity);
        position.setSelected(true);
        recalculateTotals();
        view.redraw();
    }

    /** Сброс количества позиции на значение в накладной. */
    @Override
    public void resetPosition(EditTtnItem position) {
        // Restores only the waybill quantity and the selection; marks stored in acceptedMarks for
        // this row stay.
        position.setQuantity(position.getPosition().getQuantity());
        position.setSelected(false);
        recalculateTotals();
        view.redraw();
    }

    @Override
    public boolean canEdit() {
        // Only a waybill in state NEW or ERROR can be edited.
        return ttn.getState() == WayBill.WayBillState.NEW || ttn.getState() == WayBill.WayBillState.ERROR;
    }

    @Override
    public void loadTtnData() {
        // A fresh load, preceded by a reset of the marks session, happens only while no rows
        // exist. Later calls keep the rows and the session and only resync commodity states.
        if (positions.isEmpty()) {
            marksEngine.reset();
            loadTtn();
        }
        syncPositionStates();
    }

    /** Отображение UI. */
    @Override
    public void refreshView() {
        // The list is shown even without a waybill, in which case nothing was bound and it is
        // empty.
        view.showPositions(positions);
        if (ttn != null) {
            view.showCaption(resources.getString(R.string.egais_edit_ttn_f_caption_template, ttn.getNumber()));
            view.showShipper(shipper == null ? "-" : shipper.getFullName());
            recalculateTotals();
            // Status text is shown only when the state differs from NEW.
            if (ttn.getState() != WayBill.WayBillState.NEW) {
                view.showStatus(ttn.getState().toString());
            }

            // A notice appears only for an act with a non-empty note.
            if (act != null && act.getNote() != null && !act.getNote().isEmpty()) {
                view.showNotice(act.getNote());
            }

        } else {
            view.showEmpty();
        }
    }

    /** Пересчёт итогов. */
    protected void recalculateTotals() {
        // Quantity adds up the row quantities; price adds each row's quantity times unit price,
        // rounded per row. For example, 2 × 150.00 and 3 × 99.90 give quantity 5 and price 599.70.
        BigDecimal totalQuantity = BigDecimal.ZERO;
        BigDecimal totalPrice = BigDecimal.ZERO;
        for (EditTtnItem position : positions) {
            totalQuantity = QuantityMath.addQuantity(totalQuantity, position.getQuantity());
            totalPrice = MoneyMath.add(totalPrice, MoneyMath.multiplyRounded(position.getQuantity(), position.getPosition().getPrice()));

            // The hook runs for every row on each recalculation, not just for the edited one.
            onPositionChanged(position);
        }
        view.showTotal(totalQuantity);
        view.showAcceptedTotal(totalPrice);
        // The subclass totals hook runs after the view already shows the new sums.
        onTotalsChanged();
    }

    private void loadTtn() {
        // Without a waybill, the view shows its empty state and every other field stays unset.
        ttn = repository.getWayBill(view.getTtnId());
        if (ttn == null) {
            view.showEmpty();
            return;
        }
        // Returning below leaves shipper, act and rows unset.
        wayBill = repository.findActByLongId(ttn.getId());

        if (wayBill == null) {
            return;
        }

        if(ttn.getShipperId() != null){
            shipper = repository.findOrgInfoById(ttn.getShipperId());
        }

        // This local list shadows the ttnPositions field, which the bind methods fill through
        // this.
        List<PricedProductPosition> ttnPositions = repository.getPositions(ttn.getId());
        List<ParcelableRecord> measurements = repository.getMeasurements(wayBill.getId());

        // Индексируем записи по ключу позиции.
        Map<String, ParcelableRecord> indexedMeasurements = new HashMap<>();
        // A later measurement with the same identity replaces an earlier one.
        for (ParcelableRecord measurement : measurements) {
            indexedMeasurements.put(measurement.getIdentity(), measurement);
        }

        // Ищем акт приёмки
        act = repository.findBillAct(wayBill.getWbRegId(),
                ExchangeDocument.Status.FINISH,
                ExchangeDocument.Status.PROCESSED);

        // An act whose scope is not FULL is matched position by position against the waybill; no
        // act, or a FULL act, binds straight from the waybill.
        if (act != null && act.getScope() != WayBillConfirmation.AcceptanceScope.FULL) {
            bindPositionsWithMarks(ttnPositions, indexedMeasurements);
        } else {
            bindPositions(ttnPositions, indexedMeasurements);
        }
    }

    /** Привязывает позиции товаров ТТН. */
    private void bindPositions(List<PricedProductPosition> ttnPositions, Map<String, ParcelableRecord> indexedMeasurements) {
        for (PricedProductPosition position : ttnPositions) {
            // Mark strings of the waybill position, handed to the row.
            List<String> marks = CollectionUtils.map(repository.getMarkRecords(position.getId()),
                    new Func1<MarkedPosition, String>() {
                        @Override
                        public String call(MarkedPosition record) {
                            return record.getMark();
                        }
                    });
            ParcelableRecord measurement = indexedMeasurements.get(position.getIdentity());
            // Защита от отсутствия измерений.
            if (measurement == null) {
                // Rows without a measurement are left out of both positions and ttnPositions, so
                // syncPositionStates skips them too.
                continue;
            }
            // The row counts as accepted whenever an act exists. It starts at zero when the act
            // was rejected, otherwise at the full waybill quantity.
            positions.add(new EditTtnItem(position, measurement, act != null,
                    act != null && act.getState() == WayBillConfirmation.AcceptanceState.REJECTED
                            ? BigDecimal.ZERO : position.getQuantity(), marks));

            // A twin row holding the full quantity, kept only as the rejected amount of a rejected
            // act. A rejected position of 12 shows 0 and records 12 here.
            EditTtnItem position1 = new EditTtnItem(position, measurement, act != null, position.getQuantity(), marks);

            if ((act != null && act.getState() == WayBillConfirmation.AcceptanceState.REJECTED)) {
                rejectedPositions.put(position.getIdentity(), position1);
            }

            this.ttnPositions.put(position.getIdentity(), position);
        }
    }

    /** Привязывает позиции товаров ТТН с учётом позиций акта приёмки. */
    private void bindPositionsWithMarks(List<PricedProductPosition> ttnPositions, Map<String, ParcelableRecord> indexedMeasurements) {
        // Positions listed in the acceptance act.
        List<ProductItem2> wbCafePositions = repository.getActPositions(act.getId());

        Map<String, ProductItem2> indexedPositions = new HashMap<>();
        // A later act position with the same identity replaces an earlier one.
        for (ProductItem2 position : wbCafePositions) {
            // Act positions are keyed by getProductName and matched against the waybill's
            // getIdentity values.
            indexedPositions.put(position.getIdentity(), position);
        }

        for (PricedProductPosition ttnPosition : ttnPositions) {
            ProductItem2 position = indexedPositions.get(ttnPosition.getIdentity());
            ParcelableRecord measurement = indexedMeasurements.get(ttnPosition.getIdentity());
            // Защита от отсутствия измерений.
            if (measurement == null) {
                continue;
            }
            BigDecimal kQuantity;
            // Not-accepted quantity: the waybill quantity minus the act quantity when the act
            // lists the position and the waybill is not REJECTED, e.g. 10 − 7 = 3. Otherwise it is
            // the whole waybill quantity, e.g. 10.
            if (position != null && ttn.getState() != WayBill.WayBillState.REJECTED) {
                kQuantity = QuantityMath.subtractQuantity(ttnPosition.getQuantity(), position.getQuantity());
            } else {
                kQuantity = ttnPosition.getQuantity();
            }

            List<String> marks = CollectionUtils.map(repository.getMarkRecords(ttnPosition.getId()),
                    new Func1<MarkedPosition, String>() {
                        @Override
                        public String call(MarkedPosition record) {
                            return record.getMark();
                        }
                    });

            // Only positions listed in the act become rows. A waybill position missing from the
            // act gets no row, though its full quantity still lands in rejectedPositions.
            if (position != null) {
                List<String> cafeMarks = CollectionUtils.map(repository.getActMarkRecords(position.getId()),
                        new Func1<MarkBarcodePosition, String>() {
                            @Override
                            public String call(MarkBarcodePosition record) {
                                return record.getMark();
                            }
                        });

                // The shown quantity is the act's quantity, or zero for a REJECTED waybill.
                positions.add(new EditTtnItem(ttnPosition, measurement, true,
                        ttn.getState() != WayBill.WayBillState.REJECTED ? position.getQuantity() : BigDecimal.ZERO, marks));

                // Stores the waybill's marks, filtered by whether each one also appears among the
                // act's marks.
                acceptedMarks.put(ttnPosition.getIdentity(), CollectionUtils.reject(marks, new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !cafeMarks.contains(s);
                    }
                }));
            }

            // Any non-zero remainder is recorded, including a negative one when the act lists more
            // than the waybill.
            if (kQuantity.signum() != 0) {
                rejectedPositions.put(ttnPosition.getIdentity(), new EditTtnItem(ttnPosition, measurement, true, kQuantity, marks));
            }

            // Registered even without an act position, so the commodity sync covers every measured
            // position.
            this.ttnPositions.put(ttnPosition.getIdentity(), ttnPosition);
        }
    }

    /**
     * Синхронизация состояний товарных позиций данного редактора с
     * позициями сессии.
     */
    protected void syncPositionStates() {
        // Session documents, keyed by the same identity strings as the maps here.
        Map<String, SessionState.PaymentDocument> engineDocs = marksEngine.getDocuments();

        // Если документов в сессии нет, ищем товар в БД.
        if (engineDocs.isEmpty()) {
            // The catalog lookup by alc code fills only states that are missing or have no
            // identity; a position with no catalog match gets no entry.
            for (PricedProductPosition ttnPosition : ttnPositions.values()) {
                CommodityLine commodityLine = positionStates.get(ttnPosition.getIdentity());
                if (commodityLine == null || commodityLine.getIdentity() == null) {
                    Commodity commodity = repository.findCommodityByAlcCode(ttnPosition.getProductInfo().getAlcCode());
                    if (commodity != null) {
                        positionStates.put(ttnPosition.getIdentity(), new CommodityLine(commodity));
                    }
                }
            }
            // Иначе, берём состояние товарных позиций из сессии.
        } else {
            // Session documents overwrite states under their keys; null documents are skipped, and
            // no entry is ever removed.
            for (Map.Entry<String, SessionState.PaymentDocument> e : engineDocs.entrySet()) {
                SessionState.PaymentDocument sessionDoc = e.getValue();
                if (sessionDoc != null) {
                    CommodityLine state = new CommodityLine(sessionDoc.getArticul(), sessionDoc.getDescription(), sessionDoc.getUnit());
                    positionStates.put(e.getKey(), state);
                }
            }
        }
    }

    /**
     * Создание объекта типа {@link SessionState.PaymentDocument} с параметрами,
     * привязанными к данной товарной позиции.
     * @param ttn позиция
     * @return созданное состояние
     */
    protected SessionState.PaymentDocument createPositionState(PricedProductPosition ttn) {
        // Commodity fields come from positionStates and are null when the position has no state
        // yet, so this should follow syncPositionStates.
        CommodityLine state = positionStates.get(ttn.getIdentity());

        ProductInfo products = ttn.getProductInfo();
        return new SessionState.PaymentDocument(
                ttn.getIdentity(),
                state == null ? null : state.getIdentity(),
                state == null ? null : state.getName(),
                state == null ? null : state.getQuantity(),
                products.getProductVersionCode(),
                products.getFullName(),
                products.getAlcCode(),
                products.getCapacity(),
                products.getAlcVolume()
        );
    }

    /**
     * Called at the end of every recalculateTotals.
     */
    protected abstract void onTotalsChanged();

    /**
     * Called once per row during every recalculateTotals.
     */
    protected abstract void onPositionChanged(EditTtnItem position);

    /**
     * Установить список подтвержденных кодов маркировки
     */
    @Override
    public void setAcceptedMarks(String alcoCode, List<String> marks) {
        EditTtnItem item = null;
        // A linear scan that compares the alcoCode argument with each row's identity; if several
        // rows match, the last one wins.
        for (EditTtnItem position : positions) {
            if (alcoCode.equals(position.getPosition().getIdentity())) {
                item = position;
            }
        }
        if (item != null) {
            // The accepted quantity becomes the count of marks, e.g. 4 marks give 4, and the list
            // is kept under alcoCode for the next marks screen.
            item.setQuantity(new BigDecimal(marks.size()));
            item.setSelected(true);
            acceptedMarks.put(alcoCode, marks);
        }
        // Totals are rebuilt and the view redrawn even when no row matched.
        recalculateTotals();
        view.redraw();
    }
}
