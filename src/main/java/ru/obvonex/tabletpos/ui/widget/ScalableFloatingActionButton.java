package ru.obvonex.tabletpos.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionButton;

/**
 * Floating action button of the receipt screen (add a position, add a free position).
 */
public class ScalableFloatingActionButton extends FloatingActionButton {

    public ScalableFloatingActionButton(Context context) {
        super(context);
    }

    public ScalableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
