/*
 * Connects the views of the commodity list layout to the fragment's fields and clears them again.
 * bind looks up each id in the source view and assigns it to the matching field, and unbind sets
 * the same six fields to null so the fragment keeps no references to the old views.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class AbstractCommodityInfoListFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.AbstractCommodityInfoListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: findRequiredView fails with the given field description if the id is
   * missing, and castView converts the found view to the field's declared type. buttonLayout needs
   * no cast because its field is a plain View.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.button_layout, "field 'buttonLayout'");
    target.buttonLayout = view;
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'buttonCancel'");
    target.buttonCancel = finder.castView(view, R.id.button_cancel, "field 'buttonCancel'");
    view = finder.findRequiredView(source, R.id.button_add, "field 'buttonAdd'");
    target.buttonAdd = finder.castView(view, R.id.button_add, "field 'buttonAdd'");
    view = finder.findRequiredView(source, R.id.hint_image, "field 'hintImage'");
    target.hintImage = finder.castView(view, R.id.hint_image, "field 'hintImage'");
    view = finder.findRequiredView(source, R.id.hint_text, "field 'hintText'");
    target.hintText = finder.castView(view, R.id.hint_text, "field 'hintText'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.buttonLayout = null;
    target.buttonCancel = null;
    target.buttonAdd = null;
    target.hintImage = null;
    target.hintText = null;
  }
}
