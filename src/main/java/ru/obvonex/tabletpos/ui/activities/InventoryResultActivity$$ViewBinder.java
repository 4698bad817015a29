/*
 * Wires InventoryResultActivity's layout to its fields and buttons. bind looks up three required
 * views by id, casts them and stores them in the activity's fields, then attaches debounced click
 * listeners that call applyFilter, saveReport and sendReport. unbind nulls the three view fields.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.Drawer;

public class InventoryResultActivity$$ViewBinder<T extends InventoryResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the given description when the id is absent from the source
    // view, so every one of these ids must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.filter_drawer, "field 'filterDrawer'");
    target.filterDrawer = finder.<Drawer>castView(view, R.id.filter_drawer, "field 'filterDrawer'");
    view = finder.findRequiredView(source, R.id.head_text, "field 'headText'");
    target.headText = finder.<TextView>castView(view, R.id.head_text, "field 'headText'");
    view = finder.findRequiredView(source, R.id.total_drawer, "field 'totalDrawer'");
    target.totalDrawer = finder.<Drawer>castView(view, R.id.total_drawer, "field 'totalDrawer'");
    view = finder.findRequiredView(source, R.id.button_apply, "method 'onButtonApplyClick'");
    // DebouncingOnClickListener ignores clicks that follow one still being handled, so a rapid
    // double tap runs the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.applyFilter();
      }
    });
    view = finder.findRequiredView(source, R.id.button_save, "method 'onButtonSaveClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.saveReport();
      }
    });
    view = finder.findRequiredView(source, R.id.button_send, "method 'onButtonSendClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.sendReport();
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.filterDrawer = null;
    target.headText = null;
    target.totalDrawer = null;
  }
}
