/*
 * Builds one row view per OptionItem, choosing the row layout from the item's type and wiring the
 * row's widgets back to the item. Spinner rows write the chosen index straight into the item. Edit
 * rows copy their text into the item only when the field loses focus; pressing Done hides the
 * keyboard and clears focus, which triggers that copy. Item objects therefore hold the current
 * values for whoever reads getValueAsString after editing.
 */
package com.obvonex.drivers.input.settings;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class OptionItemArrayAdapter extends ArrayAdapter<OptionItem> {

	private final Activity activity;
	private final List<OptionItem> list;
    /**
     * Stays -1 until a line-edit row gains focus, then holds that row's position.
     */
    private int focusedPosition = -1;

	public OptionItemArrayAdapter(Activity activity, List<OptionItem> list) {
		// The text-row layout is passed to the superclass as its default resource, but getView
		// below picks the layout itself.
		super(activity, res.get(activity, "input_option_item_text", "layout"), list);
		this.activity = activity;
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = null;

        int layoutId = -1;
        // itCheckBox and itNone have no case of their own and fall to the plain text layout.
        switch (list.get(position).getModelType()) {
            case itSpinner:
                layoutId = res.get(activity, "input_option_item_spinner", "layout");
                break;
            case itNumericEdit:
                layoutId = res.get(activity, "input_option_item_numeric_edit", "layout");
                break;
            case itLineEdit:
                layoutId = res.get(activity, "input_option_item_line_edit", "layout");
                break;
            default:
                layoutId = res.get(activity, "input_option_item_text", "layout");
                break;
        }

        // A new row is inflated on every call and convertView is never reused, so each row's
        // listeners always belong to the item at this position.
        rowView = inflater.inflate(layoutId, parent, false);

        // Every row layout used here must contain views with the ids text and textHint, or the
        // setText calls below throw.
        TextView txtTitle = (TextView) rowView.findViewById(res.get(activity, "text", "id"));
        TextView txtTitleHint = (TextView) rowView.findViewById(res.get(activity, "textHint", "id"));

        txtTitle.setText(list.get(position).getText());
        txtTitleHint.setText(list.get(position).getTextHint());

        switch (list.get(position).getModelType()) {
            case itSpinner: {
                final OptionItemSpinner spinnerItem = (OptionItemSpinner) list.get(position);
                Spinner spinner = (Spinner) rowView.findViewById(res.get(activity, "spinner", "id"));
                // The spinner shows the display strings from getValues, so the selected position
                // indexes that array and the item's parallel value array alike.
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, spinnerItem.getValues());
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerAdapter);
                spinner.setPrompt(spinnerItem.getPrompt());
                // Selecting here can fire onItemSelected, which calls setSelectedItem with the
                // same index.
                spinner.setSelection(spinnerItem.getSelectedItem());
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id)
                    {
                        // Stores the position only; the item maps it to a value when
                        // getValueAsString is called.
                        spinnerItem.setSelectedItem(pos);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0)
                    {
                        // Stores -1, for which OptionItemSpinner.getValueAsString returns "".
                        spinnerItem.setSelectedItem(-1);
                    }
                });
            }
            break;
            case itNumericEdit: {
                final OptionItemNumericEdit numericEditItem = (OptionItemNumericEdit) list.get(position);
                EditText numericEdit = (EditText) rowView.findViewById(res.get(activity, "edit", "id"));
                numericEdit.setText(numericEditItem.getEdit());
                // The tag lets the shared listener code find the item from the view alone.
                numericEdit.setTag(numericEditItem);
                numericEdit.setOnEditorActionListener(
                        new TextView.OnEditorActionListener() {
                            public boolean onEditorAction(TextView v, int actionId,
                                                          KeyEvent event) {
                                // Every editor action is consumed because the listener returns
                                // true, but only Done hides the keyboard and drops focus.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    v.clearFocus();
                                }
                                return true; // consume.
                            }
                        });
                numericEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View arg0, boolean hasFocus) {
                        EditText t = (EditText) arg0;

                        // The typed text reaches the item only on focus loss, so a value typed
                        // without leaving the field is not yet stored.
                        if (hasFocus == false)
                            ((OptionItemNumericEdit) arg0.getTag()).setEdit(t.getText().toString());
                    }
                });
            }
            break;
	        case itLineEdit: {
		        final OptionItemLineEdit lineEditItem = (OptionItemLineEdit) list.get(position);
		        EditText lineEdit = (EditText) rowView.findViewById(res.get(activity, "edit", "id"));

		        lineEdit.setText(lineEditItem.getEdit());
		        lineEdit.setTag(lineEditItem);
		        lineEdit.setOnEditorActionListener(
			        new TextView.OnEditorActionListener() {
				        public boolean onEditorAction(TextView v, int actionId,
				                KeyEvent event) {
					        if (actionId == EditorInfo.IME_ACTION_DONE) {
						        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						        v.clearFocus();
					        }
					        return true;
				        }
			        });
		        lineEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			        @Override
			        public void onFocusChange(View arg0, boolean hasFocus) {
				        EditText t = (EditText) arg0;
				        // Same commit-on-blur rule as the numeric row; gaining focus also records
				        // this row's position.
				        if (hasFocus == false) {
					        ((OptionItemLineEdit) arg0.getTag()).setEdit(t.getText().toString());
				        } else {
					        focusedPosition = position; //dirty hack
				        }
			        }
		        });
            }
	        break;
            default:
                break;
        }
       
		return rowView;
	}
}
