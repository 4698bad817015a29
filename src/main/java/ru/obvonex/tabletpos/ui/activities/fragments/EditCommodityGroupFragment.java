/*
 * Edits a commodity group using the base commodity form. It hides the fields that apply only to
 * sellable items and marks the built commodity as a group with no unit. Because
 * requiresHostListener returns false, onAttach skips setHost, so the host activity does not need
 * to implement ScreenAction.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.Unit;

/**
 * Фрагмент для редактирования группы коммодити
 */
public class EditCommodityGroupFragment extends AbstractEditCommodityFragment {

    public static EditCommodityGroupFragment pickCommodityGroup() {
        return new EditCommodityGroupFragment();
    }

    /**
     * Создает коммодити, помеченное как группа и без единицы измерения.
     *
     * @return коммодити, созданное на основе данных заданных пользователем.
     */
    @Override
    public Commodity buildCommodity() {
        // The base class builds the commodity from the form, and only the group flag and the unit
        // are overridden afterwards.
        Commodity commodity = super.buildCommodity();
        commodity.setGroup(true);
        commodity.setUnit((Unit) null);
        return commodity;
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View v, Bundle savedInstanceState) {
        super.onViewReady(inflater, v, savedInstanceState);
        // The views are hidden after super.onViewReady, so the base setup has already run on them.
        editType.setVisibility(View.GONE);
        editPrice.setVisibility(View.GONE);
        editCostPrice.setVisibility(View.GONE);
        editBarcode.setVisibility(View.GONE);
        editMeasure.setVisibility(View.GONE);
        editAlcoholByVolume.setVisibility(View.GONE);
        switchSellForbidden.setVisibility(View.GONE);
        editDescription.setVisibility(View.GONE);
        editArticleNumber.setVisibility(View.GONE);
    }


    /** {@inheritDoc} */
    @Override
    public boolean requiresHostListener() {
        return false;
    }
}
