/*
 * Renders a settings row with a label and a third-party SwitchButton, configured from XML
 * attributes for the label text, the initial checked state and the left margin. Callers read and
 * change the state through isChecked and setChecked, and setOnCheckedChangeListener passes the
 * listener straight to the switch. The row saves its own instance state: child views are left out
 * of the freeze and thaw passes, and only the checked flag travels in SwitchButtonSavedState.
 */
package ru.obvonex.tabletpos.ui.widget.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import ru.obvonex.tabletpos.R;

public class SwitchButtonSetting extends LinearLayout {
    private TextView nameText;
    private SwitchButton switchButton;

    public SwitchButtonSetting(Context context) {
        this(context, null);
    }

    public SwitchButtonSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SwitchButtonSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.widget_setting_switch_button_layout, this);

            nameText = (TextView) findViewById(R.id.name);
            switchButton = (SwitchButton) findViewById(R.id.switch_button);

            if (attrs != null) {
                // The order of this array fixes the indexes read below: 0 is layout_marginLeft, 1
                // is checked and 2 is text.
                TypedArray a = context.getTheme().obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_marginLeft, android.R.attr.checked, android.R.attr.text}, 0, 0);
                try {
                    boolean hasLayoutMarginLeft = a.hasValue(0);
                    boolean checked = a.getBoolean(1, false);
                    int textId = a.getResourceId(2, 0);

                    if (textId != 0) {
                        nameText.setText(getResources().getString(textId));
                    }
                    // Runs through setChecked, so the initial state from XML is applied with
                    // animation enabled.
                    setChecked(checked);

                    // When the XML sets no layout_marginLeft, the label takes its left margin from
                    // the settings_a_text_horizontal_padding dimension. An explicit value leaves
                    // the label's margin as the inflated layout set it.
                    if (!hasLayoutMarginLeft) {
                        LayoutParams recipeTextLayoutParams = (LayoutParams) nameText.getLayoutParams();
                        recipeTextLayoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.settings_a_text_horizontal_padding);
                    }
                } finally {
                    a.recycle();
                }
            }
        }
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    /**
     * Always animates; setCheckedAnimated changes the state without animation.
     */
    public void setChecked(boolean checked) {
        setCheckedAnimated(checked, true);
    }

    public void setCheckedAnimated(boolean checked, boolean animate) {
        switchButton.setChecked(checked, animate);
    }

    /**
     * Enables or disables only the two children. Because super is not called, the row's own
     * enabled flag does not change.
     */
    @Override
    public void setEnabled(boolean enabled) {
        nameText.setEnabled(enabled);
        switchButton.setEnabled(enabled);
    }

    public void setText(String text) {
        nameText.setText(text);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }

    /**
     * Skips the children, so the switch never saves state under its own ID. Several rows on one
     * screen share the same child IDs and would otherwise overwrite each other's entries in the
     * container.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the base View state so that it is restored together with the checked flag.
        Parcelable superState = super.onSaveInstanceState();
        SwitchButtonSavedState savedState = new SwitchButtonSavedState(superState);
        savedState.checked = isChecked();

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the object built by onSaveInstanceState; any other Parcelable type fails the
        // cast.
        SwitchButtonSavedState savedState = (SwitchButtonSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restored with animation, because setChecked always animates.
        setChecked(savedState.checked);

        requestLayout();
    }

    private static class SwitchButtonSavedState extends BaseSavedState {
        boolean checked;

        SwitchButtonSavedState(Parcelable superState) {
            super(superState);
        }

        private SwitchButtonSavedState(Parcel in) {
            super(in);
            // writeValue stores the flag as a boxed Boolean, which is unboxed here. Reads must
            // follow the order used in writeToParcel.
            checked = (Boolean) in.readValue(getClass().getClassLoader());
        }

        @SuppressWarnings("UnusedDeclaration")
        public static final Parcelable.Creator<SwitchButtonSavedState> CREATOR
                = new Creator<SwitchButtonSavedState>() {
            public SwitchButtonSavedState createFromParcel(Parcel in) {
                return new SwitchButtonSavedState(in);
            }

            public SwitchButtonSavedState[] newArray(int size) {
                return new SwitchButtonSavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        @Override
        public String toString() {
            return "SwitchButtonSetting.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked=" + checked + "}";
        }
    }
}
