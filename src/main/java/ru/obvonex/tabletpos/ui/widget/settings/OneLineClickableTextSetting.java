/*
 * Builds a single settings row from an inflated layout that holds a primary and a secondary text
 * inside an inner root view. The primary text can come from android:text in XML or from
 * setPrimaryText. Click listeners go to the inner root, not to this layout. initView fills the
 * child fields, so they stay null in design-tool previews and the setters only work outside them.
 */
package ru.obvonex.tabletpos.ui.widget.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;

public class OneLineClickableTextSetting extends LinearLayout {
    private ViewGroup root;
    private TextView primaryText;
    private TextView secondaryText;

    public OneLineClickableTextSetting(Context context) {
        this(context, null);
    }

    public OneLineClickableTextSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OneLineClickableTextSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.widget_setting_one_line_clickable_text_layout, this);

            root = (ViewGroup)findViewById(R.id.root);
            primaryText = (TextView) findViewById(R.id.primary);
            secondaryText = (TextView) findViewById(R.id.secondary);

            // Without XML attributes, the primary text keeps whatever the inflated layout sets.
            if (attrs != null) {
                TypedArray a = context.getTheme().obtainStyledAttributes(attrs, new int[]{android.R.attr.text}, 0, 0);
                try {
                    // Only a resource reference is read, so a literal string in android:text
                    // yields 0 and is ignored.
                    int textId = a.getResourceId(0, 0);
                    if (textId != 0) {
                        primaryText.setText(getResources().getString(textId));
                    }
                } finally {
                    a.recycle();
                }
            }
        }
    }

    public void setPrimaryText(String text) {
        primaryText.setText(text);
    }

    public void setSecondaryText(String text) {
        secondaryText.setText(text);
    }

    /**
     * Hands the listener to the inner root, so taps are handled by that child view instead of by
     * this container.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        root.setOnClickListener(listener);
    }
}
