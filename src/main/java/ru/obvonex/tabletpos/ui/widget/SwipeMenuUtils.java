/*
 * Installs on a SwipeMenuListView a menu creator that gives each row one delete item, styled from
 * the app's colour, dimension and string resources, and hooks up the caller's click listener.
 * Because the delete item is the only one added, it is menu index 0 in the listener's callbacks.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import ru.obvonex.tabletpos.R;

/**
 * Gives a SwipeMenuListView's rows the single "delete" button (index 0) of the settings lists.
 */
public final class SwipeMenuUtils {
    /**
     * Static use only; the private constructor prevents instances.
     */
    private SwipeMenuUtils() {
    }

    public static void setupSwipeMenu(final Context context, SwipeMenuListView listView,
                                      SwipeMenuListView.OnMenuItemClickListener listener) {
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The captured context is used each time a row's menu is built, not only at setup.
                Resources res = context.getResources();
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(new ColorDrawable(res.getColor(R.color.item_delete_button_color)));
                // getDimension returns pixels as a float and the cast truncates them, so 120.6 px
                // becomes 120.
                deleteItem.setWidth((int) res.getDimension(R.dimen.list_item_delete_button_width));
                deleteItem.setTitle(res.getString(R.string.item_button_delete));
                deleteItem.setTitleSize((int) res.getDimension(R.dimen.textsize_item_button_delete));
                deleteItem.setTitleColor(res.getColor(R.color.item_delete_button_text_color));
                menu.addMenuItem(deleteItem);
            }
        });
        listView.setOnMenuItemClickListener(listener);
    }
}
