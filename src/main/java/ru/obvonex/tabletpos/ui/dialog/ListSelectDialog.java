/*
 * Shows a full-screen list dialog and reports the chosen row position, or null on cancel, through
 * a one-shot ResultListener. Subclasses supply the adapter and the position of the current item.
 * showList inflates the layout, pre-checks that position, and sends both taps and cancel through
 * finish, which notifies once and then dismisses.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ru.obvonex.tabletpos.R;

public abstract class ListSelectDialog<T> {

    public interface ResultListener {
        void onSelected(Integer index);
    }

    protected final Context context;

    protected String title;
    protected ResultListener callback;

    /**
     * Created anew by each showList call, and finish dismisses whichever dialog was shown last, so
     * showList must run before finish.
     */
    protected Dialog dialog;

    public ListSelectDialog(Context context, String title, ResultListener callback) {
        this.context = context;
        this.title = title;
        this.callback = callback;
    }

    public void show(T item) {
        showList(item, true);
    }

    public void showList(T item, boolean hasNoneItem) {

        dialog = new FullScreenDialog(context);
        View dialogView = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_misc_select, null);

        TextView titleView = (TextView) dialogView.findViewById(R.id.text);
        titleView.setText(title);

        dialog.setContentView(dialogView);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish(null);
            }
        });

        final ListView list = (ListView) dialogView.findViewById(R.id.list);

        list.setAdapter(createAdapter(hasNoneItem));

        // A result of -1 means no row is pre-checked.
        int index = findSelectedIndex(item);
        if (index != -1) {
            list.setItemChecked(index, true);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw ListView position is passed on unchanged; mapping it back to an item is
                // left to the callback.
                finish(position);
            }
        });

        dialog.show();
    }

    protected void notifyResult(Integer index) {
        if (callback != null) {
            callback.onSelected(index);
            // Clearing the listener makes delivery one-shot, so a later finish from a cancel or a
            // second tap reports nothing.
            callback = null;
        }
    }

    protected abstract ListAdapter createAdapter(boolean hasNoneItem);

    protected abstract int findSelectedIndex(T item);

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    protected void finish(Integer index) {
        notifyResult(index);
        dialog.dismiss();
    }
}
