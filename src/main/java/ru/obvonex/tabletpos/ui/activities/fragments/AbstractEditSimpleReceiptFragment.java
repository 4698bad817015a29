/*
 * Turns the results of the commodity list and edit-commodity screens into positions on a simple
 * receipt. onFragmentResult handles the list screen's result. A single code goes to addCommodity
 * with its barcode and product info. A list of codes goes to addCommodities, which asks for
 * confirmation when there are more than ten. addCommodities looks up each code and opens the edit
 * screen for codes it cannot find. Groups are refused in payback mode; otherwise they are
 * flattened by collectGroupCommodities and passed item by item to the subclass's addItem.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.model.label.ProductInfo;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.ui.activities.CommodityListActivity;
import ru.obvonex.tabletpos.ui.activities.EditCommodityActivity;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Базовый фрагмент для редактирования простого чека
 */
public abstract class AbstractEditSimpleReceiptFragment extends AbstractEditReceiptFragment {

    /**
     * Открывает список номенклатуры для добавления позиций
     */
    @Override
    protected void openAddPosition() {
        Intent intent = new Intent(getActivity(), CommodityListActivity.class);
        // The current mode is passed along so the list screen knows which operation it is picking
        // commodities for.
        CommodityListActivity.putOperationType(intent, getMode());
        // The request code comes from the host activity for this class, and onFragmentResult
        // compares against the same value to recognise the answer.
        startActivityForResult(intent, getRequestCode(CommodityListActivity.class));
    }

    /**
     * Вызывается для добавления номенклатуры, когда она не была найдена
     *
     * @param commodityCode код ненайденной номенклатуры
     */
    protected void openEditCommodity(String commodityCode) {
        Intent intent = new Intent(getActivity(), EditCommodityActivity.class);
        // CommodityListFragment.openEditCommodity sets the same flag extra when it opens the edit
        // screen.
        intent.putExtra("inEnableAutoGenerateAbbreviation", true);
        intent.putExtra("inCommodityCodeString", commodityCode);
        startActivityForResult(intent, getRequestCode(EditCommodityActivity.class));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only successful results from the list screen are handled here; cancellations and every
        // other request code go to the base class.
        if (requestCode == getRequestCode(CommodityListActivity.class) && resultCode == Activity.RESULT_OK) {
            final String commodityCode = CommodityListActivity.getCommodityCode(data);
            // The barcode is kept in a variable named commodityName and passed to addCommodity as
            // its bcString argument.
            String commodityName = CommodityListActivity.getBarcode(data);
            final ProductInfo productInfo = CommodityListActivity.getBarcodeData(data);
            // A non-empty single code wins; the multi-code list is read only when the single code
            // is null or empty.
            if (commodityCode != null && !commodityCode.isEmpty()) {
                addCommodity(CommodityManager.findByCode(commodityCode, false), commodityName, productInfo);
            } else {
                final List<String> codes = CommodityListActivity.getCommodityCodes(data);
                if (codes != null && !codes.isEmpty()) {
                    // The limit is strict: 10 codes are added at once, 11 first ask the user. The
                    // list is final so the dialog callback can still use it after the dialog
                    // closes.
                    if (codes.size() > 10) {
                        new YesNoDialog(getActivity(),
                                R.string.text_too_much_elements_for_add,
                                new YesNoDialog.ResultCallback() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        // isTrue treats a null answer as a refusal, so nothing is
                                        // added unless the user explicitly agrees.
                                        if (BooleanUtils.isTrue(result)) {
                                            addCommodities(codes);
                                        }
                                    }
                                }).show();
                    } else {
                        addCommodities(codes);
                    }
                }
            }
        } else {
            super.onFragmentResult(requestCode, resultCode, data);
        }
    }

    /**
     * Добавляет номенклатуру по списку кодов, в том числе выбранных в CommodityListActivity.
     *
     * @param codes массив кодов материалов
     */
    public void addCommodities(List<String> codes) {
        // Codes are handled in order, and each unknown code opens its own edit screen, so two
        // unknown codes start two edit activities.
        for (String commodityCode : codes) {
            Commodity commodity = CommodityManager.findByCode(commodityCode, false);
            if (commodity == null) {
                openEditCommodity(commodityCode);
            } else if (commodity.isGroup()) {
                if (getMode() == OperationType.PAYBACK) {
                    // добавлять группу в возврат мы не можем!
                    showMessage(getString(R.string.edit_receipt_f_failed_to_add_position_because_it_is_group, commodity.getName()));
                } else {
                    addGroup(commodity);
                }
            } else {
                // The flag is true only when at most one code was passed; with several codes the
                // selection is cleared once after the loop.
                addCommodity(commodity, null, null, codes.size() <= 1);
            }
        }
        if (codes.size() > 1) {
            clearSelection();
        }
    }

    /**
     * Выполняет добавление номенклатуры, затем вызывает {@link #clearSelection()}.
     *
     * @param commodity   коммодити, которое нужно добавить.
     * @param bcString    бакрод коммодити.
     * @param productInfo инфомрация о продукте.
     */
    public void addCommodity(Commodity commodity, String bcString, ProductInfo productInfo) {
        // The four-argument call always gets true here, and the selection is then cleared.
        addCommodity(commodity, bcString, productInfo, true);
        clearSelection();
    }

    /**
     * Flattens the group first, then asks for confirmation when it has more than ten items. For
     * example, a group with 12 nested items asks, while an empty group just clears the selection
     * through addSelected.
     */
    private void addGroup(Commodity commodityGroup) {
        final List<Commodity> commodities = collectGroupCommodities(commodityGroup);
        if (commodities.size() > 10) {
            new YesNoDialog(getActivity(),
                    getString(R.string.text_too_much_commodities_in_group_for_add, commodityGroup.getName()),
                    new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(Boolean result) {
                            if (BooleanUtils.isTrue(result)) {
                                addSelected(commodities);
                            }
                        }
                    }).show();
        } else {
            addSelected(commodities);
        }
    }

    private void addSelected(List<Commodity> commodities) {
        if (commodities != null) {
            // Each collected commodity goes to the subclass one by one, and the selection is
            // cleared once after all of them.
            for (Commodity commodity : commodities) {
                addItem(commodity);
            }
            clearSelection();
        }
    }

    /**
     * Добавляет коммодити в список.
     *
     * @param commodity коммодити которое нужно добавить.
     */
    protected abstract void addItem(Commodity commodity);

    /**
     * Walks the tree depth first, in the order queryChildren returns children. Non-NORMAL children
     * are skipped together with their whole subtrees. If the starting group itself is not NORMAL,
     * the result is an empty list.
     */
    private List<Commodity> collectGroupCommodities(Commodity commodityGroup) {
        List<Commodity> res = new ArrayList<>();
        if (commodityGroup.getType() == CommodityType.NORMAL) {
            List<Commodity> children = sessionManager.queryChildren(commodityGroup).toList();
            if (children != null) {
                for (Commodity child : children) {
                    if (child.getType() == CommodityType.NORMAL) {
                        if (child.isGroup()) {
                            res.addAll(collectGroupCommodities(child));
                        } else {
                            res.add(child);
                        }
                    }
                }
            }
        }
        return res;
    }
}
