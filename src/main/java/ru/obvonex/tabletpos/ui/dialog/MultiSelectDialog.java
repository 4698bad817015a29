/*
 * Shows items as checkable rows with an optional select-all row, and on OK passes the checked
 * items, in list order, to a SelectionListener. Rows are built from labels in items order, so a
 * row's position is the item's index in items. Preselection, the select-all logic and the OK
 * handler all convert between positions and items through that index. checkedItems goes to
 * DisabledItemArrayAdapter as labels, and setAllChecked does not clear those items.
 * selectAllEnabled is read in show(), while requiresSelection and selectionListener are read when
 * OK is tapped.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.adapter.DisabledItemArrayAdapter;

public class MultiSelectDialog<T> {
    private final Context context;
    private final LabelProvider<T> labelProvider;
    private Dialog dialog;
    private ListView listView;
    private String selectAllText;
    private List<T> checkedItems;
    private String description;
    private List<T> items;
    private boolean selectAllEnabled = true;
    private SelectionListener<T> selectionListener;
    private boolean requiresSelection;

    public MultiSelectDialog(Context context, String description, String selectAllText, List<T> items,
                             List<T> checkedItems, SelectionListener<T> selectionListener,
                             LabelProvider<T> labelProvider) {
        this.context = context;
        this.description = description;
        this.selectAllText = selectAllText;
        this.items = items;
        this.selectionListener = selectionListener;
        this.checkedItems = checkedItems;
        // A null labelProvider is replaced by one based on toString, so labelProvider is never
        // null after construction.
        this.labelProvider = labelProvider != null ? labelProvider : new LabelProvider<T>() {
            @Override
            public String getLabel(T item) {
                return item.toString();
            }
        };
        this.requiresSelection = false;
    }

    public MultiSelectDialog(Context context, String description, String selectAllText, List<T> items) {
        this(context, description, selectAllText, items, null, null, null);
    }

    public MultiSelectDialog(Context context, String description, String selectAllText, List<T> items, LabelProvider<T> labelProvider) {
        this(context, description, selectAllText, items, null, null, labelProvider);
    }

    public MultiSelectDialog(Context context, String description, String selectAllText, List<T> items, List<T> checkedItems) {
        this(context, description, selectAllText, items, checkedItems, null, null);
    }

    public void show(List<T> selectedItems) {
        dialog = new Dialog(context);
        View view = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_multiple_select, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        final TextView descriptionView = (TextView) view.findViewById(R.id.descriptionText);
        descriptionView.setText(description);

        // Select-all appears only for two or more items; for example, a one-item list hides it and
        // its separator.
        int selectAllVisibility = selectAllEnabled && items != null && items.size() > 1 ? View.VISIBLE : View.GONE;

        view.findViewById(R.id.select_all_separator).setVisibility(selectAllVisibility);

        final CheckedTextView selectAll = (CheckedTextView) view.findViewById(R.id.checkTextView_selectAll);
        selectAll.setText(selectAllText);
        selectAll.setSelected(true);
        selectAll.setVisibility(selectAllVisibility);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckedTextView checkedTextView = (CheckedTextView)view;
                if (checkedTextView != null) {
                    // Toggles first, then applies the new state to every row.
                    checkedTextView.toggle();
                    setAllChecked(checkedTextView.isChecked());
                }
            }
        });

        listView = (ListView) view.findViewById(R.id.list);
        // Each label list stays null when its source list is null, and null is then passed to the
        // adapter as it is.
        List<String> itemsList = null;

        if (items != null) {
            itemsList = new ArrayList<>();
        }

        List<String> checkedItemsList = null;

        if (checkedItems != null) {
            checkedItemsList = new ArrayList<>();
        }

        if (items != null) {
            // Labels are added in items order, so adapter position i shows items.get(i).
            for (T t : items) {
                itemsList.add(labelProvider != null ? labelProvider.getLabel(t) : t.toString());
            }
        }

        if (checkedItems != null) {
            for (T t : checkedItems) {
                checkedItemsList.add(labelProvider != null ? labelProvider.getLabel(t) : t.toString());
            }
        }

        listView.setAdapter(new DisabledItemArrayAdapter(context, R.layout.item_multiple_choice,
                itemsList, checkedItemsList));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // After each row tap, select-all is checked only when every row is; for example, 3
                // items with 2 checked leave it unchecked.
                selectAll.setChecked(countChecked() == items.size());
            }
        });

        if (selectedItems != null) {
            for (T t : selectedItems) {
                // Items are matched with indexOf, so equals decides, and items not found in the
                // list are skipped.
                int index = items.indexOf(t);
                if (index != -1) {
                    listView.setItemChecked(index, true);
                }
            }
            // Select-all starts checked when selectedItems covers every item, which is also true
            // for an empty items list.
            if (selectedItems.containsAll(items)) {
                selectAll.setChecked(true);
            }
        }

        Button btnCancel = (Button) view.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnOk = (Button) view.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<T> selectedItems = new ArrayList<>();
                // getCheckedItemPositions can hold false entries for rows that were unchecked, so
                // each value is tested rather than only the keys.
                SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
                for (int i=0;i < checkedItems.size();i++) {
                    int index = checkedItems.keyAt(i);
                    if (checkedItems.get(index)) {
                        selectedItems.add(items.get(index));
                    }
                }

                // With no row checked and requiresSelection false, the description text turns red
                // and the dialog stays open. Otherwise the list, possibly empty, goes to the
                // listener and the dialog closes.
                if (selectedItems.size() == 0 && !requiresSelection) {
                    descriptionView.setTextColor(Color.RED);
                    return;
                }

                if (selectionListener != null) {
                    selectionListener.onSelected(selectedItems);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setSelectionListener(SelectionListener<T> selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setRequiresSelection(boolean requiresSelection) {
        this.requiresSelection = requiresSelection;
    }

    public void setSelectAllEnabled(boolean selectAllEnabled) {
        this.selectAllEnabled = selectAllEnabled;
    }

    /**
     * Rows whose items are in checkedItems are set when checking but left as they are when
     * clearing. For example, clearing items [A, B, C] with checkedItems [B] unchecks A and C and
     * leaves B unchanged.
     */
    private void setAllChecked(boolean checked) {
        for (int i=0;i < items.size();i++) {
            if (checkedItems != null && checkedItems.contains(items.get(i))) {
                if (!checked) {
                    continue;
                }
            }

            listView.setItemChecked(i, checked);
        }
    }

    /**
     * Counts only true entries, for the same reason as the OK handler.
     */
    private int countChecked() {
        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
        int count = 0;
        for (int i=0;i < checkedItems.size();i++) {
            if (checkedItems.get(checkedItems.keyAt(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Turns an item into the text of its row.
     */
    public interface LabelProvider<E> {
        String getLabel(E item);
    }

    /**
     * Gets the checked items in list order.
     */
    public interface SelectionListener<T> {
        public void onSelected(List<T> selected);
    }
}
