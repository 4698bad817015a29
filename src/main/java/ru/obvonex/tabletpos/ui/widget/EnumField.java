/*
 * Turns an EditText into a picker for one enum value. A tap lists every constant of the current
 * value's enum class in ItemPickerDialog, and a pick stores that constant and rewrites the text.
 * Labels come from the optional label provider, else from String.valueOf. The enum class is taken
 * from the current value, so setValue must be given a non-null value before taps do anything.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.view.View;
import android.widget.EditText;

import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;

/**
 * Filter field holding one constant of an enum: shows its label and, on a tap, offers all the
 * constants of that enum in an ItemPickerDialog titled with titleRes.
 */
public class EnumField<E extends Enum<E>> {
    private final EditText editText;
    private final int titleRes;
    private final ItemPickerDialog.ItemLabelProvider<E> labelProvider;
    private E value;
    private ListSelectDialog.ResultListener valueListener;

    public EnumField(EditText editText, int titleRes) {
        this(editText, titleRes, null);
    }

    public EnumField(EditText editText, int titleRes, ItemPickerDialog.ItemLabelProvider<E> labelProvider) {
        this.editText = editText;
        this.titleRes = titleRes;
        this.labelProvider = labelProvider;
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    private void showPicker() {
        // With no value there is no enum class to list, so the tap is ignored.
        if (value == null) {
            return;
        }
        // getDeclaringClass gives the enum type even for constants with their own bodies, where
        // getClass would give an anonymous subclass.
        final E[] values = value.getDeclaringClass().getEnumConstants();
        final ItemPickerDialog<E> picker = new ItemPickerDialog<E>(editText.getContext(),
                editText.getContext().getString(titleRes), values, labelProvider);
        picker.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer index) {
                // Only an index that maps to a real item is stored and forwarded; a null index
                // changes nothing.
                if (index != null && picker.itemAt(index) != null) {
                    setValue(picker.itemAt(index));
                    // The listener runs after the value is set, so it can read getValue; it gets
                    // only the index.
                    if (valueListener != null) {
                        valueListener.onSelected(index);
                    }
                }
            }
        });
        picker.showList(value, true);
    }

    public E getValue() {
        return value;
    }

    public void setValue(E value) {
        this.value = value;
        // Null clears the text; otherwise the label provider, when given, takes precedence over
        // String.valueOf.
        editText.setText(value == null ? "" : labelProvider != null ? labelProvider.provideLabel(value) : String.valueOf(value));
    }

    public void setValueListener(ListSelectDialog.ResultListener valueListener) {
        this.valueListener = valueListener;
    }

    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }
}
