/*
 * Drives the period field of report and journal filters on a bare activity. A DateRangeField is
 * wrapped around a plain EditText, and clicking it opens a DateRangeDialog. A manual period chosen
 * there is stored in the field's DateIntervalFilter, widened from the start of the first day to
 * the end of the last day, and shown as "dd/MM/yyyy - dd/MM/yyyy". A start after the end brings up
 * a second dialog and leaves both the range dialog and the field's earlier range unchanged.
 */
package ru.obvonex.tabletpos.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;
import ru.obvonex.tabletpos.ui.widget.DatePickerText;
import ru.obvonex.tabletpos.ui.widget.DateRangeField;

/**
 * The period field every report and journal filter uses: a custom period is picked in the
 * DateRangeDialog, a start after the end is refused, and the chosen days are widened to whole days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateRangeFilterTest {

    private Activity activity;
    private EditText edit;
    private DateRangeField field;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The period titles are loaded before the field is built, because the field shows its
        // default period's title as soon as it exists.
        DateRangeDialog.DatePeriod.loadTitles(activity.getResources());
        edit = new EditText(activity);
        activity.setContentView(edit);
        field = new DateRangeField(edit);
    }

    /**
     * clear() zeroes every calendar field, so only the given date, hour and 30 minutes are set and
     * the dates compare exactly. The month is zero-based, as with Calendar.MARCH.
     */
    private static Date day(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 30);
        return c.getTime();
    }

    @Test
    public void customPeriodIsPickedAndWidenedToWholeDays() {
        // A new field starts on the current day, whose title is the dlg_dp_last_day string.
        assertEquals(activity.getString(R.string.dlg_dp_last_day), edit.getText().toString());

        edit.performClick();
        Dialog rangeDialog = ShadowDialog.getLatestDialog();
        // Choosing the period opens the period list; its first row is "set up manually".
        rangeDialog.findViewById(R.id.met_interval).requestFocus();
        // Focusing the interval field opens the period list on the main looper, so the looper is
        // idled before the list dialog becomes the latest one.
        ShadowLooper.idleMainLooper();
        Dialog periods = ShadowDialog.getLatestDialog();
        ListView list = (ListView) periods.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);

        ((DatePickerText) rangeDialog.findViewById(R.id.met_dateFrom)).setDate(day(2024, Calendar.MARCH, 10, 15));
        ((DatePickerText) rangeDialog.findViewById(R.id.met_dateTo)).setDate(day(2024, Calendar.MARCH, 12, 9));
        rangeDialog.findViewById(R.id.btn_datepicker_ok).performClick();

        DateIntervalFilter range = field.getRange();
        assertEquals(DateRangeDialog.DatePeriod.CUSTOM_DATE, range.getIntervalType());
        // The 15:30 start on 10 March becomes that day's start, and the 09:30 end on 12 March
        // becomes the end of 12 March, so the whole of both days is covered.
        assertEquals(DateUtils.getStartOfDay(day(2024, Calendar.MARCH, 10, 15)), range.getDateFrom());
        assertEquals(DateUtils.getEndOfDay(day(2024, Calendar.MARCH, 12, 9)), range.getDateTo());
        assertEquals("10/03/2024 - 12/03/2024", edit.getText().toString());
    }

    @Test
    public void startAfterEndIsRefusedAndTheRangeKept() {
        edit.performClick();
        Dialog rangeDialog = ShadowDialog.getLatestDialog();
        ((DatePickerText) rangeDialog.findViewById(R.id.met_dateFrom)).setDate(day(2024, Calendar.MARCH, 12, 9));
        ((DatePickerText) rangeDialog.findViewById(R.id.met_dateTo)).setDate(day(2024, Calendar.MARCH, 10, 9));
        rangeDialog.findViewById(R.id.btn_datepicker_ok).performClick();

        // The refusal shows its own dialog, so the latest dialog is no longer the range dialog.
        Dialog message = ShadowDialog.getLatestDialog();
        assertNotSame(rangeDialog, message);
        assertTrue(rangeDialog.isShowing());
        // The field keeps its initial current-day range, because the refused choice is never
        // applied.
        assertEquals(DateRangeDialog.DatePeriod.CURRENT_DAY, field.getRange().getIntervalType());
    }
}
