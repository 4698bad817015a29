/*
 * Shows a multi-select list of commodity folders plus a pseudo-group for items without a parent,
 * and reports the checked choice to a GroupSelectionListener. setSelection, or reset, fills the
 * shared items list from CommodityManager and then builds and shows the dialog. GroupAdapter
 * writes check changes straight into those GroupItem objects, and the OK button reads them back.
 * The first list row is a synthetic "all groups" toggle, so adapter positions are shifted by one
 * against items.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.catalog.Commodity;

public class CommodityGroupDialog2 {
    private final Context context;
    private Dialog dialog;
    private GroupSelectionListener listener;
    /**
     * Shared by reference with GroupAdapter: the adapter flips the checked flags and the OK
     * handler counts them. setSelection appends the pseudo-group, with a null id, after the
     * folders.
     */
    private ArrayList<GroupItem> items = new ArrayList<>();
    private String noParentGroupText;
    private String noGroupsMessage;
    private String maxGroupsMessage;

    private TextView titleView;

    public interface GroupSelectionListener {
        void onSelected(List<Long> checkedIds, boolean checkedNoParent);
        void onDismissed();
        void onAllSelected();
    }

    /**
     * A null id marks the "without parent group" entry rather than a real folder.
     */
    private static class GroupItem {
        Long id;
        String name;
        boolean checked;

        GroupItem(Long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static class GroupAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<GroupItem> items;
        private String allGroupsText;

        public GroupAdapter(Context context, List<GroupItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            allGroupsText = context.getResources().getString(R.string.dlg_scg_txt_all_groups);
        }

        @Override
        public int getCount() {
            // One extra row for the leading all-groups toggle.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so no listener from an earlier binding is
            // attached to the view being filled.
            View view = inflater.inflate(R.layout.item_select_commodity_groups, null);

            TextView label = view.findViewById(R.id.description);
            CheckBox check = view.findViewById(R.id.check);

            // Первая строка отмечает или снимает отметку со всех групп сразу
            if (position == 0) {
                label.setText(allGroupsText);
                label.setTypeface(null, Typeface.BOLD);

                // The toggle shows as checked only when every item is checked. With an empty list
                // it also shows as checked.
                boolean allChecked = true;
                for (GroupItem item : items) {
                    allChecked = allChecked && item.checked;
                }
                // Set before the listener is attached, so showing the aggregate state does not
                // rewrite every item.
                check.setChecked(allChecked);

                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking or unchecking the toggle applies to every item.
                        // notifyDataSetChanged then redraws the rows with their new states.
                        for (GroupItem item : items) {
                            item.checked = isChecked;
                        }
                        notifyDataSetChanged();
                    }
                });
            } else  {
                // Position 1 maps to items[0] because row 0 is the toggle.
                GroupItem item = items.get(position - 1);
                label.setText(item.name);
                if (item.id == null) {
                    label.setTypeface(null, Typeface.ITALIC);
                }

                // The item travels in the tag so the listener updates this row's own item.
                // notifyDataSetChanged then refreshes the toggle row's aggregate state.
                check.setTag(item);
                check.setChecked(item.checked);
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        GroupItem item = (GroupItem) buttonView.getTag();
                        item.checked = isChecked;
                        notifyDataSetChanged();
                    }
                });
            }

            return view;
        }
    }

    public CommodityGroupDialog2(Context context, GroupSelectionListener listener) {
        this.context = context;
        this.listener = listener;

        loadStrings();
    }

    private void loadStrings() {
        Resources resources = context.getResources();
        noParentGroupText = resources.getString(R.string.without_parent_group);
        noGroupsMessage = resources.getString(R.string.dlg_scg_msg_no_groups);
        maxGroupsMessage = resources.getString(R.string.dlg_scg_msg_max_groups);
    }

    public void setSelection(List<Long> selectedIds, boolean noParentSelected) {
        List<Commodity> folders = CommodityManager.listFolders();
        for (Commodity c : folders) {
            GroupItem item = new GroupItem(c.getId(), c.toString());
            // A null selectedIds checks every folder; otherwise a folder is checked only if its id
            // is in the list.
            item.checked = selectedIds == null || selectedIds.contains(c.getId());
            items.add(item);
        }

        GroupItem item = new GroupItem(null, noParentGroupText);
        item.checked = noParentSelected;
        items.add(item);

        show();
    }

    /**
     * Opens the dialog with all folders and the pseudo-group checked.
     */
    public void reset() {
        setSelection(null, true);
    }

    private void show() {
        dialog = new Dialog(context);
        View view = View.inflate(context, R.layout.dlg_select_commodity_groups, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Every dismissal, including the one after a successful OK, reports onDismissed. The
        // listener therefore gets it in addition to onSelected or onAllSelected.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        ListView list = view.findViewById(R.id.lv_commodity_groups);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        GroupAdapter adapter = new GroupAdapter(context, items);
        list.setAdapter(adapter);

        titleView = view.findViewById(R.id.tv_choose_group_title);

        Button ok = view.findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Long> idList = new ArrayList<>();
                boolean checkedNoParent = false;
                int checkedItems = 0;
                for (GroupItem item : items) {
                    if (item.checked) {
                        checkedItems++;
                        if (item.id == null) {
                            checkedNoParent = true;
                        } else {
                            idList.add(item.id);
                        }
                    }
                }

                // With nothing checked, the dialog stays open and the title turns into a red
                // warning.
                if (checkedItems == 0) {
                    titleView.setText(noGroupsMessage);
                    titleView.setTextColor(Color.RED);
                } else if (checkedItems == items.size()) {
                    if (listener != null) {
                        listener.onAllSelected();
                    }
                    dialog.dismiss();
                } else if (checkedItems > 900) {
                    titleView.setText(maxGroupsMessage);
                    titleView.setTextColor(Color.RED);
                } else {
                    if (listener != null) {
                        listener.onSelected(idList, checkedNoParent);
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }
}
