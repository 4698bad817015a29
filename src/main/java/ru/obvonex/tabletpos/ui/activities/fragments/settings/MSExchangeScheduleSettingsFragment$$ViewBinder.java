/*
 * Binds the fragment's scheduleTime field to the schedule_time view when bind runs and clears it
 * in unbind, so the fragment holds the row only between those two calls.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

public class MSExchangeScheduleSettingsFragment$$ViewBinder<T extends MSExchangeScheduleSettingsFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if the layout has no schedule_time
    // view.
    view = finder.findRequiredView(source, R.id.schedule_time, "field 'scheduleTime'");
    target.scheduleTime = finder.castView(view, R.id.schedule_time, "field 'scheduleTime'");
  }

  @Override
  public void unbind(T target) {
    target.scheduleTime = null;
  }
}
