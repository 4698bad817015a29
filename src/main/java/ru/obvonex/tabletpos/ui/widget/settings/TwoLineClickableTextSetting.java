/*
 * Renders a two-line settings row with a primary text, an optional secondary text and an optional
 * image, inside an inner root view that receives click listeners. The secondary line starts hidden
 * and appears only after setSecondaryText receives non-empty text. The image shows when
 * android:src is set in XML or when setImageVisibility asks for it.
 */
package ru.obvonex.tabletpos.ui.widget.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;

public class TwoLineClickableTextSetting extends LinearLayout {
    private LinearLayout root;
    private TextView primaryText;
    private TextView secondaryText;
    private ImageView image;

    public TwoLineClickableTextSetting(Context context) {
        this(context, null);
    }

    public TwoLineClickableTextSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TwoLineClickableTextSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.widget_setting_two_line_clickable_text_layout, this);

            root = (LinearLayout) findViewById(R.id.root);
            primaryText = (TextView) findViewById(R.id.primary);
            secondaryText = (TextView) findViewById(R.id.secondary);
            image = (ImageView) findViewById(R.id.image);
            // Hidden by default, so a row without secondary text shows as a single line.
            secondaryText.setVisibility(GONE);

            if (attrs != null) {
                TypedArray a = context.getTheme().obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text}, 0, 0);
                try {
                    // Index 0 is android:src and index 1 is android:text, matching the array order
                    // above.
                    if (a.hasValue(0)) {
                        image.setVisibility(VISIBLE);
                        image.setImageResource(a.getResourceId(0, -1));
                    } else {
                        image.setVisibility(GONE);
                    }

                    int textId = a.getResourceId(1, 0);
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

    /**
     * Null or empty text clears the line but leaves its visibility as it was, so a line shown
     * earlier stays visible and empty.
     */
    public void setSecondaryText(String text) {
        secondaryText.setText(text);
        if (text != null && !text.isEmpty()) {
            secondaryText.setVisibility(VISIBLE);
        }
    }

    public void setImageVisibility(boolean visible) {
        image.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Returns an empty string, not null, when no text was set.
     */
    public String getSecondaryText() {
        return secondaryText.getText().toString();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        root.setOnClickListener(listener);
    }

    /**
     * The image has its own listener, separate from the one set on the root.
     */
    public void setOnImageViewClickListener(View.OnClickListener listener) {
        image.setOnClickListener(listener);
    }
}
