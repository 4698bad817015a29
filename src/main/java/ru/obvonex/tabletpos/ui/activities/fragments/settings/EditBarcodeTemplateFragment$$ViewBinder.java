/*
 * Looks up each view of the barcode template editor layout by resource id and stores it in the
 * matching field of an EditBarcodeTemplateFragment, then clears those fields again on unbind. bind
 * must run before the fragment touches any of these fields, because its listeners and setup code
 * read them directly. unbind sets the same fields back to null so the fragment no longer holds
 * views from a destroyed layout. The two methods cover the same fifteen fields, so a field added
 * to one needs the same entry in the other.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class EditBarcodeTemplateFragment$$ViewBinder<T extends EditBarcodeTemplateFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is a findRequiredView followed by castView, and ButterKnife raises an error if the
   * id is missing from the source or the view has the wrong type. The quoted text names the field
   * in that error. Some ids differ from their field names: edit_caption fills editName,
   * edit_range_from fills editRangeStart, edit_range_to fills editRangeEnd, and button_add fills
   * buttonAddElement.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_caption, "field 'editName'");
    target.editName = finder.castView(view, R.id.edit_caption, "field 'editName'");
    view = finder.findRequiredView(source, R.id.edit_range_from, "field 'editRangeStart'");
    target.editRangeStart = finder.castView(view, R.id.edit_range_from, "field 'editRangeStart'");
    view = finder.findRequiredView(source, R.id.edit_range_to, "field 'editRangeEnd'");
    target.editRangeEnd = finder.castView(view, R.id.edit_range_to, "field 'editRangeEnd'");
    view = finder.findRequiredView(source, R.id.text_length, "field 'textLength'");
    target.textLength = finder.castView(view, R.id.text_length, "field 'textLength'");
    view = finder.findRequiredView(source, R.id.layout_template, "field 'layoutTemplate'");
    target.layoutTemplate = finder.castView(view, R.id.layout_template, "field 'layoutTemplate'");
    view = finder.findRequiredView(source, R.id.layout_settings, "field 'layoutSettings'");
    target.layoutSettings = finder.castView(view, R.id.layout_settings, "field 'layoutSettings'");
    view = finder.findRequiredView(source, R.id.edit_type, "field 'editType'");
    target.editType = finder.castView(view, R.id.edit_type, "field 'editType'");
    view = finder.findRequiredView(source, R.id.edit_leading_zero_option, "field 'editLeadingZeroOption'");
    target.editLeadingZeroOption = finder.castView(view, R.id.edit_leading_zero_option, "field 'editLeadingZeroOption'");
    view = finder.findRequiredView(source, R.id.edit_length, "field 'editLength'");
    target.editLength = finder.castView(view, R.id.edit_length, "field 'editLength'");
    view = finder.findRequiredView(source, R.id.edit_leading_zero_length, "field 'editLeadingZeroLength'");
    target.editLeadingZeroLength = finder.castView(view, R.id.edit_leading_zero_length, "field 'editLeadingZeroLength'");
    view = finder.findRequiredView(source, R.id.switch_auto_calc, "field 'switchAutoCalc'");
    target.switchAutoCalc = finder.castView(view, R.id.switch_auto_calc, "field 'switchAutoCalc'");
    view = finder.findRequiredView(source, R.id.edit_multiplier, "field 'editMultiplier'");
    target.editMultiplier = finder.castView(view, R.id.edit_multiplier, "field 'editMultiplier'");
    view = finder.findRequiredView(source, R.id.scroll_layout_template, "field 'scrollLayoutTemplate'");
    target.scrollLayoutTemplate = finder.castView(view, R.id.scroll_layout_template, "field 'scrollLayoutTemplate'");
    view = finder.findRequiredView(source, R.id.button_delete_element, "field 'buttonDeleteElement'");
    target.buttonDeleteElement = finder.castView(view, R.id.button_delete_element, "field 'buttonDeleteElement'");
    view = finder.findRequiredView(source, R.id.button_add, "field 'buttonAddElement'");
    target.buttonAddElement = finder.castView(view, R.id.button_add, "field 'buttonAddElement'");
  }

  /**
   * Nulls every field that bind filled, so views from the old layout are not kept alive through
   * the fragment.
   */
  @Override public void unbind(T target) {
    target.editName = null;
    target.editRangeStart = null;
    target.editRangeEnd = null;
    target.textLength = null;
    target.layoutTemplate = null;
    target.layoutSettings = null;
    target.editType = null;
    target.editLeadingZeroOption = null;
    target.editLength = null;
    target.editLeadingZeroLength = null;
    target.switchAutoCalc = null;
    target.editMultiplier = null;
    target.scrollLayoutTemplate = null;
    target.buttonDeleteElement = null;
    target.buttonAddElement = null;
  }
}
