/*
 * Binds and unbinds the view fields of ViewCommodityGroupFragment using ButterKnife. bind looks up
 * each id in source through the Finder, which fails when a required view is missing, and casts
 * every view except imageLayout to TextView. unbind clears the same twelve fields to null, so the
 * fragment keeps no references to an old view hierarchy. bind must run before the fragment touches
 * these fields, and unbind after it stops using them.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class ViewCommodityGroupFragment$$ViewBinder<T extends ViewCommodityGroupFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // imageLayout stays a plain View, so only findRequiredView is needed. The others go through
    // castView, which reports the quoted field name if the found view is not a TextView.
    target.imageLayout = (View) finder.findRequiredView(source, R.id.image_layout, "field 'imageLayout'");
    target.textType = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_type, "field 'textType'"), R.id.text_type, "field 'textType'");
    target.textCaption = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_caption, "field 'textCaption'"), R.id.text_caption, "field 'textCaption'");
    target.textInternalCode = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_internal_code, "field 'textInternalCode'"), R.id.text_internal_code, "field 'textInternalCode'");
    target.textCommodityGroup = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_commodity_group, "field 'textCommodityGroup'"), R.id.text_commodity_group, "field 'textCommodityGroup'");
    target.textTaxGroup = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_tax_group, "field 'textTaxGroup'"), R.id.text_tax_group, "field 'textTaxGroup'");
    target.textBarcode = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_barcode, "field 'textBarcode'"), R.id.text_barcode, "field 'textBarcode'");
    target.textCostPrice = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_cost_price, "field 'textCostPrice'"), R.id.text_cost_price, "field 'textCostPrice'");
    target.textPrice = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_price, "field 'textPrice'"), R.id.text_price, "field 'textPrice'");
    target.textQuantity = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_quantity, "field 'textQuantity'"), R.id.text_quantity, "field 'textQuantity'");
    target.textDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_description, "field 'textDescription'"), R.id.text_description, "field 'textDescription'");
    target.textArticleNumber = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_article_number, "field 'textArticleNumber'"), R.id.text_article_number, "field 'textArticleNumber'");
  }

  @Override
  public void unbind(T target) {
    // Every field assigned in bind is cleared here, so a new binding needs a matching null
    // assignment.
    target.imageLayout = null;
    target.textType = null;
    target.textCaption = null;
    target.textInternalCode = null;
    target.textCommodityGroup = null;
    target.textTaxGroup = null;
    target.textBarcode = null;
    target.textCostPrice = null;
    target.textPrice = null;
    target.textQuantity = null;
    target.textDescription = null;
    target.textArticleNumber = null;
  }
}
