/*
 * Wires the thirteen views of ViewCommodityFragment's layout into its fields by id and clears them
 * again on unbind. bind looks up each id with findRequiredView, so a missing view fails at bind
 * time with the field name in the message. castView then converts the view to the field's type.
 * unbind sets every field back to null, so the fragment holds no view references afterwards.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

/**
 * The bound T lets the binder write the target's fields directly, which works because those fields
 * are not private and share this package.
 */
public class ViewCommodityFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.ViewCommodityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_layout, "field 'imageLayout'");
    // imageLayout is declared as a plain View, so the found view is assigned without castView.
    target.imageLayout = view;
    view = finder.findRequiredView(source, R.id.text_type, "field 'textType'");
    // A view whose widget type does not match the field fails during bind, with the field name in
    // the message, rather than on later use.
    target.textType = finder.castView(view, R.id.text_type, "field 'textType'");
    view = finder.findRequiredView(source, R.id.text_caption, "field 'textCaption'");
    target.textCaption = finder.castView(view, R.id.text_caption, "field 'textCaption'");
    view = finder.findRequiredView(source, R.id.text_barcode, "field 'textBarcode'");
    target.textBarcode = finder.castView(view, R.id.text_barcode, "field 'textBarcode'");
    view = finder.findRequiredView(source, R.id.text_internal_code, "field 'textInternalCode'");
    target.textInternalCode = finder.castView(view, R.id.text_internal_code, "field 'textInternalCode'");
    view = finder.findRequiredView(source, R.id.text_commodity_group, "field 'textCommodityGroup'");
    target.textCommodityGroup = finder.castView(view, R.id.text_commodity_group, "field 'textCommodityGroup'");
    view = finder.findRequiredView(source, R.id.text_tax_group, "field 'textTaxGroup'");
    target.textTaxGroup = finder.castView(view, R.id.text_tax_group, "field 'textTaxGroup'");
    view = finder.findRequiredView(source, R.id.text_cost_price, "field 'textCostPrice'");
    target.textCostPrice = finder.castView(view, R.id.text_cost_price, "field 'textCostPrice'");
    view = finder.findRequiredView(source, R.id.text_price, "field 'textPrice'");
    target.textPrice = finder.castView(view, R.id.text_price, "field 'textPrice'");
    view = finder.findRequiredView(source, R.id.text_quantity, "field 'textQuantity'");
    target.textQuantity = finder.castView(view, R.id.text_quantity, "field 'textQuantity'");
    view = finder.findRequiredView(source, R.id.text_sell_forbidden, "field 'textSellForbidden'");
    target.textSellForbidden = finder.castView(view, R.id.text_sell_forbidden, "field 'textSellForbidden'");
    view = finder.findRequiredView(source, R.id.text_description, "field 'textDescription'");
    target.textDescription = finder.castView(view, R.id.text_description, "field 'textDescription'");
    view = finder.findRequiredView(source, R.id.text_article_number, "field 'textArticleNumber'");
    target.textArticleNumber = finder.castView(view, R.id.text_article_number, "field 'textArticleNumber'");
  }

  /**
   * Must null the same fields that bind set; a field bound above but left out here would keep its
   * view after unbind.
   */
  @Override public void unbind(T target) {
    target.imageLayout = null;
    target.textType = null;
    target.textCaption = null;
    target.textBarcode = null;
    target.textInternalCode = null;
    target.textCommodityGroup = null;
    target.textTaxGroup = null;
    target.textCostPrice = null;
    target.textPrice = null;
    target.textQuantity = null;
    target.textSellForbidden = null;
    target.textDescription = null;
    target.textArticleNumber = null;
  }
}
