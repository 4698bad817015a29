package ru.obvonex.tabletpos.part6b;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.part6a.Nav;
import ru.obvonex.tabletpos.ui.screen.ManagementReportsActivity;
import ru.obvonex.tabletpos.ui.screen.ProcurementReportActivity;
import ru.obvonex.tabletpos.ui.screen.ReportsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/** Job 38: the procurement report, filtered to today, shows the accept made on the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ReportsJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void job38_procurementReportShowsTheAccept() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        DocumentsJournalJobTest.acceptOnScreens(menu);
        ActivityController<ReportsActivity> reports = Nav.click(menu, R.id.button_reports, ReportsActivity.class);
        ActivityController<ManagementReportsActivity> management = Nav.click(reports, R.id.button_management_reports, ManagementReportsActivity.class);
        ActivityController<ProcurementReportActivity> report = Nav.click(management, R.id.button_procurement_report, ProcurementReportActivity.class);
        report.get().findViewById(R.id.button_apply).performClick();
        Nav.settle(1500);
        ListView rows = (ListView) report.get().findViewById(R.id.list);
        assertEquals("Итого: 300.00", ((TextView) report.get().findViewById(R.id.head_total)).getText().toString());
        assertEquals(1, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("11|Кофе", ((TextView) row.findViewById(R.id.caption)).getText().toString());
        assertEquals("10 шт.", ((TextView) row.findViewById(R.id.quantity)).getText().toString());
        assertEquals("300.00", ((TextView) row.findViewById(R.id.sum)).getText().toString());

        // A name filter that matches nothing empties the report.
        ((TextView) report.get().findViewById(R.id.edit_search)).setText("Чай");
        report.get().findViewById(R.id.button_apply).performClick();
        Nav.settle(1500);
        assertEquals(0, rows.getAdapter().getCount());
    }
}
