/*
 * Settings screen for the time of day of the scheduled YClients exchange. The time is stored in
 * AppSettings as one int of minutes and split into hour and minute parts for the picker and the
 * label. Clicking the row opens a 24-hour time picker at the stored time. A changed time is saved,
 * restarts the exchange when auto-exchange is on, and refreshes the label.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import butterknife.Bind;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.widget.settings.TwoLineClickableTextSetting;

public class YClientsExchangeScheduleSettingsFragment extends BaseFragment {

  @Bind(R.id.schedule_time)
  TwoLineClickableTextSetting scheduleTime;

  @Override protected int getLayoutId() {
    return R.layout.fragment_settings_yclients_exchange_schedule;
  }

  @Override public boolean requiresHostListener() {
    return false;
  }

  @Override protected void loadData() {
    // Attaches the click listener only on the first load, not after a resume; the label is
    // refreshed on every load.
    if (!wasResumed) {
      showTimePicker();
    }

    updateSecondaryText();
  }

  /**
   * Installs the row's click handler; the picker itself opens only on click.
   */
  private void showTimePicker() {
    final AppSettings settings = AppSettings.getInstance();

    scheduleTime.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int time = settings.getYclientsExchangeScheduleTime();

        new TimePickerDialog(
          getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
              int newTime = DateUtils.toMinutes(hourOfDay, minute);

              // Picking the same time does nothing, so no needless save or exchange restart
              // happens.
              if (settings.getYclientsExchangeScheduleTime() != newTime) {
                settings.setYclientsExchangeScheduleTime(newTime);
                if (settings.isAutoExchangeEnabled()) {
                  ExchangeController.restartExchange(getActivity());
                }

                updateSecondaryText();
              }
            }
          },
          DateUtils.minutesToHours(time), DateUtils.getMinutePart(time), true).show();
      }
    });
  }

  private void updateSecondaryText() {
    // Reads the stored minutes and shows them as a formatted hour and minute string under the row
    // title.
    int time = AppSettings.getInstance().getYclientsExchangeScheduleTime();
    scheduleTime.setSecondaryText(DateUtils.formatTime(DateUtils.minutesToHours(time), DateUtils.getMinutePart(time)));
  }
}
