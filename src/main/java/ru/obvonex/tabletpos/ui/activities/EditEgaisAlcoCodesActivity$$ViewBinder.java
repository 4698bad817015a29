/*
 * Fills the alco codes screen's view fields from its layout and clears them again. bind resolves
 * each field through the finder: findRequiredView looks the view up by resource id in source and
 * fails with the quoted field description when it is absent, and castView converts it to the
 * field's declared type. unbind sets the same eight fields back to null, so the activity holds no
 * view references once it is unbound.
 */
package ru.obvonex.tabletpos.ui.activities;

import butterknife.ButterKnife;

public class EditEgaisAlcoCodesActivity$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.EditEgaisAlcoCodesActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required, so a layout without one of these ids makes binding fail instead
   * of leaving that field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.textCommodityCaption = finder.castView(finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.text_commodity_caption, "field 'textCommodityCaption'"), ru.obvonex.tabletpos.R.id.text_commodity_caption, "field 'textCommodityCaption'");
    target.textCommodityInternalCode = finder.castView(finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.text_commodity_internal_code, "field 'textCommodityInternalCode'"), ru.obvonex.tabletpos.R.id.text_commodity_internal_code, "field 'textCommodityInternalCode'");
    target.textCommodityPrice = finder.castView(finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.text_commodity_price, "field 'textCommodityPrice'"), ru.obvonex.tabletpos.R.id.text_commodity_price, "field 'textCommodityPrice'");
    target.textCommodityQuantity = finder.castView(finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.text_commodity_quantity, "field 'textCommodityQuantity'"), ru.obvonex.tabletpos.R.id.text_commodity_quantity, "field 'textCommodityQuantity'");
    target.textCommodityGroup = finder.castView(finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.text_commodity_group, "field 'textCommodityGroup'"), ru.obvonex.tabletpos.R.id.text_commodity_group, "field 'textCommodityGroup'");
    // The field name and the resource id differ: groupItems is bound to root_items, the container
    // that receives one inflated row per code.
    target.groupItems = finder.castView(finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.root_items, "field 'groupItems'"), ru.obvonex.tabletpos.R.id.root_items, "field 'groupItems'");
    target.editNewEgaisAlcoCode = finder.castView(finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.edit_new_egais_alco_code, "field 'editNewEgaisAlcoCode'"), ru.obvonex.tabletpos.R.id.edit_new_egais_alco_code, "field 'editNewEgaisAlcoCode'");
    target.buttonAddNewEgaisAlcoCode = finder.castView(finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.button_add_new_egais_alco_code, "field 'buttonAddNewEgaisAlcoCode'"), ru.obvonex.tabletpos.R.id.button_add_new_egais_alco_code, "field 'buttonAddNewEgaisAlcoCode'");
  }

  /**
   * Must cover exactly the fields that bind assigns; a field left out here would keep its view
   * after unbind.
   */
  @Override public void unbind(T target) {
    target.textCommodityCaption = null;
    target.textCommodityInternalCode = null;
    target.textCommodityPrice = null;
    target.textCommodityQuantity = null;
    target.textCommodityGroup = null;
    target.groupItems = null;
    target.editNewEgaisAlcoCode = null;
    target.buttonAddNewEgaisAlcoCode = null;
  }
}
