/*
 * Binds the three views that the image-editing fragment needs. bind looks each one up by id in the
 * given source, casts it to the target field's type and stores it there. unbind sets the same
 * three fields back to null so the fragment no longer holds the views.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.view.View;

import ru.obvonex.tabletpos.R;

public class EditCommodityImageFragment$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.fragments.EditCommodityImageFragment> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pallete_text, "field 'palleteHeader'");
    target.palleteHeader = finder.castView(view, R.id.pallete_text, "field 'palleteHeader'");
    view = finder.findRequiredView(source, R.id.pallete, "field 'pallete'");
    target.pallete = finder.castView(view, R.id.pallete, "field 'pallete'");
    view = finder.findRequiredView(source, R.id.floating_button, "field 'floatingActionButton'");
    target.floatingActionButton = finder.castView(view, R.id.floating_button, "field 'floatingActionButton'");
  }

  @Override public void unbind(T target) {
    target.palleteHeader = null;
    target.pallete = null;
    target.floatingActionButton = null;
  }
}
