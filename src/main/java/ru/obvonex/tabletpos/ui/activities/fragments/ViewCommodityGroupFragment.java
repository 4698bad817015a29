/*
 * Shows a read-only detail screen for one commodity group, looked up by an internal id passed in
 * the fragment arguments. newInstance stores the id, and loadData fetches the record through
 * CommodityManager and fills the views, finishing the host Activity if nothing is found.
 * onViewReady hides seven fields of the shared layout, and hides the image area outside landscape.
 * The options menu offers edit and delete, each enabled by a user right. Edit opens
 * EditCommodityGroupActivity and, on an OK result, flags the image for reload on the next refresh.
 * Delete asks for confirmation, removes the tree and goes back.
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

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.EditCommodityGroupActivity;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.widget.CommodityImageField;

import org.apache.commons.lang3.BooleanUtils;

public class ViewCommodityGroupFragment extends BaseFragment {

    @Bind(R.id.text_type)
    TextView textType;
    @Bind(R.id.text_caption)
    TextView textCaption;
    @Bind(R.id.text_internal_code)
    TextView textInternalCode;
    @Bind(R.id.text_commodity_group)
    TextView textCommodityGroup;
    @Bind(R.id.text_tax_group)
    TextView textTaxGroup;
    @Bind(R.id.text_barcode)
    TextView textBarcode;
    @Bind(R.id.text_cost_price)
    TextView textCostPrice;
    @Bind(R.id.text_price)
    TextView textPrice;
    @Bind(R.id.text_quantity)
    TextView textQuantity;
    @Bind(R.id.text_description)
    TextView textDescription;
    @Bind(R.id.text_article_number)
    TextView textArticleNumber;
    @Bind(R.id.image_layout)
    View imageLayout;
    /**
     * Key under which newInstance stores the id and from which getInternalId reads it.
     */
    private static final String ARGUMENT_NAME_INTERNAL_ID = "ARGUMENT_NAME_INTERNAL_ID";

    private MenuItem editMenuItem;
    private MenuItem deleteMenuItem;
    private CommodityImageField detailsView;
    private Commodity commodity;
    private boolean needsRefresh;

    /**
     * The id travels in the arguments Bundle, so it is still available when Android recreates the
     * fragment through its no-argument constructor.
     */
    public static ViewCommodityGroupFragment newInstance(long valueAsLong) {
        ViewCommodityGroupFragment fragment = new ViewCommodityGroupFragment();
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_NAME_INTERNAL_ID, valueAsLong);
        fragment.setArguments(args);
        return fragment;
    }

    private long getInternalId() {
        // Relies on the arguments set by newInstance; a fragment created any other way has null
        // arguments and this throws. A Bundle without the key yields 0.
        return getArguments().getLong(ARGUMENT_NAME_INTERNAL_ID);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The items are cached because populateMenu enables them later, so populateMenu must run
        // after this method or both fields are still null.
        inflater.inflate(R.menu.menu_view_commodity_group, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
        deleteMenuItem = menu.findItem(R.id.action_commodity_delete);
    }

    @Override
    public void populateMenu(Menu menu) {
        // The item stays in the menu but is disabled whenever performOperation returns false for
        // the right.
        editMenuItem.setEnabled(performOperation(
                UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_EDIT));
        deleteMenuItem.setEnabled(performOperation(
                UserRight.COMMODITIES_OPERATIONS_COMMODITY_ACTION_REMOVE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so both known items count as handled; any other item goes to the
        // superclass, and its answer is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_edit:
                openEditor();
                break;
            case R.id.action_commodity_delete:
                confirmDelete();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void loadData() {
        loadCommodity();
        // refreshViews checks for a null record, because loadCommodity may just have finished the
        // Activity without finding one.
        refreshViews();
    }

    private void loadCommodity() {
        long internalId = getInternalId();
        // An id of -1 skips the lookup, and the field then keeps whatever record it already held.
        // This lookup passes false as the second argument, whereas the parent lookup in
        // refreshViews passes true.
        if (internalId != -1) {
            commodity = CommodityManager.findById(internalId, false);
        }
        // finish() only asks the Activity to close, so control still returns to loadData and
        // refreshViews runs afterwards.
        if (commodity == null) {
            getActivity().finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_view_commodity;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        // Turning this on makes Android call onCreateOptionsMenu, which caches the menu items
        // populateMenu needs.
        setHasOptionsMenu(true);
        // refreshViews dereferences detailsView, so this must exist before any data is shown.
        detailsView = new CommodityImageField(getActivity(), view, false);
        // Any value from getEngine2 other than LANDSCAPE hides the image area.
        if (getEngine2() != ScreenOrientation.LANDSCAPE) {
            imageLayout.setVisibility(View.GONE);
        }

        // refreshViews never fills these seven fields, so they stay hidden on this screen.
        textType.setVisibility(View.GONE);
        textBarcode.setVisibility(View.GONE);
        textCostPrice.setVisibility(View.GONE);
        textPrice.setVisibility(View.GONE);
        textQuantity.setVisibility(View.GONE);
        textDescription.setVisibility(View.GONE);
        textArticleNumber.setVisibility(View.GONE);
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    private void confirmDelete() {
        // sessionManager is set by BaseFragmentMembersInjector. When canDelete refuses, only a
        // message is shown and no dialog opens.
        if (!sessionManager.canDelete(commodity)) {
            showMessage(R.string.view_commodity_group_f_msg_can_not_delete_commodity);
            return;
        }

        new YesNoDialog(getActivity(),
                R.string.view_commodity_group_f_msg_ask_delete,
                new YesNoDialog.ResultCallback() {
            @Override
            public void onResult(Boolean result) {
                // isTrue treats null and false alike, so only an explicit yes deletes. The tree is
                // removed before navigating back.
                if (BooleanUtils.isTrue(result)) {
                    CommodityManager.deleteTree(commodity);
                    getActivity().onBackPressed();
                }
            }
        }).show();
    }

    private void openEditor() {

        Intent intent = new Intent(getActivity(), EditCommodityGroupActivity.class);
        // The editor receives the record's code under the extra key inCommodityCodeString, not its
        // internal id.
        intent.putExtra("inCommodityCodeString", commodity.getCode());

        // onFragmentResult recomputes the request code with the same class, so both calls must
        // name the same activity for the result to match.
        startActivityForResult(intent, getRequestCode(EditCommodityGroupActivity.class));
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles every result first. Only an OK result from the editor sets
        // needsRefresh, and any other result leaves the image cache as is.
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == getRequestCode(EditCommodityGroupActivity.class)) {
            if (resultCode == Activity.RESULT_OK) {
                needsRefresh = true;
            }
        }
    }

    private void refreshViews() {
        if (commodity != null) {
            // The flag is consumed once: the cached image for the current path is invalidated, and
            // the flag is cleared before the image is drawn.
            if (needsRefresh) {
                detailsView.invalidateImage(commodity.getImagePath());
                needsRefresh = false;
            }
            detailsView.setDataWithBackground(
                    commodity.getImagePath(),
                    commodity.getTileColor(),
                    commodity.getAbbreviation(),
                    true);

            textType.setText(getString(R.string.view_commodity_group_f_type,
                    commodity.getType().toString()));
            textCaption.setText(commodity.getName());
            textInternalCode.setText(getString(R.string.view_commodity_group_f_internal_code,
                    commodity.getCode()));

            // The parent is looked up by getParentId, including deleted records (second argument
            // true). "-" is shown when none is found.
            Commodity commodityGroup = CommodityManager.findById(commodity.getParentId(), true);
            textCommodityGroup.setText(getString(R.string.view_commodity_group_f_commodity_group,
                    commodityGroup != null ? commodityGroup.toString() : "-"));

            // Stays empty when there is no tax group, so the label still renders with a blank
            // value; otherwise the name and code are combined by
            // MoneyFormatter.formatCashierLabel.
            String taxGroup = "";
            if (commodity.getTaxGroup() != null) {
                taxGroup = MoneyFormatter.formatCashierLabel(commodity.getTaxGroup().getName(),
                        commodity.getTaxGroup().getCode(), getActivity());
            }
            textTaxGroup.setText(getString(R.string.view_commodity_group_f_tax_group, taxGroup));
        }
    }
}
