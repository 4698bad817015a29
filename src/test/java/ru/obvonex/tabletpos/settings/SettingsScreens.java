package ru.obvonex.tabletpos.settings;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.activities.settings.DictionariesSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;

/** Steps through the settings menus as a user does. */
public final class SettingsScreens {

    /** Taps the row of a list menu (settings, dictionaries) with this title and opens its screen. */
    public static <T extends Activity> ActivityController<T> item(ActivityController<?> listMenu, int title, Class<T> screen) {
        ListView items = (ListView) listMenu.get().findViewById(R.id.list_menu);
        String text = listMenu.get().getString(title);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (text.equals(((TextView) row.findViewById(R.id.text)).getText().toString()))
                items.performItemClick(row, i, i);
        }
        Nav.idle();
        return Nav.open(listMenu, screen);
    }

    public static ActivityController<DictionariesSettingsActivity> dictionaries(ActivityController<?> menu) {
        ActivityController<SettingsActivity> settings = Nav.click(menu, R.id.button_settings, SettingsActivity.class);
        return item(settings, R.string.settings_a_item_dictionaries, DictionariesSettingsActivity.class);
    }

    /** The view of a tab's fragment (the tabs' fragments share view ids). */
    static View inTab(ActivityController<? extends FragmentActivity> tabs, Class<? extends Fragment> tab, int id) {
        for (Fragment fragment : tabs.get().getSupportFragmentManager().getFragments())
            if (tab.isInstance(fragment))
                return fragment.getView().findViewById(id);
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** Taps row of the list in the dialog shown last. */
    public static void pickInDialog(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Nav.idle();
    }

    /** Swipes row open and taps its first menu button (delete). */
    static void swipeDelete(SwipeMenuListView list, int row) {
        list.openMenu(row);
        ((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(1).performClick();
        Nav.idle();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until a background load has shown its result. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Nav.idle();
            Thread.sleep(20);
        }
        if (!done.getAsBoolean())
            throw new AssertionError("timed out");
    }

    private SettingsScreens() {
    }
}
