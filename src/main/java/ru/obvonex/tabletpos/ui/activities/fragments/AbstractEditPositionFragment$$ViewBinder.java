/*
 * Binds the views of the edit-position fragment into its fields and clears them again. The bind
 * method looks up each view by its layout id in the source, casts it to the field's type and
 * stores it in the target fragment. The unbind method sets the same eleven fields back to null, so
 * the fragment keeps no view references after its view is gone.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialEditText;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.Keypad;

public class AbstractEditPositionFragment$$ViewBinder<T extends AbstractEditPositionFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup passes the field's name as a description, so a missing id or a failed cast can
    // name the field it belongs to.
    target.image = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.commodity_image, "field 'image'"), R.id.commodity_image, "field 'image'");
    target.textCommodity = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_commodity, "field 'textCommodity'"), R.id.text_commodity, "field 'textCommodity'");
    target.textCode = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_code, "field 'textCode'"), R.id.text_code, "field 'textCode'");
    target.textGroup = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_group, "field 'textGroup'"), R.id.text_group, "field 'textGroup'");
    // The six money and quantity edits are MaterialEditText. The fragment later tags each with its
    // input object, so these casts must match the layout.
    target.editSum = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.edit_sum, "field 'editSum'"), R.id.edit_sum, "field 'editSum'");
    target.editSumDiscount = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.edit_sum_discount, "field 'editSumDiscount'"), R.id.edit_sum_discount, "field 'editSumDiscount'");
    target.editPrice = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.edit_price, "field 'editPrice'"), R.id.edit_price, "field 'editPrice'");
    target.editQuantity = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.edit_quantity, "field 'editQuantity'"), R.id.edit_quantity, "field 'editQuantity'");
    target.editDiscount = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.edit_discount, "field 'editDiscount'"), R.id.edit_discount, "field 'editDiscount'");
    target.editDiscountPercent = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.edit_discount_percent, "field 'editDiscountPercent'"), R.id.edit_discount_percent, "field 'editDiscountPercent'");
    target.keypad = (Keypad) finder.castView((View) finder.findRequiredView(source, R.id.keypad, "field 'keypad'"), R.id.keypad, "field 'keypad'");
  }

  @Override
  public void unbind(T target) {
    // This list must mirror bind. A field added there and not nulled here would keep the old view
    // alive after unbind.
    target.image = null;
    target.textCommodity = null;
    target.textCode = null;
    target.textGroup = null;
    target.editSum = null;
    target.editSumDiscount = null;
    target.editPrice = null;
    target.editQuantity = null;
    target.editDiscount = null;
    target.editDiscountPercent = null;
    target.keypad = null;
  }
}
