/*
 * Holds a report filter over commodity groups as a list of group ids plus a flag for goods without
 * a group; null ids with the flag set are shown as all groups. A tap opens CommodityGroupDialog2
 * seeded with the current selection, and its callbacks replace that selection. Every change, from
 * the dialog or from the setters, rewrites the field's text.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.view.View;
import android.widget.EditText;

import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.dialog.CommodityGroupDialog2;

/**
 * Commodity group filter of the reports: null ids mean all groups; includeOthers adds the goods
 * without a group. A tap opens CommodityGroupDialog2.
 */
public class GroupFilterField {
    private final EditText editText;
    private List<Long> selectedGroupIds;
    /**
     * Starts true, so with the null ids the field begins as all groups.
     */
    private boolean includeOthers = true;

    public GroupFilterField(EditText editText) {
        this.editText = editText;
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        updateText();
    }

    private void showDialog() {
        new CommodityGroupDialog2(editText.getContext(), new CommodityGroupDialog2.GroupSelectionListener() {
            @Override
            public void onSelected(List<Long> checkedIds, boolean checkedNoParent) {
                // The dialog's list is stored as given, and later reads return that same list.
                selectedGroupIds = checkedIds;
                includeOthers = checkedNoParent;
                updateText();
            }

            // Closing the dialog without a choice keeps the old selection and text.
            @Override
            public void onDismissed() {
            }

            @Override
            public void onAllSelected() {
                // Choosing all resets to the unrestricted state, with null ids and goods without a
                // group included.
                selectedGroupIds = null;
                includeOthers = true;
                updateText();
            }
        }).setSelection(selectedGroupIds, includeOthers);
    }

    private void updateText() {
        // Only null ids with includeOthers read as all groups; otherwise the count is the ids plus
        // one for goods without a group, so three ids with includeOthers give 4 and null ids
        // without it give 0.
        editText.setText(selectedGroupIds == null && includeOthers
                ? editText.getContext().getString(R.string.dlg_scg_txt_all_groups)
                : editText.getContext().getString(R.string.group_filter_field_selected_count,
                (selectedGroupIds == null ? 0 : selectedGroupIds.size()) + (includeOthers ? 1 : 0)));
    }

    public List<Long> getSelectedGroupIds() {
        return selectedGroupIds;
    }

    public void setSelectedGroupIds(List<Long> selectedGroupIds) {
        this.selectedGroupIds = selectedGroupIds;
        updateText();
    }

    public boolean isIncludeOthers() {
        return includeOthers;
    }

    public void setIncludeOthers(boolean includeOthers) {
        this.includeOthers = includeOthers;
        updateText();
    }

    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }
}
