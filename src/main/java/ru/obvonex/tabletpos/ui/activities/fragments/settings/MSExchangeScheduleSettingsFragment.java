/*
 * Lets the user pick the exchange schedule time and keeps the row's secondary text in step with
 * the stored setting. The click listener opens a 24-hour TimePickerDialog seeded from AppSettings,
 * and its callback writes the chosen time back as minutes. A changed value restarts the exchange
 * only when auto exchange is on. It then redraws the text through refreshScheduleText, which
 * loadData also calls on every load.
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

public class MSExchangeScheduleSettingsFragment extends BaseFragment {

	@Bind(R.id.schedule_time) TwoLineClickableTextSetting scheduleTime;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_settings_ms_exchange_schedule;
	}

	private void setupScheduleClick() {
		final AppSettings settings = AppSettings.getInstance();
		scheduleTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time, not when the listener is installed, so the dialog opens at
				// the value currently stored.
				int minutes = settings.getMsExchangeScheduleTime();
				TimePickerDialog.OnTimeSetListener callBack =
					new TimePickerDialog.OnTimeSetListener() {
						@Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							int minutes = DateUtils.toMinutes(hourOfDay, minute);
							// An unchanged pick returns without writing, restarting or redrawing
							// anything.
							if (settings.getMsExchangeScheduleTime() != minutes) {
								settings.setMsExchangeScheduleTime(minutes);
								if (settings.isAutoExchangeEnabled()) {
									ExchangeController.restartExchange(getActivity());
								}
								refreshScheduleText();
							}
						}
					};
				new TimePickerDialog(
					getActivity(), callBack, DateUtils.minutesToHours(minutes),
					DateUtils.getMinutePart(minutes), /*is24HourView*/true).show();
			}
		});
	}

	@Override protected void loadData() {
		// The click listener is installed only while wasResumed is false, but the text refresh
		// below runs on every load.
		if (!wasResumed) {
			setupScheduleClick();
		}
		refreshScheduleText();
	}

	@Override public boolean requiresHostListener() {
		return false;
	}

	private void refreshScheduleText() {
		int minutes = AppSettings.getInstance().getMsExchangeScheduleTime();
		scheduleTime.setSecondaryText(DateUtils.formatTime(DateUtils.minutesToHours(minutes),
			DateUtils.getMinutePart(minutes)));
	}
}
