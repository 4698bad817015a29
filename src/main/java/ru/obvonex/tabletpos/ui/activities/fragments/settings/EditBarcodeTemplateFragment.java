/*
 * Edits one barcode template, which is an ordered row of elements laid out in a horizontal strip,
 * plus a name and two range fields. loadData reads the template and its elements through
 * BarcodeTemplateManager and builds one item view per element. Tapping an item selects it and
 * shows the settings panel. Every settings field writes straight into the selected element's
 * model. The elements list and the children of layoutTemplate are kept at the same indices, and
 * selectedElement points into that list. The accept menu item checks the input, updates or creates
 * the template with its elements in on-screen order, and finishes the activity with RESULT_OK.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.github.clans.fab.FloatingActionButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.BarcodeTemplateManager;
import ru.obvonex.tabletpos.engine.model.label.BarcodeElementType;
import ru.obvonex.tabletpos.engine.model.label.LabelTemplate;
import ru.obvonex.tabletpos.engine.model.label.LeadingZeroOption;
import ru.obvonex.tabletpos.engine.model.label.Transaction;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.dialog.ListSelectDialog;
import ru.obvonex.tabletpos.ui.dialog.ItemPickerDialog;
import ru.obvonex.tabletpos.ui.input.FractionDigitsFilter;
import ru.obvonex.tabletpos.ui.input.RangeInputFilter;
import ru.obvonex.tabletpos.ui.input.TrimmingTextWatcher;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.evotor.utils.NumberUtils;

public class EditBarcodeTemplateFragment extends BaseFragment {

    /**
     * Range filters shared by all instances: element length is bounded by Limits.ONE and
     * Limits.TWENTY, and leading-zero length by Limits.UNIT and Limits.TEN.
     */
    private final static InputFilter lengthFilter = new RangeInputFilter(Limits.ONE, Limits.TWENTY);
    private final static InputFilter leadingZeroLengthFilter = new RangeInputFilter(Limits.UNIT, Limits.TEN);

    @Bind(R.id.edit_caption) EditText editName;
    @Bind(R.id.edit_range_from) EditText editRangeStart;
    @Bind(R.id.edit_range_to) EditText editRangeEnd;
    @Bind(R.id.text_length) TextView textLength;

    @Bind(R.id.layout_template) ViewGroup layoutTemplate;
    @Bind(R.id.layout_settings) ViewGroup layoutSettings;

    @Bind(R.id.edit_type) EditText editType;
    @Bind(R.id.edit_leading_zero_option) EditText editLeadingZeroOption;

    @Bind(R.id.edit_length) EditText editLength;
    @Bind(R.id.edit_leading_zero_length) EditText editLeadingZeroLength;

    @Bind(R.id.switch_auto_calc) SwitchButtonSetting switchAutoCalc;
    @Bind(R.id.edit_multiplier) EditText editMultiplier;

    @Bind(R.id.scroll_layout_template) HorizontalScrollView scrollLayoutTemplate;

    @Bind(R.id.button_delete_element) Button buttonDeleteElement;
    @Bind(R.id.button_add) FloatingActionButton buttonAddElement;

    /**
     * Holds the elements in on-screen order, so index i here matches child i of layoutTemplate.
     * addElementView and deleteElement change both together.
     */
    private List<TemplateElement> elements = new ArrayList<>();
    private LabelTemplate template;
    /**
     * Null when nothing is selected. selectView shows the settings panel and deselectElement hides
     * it.
     */
    private TemplateElement selectedElement;

    /**
     * Stores the id in the arguments. loadTemplate treats -1 as a new template and skips the
     * lookup.
     */
    public static EditBarcodeTemplateFragment newInstance(long templateId) {
        EditBarcodeTemplateFragment fragment = new EditBarcodeTemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("ARGUMENT_NAME_BARCODE_TEMPLATE_ID", templateId);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected long getTemplateId() {
        return getArguments().getLong("ARGUMENT_NAME_BARCODE_TEMPLATE_ID");
    }

    @Override
    public boolean requiresHostListener() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_edit_barcode_template;
    }

    @Override
    protected void loadData() {
        // loadTemplate appends item views to the strip each time it runs, so it is only called
        // while wasResumed is false.
        if (!wasResumed) {
            loadTemplate();
        }
    }

    @Override
    protected void onViewReady(LayoutInflater inflater, View mainView, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // setFilters replaces any filters already on these fields. The multiplier filters are set
        // per element type in fillSettingsFields.
        editLength.setFilters(new InputFilter[]{lengthFilter});
        editLeadingZeroLength.setFilters(new InputFilter[]{leadingZeroLengthFilter});
        ViewUtils.addFormattingWatcher(editMultiplier);
        setupListeners();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_accept, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case R.id.action_accept:
                // saveTemplate may show a message and stay open, or it may finish the activity.
                saveTemplate();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    protected void setupListeners() {

        buttonAddElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addElement();
            }
        });

        buttonDeleteElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteElement();
            }
        });

        editType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });

        editLeadingZeroOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeadingZeroOptionDialog();
            }
        });

        // Android calls text watchers in the order they were added, so trimming runs before the
        // length watcher below reads the text.
        editLength.addTextChangedListener(new TrimmingTextWatcher(editLength));
        editLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, so clearing the field keeps the previous length. A
                // non-empty value is stored as the element's quantity, the item label is
                // refreshed, and the total length is recomputed.
                if (!s.toString().isEmpty()) {
                    selectedElement.element.setQuantity(Integer.valueOf(s.toString()));
                    selectedElement.text.setText(selectedElement.element.toString());
                    scrollToView(selectedElement.container);
                    updateLength();
                }
            }
        });

        editLeadingZeroLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    // The leading-zero length is kept in the element's order field.
                    selectedElement.element.setOrder(Integer.valueOf(s.toString()));
                }
            }
        });

        editMultiplier.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (!input.isEmpty()) {
                    BigDecimal value = NumberUtils.parseDecimal(input);
                    // compareTo ignores scale, so "0.00" counts as zero too. A zero or unparsable
                    // entry is stored as 1, while the field itself keeps showing what was typed.
                    if (value == null || value.compareTo(BigDecimal.ZERO) == 0) {
                        value = BigDecimal.ONE;
                    }

                    selectedElement.element.setSum(value);
                }
            }
        });

        switchAutoCalc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The auto-calculation flag is kept in the element's completed field.
                selectedElement.element.setCompleted(isChecked);
            }
        });
    }

    private void loadTemplate() {
        long id = getTemplateId();
        // With id -1 the template stays null, so no elements are shown and the total length reads
        // 0.
        if (id != -1) {
            template = BarcodeTemplateManager.getInstance().getTemplate(id);
        }
        if (template != null) {
            loadElements();
            editName.setText(template.getSubtitle());
            // A null footer or barcode text leaves the matching range field as it is.
            if (template.getFooter() != null) {
                editRangeStart.setText(template.getFooter());
            }
            if (template.getBarcodeText() != null) {
                editRangeEnd.setText(template.getBarcodeText());
            }
        }

        updateLength();
    }

    private void loadElements() {
        if (template != null) {
            // At load time nothing is selected yet, so addElementView appends each element in
            // repository order.
            List<Transaction> repository = BarcodeTemplateManager.getInstance().getTemplates(template.getId());

            for (Transaction element : repository) {
                addElementView(element);
            }
        }
    }

    private TemplateElement addElementView(Transaction element) {
        if (element == null) {
            return null;
        }

        // Inflated with layoutTemplate as the parent for its layout params but not attached, so
        // the insert position can be chosen below.
        ViewGroup container = (ViewGroup) getLayoutInflater(null).inflate(R.layout.item_edit_barcode_template, layoutTemplate, false);

        TextView text = (TextView)container.findViewById(R.id.text);
        text.setText(element.toString());
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewToSelect) {
                // The clicked view is the label, and its parent is the item container that
                // findElementByView matches. Tapping the item that is already selected deselects
                // it.
                ViewGroup newSelectedView = (ViewGroup) viewToSelect.getParent();
                if (selectedElement == null || selectedElement.container != newSelectedView) {
                    selectView(newSelectedView);
                } else {
                    deselectElement();
                }
            }
        });

        TemplateElement templateElement = new TemplateElement();
        templateElement.element = element;
        templateElement.container = container;
        templateElement.text = text;
        templateElement.pointer = (ImageView)container.findViewById(R.id.pointer);

        // A new item goes right after the selected one, at the same index in both the layout and
        // the list. For example, with index 2 selected the new item lands at 3. With nothing
        // selected it is appended.
        if (selectedElement != null) {
            int index = elements.indexOf(selectedElement);
            if (index != -1) {
                layoutTemplate.addView(container, index + 1);
                elements.add(index + 1, templateElement);
            }
        } else {
            layoutTemplate.addView(container);
            elements.add(templateElement);
        }

        return templateElement;
    }

    private void addElement() {
        // Defaults for a new element: type UNUSED, length 1, leading-zero option LEAVE,
        // leading-zero length 5, auto-calc off, multiplier 1. The template id is null while the
        // template is new.
        TemplateElement element = addElementView(new Transaction(null,
                template != null ? template.getId() : null,
                BarcodeElementType.UNUSED,
                1,
                LeadingZeroOption.LEAVE,
                5,
                false,
                BigDecimal.ONE));
        if (element != null) {
            selectView(element.container);
            scrollToView(element.container);
            updateLength();
        }
    }

    private void scrollToView(final View view) {
        final HorizontalScrollView scrollView = scrollLayoutTemplate;
        // Posted so the scroll runs after layout, when getLeft and getWidth hold measured values.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // scrollX is the right edge of the visible area and scrollX_ is its left edge.
                // Example with the visible area at 100..400: a view at 450 with width 50 ends past
                // 400, so the else branch scrolls by 500-400=100. A view at 50 with width 40 fits
                // before 400 but starts before 100, so it scrolls by 50-100=-50. A view at 150
                // with width 40 is fully visible and causes no scroll.
                final int scrollX = scrollView.getScrollX() + scrollView.getWidth();
                final int scrollX_ = scrollView.getScrollX();
                final int left = view.getLeft();
                final int viewWidth = view.getWidth();
                if (left < scrollX && left + viewWidth <= scrollX) {
                    if (left < scrollX_ || left + viewWidth <= scrollX_) {
                        scrollView.scrollBy(left - scrollX_, 0);
                    }
                } else {
                    scrollView.scrollBy(left + viewWidth - scrollX, 0);
                }
            }
        });
    }

    private void showTypeDialog() {
        List<BarcodeElementType> availableItems = new ArrayList<>();
        availableItems.addAll(Arrays.asList(BarcodeElementType.values()));
        // removeAll drops every listed type, including duplicates, so the dialog offers only the
        // types that are still allowed.
        availableItems.removeAll(getAvailableTypes());

        final ItemPickerDialog<BarcodeElementType> dialog = new ItemPickerDialog<>(
                getActivity(),
                getString(R.string.edit_barcode_template_a_element_settings_type),
                availableItems.toArray(new BarcodeElementType[0]));
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer selectedIndex) {
                // A null or -1 index leaves the element unchanged.
                if (selectedIndex != null && selectedIndex != -1) {
                    BarcodeElementType type = dialog.itemAt(selectedIndex);

                    selectedElement.element.setPaybackType(type);
                    selectedElement.text.setText(selectedElement.element.toString());
                    // Changing the type changes which fields are enabled and which multiplier
                    // filters apply, so the settings panel is rebuilt.
                    refreshSettings();
                    scrollToView(selectedElement.container);
                }
            }
        });

        dialog.show(selectedElement.element.getPaybackType());
    }

    private void showLeadingZeroOptionDialog() {
        final ItemPickerDialog<LeadingZeroOption> dialog = new ItemPickerDialog<>(
                getActivity(),
                getString(R.string.edit_barcode_template_a_element_settings_leading_zero_option),
                LeadingZeroOption.values());
        dialog.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer selectedIndex) {
                if (selectedIndex != null && selectedIndex != -1) {
                    LeadingZeroOption option = dialog.itemAt(selectedIndex);

                    selectedElement.element.setPaymentType(option);
                    // Choosing FIX enables the leading-zero length field, so the enabled states
                    // are refreshed.
                    refreshSettings();
                }
            }
        });
        dialog.show(selectedElement.element.getPaymentType());
    }

    private void deleteElement() {
        // The item leaves the list and the layout together, then the selection and the total
        // length are updated.
        elements.remove(selectedElement);
        layoutTemplate.removeView(selectedElement.container);
        deselectElement();
        updateLength();
    }

    private void selectView(View view) {
        hideKeyboard(view);

        if (selectedElement != null) {
            deselectElement();
        }

        // Matches the element by container identity. If none matches, the panel stays hidden
        // because deselectElement already hid it.
        selectedElement = findElementByView(view);
        if (selectedElement != null) {
            selectedElement.pointer.setBackgroundResource(R.drawable.pic_pointer);
            refreshSettings();
            scrollToView(selectedElement.container);
            layoutSettings.setVisibility(View.VISIBLE);
        }
    }

    private void deselectElement() {
        // The line pointer marks an item as unselected, and pic_pointer marks it as selected.
        selectedElement.pointer.setBackgroundResource(R.drawable.pic_pointer_line);
        selectedElement = null;
        layoutSettings.setVisibility(View.GONE);
    }

    private void refreshSettings() {
        if (selectedElement != null) {
            fillSettingsFields();
            updateFieldsEnabled();
        }
    }

    private void updateFieldsEnabled() {
        if (selectedElement != null) {
            Transaction element = selectedElement.element;
            BarcodeElementType type = element.getPaybackType();

            // Leading-zero settings apply only to CODE and BARCODE, and the length field needs the
            // FIX option as well. Auto-calc and the multiplier apply only to PRICE, SUM and
            // QUANTITY.
            editLeadingZeroOption.setEnabled(type.equals(BarcodeElementType.CODE)
                    || type.equals(BarcodeElementType.BARCODE));
            editLeadingZeroLength.setEnabled((type.equals(BarcodeElementType.CODE)
                    || type.equals(BarcodeElementType.BARCODE))
                    && element.getPaymentType().equals(LeadingZeroOption.FIX));
            switchAutoCalc.setEnabled(type.equals(BarcodeElementType.PRICE)
                    || type.equals(BarcodeElementType.SUM)
                    || type.equals(BarcodeElementType.QUANTITY));
            editMultiplier.setEnabled(type.equals(BarcodeElementType.PRICE)
                    || type.equals(BarcodeElementType.SUM)
                    || type.equals(BarcodeElementType.QUANTITY));
        }
    }

    private void fillSettingsFields() {
        if (selectedElement != null) {
            Transaction element = selectedElement.element;
            BarcodeElementType type = element.getPaybackType();

            editType.setText(type.getName());
            // setText fires the watchers above, which write the same values back into the element.
            // For the length field this also scrolls to the item and recomputes the total.
            editLength.setText(getString(R.string.integer_value_format, element.getQuantity()));
            editLeadingZeroOption.setText(element.getPaymentType().toString());
            editLeadingZeroLength.setText(getString(R.string.integer_value_format, element.getOrder()));
            editMultiplier.setText(element.getSum() == null ? "" : element.getSum().toPlainString());
            switchAutoCalc.setChecked(element.getCompleted());

            // PRICE and SUM allow up to Limits.MAX_UNIT_PRICE with 2 decimals, QUANTITY allows up
            // to Limits.MAX_WEIGHT with 3 decimals, and any other type gets no filters.
            if (type.equals(BarcodeElementType.PRICE) || type.equals(BarcodeElementType.SUM)) {
                editMultiplier.setFilters(new InputFilter[]{new RangeInputFilter(BigDecimal.ZERO, Limits.MAX_UNIT_PRICE),
                        new FractionDigitsFilter(2)});
            } else if (type.equals(BarcodeElementType.QUANTITY)) {
                editMultiplier.setFilters(new InputFilter[]{new RangeInputFilter(BigDecimal.ZERO, Limits.MAX_WEIGHT),
                        new FractionDigitsFilter(3)});
            } else {
                editMultiplier.setFilters(new InputFilter[0]);
            }
        }
    }

    private String buildTemplateString() {
        // Joins each element's string in on-screen order. saveTemplate uses the result only to
        // test for an empty template.
        String barcode = "";

        if (!elements.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (TemplateElement element : elements) {
                builder.append(element.element.toString());
            }
            barcode = builder.toString();
        }

        return barcode;
    }

    private List<Transaction> collectElements() {
        // The list follows on-screen order, which is the order handed to BarcodeTemplateManager.
        List<Transaction> elementList = new ArrayList<Transaction>();
        for (TemplateElement element : elements) {
            elementList.add(element.element);
        }

        return elementList;
    }

    private TemplateElement findElementByView(View view) {
        TemplateElement element = null;
        for (TemplateElement e : elements) {
            if (e.container == view) {
                element = e;
                break;
            }
        }

        return element;
    }

    private boolean hasElementOfType(BarcodeElementType type) {
        boolean flag = false;
        for (TemplateElement templateElement : elements) {
            if (templateElement.element.getPaybackType().equals(type)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    // Types already taken by other elements; they are excluded from the type choice
    private List<BarcodeElementType> getAvailableTypes() {
        // UNUSED is never excluded, so it can repeat. The selected element's own type is never
        // excluded, so it can be kept. CODE and BARCODE exclude each other.
        List<BarcodeElementType> typeList = new ArrayList<>();

        for (TemplateElement e : elements) {
            if (!e.element.getPaybackType().equals(BarcodeElementType.UNUSED)) {
                if (!e.element.getPaybackType().equals(selectedElement.element.getPaybackType())) {
                    if (e.element.getPaybackType().equals(BarcodeElementType.CODE)) {
                        typeList.add(BarcodeElementType.BARCODE);
                    } else if (e.element.getPaybackType().equals(BarcodeElementType.BARCODE)) {
                        typeList.add(BarcodeElementType.CODE);
                    }
                    typeList.add(e.element.getPaybackType());
                }
            }
        }

        // Once two of PRICE, SUM and QUANTITY are taken by other elements, the third is excluded
        // too. For example, if other items hold PRICE and SUM, QUANTITY is not offered. If the
        // selected item is PRICE and another holds SUM, only SUM is excluded.
        if (typeList.contains(BarcodeElementType.PRICE) && typeList.contains(BarcodeElementType.SUM)) {
            typeList.add(BarcodeElementType.QUANTITY);
        } else if (typeList.contains(BarcodeElementType.QUANTITY) && typeList.contains(BarcodeElementType.PRICE)) {
            typeList.add(BarcodeElementType.SUM);
        } else if (typeList.contains(BarcodeElementType.QUANTITY) && typeList.contains(BarcodeElementType.SUM)) {
            typeList.add(BarcodeElementType.PRICE);
        }

        return typeList;
    }

    private void saveTemplate() {
        // Checks run in order and only the first failure is shown: empty name, then no elements,
        // then no CODE or BARCODE element.
        if (editName.getText().toString().isEmpty()) {
            showMessage(R.string.edit_barcode_template_a_msg_empty_name);
        } else if (buildTemplateString().isEmpty()) {
            showMessage(R.string.edit_barcode_template_a_msg_empty_template);
        } else if (!hasElementOfType(BarcodeElementType.CODE) && !hasElementOfType(BarcodeElementType.BARCODE)) {
            showMessage(R.string.edit_barcode_template_a_msg_unspecified_code_or_barcode_element);
        } else {
            Intent data = new Intent();

            // An existing template gets its edited fields and replaces its elements. A new
            // template is built with null ids and saved together with its elements.
            if (template != null) {
                template.setSubtitle(editName.getText().toString());
                template.setFooter(editRangeStart.getText().toString());
                template.setBarcodeText(editRangeEnd.getText().toString());
                BarcodeTemplateManager.getInstance().updateTemplate(template, collectElements());
            } else {
                BarcodeTemplateManager.getInstance().saveTemplate(
                        new LabelTemplate(null, null,
                                editName.getText().toString(),
                                editRangeStart.getText().toString(),
                                editRangeEnd.getText().toString()), collectElements());
            }

            // The result Intent carries no extras, and finishing closes the editor.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    private void updateLength() {
        // The total length is the sum of element quantities. For example, lengths 2, 5 and 6 show
        // 13, and an empty template shows 0.
        int length = 0;
        for (TemplateElement templateElement : elements) {
            length += templateElement.element.getQuantity();
        }

        textLength.setText(getString(R.string.edit_barcode_template_a_length_template, length));
    }

    /**
     * Ties one element model to its item container, its label and the pointer image that marks
     * selection.
     */
    private static class TemplateElement {
        ViewGroup container;
        TextView text;
        ImageView pointer;
        Transaction element;
    }
}
