/*
 * Lets the user tick user names, plus one extra entry for records without a user, and reports the
 * ticked names to a listener. show rebuilds the row state from the given selection, creates a
 * fresh dialog and binds a list whose adapter edits that shared row list in place as boxes are
 * ticked. The adapter puts an all-users row in front of the stored rows, which ticks or clears
 * every row at once. OK collects the ticked rows and refuses to close while none is ticked.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.obvonex.tabletpos.R;

public class UserSelectDialog {

    public interface OnUsersChosenListener {
        public void onUsersChosen(List<String> userNames, boolean allUsers);
    }

    private Dialog dialog;
    private TextView caption;
    private final Context context;
    private OnUsersChosenListener listener;
    /**
     * Names to list, in this order, stored as given.
     */
    private List<String> users;
    private String noUsersText;
    private String noGroupsMessage;
    /**
     * Row state shared with the list adapter: one row per user followed by the no-user row;
     * checkbox clicks change it directly.
     */
    private ArrayList<UserItem> rows = new ArrayList<>();

    public UserSelectDialog(Context context, List<String> users) {
        this.context = context;
        this.users = users;
        loadStrings();
    }

    private void loadStrings() {
        Resources resources = context.getResources();
        noUsersText = resources.getString(R.string.dlg_select_user_without_user);
        noGroupsMessage = resources.getString(R.string.dlg_select_user_msg_no_groups);
    }

    /**
     * selected must not be null, since every user name is looked up in it; allUsers sets the tick
     * of the no-user row.
     */
    public void show(List<String> selected, boolean allUsers) {
        fillRows(selected, allUsers);
        View view = buildDialog();
        bindViews(view);
        // Each call builds a new Dialog, so rows are refilled and listeners rebound every time.
        dialog.show();
    }

    public void setListener(OnUsersChosenListener listener) {
        this.listener = listener;
    }

    private void fillRows(List<String> selected, boolean allUsers) {
        // Cleared first so calling show again does not append to the old rows.
        rows.clear();
        for(String user : users) {
            // A user is ticked when selected contains the name, compared with equals.
            UserItem item = new UserItem(user, false, selected.contains(user));
            rows.add(item);
        }
        // the last row stands for entries without a user
        UserItem noUserItem = new UserItem(noUsersText, true, allUsers);
        rows.add(noUserItem);
    }

    private View buildDialog() {
        dialog = new Dialog(context);
        View view = View.inflate(context, R.layout.dlg_select_users, null);
        // The title feature is turned off before setContentView, since Android requires window
        // features to be requested before content is set.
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
        return view;
    }

    private void bindViews(View view) {
        caption = (TextView) view.findViewById(R.id.text_caption);
        ListView listView = (ListView)view.findViewById(R.id.list_users);
        listView.setAdapter(new UserListAdapter(context, rows));
        Button okButton = (Button)view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // allUsers is set only by the no-user row, the one built as a group; other ticked
                // rows contribute their names.
                boolean allUsers = false;
                ArrayList<String> users = new ArrayList<>();
                // count includes the no-user row, so ticking only it is enough to close; e.g. with
                // users a and b, ticking a and the no-user row gives count 2, names [a] and
                // allUsers true.
                int count = 0;
                for (Iterator<UserItem> iterator = rows.iterator(); iterator.hasNext(); ) {
                    UserItem item = iterator.next();
                    if (item.checked) {
                        ++count;
                        if (item.isGroup) {
                            allUsers = true;
                        } else {
                            users.add(item.name);
                        }
                    }
                }
                // With nothing ticked the dialog stays open and the caption turns red with the
                // message.
                if (count == 0) {
                    caption.setText(noGroupsMessage);
                    caption.setTextColor(Color.RED);
                } else {
                    // The listener is optional and is not cleared, but the dialog is dismissed
                    // right after reporting.
                    if (listener != null) {
                        listener.onUsersChosen(users, allUsers);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    private static class UserListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<UserItem> rows;
        private String allUsersLabel;

        public UserListAdapter(Context context, List<UserItem> rows) {
            this.inflater = LayoutInflater.from(context);
            this.rows = rows;
            loadLabel(context);
        }

        private void loadLabel(Context context) {
            Resources resources = context.getResources();
            allUsersLabel = resources.getString(R.string.dlg_select_user_all_users);
        }

        @Override
        public int getCount() {
            // One more than the stored rows, for the leading all-users row; e.g. users a and b
            // give three stored rows and four list rows.
            return rows.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The item is just the position; row data is read from rows in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserRowHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_select_users, null);
                holder = new UserRowHolder();
                holder.label = (TextView) convertView.findViewById(R.id.text);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (UserRowHolder)convertView.getTag();
            }
            // Row 0 is the all-users row; any other position p shows rows[p - 1], so with users a
            // and b position 3 is the no-user row.
            if (position == 0) {
                bindAllUsersRow(holder.label, holder.checkBox);
            } else {
                bindUserRow(position, holder.label, holder.checkBox);
            }

            return convertView;
        }

        private void bindAllUsersRow(TextView text, final CheckBox checkBox) {
            text.setText(allUsersLabel);
            text.setTypeface(null, Typeface.BOLD);

            // The all-users box is ticked only when every stored row is, the no-user row included;
            // with no users at all it follows the no-user row alone.
            boolean allChecked = true;
            for(UserItem ui : rows) {
                allChecked = ui.checked ? allChecked : false;
            }

            checkBox.setChecked(allChecked);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the new state of the all-users box into every row, then refreshes so
                    // the other boxes redraw.
                    for(UserItem item : rows) {
                        item.checked = checkBox.isChecked();
                    }
                    notifyDataSetChanged();
                }
            });
        }

        private void bindUserRow(int position, TextView text, final CheckBox checkBox) {
            final UserItem item = rows.get(position - 1);
            text.setText(item.name);
            if (item.isGroup) {
                text.setTypeface(null, Typeface.ITALIC);
            } else {
                text.setTypeface(null, Typeface.NORMAL);
            }

            // The item is kept as the box's tag and read back on click, so a recycled row updates
            // the item it currently shows.
            checkBox.setTag(item);
            checkBox.setChecked(item.checked);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserItem ui = (UserItem)checkBox.getTag();
                    ui.checked = checkBox.isChecked();
                    // Refreshing rebinds row 0, so the all-users box follows a single tick change.
                    notifyDataSetChanged();
                }
            });
        }

        private static class UserRowHolder {
            TextView label;
            CheckBox checkBox;
        }
    }

    /**
     * Row state: isGroup marks the no-user row, which shows in italics and sets the allUsers flag
     * on OK.
     */
    private static class UserItem {
        public String name;
        public boolean isGroup;
        public boolean checked;

        UserItem(String name, boolean isGroup, boolean checked) {
            this.name = name;
            this.isGroup = isGroup;
            this.checked = checked;
        }
    }
}
