/*
 * Renders a settings row with a name, an optional secondary line and a third-party SwitchButton,
 * configured from XML for the name text and the initial checked state. setOnCheckedChangeListener
 * passes the listener to the switch, and setEnabled applies the enabled flag to all three
 * children. The secondary line starts hidden and appears once setSecondaryText receives non-empty
 * text. The checked flag is saved in TwoLineSwitchButtonSavedState, on top of the base View state.
 */
package ru.obvonex.tabletpos.ui.widget.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import ru.obvonex.tabletpos.R;

public class TwoLineSwitchButtonSetting extends LinearLayout {
    private TextView nameText;
    private TextView secondaryText;
    private SwitchButton switchButton;

    public TwoLineSwitchButtonSetting(Context context) {
        this(context, null);
    }

    public TwoLineSwitchButtonSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TwoLineSwitchButtonSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.widget_setting_two_line_switch_button_layout, this);

            nameText = (TextView) findViewById(R.id.name);
            secondaryText = (TextView) findViewById(R.id.secondary);
            switchButton = (SwitchButton) findViewById(R.id.switch_button);
            // Hidden by default, so a row without secondary text shows only the name.
            secondaryText.setVisibility(GONE);

            if (attrs != null) {
                TypedArray a = context.getTheme()
                        .obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_marginLeft, android.R.attr.checked, android.R.attr.text}, 0, 0);
                try {
                    a.hasValue(0);
                    // A missing checked attribute means unchecked.
                    boolean checked = a.getBoolean(1, false);
                    int textId = a.getResourceId(2, 0);

                    if (textId != 0) {
                        nameText.setText(getResources().getString(textId));
                    }
                    // Goes through setChecked, so the XML state is applied with animation.
                    setChecked(checked);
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
     * Always animates; setCheckedAnimated lets a caller turn animation off.
     */
    public void setChecked(boolean checked) {
        setCheckedAnimated(checked, true);
    }

    public void setCheckedAnimated(boolean checked, boolean animate) {
        switchButton.setChecked(checked, animate);
    }

    /**
     * Changes only the three children. Because super is not called, this row's own enabled flag
     * stays as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        nameText.setEnabled(enabled);
        switchButton.setEnabled(enabled);
        secondaryText.setEnabled(enabled);
    }

    public void setText(String text) {
        nameText.setText(text);
    }

    /**
     * Null or empty text clears the line without hiding it, so a line shown by an earlier call
     * stays visible.
     */
    public void setSecondaryText(String text) {
        secondaryText.setText(text);
        if (text != null && !text.isEmpty()) {
            secondaryText.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns an empty string, not null, when nothing was set.
     */
    public String getSecondaryText() {
        return secondaryText.getText().toString();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the base View state so that it can be restored together with the checked flag.
        Parcelable superState = super.onSaveInstanceState();
        TwoLineSwitchButtonSavedState savedState = new TwoLineSwitchButtonSavedState(superState);
        savedState.checked = isChecked();

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the object built by onSaveInstanceState; any other Parcelable type fails the
        // cast.
        TwoLineSwitchButtonSavedState savedState = (TwoLineSwitchButtonSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Reapplied with animation, because setChecked always animates.
        setChecked(savedState.checked);

        requestLayout();
    }

    private static class TwoLineSwitchButtonSavedState extends BaseSavedState {
        @SuppressWarnings("UnusedDeclaration")
        public static final Creator<TwoLineSwitchButtonSavedState> CREATOR = new Creator<TwoLineSwitchButtonSavedState>() {
            public TwoLineSwitchButtonSavedState createFromParcel(Parcel in) {
                return new TwoLineSwitchButtonSavedState(in);
            }

            public TwoLineSwitchButtonSavedState[] newArray(int size) {
                return new TwoLineSwitchButtonSavedState[size];
            }
        };
        boolean checked;

        TwoLineSwitchButtonSavedState(Parcelable superState) {
            super(superState);
        }

        private TwoLineSwitchButtonSavedState(Parcel in) {
            super(in);
            // readValue returns the Boolean written by writeValue, which is unboxed here. Reads
            // must follow the order used in writeToParcel.
            checked = (Boolean) in.readValue(getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        /**
         * Prints the identity hash in hex and the checked flag, for logging.
         */
        @Override
        public String toString() {
            return "SwitchButtonSetting.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked=" + checked + "}";
        }
    }
}
