/*
 * Keeps two parallel lists, crumb titles and crumb data, and rebuilds its whole row of TextViews
 * after every change, so index i in both lists is the crumb's level. Taps report that level and
 * the data stored at it to the listener. Truncate and reset cut both lists from the end, and
 * showFirstArrow decides whether the first crumb also gets the separator prefix.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Path of opened commodity groups shown in the toolbar. Each crumb carries its data (a group code);
 * a tap reports its level and data.
 */
public class Breadcrumbs extends LinearLayout {
    public interface ItemSelectListener {
        void onItemSelected(int level, Object data);
    }

    private static final String ARROW = " › ";

    /**
     * Index-aligned with titles: every mutator changes both lists together, so level i names the
     * same crumb in each.
     */
    private final List<Object> data = new ArrayList<>();
    private boolean showFirstArrow;
    private ItemSelectListener listener;

    public Breadcrumbs(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setShowFirstArrow(boolean showFirstArrow) {
        this.showFirstArrow = showFirstArrow;
        rebuild();
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    private final List<String> titles = new ArrayList<>();

    public void setPath(String name, String code) {
        // Appends one crumb exactly like addCrumb; earlier crumbs are kept.
        addCrumb(name, code);
    }

    public void addCrumb(String title, Object crumbData) {
        titles.add(title);
        data.add(crumbData);
        rebuild();
    }

    /** Keeps the crumbs up to the given level, that one included. */
    public void truncate(int level) {
        // Removes from the end until level + 1 crumbs remain: with four crumbs and level 1, levels
        // 3 and 2 go. Level -1 empties the list, and a level at or past the last removes nothing.
        while (data.size() > level + 1) {
            titles.remove(titles.size() - 1);
            data.remove(data.size() - 1);
        }
        rebuild();
    }

    /** Drops the last crumb: one level up. */
    public void reset() {
        // With three crumbs this is truncate(1), leaving two; with one crumb it is truncate(-1),
        // leaving none.
        truncate(data.size() - 2);
    }

    public void clear() {
        titles.clear();
        data.clear();
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView crumb = new TextView(getContext());
            // Giving, for example, "Drinks › Juice", or " › Drinks › Juice" with showFirstArrow.
            crumb.setText((i > 0 || showFirstArrow ? ARROW : "") + titles.get(i));
            final int level = i;
            crumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the rebuild still gets
                    // taps.
                    if (listener != null) {
                        listener.onItemSelected(level, data.get(level));
                    }
                }
            });
            addView(crumb);
        }
    }
}
