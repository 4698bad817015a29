/*
 * Binds the five buttons of CommoditiesOperationsActivity to their layout views in the ButterKnife
 * ViewBinder form, and releases them again. bind looks up each view by id in the source and
 * assigns it, cast, to the matching field, and unbind sets the same five fields back to null.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class CommoditiesOperationsActivity$$ViewBinder<T extends CommoditiesOperationsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from the
    // source, so every button id must exist in the layout.
    view = finder.findRequiredView(source, R.id.button_accept_and_revaluation, "field 'buttonAcceptAndRevaluation'");
    target.buttonAcceptAndRevaluation = finder.castView(view, R.id.button_accept_and_revaluation, "field 'buttonAcceptAndRevaluation'");
    view = finder.findRequiredView(source, R.id.button_database, "field 'buttonDatabase'");
    target.buttonDatabase = finder.castView(view, R.id.button_database, "field 'buttonDatabase'");
    view = finder.findRequiredView(source, R.id.button_inventory, "field 'buttonInventory'");
    target.buttonInventory = finder.castView(view, R.id.button_inventory, "field 'buttonInventory'");
    view = finder.findRequiredView(source, R.id.button_return, "field 'buttonReturn'");
    target.buttonReturn = finder.castView(view, R.id.button_return, "field 'buttonReturn'");
    view = finder.findRequiredView(source, R.id.button_write_off, "field 'buttonWriteOff'");
    target.buttonWriteOff = finder.castView(view, R.id.button_write_off, "field 'buttonWriteOff'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the activity's references to the view tree.
    target.buttonAcceptAndRevaluation = null;
    target.buttonDatabase = null;
    target.buttonInventory = null;
    target.buttonReturn = null;
    target.buttonWriteOff = null;
  }
}
