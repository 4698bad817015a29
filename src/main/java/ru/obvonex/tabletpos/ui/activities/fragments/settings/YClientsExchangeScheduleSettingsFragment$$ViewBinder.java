/*
 * ButterKnife view binder that finds the required schedule_time view in the source and stores it
 * in the fragment's scheduleTime field; unbind clears that field.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife;

public class YClientsExchangeScheduleSettingsFragment$$ViewBinder<T extends YClientsExchangeScheduleSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, ru.obvonex.tabletpos.R.id.schedule_time, "field 'scheduleTime'");
    target.scheduleTime = finder.castView(view, ru.obvonex.tabletpos.R.id.schedule_time, "field 'scheduleTime'");
  }

  @Override public void unbind(T target) {
    // Clearing the field keeps the fragment from holding the view after unbinding.
    target.scheduleTime = null;
  }
}
