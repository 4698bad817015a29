/*
 * Provides the form for creating or editing a single non-group commodity, adding price, cost
 * price, measure unit, barcodes, EGAIS alcohol codes and alcohol attributes to the abstract base
 * form. A new commodity is filled by initNewCommodity from the values that loadIntentArgs reads
 * out of the activity intent. An existing one is filled by showPosition, which also records the
 * original code arrays. The scan flow goes from scanCallback to a mark or barcode scanner, returns
 * through onFragmentResult, and ends in fetchCommodityInfo, which queries integrationClient and
 * merges the reply into the form. hasChanges and showChangedFieldWarnings compare the form against
 * the same baselines, and buildCommodity writes the form back into a Commodity.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.async.NetworkTask;
import ru.obvonex.tabletpos.engine.callbacks.Action;
import ru.obvonex.tabletpos.engine.integration.alcohol.AlcoholProduct;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.exception.AppException;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.activities.EditBarcodesActivity;
import ru.obvonex.tabletpos.ui.activities.EditCommodityActivity;
import ru.obvonex.tabletpos.ui.activities.EditEgaisAlcoCodesActivity;
import ru.obvonex.tabletpos.ui.activities.ScanBarcodeActivity;
import ru.obvonex.tabletpos.ui.activities.ScanMarkActivity;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemCursorDialog;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.evotor.utils.NumberUtils;

public class EditCommodityFragment extends AbstractEditCommodityFragment {
    /**
     * Measure unit id taken from the intent; initNewCommodity treats -1 as "no id given" and then
     * falls back to measureName.
     */
    private long measureId;
    /**
     * Baseline kind code for a new commodity, and the fallback that parseLong returns when the
     * kind code text cannot be parsed; initNewCommodity replaces the initial 0 with the intent
     * value.
     */
    private Long alcoholProductKind = 0L;
    /**
     * Baseline alcohol strength for a new commodity, set in initNewCommodity (intent value or
     * zero) and compared in hasChanges.
     */
    private BigDecimal alcoholByVolume;
    /**
     * Baseline tare volume for a new commodity, set in initNewCommodity (intent value or zero) and
     * compared in hasChanges.
     */
    private BigDecimal tareVolume;
    private String measureName;
    private Long initialAlcoholProductKind;
    private BigDecimal initialAlcoholByVolume;
    private BigDecimal initialTareVolume;
    /**
     * Set from the intent; while true, reset starts the scan flow for a new commodity.
     * onDestroyView clears it.
     */
    private boolean autoScan;
    private String initialBarcode;
    private String initialEgaisCode;
    /**
     * When present, its code and non-null price take precedence over initialBarcode and
     * initialPrice in initNewCommodity.
     */
    private ProductInfo prefillInfo;

    /**
     * Baseline sale price for a new commodity; hasChanges compares the price field against it when
     * there is no originalCommodity.
     */
    private BigDecimal price;
    /**
     * Snapshot taken when the form is filled. barcodes is only ever replaced by new arrays (clone
     * or ArrayUtils.add), so this reference keeps its first content and Arrays.equals can detect
     * edits.
     */
    private String[] originalBarcodes;
    private String[] barcodes;
    private String[] egaisAlcoCodes;
    private String[] originalEgaisCodes;
    private Unit measure;
    /**
     * Unit chosen in initNewCommodity; the baseline for the measure comparison when no
     * originalCommodity exists.
     */
    private Unit defaultMeasure;
    private BigDecimal initialPrice;
    /**
     * Dispatches on commodityType: unmarked goods start with a barcode and marked alcohol starts
     * with a mark. Any other type falls through the switch and does nothing.
     */
    private final Action scanCallback = new Action() {
        @Override
        public void perform() {
            switch (commodityType) {
                case NORMAL:
                case ALCOHOL_NOT_MARKED:
                    fetchOrScanBarcode();
                    break;
                case ALCOHOL_MARKED:
                    fetchOrScanMark();
                    break;
            }
        }
    };

    public static EditCommodityFragment newInstance() {
        return new EditCommodityFragment();
    }

    /**
     * Without an intent type the user picks the type first, then the callback runs.
     */
    private void startScanFlow() {
        // With no type fixed by the intent, scanning must wait until the user has picked a type,
        // because scanCallback branches on commodityType.
        if (intentType == null) {
            pickCommodityType(scanCallback);
        } else {
            scanCallback.perform();
        }
    }

    /**
     * Запускает сканирование марки, если кодов ЕГАИС ещё нет, иначе переходит к штрихкоду.
     */
    private void fetchOrScanMark() {
        // Together with fetchOrScanBarcode this forms a chain: missing mark, then missing barcode,
        // then lookup. After a mark scan, onFragmentResult re-enters the chain at
        // fetchOrScanBarcode.
        if (egaisAlcoCodes == null || egaisAlcoCodes.length == 0) {
            startScanMark();
        } else {
            fetchOrScanBarcode();
        }
    }

    /**
     * Scans a barcode only when none is held. Otherwise it goes straight to the remote lookup with
     * the codes already present.
     */
    private void fetchOrScanBarcode() {
        if (barcodes == null || barcodes.length == 0) {
            startScanBarcode();
        } else {
            fetchCommodityInfo();
        }
    }

    /**
     * Queries with the newest code of each kind, which is the last element because addBarcode and
     * addEgaisCode append. For example, barcodes {"A","B"} sends "B". The lookup is skipped
     * silently when there is no network or both codes are null.
     */
    private void fetchCommodityInfo() {
        final String egaisCode = lastCode(egaisAlcoCodes);
        final String barcode = lastCode(barcodes);
        if (isNetworkAvailable() && (egaisCode != null || barcode != null)) {
            // The codes are captured as final locals, so the task works with the values current
            // when it was created. The result of doWork reaches onResult as Object and is cast
            // back to AlcoholProduct.
            new NetworkTask(getContext()) {
                @Override
                public Object doWork() throws IOException, AppException {
                    return loadAlcoholProduct();
                }

                @Override
                public void onResult(Object result) {
                    applyAlcoholProduct((AlcoholProduct) result);
                }

                public AlcoholProduct loadAlcoholProduct() throws IOException, AppException {
                    return integrationClient.getCommodity(egaisCode, barcode);
                }

                public void applyAlcoholProduct(AlcoholProduct result) {
                    // The outer instance must be named explicitly. An unqualified call would
                    // resolve to this inner method of the same name and recurse without end.
                    EditCommodityFragment.this.applyAlcoholProduct(result);
                }

                @Override
                public void showError(String msg) {
                    new InfoMessageDialog(context, msg, null, true).show();
                }
            }.execute();
        }
    }

    /**
     * Each attribute from the remote product is applied only when it is non-null, so missing data
     * leaves the form untouched. Code lists are unioned with the local ones rather than replaced.
     * Their new order follows HashSet iteration, not scan order.
     */
    private void applyAlcoholProduct(AlcoholProduct p) {
        String name = p.getName();
        List<String> scanCodes = p.getScanCodes();
        List<String> alcCodes = p.getAlcCodes();
        String alcByVolume = p.getAlcoholByVolume();
        String akCode = p.getAlcoholProductKindCode();
        String tare = p.getTareVolume();
        String measureCode = p.getMeasure();
        if (name != null) {
            editCaption.setText(name);
        }
        if (scanCodes != null && !scanCodes.isEmpty()) {
            Set<String> allCodes = mergeCodes(scanCodes, barcodes);
            setBarcodes(allCodes.toArray(new String[allCodes.size()]));
        }
        if (alcCodes != null && !alcCodes.isEmpty()) {
            Set<String> allECodes = mergeCodes(alcCodes, egaisAlcoCodes);
            setEgaisAlcoCodes(allECodes.toArray(new String[allECodes.size()]));
        }
        if (alcByVolume != null) {
            editAlcoholByVolume.setText(MoneyFormatter.formatPlainQuantity(NumberUtils.parseDecimal(alcByVolume)));
        }
        if (akCode != null) {
            // An unparseable kind code from the service falls back to the current
            // alcoholProductKind instead of failing.
            editAlcoholProductKindCode.setText(String.valueOf(NumberUtils.parseLong(akCode, alcoholProductKind)));
        }
        if (tare != null) {
            editTareVolume.setText(MoneyFormatter.formatPlainQuantityAlt(NumberUtils.parseDecimal(tare)));
        }
        // The unit is looked up or created from the service's measure code. measure changes only
        // if that lookup returns a unit.
        Unit unit = ItemLookup.findOrCreate(measureCode);
        if (unit != null) {
            measure = unit;
            editMeasure.setText(measure.getName());
        }
    }

    /**
     * Returns the duplicate-free union of both sources, and either side may be null. Example:
     * remote ["1","2"] and local ["2","3"] give {"1","2","3"}.
     */
    private Set<String> mergeCodes(List<String> remote, String[] local) {
        Set<String> allCodes = new HashSet<>();
        if (remote != null) {
            allCodes.addAll(remote);
        }
        if (local != null) {
            allCodes.addAll(Arrays.asList(local));
        }
        return allCodes;
    }

    /**
     * Returns null for a null or empty array, which fetchCommodityInfo reads as "no code of this
     * kind".
     */
    private String lastCode(String[] codes) {
        return codes == null || codes.length == 0 ? null : codes[codes.length - 1];
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_commodity_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The menu action calls the callback directly, without the type picking done in
            // startScanFlow, so it uses whatever commodityType currently holds.
            case R.id.action_scan:
                scanCallback.perform();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View fragmentView, Bundle savedInstanceState) {
        super.onViewReady(inflater, fragmentView, savedInstanceState);
        // The options menu must be enabled here or onCreateOptionsMenu is never invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * The form's sale price, cost price, description and article number are stored in the
     * commodity's price, costPrice, description and articleNumber. showPosition and hasChanges
     * read them back from the same fields, so all three must change together.
     */
    @Override
    public Commodity buildCommodity() {
        Commodity result = super.buildCommodity();
        // Always false, because showPosition closes the activity for group commodities.
        result.setGroup(false);
        // measure is the unit picked in the dialog, set in initNewCommodity or loaded in
        // showPosition, so it is normally non-null by the time this runs.
        result.setUnit(measure);
        result.setPrice(getPrice());
        result.setCostPrice(getCostPrice());
        result.setDescription(editDescription.getText().toString());
        result.setArticleNumber(editArticleNumber.getText().toString());
        return result;
    }

    public String[] getBarcodes() {
        return barcodes;
    }

    public String[] getEgaisAlcoCodes() {
        return egaisAlcoCodes;
    }

    @Override
    protected void loadIntentArgs() {
        super.loadIntentArgs();
        // Only stores the intent values. initNewCommodity later reads them to seed a new
        // commodity.
        Intent intent = getActivity().getIntent();
        autoScan = EditCommodityActivity.getRequestFromCloud(intent);
        measureName = EditCommodityActivity.getMeasureName(intent);
        initialBarcode = EditCommodityActivity.getBarcode(intent);
        prefillInfo = EditCommodityActivity.getBarcodeData(intent);
        initialEgaisCode = EditCommodityActivity.getEgaisAlcoCode(intent);
        initialPrice = EditCommodityActivity.getPrice(intent);
        measureId = EditCommodityActivity.getMeasureId(intent);
        initialAlcoholByVolume = EditCommodityActivity.getAlcoholByVolume(intent);
        initialTareVolume = EditCommodityActivity.getTareVolume(intent);
        initialAlcoholProductKind = EditCommodityActivity.getAlcoholProductKindCode(intent);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Only price and cost price are limited to decimal input. The alcohol fields get just the
        // formatting watcher.
        ViewUtils.restrictToDecimal(editPrice);
        ViewUtils.addFormattingWatcher(editPrice);
        ViewUtils.restrictToDecimal(editCostPrice);
        ViewUtils.addFormattingWatcher(editCostPrice);
        ViewUtils.addFormattingWatcher(editAlcoholByVolume);
        ViewUtils.addFormattingWatcher(editAlcoholProductKindCode);
        ViewUtils.addFormattingWatcher(editTareVolume);
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        // measure can still be null before the form is filled, so the label is left as is then.
        if (measure != null) {
            editMeasure.setText(measure.getName());
        }
    }

    private void pickMeasure() {
        // The unit is locked once an existing commodity has stock. compareTo ignores scale, so a
        // quantity of 0.000 counts as zero and the change is allowed.
        if (originalCommodity != null && originalCommodity.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
            showMessage(R.string.edit_commodity_f_can_not_change_measure_message);
        } else {
            final ItemCursorDialog<Unit> d = new ItemCursorDialog<>(
                    getActivity(),
                    getResources().getString(R.string.edit_commodity_f_choose_measure),
                    ItemLookup.findAll());
            d.setCallback(new ListSelectDialog.ResultListener() {
                @Override
                public void onSelected(Integer arg) {
                    // A null index means the dialog closed without a selection, and the current
                    // measure stays.
                    if (arg != null) {
                        measure = d.itemAt(arg);
                        refreshViews();
                    }
                }
            });
            d.show(measure);
        }
    }

    private void startBarcodesEditor() {
        // Sends the current form state to the editor. The edited list returns in onFragmentResult
        // as "outBarcodes". measure must be non-null here because its name is sent.
        Intent barcodeIntent = new Intent(getActivity(), EditBarcodesActivity.class);
        barcodeIntent.putExtra("inCaption", editCaption.getText().toString());
        if (selectedGroup != null) {
            barcodeIntent.putExtra("inCommodityGroupId", selectedGroup.getId());
        }
        if (originalCommodity != null) {
            barcodeIntent.putExtra("inInternalCode", originalCommodity.getId());
        }
        barcodeIntent.putExtra("inBarcodes", barcodes);
        // An empty price field is sent as "0", because getPrice maps empty text to zero.
        barcodeIntent.putExtra("inPrice", getPrice().toPlainString());
        barcodeIntent.putExtra("inMeasureName", measure.getName());
        startActivityForResult(barcodeIntent, getRequestCode(EditBarcodesActivity.class));
    }

    private void startEgaisCodesEditor() {
        // Same arguments as the barcode editor, except that the EGAIS code list is passed. The
        // result returns as "outEgaisAlcoCodes".
        Intent intent = new Intent(getActivity(), EditEgaisAlcoCodesActivity.class);
        intent.putExtra("inCaption", editCaption.getText().toString());
        if (selectedGroup != null) {
            intent.putExtra("inCommodityGroupId", selectedGroup.getId());
        }
        if (originalCommodity != null) {
            intent.putExtra("inInternalCode", originalCommodity.getId());
        }
        intent.putExtra("inEgaisAlcoCodes", egaisAlcoCodes);
        intent.putExtra("inPrice", getPrice().toPlainString());
        intent.putExtra("inMeasureName", measure.getName());
        startActivityForResult(intent, getRequestCode(EditEgaisAlcoCodesActivity.class));
    }

    private void startScanMark() {
        // The result returns in onFragmentResult under this request code, and a returned mark
        // continues the scan chain.
        startActivityForResult(ScanMarkActivity.createIntent(getContext()), getRequestCode(ScanMarkActivity.class));
    }

    private void startScanBarcode() {
        startActivity2(ScanBarcodeActivity.class);
    }

    @Override
    public void reset() {
        super.reset();
        // The scan flow starts automatically only on the first reset (not after a resume), only
        // when requested by the intent, and only for a new commodity.
        if (!wasResumed && autoScan && originalCommodity == null) {
            startScanFlow();
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        // Editor results replace the whole list. A cancelled editor or mark scan changes nothing.
        if (requestCode == getRequestCode(EditBarcodesActivity.class) && resultCode == Activity.RESULT_OK) {
            setBarcodes(intent.getStringArrayExtra("outBarcodes"));
        } else if (requestCode == getRequestCode(EditEgaisAlcoCodesActivity.class) && resultCode == Activity.RESULT_OK) {
            setEgaisAlcoCodes(intent.getStringArrayExtra("outEgaisAlcoCodes"));
        } else if (requestCode == getRequestCode(ScanMarkActivity.class) && resultCode == Activity.RESULT_OK) {
            String mark = ScanMarkActivity.getMark(intent);
            // A null mark ends the chain here, and no barcode scan follows.
            if (mark != null) {
                addEgaisCode(mark);
                fetchOrScanBarcode();
            }
        } else if (requestCode == getRequestCode(ScanBarcodeActivity.class)) {
            // Here a duplicate or disallowed barcode is dropped silently, unlike in
            // ScanCodeHandler, which shows a message.
            if (resultCode == Activity.RESULT_OK) {
                String barcode = ScanBarcodeActivity.getBarcode(intent);
                if (barcode != null && canAddBarcode(barcode)) {
                    addBarcode(barcode);
                }
            }
            // Runs whatever the result code was, so a cancelled scan still looks up any codes
            // already held.
            fetchCommodityInfo();
        }
    }

    private BigDecimal getPrice() {
        String priceStr = editPrice.getText().toString();
        // Empty text counts as zero, so a blank field equals a zero baseline in hasChanges.
        return priceStr.isEmpty() ? BigDecimal.ZERO : NumberUtils.parseDecimal(priceStr);
    }

    private BigDecimal getCostPrice() {
        String costPriceStr = editCostPrice.getText().toString();
        return costPriceStr.isEmpty() ? BigDecimal.ZERO : NumberUtils.parseDecimal(costPriceStr);
    }

    private void setBarcodes(String[] barcodes) {
        // ArrayUtils.clone keeps null as null. In that case the text field keeps its previous
        // contents.
        this.barcodes = ArrayUtils.clone(barcodes);
        if (this.barcodes != null) {
            editBarcode.setText(StringUtils.join(this.barcodes, ", "));
        }
    }

    private void setEgaisAlcoCodes(String[] egaisCodes) {
        this.egaisAlcoCodes = ArrayUtils.clone(egaisCodes);
        if (this.egaisAlcoCodes != null) {
            editEgaisAlcoCode.setText(StringUtils.join(this.egaisAlcoCodes, ", "));
        }
    }

    @Override
    public boolean hasChanges() {
        // A change in base fields, barcodes or EGAIS codes returns true at once. Arrays.equals is
        // order-sensitive, so reordering ["A","B"] to ["B","A"] counts as a change.
        if (!super.hasChanges()
                && Arrays.equals(barcodes, originalBarcodes)
                && Arrays.equals(egaisAlcoCodes, originalEgaisCodes)) {
            Long akCode = NumberUtils.parseLong(editAlcoholProductKindCode.getText().toString(), alcoholProductKind);
            // Every baseline comes from originalCommodity when editing, or from the defaults set
            // in initNewCommodity when creating. showChangedFieldWarnings uses the same choices,
            // so the two must stay aligned.
            Long originalMeasureId = originalCommodity == null ? defaultMeasure.getId() : originalCommodity.getUnit().getId();
            BigDecimal usePrice = originalCommodity == null ? price : originalCommodity.getPrice();
            BigDecimal useCost = originalCommodity == null ? BigDecimal.ZERO : originalCommodity.getCostPrice();
            BigDecimal alcoVolume = originalCommodity == null ? alcoholByVolume : originalCommodity.getAlcoholByVolume();
            Long alcoKind = originalCommodity == null ? alcoholProductKind : originalCommodity.getAlcoholProductKindCode();
            BigDecimal tare = originalCommodity == null ? tareVolume : originalCommodity.getTareVolume();
            boolean sellForbidden = originalCommodity != null && originalCommodity.isSellForbidden();
            String description = originalCommodity == null ? "" : originalCommodity.getDescription();
            String articleNumber = originalCommodity == null ? "" : originalCommodity.getArticleNumber();
            // Amounts are compared with compareTo, so "10.0" equals "10.00".
            return !(measure.getId().equals(originalMeasureId)
                    && getPrice().compareTo(usePrice) == 0
                    && getCostPrice().compareTo(useCost) == 0
                    && switchSellForbidden.isChecked() == sellForbidden
                    && description.equals(editDescription.getText().toString())
                    && articleNumber.equals(editArticleNumber.getText().toString())
                    && (commodityType != CommodityType.ALCOHOL_NOT_MARKED || parseAlcoholVolume().compareTo(alcoVolume) == 0)
                    && (commodityType != CommodityType.ALCOHOL_MARKED && commodityType != CommodityType.ALCOHOL_NOT_MARKED
                    || akCode.equals(alcoKind) && parseTareVolume().compareTo(tare) == 0
            ));
        }
        return true;
    }

    /**
     * Reports one event for each field that differs from its baseline. The checks are independent,
     * so several events can fire in one call.
     */
    public void showChangedFieldWarnings() {
        if (commodityType != defaultType) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Вид товара");
        }
        if (!editCode.getText().toString().equals(commodityCode)) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Код товара");
        }
        // Written to stay null-safe on both sides: a null and a non-null group count as different,
        // and two nulls count as equal.
        if (selectedGroup == null && parentGroup != null
                || selectedGroup != null && !selectedGroup.equals(parentGroup)) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Товарная группа");
        }
        if (taxGroup == null && initialTaxGroup != null
                || taxGroup != null && !taxGroup.equals(initialTaxGroup)) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Налоговая группа");
        }
        if (marginRate == null && initialMarginRate != null
                || marginRate != null && !marginRate.equals(initialMarginRate)) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Норма наценки");
        }
        if (!editCaption.getText().toString().equals(commodityCaption)) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Наименование");
        }
        if (!Arrays.equals(barcodes, originalBarcodes)) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Штрихкоды");
        }
        if (!Arrays.equals(egaisAlcoCodes, originalEgaisCodes)) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Алкокоды ЕГАИС");
        }
        // These baselines repeat those in hasChanges, so the reported fields match what hasChanges
        // treats as changed.
        Long akCode = NumberUtils.parseLong(editAlcoholProductKindCode.getText().toString(), alcoholProductKind);
        Long originalMeasureId = originalCommodity == null ? defaultMeasure.getId() : originalCommodity.getUnit().getId();
        BigDecimal usePrice = originalCommodity == null ? price : originalCommodity.getPrice();
        BigDecimal useCost = originalCommodity == null ? BigDecimal.ZERO : originalCommodity.getCostPrice();
        BigDecimal alcoVolume = originalCommodity == null ? alcoholByVolume : originalCommodity.getAlcoholByVolume();
        Long alcoKind = originalCommodity == null ? alcoholProductKind : originalCommodity.getAlcoholProductKindCode();
        BigDecimal tare = originalCommodity == null ? tareVolume : originalCommodity.getTareVolume();
        boolean sellForbidden = originalCommodity != null && originalCommodity.isSellForbidden();
        String description = originalCommodity == null ? "" : originalCommodity.getDescription();
        String articleNumber = originalCommodity == null ? "" : originalCommodity.getArticleNumber();
        if (!measure.getId().equals(originalMeasureId)) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Единица измерения");
        }
        if (getPrice().compareTo(usePrice) != 0) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Цена продажи");
        }
        if (getCostPrice().compareTo(useCost) != 0) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Цена закупки");
        }
        if (switchSellForbidden.isChecked() != sellForbidden) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Запрет продажи");
        }
        if (!description.equals(editDescription.getText().toString())) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Описание");
        }
        if (!articleNumber.equals(editArticleNumber.getText().toString())) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Артикул");
        }
        // The type conditions match those in hasChanges: strength only for unmarked alcohol, kind
        // code and tare for both alcohol types.
        if (commodityType == CommodityType.ALCOHOL_NOT_MARKED && parseAlcoholVolume().compareTo(alcoVolume) != 0) {
            MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Крепость");
        }
        if (commodityType == CommodityType.ALCOHOL_MARKED || commodityType == CommodityType.ALCOHOL_NOT_MARKED) {
            if (!akCode.equals(alcoKind)) {
                MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Код вида продукции ФСРАР");
            }
            if (parseTareVolume().compareTo(tare) != 0) {
                MoneyFormatter.reportMetricaEventWithKey(getActivity(), "Редактирование товара", "Ёмкость тары");
            }
        }
    }

    @Override
    protected void showPosition(Commodity commodity) {
        super.showPosition(commodity);
        // This form only edits items, so a group closes the hosting activity instead of being
        // shown.
        if (!commodity.isGroup()) {
            editPrice.setText(MoneyFormatter.formatGroupedCents(commodity.getPrice()));
            editCostPrice.setText(MoneyFormatter.formatGroupedCents(commodity.getCostPrice()));
            barcodes = CommodityManager.getPropertyValues(commodity.getId());
            // The current list and the snapshot share one array. This holds because later edits
            // assign new arrays instead of writing into this one.
            originalBarcodes = barcodes;
            egaisAlcoCodes = CommodityManager.getLinkedNames(commodity.getId());
            originalEgaisCodes = egaisAlcoCodes;
            measure = commodity.getUnit();
            editBarcode.setText(StringUtils.join(barcodes, ", "));
            editEgaisAlcoCode.setText(StringUtils.join(egaisAlcoCodes, ", "));
            switchSellForbidden.setChecked(commodity.isSellForbidden());
            editAlcoholByVolume.setText(MoneyFormatter.formatPlainQuantity(commodity.getAlcoholByVolume()));
            // String.valueOf turns a null kind code into the text "null", which parseLong would
            // then map to the fallback.
            editAlcoholProductKindCode.setText(String.valueOf(commodity.getAlcoholProductKindCode()));
            editTareVolume.setText(MoneyFormatter.formatPlainQuantityAlt(commodity.getTareVolume()));
            editDescription.setText(commodity.getDescription());
            editArticleNumber.setText(commodity.getArticleNumber());
        } else {
            getActivity().finish();
        }
    }

    @Override
    protected void initNewCommodity(long defaultType) {
        super.initNewCommodity(defaultType);
        // The price comes from the intent if given, otherwise zero. This value is the baseline
        // hasChanges compares against.
        if (initialPrice != null) {
            price = initialPrice;
        } else {
            price = BigDecimal.ZERO;
        }
        editPrice.setText(MoneyFormatter.formatGroupedCents(price));
        editCostPrice.setText(MoneyFormatter.formatGroupedCents(BigDecimal.ZERO));
        if (parentName != null) {
            editCaption.setText(parentName);
        }
        String barcode = initialBarcode;
        ProductInfo prefill = this.prefillInfo;
        if (prefill != null) {
            // A prefill replaces initialBarcode even when its own code is null, which leaves the
            // list empty. Its price overrides only when non-null.
            barcode = prefill.getCode();
            if (prefill.getPrice() != null) {
                price = prefill.getPrice();
                editPrice.setText(MoneyFormatter.formatGroupedCents(price));
            }
        }
        // The list starts with one element or empty, never null. The same array becomes the
        // snapshot in originalBarcodes.
        if (barcode != null) {
            barcodes = new String[1];
            barcodes[0] = barcode;
        } else {
            barcodes = new String[0];
        }

        editBarcode.setText(StringUtils.join(barcodes, ", "));
        originalBarcodes = barcodes;

        String egaisCode = initialEgaisCode;
        if (egaisCode != null) {
            egaisAlcoCodes = new String[1];
            egaisAlcoCodes[0] = egaisCode;
        } else {
            egaisAlcoCodes = new String[0];
        }
        editEgaisAlcoCode.setText(StringUtils.join(egaisAlcoCodes, ", "));
        originalEgaisCodes = egaisAlcoCodes;
        measure = null;
        // Resolution order: an explicit id (falling back to unit 1 if not found), then the name
        // via findOrCreate, then unit 1. Example: measureId -1 and measureName null give unit 1.
        if (measureId != -1) {
            Unit measUnit = ItemLookup.findById(measureId);
            measure = measUnit == null ? ItemLookup.findById(1) : measUnit;
        } else if (measureName != null) {
            measure = ItemLookup.findOrCreate(measureName);
        }
        if (measure == null) {
            measure = ItemLookup.findById(1);
        }
        // Kept as the measure baseline for hasChanges on a new commodity.
        defaultMeasure = measure;
        editMeasure.setText(defaultMeasure.getName());
        if (initialTareVolume != null) {
            tareVolume = initialTareVolume;
        } else {
            tareVolume = BigDecimal.ZERO;
        }
        editTareVolume.setText(MoneyFormatter.formatPlainQuantityAlt(tareVolume));
        if (initialAlcoholByVolume != null) {
            alcoholByVolume = initialAlcoholByVolume;
        } else {
            alcoholByVolume = BigDecimal.ZERO;
        }
        editAlcoholByVolume.setText(MoneyFormatter.formatPlainQuantity(alcoholByVolume));
        // Becomes both the baseline and the parseLong fallback for the kind code field.
        alcoholProductKind = initialAlcoholProductKind;
        editAlcoholProductKindCode.setText(String.valueOf(alcoholProductKind));
        editArticleNumber.setText("");
        editDescription.setText("");
        switchSellForbidden.setChecked(false);
    }

    @Override
    public void onClick(View view) {
        // Barcode, EGAIS and measure fields open their editors or pickers. Everything else is left
        // to the base form.
        if (editBarcode == view) {
            startBarcodesEditor();
        } else if (editEgaisAlcoCode == view) {
            startEgaisCodesEditor();
        } else if (editMeasure == view) {
            pickMeasure();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public boolean isInputValid() {
        // Checks run after the base checks, and each failure shows exactly one message. Unmarked
        // alcohol needs a non-zero strength, and both alcohol types need a kind code within 1..999
        // and a tare within the Limits range. Example: kind code text "1000" on marked alcohol
        // fails the kind check.
        if (super.isInputValid()) {
            if (commodityType == CommodityType.ALCOHOL_NOT_MARKED && parseAlcoholVolume().compareTo(BigDecimal.ZERO) == 0) {
                showMessage(R.string.edit_commodity_f_msg_empty_alcohol_by_volume);
            } else if (commodityType != CommodityType.ALCOHOL_NOT_MARKED && commodityType != CommodityType.ALCOHOL_MARKED
                    || NumberUtils.isInRange(1L, 999L, NumberUtils.parseLong(editAlcoholProductKindCode.getText().toString(), alcoholProductKind))) {
                if (commodityType != CommodityType.ALCOHOL_NOT_MARKED && commodityType != CommodityType.ALCOHOL_MARKED
                        || NumberUtils.isInRange(Limits.MILLI_UNIT, Limits.MAX_RATIO, parseTareVolume())) {
                    return true;
                } else {
                    showMessage(getString(R.string.edit_commodity_f_msg_empty_tare_volume_template, Limits.MAX_RATIO));
                }
            } else {
                showMessage(R.string.edit_commodity_f_msg_empty_alcohol_product_kind_code);
            }
        }
        return false;
    }

    /**
     * Handles codes that arrive through barcode input while the form is open. A value accepted by
     * isValidCode is taken as an EGAIS mark and switches the form to marked alcohol. Anything else
     * is added as a barcode if canAddBarcode allows it.
     */
    private class ScanCodeHandler extends BarcodeInputBase {
        public ScanCodeHandler(EngineFacade engine, ActivityHost host) {
            super(engine, host);
        }

        @Override
        protected void setText(String newCode) {
            super.setText(newCode);
            if (newCode != null) {
                if (MoneyFormatter.isValidCode(newCode)) {
                    // The views are refreshed only when the type actually changes.
                    if (commodityType != CommodityType.ALCOHOL_MARKED) {
                        commodityType = CommodityType.ALCOHOL_MARKED;
                        refreshViews();
                    }
                    addEgaisCode(newCode);
                } else if (!canAddBarcode(newCode)) {
                    // The same message covers both a code already in the list and a code owned by
                    // another commodity.
                    showMessage(R.string.edit_barcodes_a_msg_duplicate);
                } else {
                    addBarcode(newCode);
                }
            }
        }
    }

    @Override
    protected BarcodeInputBase createActionHandler() {
        // sessionManager is passed as the engine argument and the fragment acts as the host.
        return new ScanCodeHandler(sessionManager, this);
    }

    public boolean isEditingDisabled() {
        return false;
    }

    private void addEgaisCode(String egaisValue) {
        // Only the short code extracted from the scanned value is stored and checked for
        // duplicates.
        String egaisCode = MoneyFormatter.extractShortCode(egaisValue);
        if (ArrayUtils.contains(egaisAlcoCodes, egaisCode)) {
            showMessage(R.string.edit_egais_alco_codes_a_msg_duplicate);
        } else {
            // ArrayUtils.add creates a one-element array when the list is null and otherwise
            // returns a new array, so originalEgaisCodes keeps its content.
            egaisAlcoCodes = ArrayUtils.add(egaisAlcoCodes, egaisCode);
            editEgaisAlcoCode.setText(StringUtils.join(egaisAlcoCodes, ", "));
        }
    }

    private void addBarcode(String newCode) {
        // There is no duplicate check here; callers run canAddBarcode first.
        barcodes = ArrayUtils.add(barcodes, newCode);
        editBarcode.setText(StringUtils.join(barcodes, ", "));
    }

    // Без разрешения одинаковых штрихкодов штрихкод может принадлежать только этому товару.
    private boolean canAddBarcode(String newCode) {
        boolean canAdd;
        // Decision table: a code already in the list is refused; identical barcodes allowed by
        // settings means accepted; more than one owner found means refused; no owner means
        // accepted; exactly one owner means accepted only if it is the commodity being edited. For
        // a new commodity any owner refuses.
        if (!ArrayUtils.contains(barcodes, newCode)) {
            if (!AppSettings.getInstance().isIdenticalBarcodeEnabled()) {
                List<Commodity> bars = CommodityManager.findByAttributeValue(newCode);
                if (bars.size() > 1) {
                    canAdd = false;
                } else
                    canAdd = bars.isEmpty() || originalCommodity != null && bars.get(0).getCode().equals(originalCommodity.getCode());
            } else {
                canAdd = true;
            }
        } else {
            canAdd = false;
        }
        return canAdd;
    }

    /**
     * With autoScan on, the flag is cleared when the view is destroyed so no scan flow starts then.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (autoScan) {
            autoScan = false;
        }
    }
}
