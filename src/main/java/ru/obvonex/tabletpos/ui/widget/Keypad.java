/*
 * Builds a numeric keypad view that turns taps on its digit, dot, backspace and four function
 * buttons into key codes for one OnKeyListener, as if real keys had been pressed. The constructor
 * inflates the layout, wires one shared click handler, loads button captions from resources and
 * then applies KeypadMode.DEFAULT. setMode unpacks a KeypadMode into an action and an enabled flag
 * for each function slot. Each applyButtonNMode sets that slot's caption and stores the code it
 * will emit, and updateFunctionButtons then hides disabled, captionless slots and widens the
 * fourth one. onButtonPressed reads only those stored codes.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ru.obvonex.tabletpos.R;

public class Keypad extends LinearLayout {

    /**
     * Digit, dot and backspace buttons always emit fixed key codes; only the four function buttons
     * change with the mode.
     */
    private Button digit1Button;
    private Button digit2Button;
    private Button digit3Button;
    private Button digit4Button;
    private Button digit5Button;
    private Button digit6Button;
    private Button digit7Button;
    private Button digit8Button;
    private Button digit9Button;
    private Button digit0Button;
    private Button dotButton;
    private Button backspaceButton;

    private Button functionButton1;
    private Button functionButton2;
    private Button functionButton3;
    private Button functionButton4;

    /**
     * Code each function slot emits when tapped; 0 means the slot emits nothing, which
     * onButtonPressed checks before firing.
     */
    private int functionCode1 = 0;
    private int functionCode2 = 0;
    private int functionCode3 = 0;
    private int functionCode4 = 0;

    /**
     * Layout params of the fourth function button, kept so updateFunctionButtons can change its
     * weight after other slots are hidden or shown.
     */
    private LinearLayout.LayoutParams functionButtonLayout;

    private OnClickListener clickListener;

    private Context context;

    /**
     * Receives every synthesized key; it is stored here by the overridden setOnKeyListener instead
     * of in the View's own listener slot.
     */
    private OnKeyListener keyListener;
    private String okText;
    private String payText;
    private String goPayText;
    private String plusText;
    private String enterText;
    private String couponText;
    private String generateText;
    private String resetText;
    private String bondsText;
    private String cashText;
    private String cashlessText;
    private String returnText;
    private String browseText;
    /**
     * Pixel size read from a dimension resource and applied only to the RESET, BONDS and BROWSE
     * captions.
     */
    private float regularTextSize;

    public Keypad(Context context) {
        this(context, null);
    }

    public Keypad(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        regularTextSize = context.getResources().getDimension(R.dimen.keypad_regular_textsize);
        // initViews must run before initListeners and setMode, which use the button fields, and
        // loadTexts must run before setMode so captions exist. DEFAULT leaves every function slot
        // disabled and captionless, so all four start hidden and the fourth slot's weight becomes
        // 5.
        initViews();
        initListeners();
        loadTexts();
        setMode(KeypadMode.DEFAULT);
    }

    private void initViews() {
        // Inflated without attaching so the root can be added explicitly at the end; the button
        // lookups run on this detached tree.
        View rootView = LayoutInflater.from(context).inflate(R.layout.widget_keypad, this, false);

        digit1Button = (Button) rootView.findViewById(R.id.button_digit_1);
        digit2Button = (Button) rootView.findViewById(R.id.button_digit_2);
        digit3Button = (Button) rootView.findViewById(R.id.button_digit_3);
        functionButton1 = (Button) rootView.findViewById(R.id.button_function_1);
        digit4Button = (Button) rootView.findViewById(R.id.button_digit_4);
        digit5Button = (Button) rootView.findViewById(R.id.button_digit_5);
        digit6Button = (Button) rootView.findViewById(R.id.button_digit_6);
        functionButton2 = (Button) rootView.findViewById(R.id.button_function_2);
        digit7Button = (Button) rootView.findViewById(R.id.button_digit_7);
        digit8Button = (Button) rootView.findViewById(R.id.button_digit_8);
        digit9Button = (Button) rootView.findViewById(R.id.button_digit_9);
        functionButton3 = (Button) rootView.findViewById(R.id.button_function_3);
        dotButton = (Button) rootView.findViewById(R.id.button_dot);
        digit0Button = (Button) rootView.findViewById(R.id.button_digit_0);
        backspaceButton = (Button) rootView.findViewById(R.id.button_backspace);
        functionButton4 = (Button) rootView.findViewById(R.id.button_function_4);

        // LayoutParams here resolves to LinearLayout.LayoutParams, so the cast holds only while
        // the fourth function button's parent in widget_keypad is a LinearLayout.
        functionButtonLayout = (LayoutParams) functionButton4.getLayoutParams();
        addView(rootView);
    }

    private void initListeners() {
        // One listener serves all sixteen buttons; onButtonPressed tells them apart by object
        // identity.
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed(v);
            }
        };
        digit1Button.setOnClickListener(clickListener);
        digit2Button.setOnClickListener(clickListener);
        digit3Button.setOnClickListener(clickListener);
        digit4Button.setOnClickListener(clickListener);
        digit5Button.setOnClickListener(clickListener);
        digit6Button.setOnClickListener(clickListener);
        digit7Button.setOnClickListener(clickListener);
        digit8Button.setOnClickListener(clickListener);
        digit9Button.setOnClickListener(clickListener);
        digit0Button.setOnClickListener(clickListener);
        dotButton.setOnClickListener(clickListener);
        backspaceButton.setOnClickListener(clickListener);
        functionButton1.setOnClickListener(clickListener);
        functionButton2.setOnClickListener(clickListener);
        functionButton3.setOnClickListener(clickListener);
        functionButton4.setOnClickListener(clickListener);
    }

    private void loadTexts() {
        Resources resources = context.getResources();
        okText = resources.getString(R.string.key_text_ok);
        payText = resources.getString(R.string.key_text_pay);
        goPayText = resources.getString(R.string.key_text_go_pay);
        plusText = resources.getString(R.string.key_text_plus);
        enterText = resources.getString(R.string.key_text_enter);
        generateText = resources.getString(R.string.key_text_generate);
        couponText = resources.getString(R.string.key_text_coupon);
        resetText = resources.getString(R.string.key_text_reset);
        bondsText = resources.getString(R.string.key_text_bonds);
        cashText = resources.getString(R.string.key_text_cash);
        cashlessText = resources.getString(R.string.key_text_cashless);
        returnText = resources.getString(R.string.key_text_return);
        browseText = resources.getString(R.string.key_text_browse);
    }

    protected void onButtonPressed(View v) {
        // Stays null when the view is none of the keypad buttons or a function slot has code 0,
        // and null suppresses the callback below.
        Integer triggeredKeyCode = null;
        if (v != null) {
            // Separate ifs instead of else-if give the same result because each view matches at
            // most one button field.
            if (v == digit1Button) {
                triggeredKeyCode = KeyEvent.KEYCODE_1;
            }
            if (v == digit2Button) {
                triggeredKeyCode = KeyEvent.KEYCODE_2;
            }
            if (v == digit3Button) {
                triggeredKeyCode = KeyEvent.KEYCODE_3;
            }
            if (v == digit4Button) {
                triggeredKeyCode = KeyEvent.KEYCODE_4;
            }
            if (v == digit5Button) {
                triggeredKeyCode = KeyEvent.KEYCODE_5;
            }
            if (v == digit6Button) {
                triggeredKeyCode = KeyEvent.KEYCODE_6;
            }
            if (v == digit7Button) {
                triggeredKeyCode = KeyEvent.KEYCODE_7;
            }
            if (v == digit8Button) {
                triggeredKeyCode = KeyEvent.KEYCODE_8;
            }
            if (v == digit9Button) {
                triggeredKeyCode = KeyEvent.KEYCODE_9;
            }
            if (v == digit0Button) {
                triggeredKeyCode = KeyEvent.KEYCODE_0;
            }
            if (v == dotButton) {
                triggeredKeyCode = KeyEvent.KEYCODE_PERIOD;
            }
            if (v == backspaceButton) {
                triggeredKeyCode = KeyEvent.KEYCODE_DEL;
            }
            // A function slot sets a code only when its stored code is non-zero; after DEFAULT, or
            // with its enabled flag false, the code is 0 and the tap is dropped.
            if ((v == functionButton1) && (functionCode1 != 0)) {
                triggeredKeyCode = functionCode1;
            }
            if ((v == functionButton2) && (functionCode2 != 0)) {
                triggeredKeyCode = functionCode2;
            }
            if ((v == functionButton3) && (functionCode3 != 0)) {
                triggeredKeyCode = functionCode3;
            }
            if ((v == functionButton4) && (functionCode4 != 0)) {
                triggeredKeyCode = functionCode4;
            }
        }

        if ((keyListener != null) && (triggeredKeyCode != null)) {
            // The listener gets null instead of a source view and a single ACTION_DOWN event
            // carrying the code; no ACTION_UP follows. Negative function codes are passed through
            // as they are.
            keyListener.onKey(null, triggeredKeyCode, new KeyEvent(KeyEvent.ACTION_DOWN, triggeredKeyCode));
        }
    }

    @Override
    public void setOnKeyListener(OnKeyListener keyListener) {
        // Not passed to super, so key events dispatched to the keypad view itself don't reach this
        // listener; only the synthesized taps do.
        this.keyListener = keyListener;
    }

    public void setMode(KeypadMode keypadMode) {
        // Each mode constant supplies one action and one enabled flag per slot, in slot order.
        applyModes(keypadMode.function1Mode, keypadMode.function1Required,
                keypadMode.function2Mode, keypadMode.function2Required,
                keypadMode.function3Mode, keypadMode.function3Required,
                keypadMode.function4Mode, keypadMode.function4Required);
    }


    /**
     * Public entry for combinations no KeypadMode covers. A false flag leaves the caption but
     * stores code 0, and a DISABLED action forces its slot off whatever its flag says.
     */
    public void applyModes(Button1Action button1Action, boolean isButton1Enabled, Button2Action button2Action, boolean isButton2Enabled,
                           Button3Action button3Action, boolean isButton3Enabled, Button4Action button4Action, boolean isButton4Enabled) {
        // All four slots get their captions before updateFunctionButtons runs, because the hiding
        // decision reads the caption just set.
        applyButton1Mode(button1Action, isButton1Enabled);
        applyButton2Mode(button2Action, isButton2Enabled);
        applyButton3Mode(button3Action, isButton3Enabled);
        applyButton4Mode(button4Action, isButton4Enabled);
        updateFunctionButtons(isButton1Enabled, isButton2Enabled, isButton3Enabled, isButton4Enabled);
    }

    /**
     * Скрываем неактивные функциональные кнопки без текста и пересчитываем вес четвертой кнопки
     */
    private void updateFunctionButtons(boolean isButton1Enabled, boolean isButton2Enabled, boolean isButton3Enabled, boolean isButton4Enabled) {
        // Weight starts at 1 for the fourth button's own share and grows by one per hidden slot,
        // so the fourth button absorbs the freed space; with slots 2 and 3 hidden it becomes 3.
        // Setting 2 for the first slot equals incrementing from 1. A slot stays visible if it is
        // enabled or has any caption, so a disabled PLUS caption still shows.
        int buttons = 1;
        if (!isButton1Enabled && functionButton1.getText().toString().isEmpty()) {
            functionButton1.setVisibility(GONE);
            buttons = 2;
        } else {
            functionButton1.setVisibility(VISIBLE);
        }
        if (!isButton2Enabled && functionButton2.getText().toString().isEmpty()) {
            functionButton2.setVisibility(GONE);
            buttons++;
        } else {
            functionButton2.setVisibility(VISIBLE);
        }
        if (!isButton3Enabled && functionButton3.getText().toString().isEmpty()) {
            functionButton3.setVisibility(GONE);
            buttons++;
        } else {
            functionButton3.setVisibility(VISIBLE);
        }
        if (!isButton4Enabled && functionButton4.getText().toString().isEmpty()) {
            functionButton4.setVisibility(GONE);
            buttons++;
        } else {
            functionButton4.setVisibility(VISIBLE);
        }
        // Only the weight field of the stored params is changed; a hidden fourth button still
        // counts toward it.
        functionButtonLayout.weight = buttons;
    }

    private void applyButton4Mode(Button4Action button4Action, boolean isButton4Enabled) {
        // Starts at 0, so an action without a case here stores no code and leaves the previous
        // caption in place.
        int function4Code = 0;
        switch (button4Action) {
            case DEFAULT:
                functionButton4.setText("");
                function4Code = 0;
                break;
            case DONE:
                functionButton4.setText(okText);
                // DONE emits a negative code that no KeyEvent constant uses; the listener has to
                // match it by value.
                function4Code = -102;
                break;
            case DISABLED:
                functionButton4.setText("");
                // DISABLED overrides the caller's flag, so the slot ends up disabled with code 0
                // whatever the KeypadMode says.
                isButton4Enabled = false;
                function4Code = 0;
                break;
            case GO_PAY:
                functionButton4.setText(goPayText);
                // GO_PAY, PAY, START and RETURN all emit KEYCODE_BUTTON_START and differ only in
                // caption, so the listener can't tell them apart.
                function4Code = KeyEvent.KEYCODE_BUTTON_START;
                break;
            case PAY:
                functionButton4.setText(payText);
                function4Code = KeyEvent.KEYCODE_BUTTON_START;
                break;
            case START:
                functionButton4.setText(okText);
                function4Code = KeyEvent.KEYCODE_BUTTON_START;
                break;
            case ENTER:
                functionButton4.setText(okText);
                function4Code = KeyEvent.KEYCODE_ENTER;
                break;
            case RETURN:
                functionButton4.setText(returnText);
                function4Code = KeyEvent.KEYCODE_BUTTON_START;
                break;
        }
        functionButton4.setEnabled(isButton4Enabled);
        // Disabled slots store 0 so onButtonPressed ignores them even if a click arrives.
        functionCode4 = isButton4Enabled ? function4Code : 0;
    }

    private void applyButton3Mode(Button3Action button3Action, boolean isButton3Enabled) {
        int function3Code = 0;
        switch (button3Action) {
            case DEFAULT:
                // This slot sets visibility for most actions, but updateFunctionButtons still
                // decides the final state afterwards; DISABLED leaves it to that step.
                functionButton3.setVisibility(View.VISIBLE);
                functionButton3.setText("");
                function3Code = 0;
                break;
            case ENTER:
                functionButton3.setVisibility(View.VISIBLE);
                functionButton3.setText(enterText);
                function3Code = KeyEvent.KEYCODE_ENTER;
                break;
            case DISABLED:
                functionButton3.setText("");
                isButton3Enabled = false;
                function3Code = 0;
                break;
            case COUPON:
                functionButton3.setVisibility(View.VISIBLE);
                functionButton3.setText(couponText);
                // COUPON emits the same code as ENTER; only the caption differs.
                function3Code = KeyEvent.KEYCODE_ENTER;
                break;
            case GENERATE:
                functionButton3.setVisibility(View.VISIBLE);
                functionButton3.setText(generateText);
                // GENERATE emits a negative code with no KeyEvent counterpart, passed to the
                // listener unchanged.
                function3Code = -104;
                break;
        }
        functionButton3.setEnabled(isButton3Enabled);
        functionCode3 = isButton3Enabled ? function3Code : 0;
    }

    private void applyButton2Mode(Button2Action button2Action, boolean isButton2Enabled) {
        int function2Code = 0;
        switch (button2Action) {
            case DEFAULT:
                functionButton2.setText("");
                function2Code = 0;
                break;
            case RESET:
                functionButton2.setText(resetText);
                // Text size is set only for RESET, BONDS and BROWSE and never set back here, so a
                // later action on this slot keeps the regular size.
                setRegularTextSize(functionButton2);
                function2Code = -103;
                break;
            case BONDS:
                functionButton2.setText(bondsText);
                setRegularTextSize(functionButton2);
                function2Code = -101;
                break;
            case DISABLED:
                functionButton2.setText("");
                isButton2Enabled = false;
                function2Code = 0;
                break;
            case PLUS:
                functionButton2.setText(plusText);
                function2Code = KeyEvent.KEYCODE_PLUS;
                break;
            case CASH:
                functionButton2.setText(cashlessText);
                // CASH and BROWSE both emit KEYCODE_SPACE, so the listener sees them as the same
                // key.
                function2Code = KeyEvent.KEYCODE_SPACE;
                break;
            case CASHLESS:
                functionButton2.setText(cashText);
                function2Code = KeyEvent.KEYCODE_ALT_LEFT;
                break;
            case BROWSE:
                functionButton2.setText(browseText);
                setRegularTextSize(functionButton2);
                function2Code = KeyEvent.KEYCODE_SPACE;
                break;
        }
        functionButton2.setEnabled(isButton2Enabled);
        if (button2Action != Button2Action.DISABLED) {
            functionCode2 = isButton2Enabled ? function2Code : 0;
        }
    }

    /**
     * Maps actions exactly as applyButton2Mode does, with the same captions and codes, onto the
     * first function button.
     */
    private void applyButton1Mode(Button1Action button1Action, boolean isButton1Enabled) {
        int function1Code = 0;
        switch (button1Action) {
            case DEFAULT:
                functionButton1.setText("");
                function1Code = 0;
                break;
            case RESET:
                functionButton1.setText(resetText);
                setRegularTextSize(functionButton1);
                function1Code = -103;
                break;
            case BONDS:
                functionButton1.setText(bondsText);
                setRegularTextSize(functionButton1);
                function1Code = -101;
                break;
            case DISABLED:
                functionButton1.setText("");
                isButton1Enabled = false;
                function1Code = 0;
                break;
            case PLUS:
                functionButton1.setText(plusText);
                function1Code = KeyEvent.KEYCODE_PLUS;
                break;
            case CASH:
                functionButton1.setText(cashlessText);
                function1Code = KeyEvent.KEYCODE_SPACE;
                break;
            case CASHLESS:
                functionButton1.setText(cashText);
                function1Code = KeyEvent.KEYCODE_ALT_LEFT;
                break;
            case BROWSE:
                functionButton1.setText(browseText);
                setRegularTextSize(functionButton1);
                function1Code = KeyEvent.KEYCODE_SPACE;
                break;
        }
        functionButton1.setEnabled(isButton1Enabled);
        if (button1Action != Button1Action.DISABLED) {
            functionCode1 = isButton1Enabled ? function1Code : 0;
        }
    }

    private void setRegularTextSize(Button button) {
        // COMPLEX_UNIT_PX because getDimension already returned the size in pixels.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, regularTextSize);
    }

    /**
     * Returns the live button; a caption set on it directly decides whether the next applyModes
     * call keeps it visible.
     */
    public Button getFunctionButton1() {
        return functionButton1;
    }

    public Button getFunctionButton2() {
        return functionButton2;
    }

    public Button getFunctionButton3() {
        return functionButton3;
    }

    /**
     * Preset configurations: each constant pairs an action with an enabled flag for every function
     * slot. The flag only controls whether the slot emits a code. WRITE_OFF_NOCURRENT, for
     * example, shows the PLUS and ENTER captions disabled; they stay visible because they have
     * text, but tapping them emits nothing.
     */
    public static enum KeypadMode {
        DEFAULT(
                Button1Action.DEFAULT, false,
                Button2Action.DEFAULT, false,
                Button3Action.DEFAULT, false,
                Button4Action.DEFAULT, false),
        WRITE_OFF_NOCURRENT(
                Button1Action.RESET, true,
                Button2Action.PLUS, false,
                Button3Action.ENTER, false,
                Button4Action.START, true),
        BONDS(
                Button1Action.RESET, true,
                Button2Action.DISABLED, false,
                Button3Action.DISABLED, false,
                Button4Action.DONE, true),
        CASH_OPERATIONS(
                Button1Action.BONDS, true,
                Button2Action.DISABLED, false,
                Button3Action.DISABLED, false,
                Button4Action.DONE, true),
        WRITE_OFF_NOCURRENT_BASKET(
                Button1Action.RESET, true,
                Button2Action.PLUS, false,
                Button3Action.ENTER, false,
                Button4Action.START, true),
        WRITE_OFF_CURRENT(
                Button1Action.RESET, true,
                Button2Action.PLUS, true,
                Button3Action.ENTER, true,
                Button4Action.START, true),
        WRITE_OFF_CURRENT_BASKET(
                Button1Action.RESET, true,
                Button2Action.PLUS, true,
                Button3Action.ENTER, true,
                Button4Action.START, true),
        INVENTORY_CURRENT(
                Button1Action.RESET, true,
                Button2Action.BROWSE, true,
                Button3Action.ENTER, true,
                Button4Action.START, true),
        INVENTORY_NOCURRENT(
                Button1Action.RESET, true,
                Button2Action.BROWSE, true,
                Button3Action.ENTER, false,
                Button4Action.START, true),
        /**
         * Only slot 1 works; slots 2 to 4 are disabled and captionless, so all three are hidden
         * and the fourth slot's weight becomes 4.
         */
        PAYMENT(
                Button1Action.RESET, true,
                Button2Action.DISABLED, false,
                Button3Action.DISABLED, false,
                Button4Action.DISABLED, false),
        EDIT_POSITION(
                Button1Action.RESET, true,
                Button2Action.DISABLED, false,
                Button3Action.DISABLED, false,
                Button4Action.DONE, true);

        private final Button1Action function1Mode;
        private final Button2Action function2Mode;
        private final Button3Action function3Mode;
        private final Button4Action function4Mode;
        /**
         * These flags become the enabled arguments of applyModes.
         */
        private final boolean function1Required;
        private final boolean function2Required;
        private final boolean function3Required;
        private final boolean function4Required;

        KeypadMode(Button1Action function1Mode, boolean function1Required,
                   Button2Action function2Mode, boolean function2Required,
                   Button3Action function3Mode, boolean function3Required,
                   Button4Action function4Mode, boolean function4Required) {
            this.function1Mode = function1Mode;
            this.function1Required = function1Required;
            this.function2Mode = function2Mode;
            this.function2Required = function2Required;
            this.function3Mode = function3Mode;
            this.function3Required = function3Required;
            this.function4Mode = function4Mode;
            this.function4Required = function4Required;
        }
    }

    /**
     * Each constant selects a caption and code in applyButton4Mode; a constant added without a
     * case there keeps the old caption and stores code 0.
     */
    public static enum Button4Action {
        DEFAULT,
        DONE,
        DISABLED,
        GO_PAY,
        PAY,
        START,
        ENTER,
        RETURN;
    }

    public static enum Button3Action {
        DEFAULT,
        ENTER,
        DISABLED,
        COUPON,
        GENERATE;
    }

    public static enum Button2Action {
        DEFAULT,
        RESET,
        BONDS,
        DISABLED,
        PLUS,
        CASH,
        CASHLESS,
        BROWSE;
    }

    public static enum Button1Action {
        DEFAULT,
        RESET,
        BONDS,
        DISABLED,
        PLUS,
        CASH,
        CASHLESS,
        BROWSE;
    }
}
