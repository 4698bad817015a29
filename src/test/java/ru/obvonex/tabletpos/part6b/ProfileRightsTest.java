package ru.obvonex.tabletpos.part6b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.widget.SelectGroupRightsView;

/**
 * Job 39, profile rights: a group of rights on the profile screen shows "forbidden" until rights
 * are picked in its dialog, then lists them and reports them to the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileRightsTest {

    private Activity activity;
    private SelectGroupRightsView journals;
    private final List<List<UserRight>> reported = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserRight.loadTexts(activity.getResources());
        activity.setContentView(R.layout.activity_settings_edit_profile);
        journals = (SelectGroupRightsView) activity.findViewById(R.id.check_group_rights_journals);
        journals.setAvailableAndSelectedRights(Arrays.asList(UserRight.DOCUMENTS_JOURNAL, UserRight.OPERATIONS_JOURNAL), null);
        journals.setOnSelectRightsListener(new SelectGroupRightsView.OnSelectRightsListener() {
            @Override
            public void onRightsSelected(List<UserRight> selectedRights) {
                reported.add(selectedRights);
            }
        });
    }

    private TextView rightsText() {
        return (TextView) journals.findViewById(R.id.text_rights);
    }

    @Test
    public void pickedRightsAreShownAndReported() {
        assertEquals(activity.getString(R.string.select_group_rights_forbidden), rightsText().getText().toString());
        assertEquals(activity.getString(R.string.p6b_gr_journals), ((TextView) journals.findViewById(R.id.text_title)).getText().toString());

        journals.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        list.setItemChecked(0, true);
        ((Button) dialog.findViewById(R.id.button_ok)).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(Arrays.asList(UserRight.DOCUMENTS_JOURNAL)), reported);
        assertEquals(UserRight.DOCUMENTS_JOURNAL.toString(), rightsText().getText().toString());
    }

    @Test
    public void disabledGroupOpensNoDialog() {
        journals.setEnabled(false);
        Dialog before = ShadowDialog.getLatestDialog();
        journals.performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(0, reported.size());
    }
}
