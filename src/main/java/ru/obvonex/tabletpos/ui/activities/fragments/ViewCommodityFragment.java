/*
 * Shows the details of one commodity, found by the id stored in the fragment arguments, and offers
 * edit, delete, price-label printing and a movements report from the options menu. loadData first
 * runs loadCommodity, which looks the commodity up and closes the host activity when nothing or a
 * group is found. It then runs bindCommodity, which fills the bound text views and the image
 * field. Menu items are captured in onCreateOptionsMenu, and populateMenu sets their visibility
 * from the user's rights. A successful return from the editor only raises imageReloadPending,
 * which the next bindCommodity consumes to invalidate the image before setting it again.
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
import android.widget.TextView;

import butterknife.Bind;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.device.printer.PrinterController;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.ui.activities.EditCommodityActivity;
import ru.obvonex.tabletpos.ui.dialog.PriceLabelPrinter;
import ru.obvonex.tabletpos.ui.dialog.PrintPriceDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.CommoditiesMovementsReportActivity;
import ru.obvonex.tabletpos.ui.widget.CommodityImageField;

public class ViewCommodityFragment extends BaseFragment {

    /**
     * Package-private so ViewCommodityFragment$$ViewBinder can assign them; they are null before
     * bind and after unbind.
     */
    @Bind(R.id.image_layout) View imageLayout;
    @Bind(R.id.text_type) TextView textType;
    @Bind(R.id.text_caption) TextView textCaption;
    @Bind(R.id.text_barcode) TextView textBarcode;
    @Bind(R.id.text_internal_code) TextView textInternalCode;
    @Bind(R.id.text_commodity_group) TextView textCommodityGroup;
    @Bind(R.id.text_tax_group) TextView textTaxGroup;
    @Bind(R.id.text_cost_price) TextView textCostPrice;
    @Bind(R.id.text_price) TextView textPrice;
    @Bind(R.id.text_quantity) TextView textQuantity;
    @Bind(R.id.text_sell_forbidden) TextView textSellForbidden;
    @Bind(R.id.text_description) TextView textDescription;
    @Bind(R.id.text_article_number) TextView textArticleNumber;

    /**
     * Null until loadCommodity finds it; the menu actions dereference it without a check, so they
     * rely on a successful load.
     */
    private Commodity commodity;
    private CommodityImageField imageController;
    /**
     * Raised by a successful edit result and cleared by bindCommodity after it invalidates the
     * image path.
     */
    private boolean imageReloadPending;
    private MenuItem editMenuItem;
    private MenuItem deleteMenuItem;
    private MenuItem printPriceMenuItem;
    private MenuItem movementsMenuItem;

    /**
     * The id goes under the key that getCommodityId reads; -1 makes loadCommodity skip the lookup.
     */
    public static ViewCommodityFragment newInstance(long commodityId) {
        ViewCommodityFragment fragment = new ViewCommodityFragment();
        Bundle args = new Bundle();
        args.putLong("ARGUMENT_NAME_INTERNAL_ID", commodityId);
        fragment.setArguments(args);
        return fragment;
    }

    private long getCommodityId() {
        // Bundle.getLong gives 0 when the key is absent, so missing id arguments lead to a lookup
        // of id 0.
        return getArguments().getLong("ARGUMENT_NAME_INTERNAL_ID");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_view_commodity, menu);
        // The items are kept in fields because populateMenu changes them later, so populateMenu
        // needs this method to have run first.
        editMenuItem = menu.findItem(R.id.action_edit);
        printPriceMenuItem = menu.findItem(R.id.action_print_price);
        movementsMenuItem = menu.findItem(R.id.action_commodity_movements);
        deleteMenuItem = menu.findItem(R.id.action_commodity_delete);
    }

    @Override
    public void populateMenu(Menu menu) {
        // Each item is shown only when performOperation grants its own UserRight, so each action
        // is hidden independently of the others.
        editMenuItem.setVisible(performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT));
        deleteMenuItem.setVisible(performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_REMOVE));
        printPriceMenuItem.setVisible(performOperation(UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_PRINT_PRICE));
        movementsMenuItem.setVisible(performOperation(UserRight.MANAGEMENT_REPORTS_COMMODITIES_MOVEMENTS_REPORT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled actions report true; any other id goes to the superclass, and its answer is
        // returned.
        boolean res = true;

        switch (item.getItemId()) {
            case R.id.action_print_price: {
                printPriceLabels();
                break;
            }
            case R.id.action_edit: {
                openEditor();
                break;
            }
            case R.id.action_commodity_movements: {
                openMovementsReport();
                break;
            }
            case R.id.action_commodity_delete: {
                confirmDelete();
                break;
            }
            default: {
                res = super.onOptionsItemSelected(item);
                break;
            }
        }

        return res;
    }

    @Override
    protected void loadData() {
        loadCommodity();
        bindCommodity();
    }

    private void loadCommodity() {
        long commodityId = getCommodityId();
        // An id of -1 skips the lookup and leaves commodity as it was, which is null on a first
        // load.
        if (commodityId != -1L) {
            commodity = CommodityManager.findById(Long.valueOf(commodityId), false);
        }
        // finish() does not end this method or loadData, so bindCommodity still runs. A null
        // commodity is skipped there, while a group is bound before the activity closes.
        if (commodity == null) {
            getActivity().finish();
        } else if (commodity.isGroup()) {
            getActivity().finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_view_commodity;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View container, Bundle savedInstanceState) {
        // The image field is created in every orientation so bindCommodity can always call it;
        // only its layout is hidden when getEngine2() is not LANDSCAPE.
        setHasOptionsMenu(true);
        imageController = new CommodityImageField(getActivity(), imageLayout, false);
        if (getEngine2() != ScreenOrientation.LANDSCAPE) {
            imageLayout.setVisibility(View.GONE);
        }
    }

    private void confirmDelete() {
        // A commodity that sessionManager.canDelete rejects gets a message and no dialog.
        if (!sessionManager.canDelete(commodity)) {
            showMessage(R.string.view_commodity_f_msg_can_not_delete_commodity);
        } else {
            new YesNoDialog(getActivity(), getString(R.string.view_commodity_f_msg_ask_delete), new YesNoDialog.ResultCallback() {
                @Override
                public void onResult(Boolean result) {
                    // BooleanUtils.isTrue is false for both null and false, so only an explicit
                    // yes deletes. After deletion the screen is backed out of, since its commodity
                    // is gone.
                    if (BooleanUtils.isTrue(result)) {
                        CommodityManager.deleteCommodity(ViewCommodityFragment.this.commodity);
                        ViewCommodityFragment.this.getActivity().onBackPressed();
                    }
                }
            }).show();
        }
    }

    private void openEditor() {
        Intent intent = new Intent(getActivity(), EditCommodityActivity.class);
        // The editor receives the commodity code, not the internal id.
        intent.putExtra("inCommodityCodeString", commodity.getCode());
        startActivityForResult(intent, getRequestCode(EditCommodityActivity.class));
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // The request code comes from the same getRequestCode(EditCommodityActivity.class) call
        // that openEditor used, so both must stay keyed on the same class.
        if (requestCode == getRequestCode(EditCommodityActivity.class)) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a flag is set here; the image is refreshed when bindCommodity next runs.
                imageReloadPending = true;
            }
        }
    }

    private void printPriceLabels() {
        PrintPriceDialog dlg = new PrintPriceDialog(getActivity(), new PrintPriceDialog.PrintListener() {
            @Override
            public void onPrint(String caption, String price, String code, String[] barcodes) {
                ViewCommodityFragment.this.printLabels(caption, price, code, barcodes);
            }
        });
        // The dialog is shown for this commodity and calls onPrint with the values to print, which
        // printLabels turns into a print job.
        dlg.show(commodity);
    }

    private void openMovementsReport() {
        Intent intent = new Intent(getActivity(), CommoditiesMovementsReportActivity.class);
        intent.putExtra("extra_inCommodityCode", commodity.getCode());
        // This report's result goes only to super.onFragmentResult; nothing in this class reacts
        // to it.
        startActivityForResult(intent, getRequestCode(CommoditiesMovementsReportActivity.class));
    }

    private void bindCommodity() {
        if (commodity != null) {
            if (imageReloadPending) {
                imageController.invalidateImage(commodity.getImagePath());
                imageReloadPending = false;
            }
            imageController.setData(commodity.getImagePath(), commodity.getTileColor(), commodity.getAbbreviation());

            textType.setText(getString(R.string.view_commodity_f_type, commodity.getType().toString()));

            textCaption.setText(commodity.getName());
            // Barcodes come from CommodityManager.getPropertyValues by internal id. One value uses
            // the singular format, and several are joined with ";" in the plural format. None
            // shows "-". Example: {"111", "222"} gives "111;222".
            String[] barcodes = CommodityManager.getPropertyValues(commodity.getId());
            if (barcodes.length > 0) {
                String text = barcodes.length == 1 ?
                        getString(R.string.view_commodity_f_barcode, barcodes[0]) :
                        getString(R.string.view_commodity_f_barcodes, StringUtils.join(barcodes, ";"));
                textBarcode.setText(text);
            } else {
                textBarcode.setText(getString(R.string.view_commodity_f_barcode, "-"));
            }

            textCostPrice.setText(getString(R.string.view_commodity_f_cost_price, MoneyFormatter.formatGroupedCents(commodity.getCostPrice())));
            String price;
            // compareTo ignores scale, so 0.00 also counts as zero and shows the zero-price text,
            // which BigDecimal.equals would miss.
            if (commodity.getPrice().compareTo(BigDecimal.ZERO) == 0) {
                price = getString(R.string.view_commodity_f_zero_price);
            } else {
                price = MoneyFormatter.formatGroupedCents(commodity.getPrice());
            }
            textPrice.setText(getString(R.string.view_commodity_f_price, price));
            // Quantity goes through formatAmount, not the money formatter, and is followed by the
            // unit name.
            textQuantity.setText(getString(R.string.view_commodity_f_quantity,
                    MoneyFormatter.formatAmount(commodity.getQuantity()), commodity.getUnit().getName()));
            textInternalCode.setText(getString(R.string.view_commodity_f_internal_code, commodity.getCode()));
            textArticleNumber.setText(getString(R.string.view_commodity_f_article_number, commodity.getArticleNumber()));
            // The group is looked up by getParentId() with the flag true; if nothing is found, "-" is
            // shown.
            Commodity commodityGroup = CommodityManager.findById(commodity.getParentId(), true);
            if (commodityGroup != null) {
                textCommodityGroup.setText(getString(R.string.view_commodity_f_commodity_group, commodityGroup.toString()));
            } else {
                textCommodityGroup.setText(getString(R.string.view_commodity_f_commodity_group, "-"));
            }
            // A missing tax group shows an empty value, unlike the "-" used for a missing group or
            // barcode.
            if (commodity.getTaxGroup() != null) {
                String taxText = MoneyFormatter.formatCashierLabel(commodity.getTaxGroup().getName(), commodity.getTaxGroup().getCode(), getActivity());
                textTaxGroup.setText(getString(R.string.view_commodity_f_tax_group, taxText));
            } else {
                textTaxGroup.setText(getString(R.string.view_commodity_f_tax_group, ""));
            }

            // The sell-forbidden line is visible only for commodities where isSellForbidden() is true.
            if (commodity.isSellForbidden()) {
                textSellForbidden.setText(R.string.view_commodity_f_sell_forbidden);
                textSellForbidden.setVisibility(View.VISIBLE);
            } else {
                textSellForbidden.setVisibility(View.GONE);
            }

            textDescription.setText(commodity.getDescription());
        }
    }

    private void printLabels(String caption, String price, String code, String[] barcodes) {
        // Values pass through by position: caption, price, code and barcodes reach
        // PrinterController.buildItems in this same order, whatever the field names say.
        PriceLabelDataSource ds = new PriceLabelDataSource(caption, price, code, barcodes);
        ds.print(sessionManager, getContext(), null);
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    /**
     * Static, so it keeps no reference to the fragment; its own fields are Strings and a String
     * array, which are serializable.
     */
    private static class PriceLabelDataSource extends PriceLabelPrinter implements Serializable {

        private final String labelName;
        private final String labelBarcode;
        private final String labelPrice;
        private final String[] labelBarcodes;

        public PriceLabelDataSource(String name, String barcode, String price, String[] barcodes) {
            labelName = name;
            labelBarcode = barcode;
            labelPrice = price;
            labelBarcodes = barcodes;
        }

        @Override
        public List<DeviceCommand> getPriceItems() {
            return PrinterController.buildItems(labelName, labelBarcode, labelPrice, labelBarcodes);
        }
    }
}
