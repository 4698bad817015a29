/*
 * Connects the commodity edit fragment's view fields to the views in its inflated layout, and
 * later releases them. bind looks up each view by resource id in source through the ButterKnife
 * Finder, casts it to the field's declared type and stores it on target. unbind sets the same
 * seventeen fields back to null. bind must therefore run before any fragment code reads these
 * fields, and the fields must not be used after unbind.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.materialedittext.MaterialEditTextWithRightButton;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;

/**
 * The type parameter lets the binder serve the abstract fragment and any subclass, because every
 * field it writes is declared on AbstractEditCommodityFragment.
 */
public class AbstractEditCommodityFragment$$ViewBinder<T extends AbstractEditCommodityFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView treats every view as mandatory, so a layout without one of these ids fails
   * here, and the quoted field name is used in the error. Field names and ids do not always match:
   * editCaption comes from edit_name and editCommodityGroup from edit_group. castView then
   * converts the view to the field's type, such as EditText, MaterialEditTextWithRightButton or
   * SwitchButtonSetting.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_type, "field 'editType'");
    target.editType = finder.castView(view, R.id.edit_type, "field 'editType'");
    view = finder.findRequiredView(source, R.id.edit_name, "field 'editCaption'");
    target.editCaption = finder.castView(view, R.id.edit_name, "field 'editCaption'");
    view = finder.findRequiredView(source, R.id.edit_price, "field 'editPrice'");
    target.editPrice = finder.castView(view, R.id.edit_price, "field 'editPrice'");
    view = finder.findRequiredView(source, R.id.edit_cost_price, "field 'editCostPrice'");
    target.editCostPrice = finder.castView(view, R.id.edit_cost_price, "field 'editCostPrice'");
    view = finder.findRequiredView(source, R.id.edit_measure, "field 'editMeasure'");
    target.editMeasure = finder.castView(view, R.id.edit_measure, "field 'editMeasure'");
    view = finder.findRequiredView(source, R.id.edit_barcode, "field 'editBarcode'");
    target.editBarcode = finder.castView(view, R.id.edit_barcode, "field 'editBarcode'");
    view = finder.findRequiredView(source, R.id.edit_egais_alco_code, "field 'editEgaisAlcoCode'");
    target.editEgaisAlcoCode = finder.castView(view, R.id.edit_egais_alco_code, "field 'editEgaisAlcoCode'");
    view = finder.findRequiredView(source, R.id.edit_alcohol_by_volume, "field 'editAlcoholByVolume'");
    target.editAlcoholByVolume = finder.castView(view, R.id.edit_alcohol_by_volume, "field 'editAlcoholByVolume'");
    view = finder.findRequiredView(source, R.id.edit_alcohol_product_kind_code, "field 'editAlcoholProductKindCode'");
    target.editAlcoholProductKindCode = finder.castView(view, R.id.edit_alcohol_product_kind_code, "field 'editAlcoholProductKindCode'");
    view = finder.findRequiredView(source, R.id.edit_tare_volume, "field 'editTareVolume'");
    target.editTareVolume = finder.castView(view, R.id.edit_tare_volume, "field 'editTareVolume'");
    view = finder.findRequiredView(source, R.id.switch_sell_forbidden, "field 'switchSellForbidden'");
    target.switchSellForbidden = finder.castView(view, R.id.switch_sell_forbidden, "field 'switchSellForbidden'");
    view = finder.findRequiredView(source, R.id.edit_code, "field 'editCode'");
    target.editCode = finder.castView(view, R.id.edit_code, "field 'editCode'");
    view = finder.findRequiredView(source, R.id.edit_group, "field 'editCommodityGroup'");
    target.editCommodityGroup = finder.castView(view, R.id.edit_group, "field 'editCommodityGroup'");
    view = finder.findRequiredView(source, R.id.edit_tax_group, "field 'editTaxGroup'");
    target.editTaxGroup = finder.castView(view, R.id.edit_tax_group, "field 'editTaxGroup'");
    view = finder.findRequiredView(source, R.id.edit_margin_rate, "field 'editMarginRate'");
    target.editMarginRate = finder.castView(view, R.id.edit_margin_rate, "field 'editMarginRate'");
    view = finder.findRequiredView(source, R.id.edit_description, "field 'editDescription'");
    target.editDescription = finder.castView(view, R.id.edit_description, "field 'editDescription'");
    view = finder.findRequiredView(source, R.id.edit_article_number, "field 'editArticleNumber'");
    target.editArticleNumber = finder.castView(view, R.id.edit_article_number, "field 'editArticleNumber'");
  }

  /**
   * Clearing the fields stops the fragment from holding views after its hierarchy is gone. Code
   * that runs after this point, such as refreshViews or buildCommodity, would hit null fields.
   */
  @Override public void unbind(T target) {
    target.editType = null;
    target.editCaption = null;
    target.editPrice = null;
    target.editCostPrice = null;
    target.editMeasure = null;
    target.editBarcode = null;
    target.editEgaisAlcoCode = null;
    target.editAlcoholByVolume = null;
    target.editAlcoholProductKindCode = null;
    target.editTareVolume = null;
    target.switchSellForbidden = null;
    target.editCode = null;
    target.editCommodityGroup = null;
    target.editTaxGroup = null;
    target.editMarginRate = null;
    target.editDescription = null;
    target.editArticleNumber = null;
  }
}
