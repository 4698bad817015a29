/*
 * Spinner-type option holding parallel arrays of labels and values plus the selected index. It
 * records the first index ever set as a baseline so that isValueChanged can report whether the
 * user moved away from it.
 */
package com.obvonex.drivers.fptr.settings;

import com.obvonex.drivers.input.settings.OptionItem;
import android.util.Log;

public class OptionItemSpinner extends OptionItem {
    
    private String arrStrings[];
    private String arrValues[];
    private int selectedItem;
    /**
     * A value of -1 means no baseline yet; the first setSelectedItem call, or the first matching
     * setValueAsString call, records it, and later calls move only selectedItem.
     */
    private int firstValue = -1;
    private String prompt;
    
    public OptionItemSpinner(String id, String name, String defValue) {
        super(id, name, defValue);
        this.type = itemType.itSpinner;
    }
    
    public String[] getValues() {
	    return arrStrings;
	}
    
    public void setValues(String arrStrings[], String arrValues[]) {
	    this.arrStrings = arrStrings;
	    this.arrValues = arrValues;
	}
    
    public int getSelectedItem() {
        return selectedItem;
    }
    
    public void setSelectedItem(int selectedItem) {
        if (firstValue == -1)
            firstValue = selectedItem;
        this.selectedItem = selectedItem;
    }
    
    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    @Override
    public String getValueAsString() {
        // An index outside the values array gives an empty string. getLabel uses the same bound on
        // arrValues, so both arrays are expected to be the same length.
        return (selectedItem >= 0 && selectedItem < arrValues.length) ? arrValues[selectedItem]: "";
    }
    
    public String getLabel() {
        return (selectedItem >= 0 && selectedItem < arrValues.length) ? arrStrings[selectedItem]: "";
    }

    @Override
    public void setValueAsString(String value) {
        try {
            // A value that matches nothing leaves both the selection and the baseline unchanged.
            for (int i=0; i<arrValues.length; i++) {
                if (arrValues[i].equals(value)) {
                    if (firstValue == -1)
                        firstValue = i;
                    selectedItem = i;
                    break;
                }
            }
        } catch (NumberFormatException e) {
            Log.d("spinner", String.format("error parsing %s", value));
            firstValue = selectedItem = 0;
        }
    }

    @Override
    public boolean isValueChanged() {
        // For example, a baseline of 0 followed by setSelectedItem(2) reports a change, and
        // setting 0 again reports none.
        return (firstValue != -1 && firstValue != selectedItem);
    }
}
