/*
 * Wires the three DatabaseActivity buttons to its reset, backup and restore handlers.
 * findRequiredView fails with a message naming the method if a view id is missing from the layout.
 * DebouncingOnClickListener drops rapid repeated clicks.
 */
package ru.obvonex.tabletpos.ui.activities;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class DatabaseActivity$$ViewBinder<T extends ru.obvonex.tabletpos.ui.activities.DatabaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    android.view.View view;
    view = finder.findRequiredView(source, R.id.button_reset_database, "method 'handleReset'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.handleReset();
        }
      });
    view = finder.findRequiredView(source, R.id.button_create, "method 'handleBackup'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.handleBackup();
        }
      });
    view = finder.findRequiredView(source, R.id.button_restore, "method 'handleRestore'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.handleRestore();
        }
      });
  }

  /**
   * No view fields are stored on the target, so there is nothing to release.
   */
  @Override public void unbind(T target) {
  }
}
