/*
 * Creates or updates a single non-group commodity through an EditCommodityFragment and returns its
 * id to the caller. Static helpers set and read the intent extras that this activity and its
 * callers exchange. performOperation validates the fragment, asks for confirmation when there are
 * no barcodes, and then findCommodity saves through CommodityManager and starts a background send
 * of the name, barcodes and alcohol data to integrationService. saveCommodity finishes with the id
 * as "outCommodityId" and copies the barcode, barcodeData and egaisAlcoCode extras from the
 * launching intent into the result.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.exception.AppException;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.callbacks.ParamCallback;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.data.filter.error.AccessDeniedException;
import ru.obvonex.tabletpos.engine.data.filter.error.DuplicateException;
import ru.obvonex.tabletpos.engine.data.filter.error.LimitExceededException;
import ru.obvonex.tabletpos.engine.data.filter.error.NotFoundException;
import ru.obvonex.tabletpos.engine.data.filter.error.QueryException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractEditCommodityFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.EditCommodityFragment;
import ru.obvonex.tabletpos.ui.dialog.ConfirmDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.NumberUtils;

import org.apache.commons.lang3.BooleanUtils;

public class EditCommodityActivity extends AbstractEditCommodityActivity
{

    public static void setRequestFromCloud(Intent intent, boolean requestFromCloud) {
        intent.putExtra("inRequestFromCloud", requestFromCloud);
    }

    public static boolean getRequestFromCloud(Intent intent) {
        // Defaults to true when the extra is absent.
        return intent.getBooleanExtra("inRequestFromCloud", true);
    }

    public static String getMeasureName(Intent intent) {
        return intent.getStringExtra("inMeasureName");
    }

    public static void setBarcode(Intent intent, String barcode) {
        intent.putExtra("barcode", barcode);
    }

    public static String getBarcode(Intent intent) {
        return intent.getStringExtra("barcode");
    }

    public static void setBarcodeData(Intent intent, ProductInfo barcodeData) {
        intent.putExtra("barcodeData", barcodeData);
    }

    public static ProductInfo getBarcodeData(Intent intent) {
        return (ProductInfo) intent.getParcelableExtra("barcodeData");
    }

    public static void setEgaisAlcoCode(Intent intent, String egaisAlcoCode) {
        intent.putExtra("egaisAlcoCode", egaisAlcoCode);
    }

    public static String getEgaisAlcoCode(Intent intent) {
        return intent.getStringExtra("egaisAlcoCode");
    }

    public static void setPrice(Intent intent, BigDecimal price) {
        intent.putExtra("inPrice", price);
    }

    public static BigDecimal getPrice(Intent intent) {
        return (BigDecimal)intent.getSerializableExtra("inPrice");
    }

    public static void setMeasureId(Intent intent, long measureId) {
        intent.putExtra("inMeasureId", measureId);
    }

    public static long getMeasureId(Intent intent) {
        // Returns -1 when the extra is absent.
        return intent.getLongExtra("inMeasureId", -1);
    }

    public static void setAlcoholByVolume(Intent intent, BigDecimal alcoholByVolume) {
        intent.putExtra("inAlcoholByVolume", alcoholByVolume);
    }

    public static BigDecimal getAlcoholByVolume(Intent intent) {
        return (BigDecimal)intent.getSerializableExtra("inAlcoholByVolume");
    }

    public static void setAlcoholProductKindCode(Intent intent, String alcoholProductKindCode) {
        // Stored as a long parsed from the text, with 0L as the default passed to the parser.
        intent.putExtra("inAlcoholProductKindCode", NumberUtils.parseLong(alcoholProductKindCode, 0L));
    }

    public static Long getAlcoholProductKindCode(Intent intent) {
        // Reads with a default of 0, so the boxed result is never null.
        return intent.getLongExtra("inAlcoholProductKindCode", 0);
    }

    public static void setTareVolume(Intent intent, BigDecimal tareVolume) {
        intent.putExtra("inTareVolume", tareVolume);
    }

    public static BigDecimal getTareVolume(Intent intent) {
        return (BigDecimal)intent.getSerializableExtra("inTareVolume");
    }

    /**
     * The fragment's input must be valid. The array from getBarcodes() is used as the barcode
     * list. If it is null or empty, the user must confirm saving without barcodes before the same
     * save path runs.
     */
    @Override
    protected void performOperation(final ParamCallback<Long> callback)
    {
        // With invalid input nothing is saved and the callback is not invoked.
        if (commodityFragment.isInputValid())
        {
            final EditCommodityFragment fragment = (EditCommodityFragment)commodityFragment;

            String[] barcodes = fragment.getBarcodes();
            if (barcodes == null || barcodes.length == 0)
            {
                new ConfirmDialog(
                    this,
                    getString(R.string.edit_commodity_a_without_barcodes_warning_dlg_message),
                    getString(R.string.edit_commodity_a_without_barcodes_warning_dlg_header),
                    new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onResult(Boolean result)
                        {
                            // BooleanUtils.isTrue counts null as false, so dismissing the dialog
                            // saves nothing.
                            if (BooleanUtils.isTrue(result))
                            {
                                Commodity commodity = findCommodity(fragment);
                                if (commodity != null)
                                {
                                    callback.handle(commodity.getId());

                                    // The fragment's changed-field warnings are shown only when
                                    // isMultiplyAdding is false for the launching intent.
                                    if (!isMultiplyAdding(getIntent()))
                                    {
                                        commitFragment(fragment);
                                    }
                                }
                            }
                        }
                    }).show();
            }
            else
            {
                Commodity commodity = findCommodity(fragment);
                if (commodity != null)
                {
                    callback.handle(commodity.getId());

                    if (!isMultiplyAdding(getIntent()))
                    {
                        commitFragment(fragment);
                    }
                }
            }
        }
    }

    /**
     * Tile colour, text and image from commodityInput complete the fragment's values. An existing
     * id updates relations, and a new commodity is inserted. A known failure shows a message and
     * returns null, so the callback is not invoked and nothing is sent to the cloud.
     */
    private Commodity findCommodity(EditCommodityFragment fragment)
    {
        Commodity commodity = fragment.buildCommodity();
        String[] barcodes = fragment.getBarcodes();
        String[] egaisAcsiiCodes = fragment.getEgaisAlcoCodes();
        commodity.setTileColor(commodityInput.getImageColor());
        commodity.setAbbreviation(commodityInput.getAbbreviation());
        commodity.setImagePath(commodityInput.getImagePath());
        try
        {
            // An id from the fragment means an existing commodity whose properties are updated,
            // and a null id means a new one is inserted.
            if (commodity.getId() != null)
            {
                CommodityManager.updateProperties(commodity, barcodes, egaisAcsiiCodes);
            }
            else
            {
                // The auto-exchange setting is passed along with the new commodity.
                CommodityManager.insert(commodity, barcodes, egaisAcsiiCodes, ExchangeController.isAutoExchangeEnabled());
            }

            // Reached only after the update or insert returned without one of the caught
            // exceptions.
            sendToCloud(commodity, Arrays.asList(barcodes), Arrays.asList(egaisAcsiiCodes));
        }
        catch (NotFoundException e)
        {
            showMessageById(R.string.edit_commodity_a_msg_commodity_with_given_code_already_exists);
            commodity = null;
        }
        catch (AccessDeniedException | LimitExceededException | QueryException | DuplicateException e)
        {
            showMessageById(R.string.edit_commodity_a_failed_to_add_commodity_msg);
            commodity = null;
        }

        return commodity;
    }

    @Override
    protected void saveCommodity(final Long commodityId)
    {
        // The result carries the id passed in by the base class and closes the activity.
        setResult(RESULT_OK, buildResultIntent(commodityId));
        finish();
    }

    private Intent buildResultIntent(Long commodityId) {
        Intent intent = new Intent();

        intent.putExtra("outCommodityId", commodityId);

        // Copies these three extras unchanged from the launching intent into the result.
        setBarcodeData(intent, getBarcodeData(this.getIntent()));
        setBarcode(intent, getBarcode(this.getIntent()));
        setEgaisAlcoCode(intent, getEgaisAlcoCode(this.getIntent()));
        return intent;
    }

    private void commitFragment(final EditCommodityFragment fragment)
    {
        fragment.showChangedFieldWarnings();
    }

    @Override
    protected boolean isGroupCommodity()
    {
        // Tells the base class that this screen edits a single commodity, not a group.
        return false;
    }

    @Override
    protected AbstractEditCommodityFragment createCommodityFragment()
    {
        return EditCommodityFragment.newInstance();
    }

    private void sendToCloud(final Commodity commodity, final List<String> barcodes, final List<String> egaisAcsiiCodes) {
        // Runs off the UI thread. AppException and IOException are caught and ignored, so a failed
        // send does not change the saved commodity or the activity result.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Each optional alcohol value is sent as null when it is absent, and otherwise
                    // as text made by its own formatter.
                    integrationService.saveCommodity(
                            commodity.getName(),
                            barcodes,
                            egaisAcsiiCodes,
                            commodity.getAlcoholByVolume() == null ? null : MoneyFormatter.formatPlainQuantityAltFour(commodity.getAlcoholByVolume()),
                            commodity.getAlcoholProductKindCode() == null ? null : MoneyFormatter.formatPaddedNumber(commodity.getAlcoholProductKindCode().longValue()),
                            commodity.getTareVolume() == null ? null : MoneyFormatter.formatPlainQuantityAltThree(commodity.getTareVolume()),
                            commodity.getUnit().getName());
                } catch (AppException | IOException e) { }

                return null;
            }
        }.execute();
    }
}
