/*
 * Maps each kind of dialog input to a set of android.text.InputType flags plus two booleans,
 * keyboardInput and grouped, which are read through getters. applyPasswordMode swaps between the
 * plain and password variants of the integer and string kinds.
 */
package ru.obvonex.tabletpos.ui.dialog;

public enum InputType {
    INTEGER(android.text.InputType.TYPE_CLASS_NUMBER, true, false),
    INTEGER_GROUP(android.text.InputType.TYPE_CLASS_NUMBER, true, true),
    DOUBLE(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL, true, false),
    DOUBLE_GROUP(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL, true, true),
    STRING(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, false, false),
    STRING_PASSWORD(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD, true, false),
    /**
     * Reuses INTEGER's flags. This works because INTEGER is declared, and so initialised, earlier;
     * moved above INTEGER, this constant would find INTEGER not yet set.
     */
    INTEGER_PASSWORD(InputType.INTEGER.getInputType() | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD, true, false),
    PHONE(android.text.InputType.TYPE_CLASS_PHONE, true, false),
    ENUM(android.text.InputType.TYPE_CLASS_TEXT, false, false);

    private int inputType;
    private boolean keyboardInput;
    private boolean grouped;

    private InputType(int inputType, boolean keyboardInput, boolean grouped) {
        this.inputType = inputType;
        this.keyboardInput = keyboardInput;
        this.grouped = grouped;
    }

    public int getInputType() {
        return inputType;
    }

    public boolean isKeyboardInput() {
        return keyboardInput;
    }

    public boolean isGrouped() {
        return grouped;
    }

    /**
     * plainText == true replaces a password type with its plain variant,
     * plainText == false replaces a plain type with its password variant.
     */
    public static InputType applyPasswordMode(InputType inputType, boolean plainText) {
        // Kinds without a counterpart come back unchanged in both modes. For example, (DOUBLE,
        // false) returns DOUBLE and (STRING_PASSWORD, false) returns STRING_PASSWORD.
        if (plainText) {
            switch (inputType) {
                case INTEGER_PASSWORD:
                    inputType = INTEGER;
                    break;
                case STRING_PASSWORD:
                    inputType = STRING;
                    break;
            }
        } else {
            switch (inputType) {
                case INTEGER:
                    inputType = INTEGER_PASSWORD;
                    break;
                case STRING:
                    inputType = STRING_PASSWORD;
                    break;
            }
        }
        return inputType;
    }
}
