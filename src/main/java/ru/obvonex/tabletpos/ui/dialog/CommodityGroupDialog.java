/*
 * Lets the user browse the commodity group tree and pick a group. Tapping a list item enters that
 * group, back goes up one level, and OK returns the id of the group being viewed. currentGroup
 * holds the position, with null meaning the top level. refresh() redraws the path and reloads the
 * list from CommodityManager after show() and after each move. OK calls onSelected and then
 * removes the dismiss listener before closing, so onDismiss2 is reported only when the dialog
 * closes without a choice: the cancel button, an outside touch, a cancel, or back at the top
 * level.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ru.obvonex.tabletpos.engine.data.Cursor2;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityStockAdapter;

public class CommodityGroupDialog {
    private View contentView;
    private TextView pathView;
    private Commodity currentGroup;
    private Dialog dialog;
    private ListView listView;
    private Context context;
    private Button okButton;
    private Button cancelButton;
    private GroupChooserCallback callback = null;
    private CommodityStockAdapter adapter = null;
    /**
     * Passed unchanged to every findCommodities call in refresh().
     */
    private Long rootId;

    public CommodityGroupDialog(final Context context, final GroupChooserCallback callback, final Long rootId) {
        this.callback = callback;
        this.context = context;
        this.rootId = rootId;
    }

    public void show(final Commodity group) {
        currentGroup = group;
        // buildDialog must run before refresh(), because refresh() writes to pathView and the
        // adapter that buildDialog creates.
        final Dialog dialog = buildDialog();
        refresh();
        dialog.show();
    }

    private Dialog buildDialog() {
        dialog = new Dialog(context);
        contentView = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_commodity_group_chooser, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Called after setContentView so the window fills the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        pathView = (TextView) contentView.findViewById(R.id.tv_path);
        okButton = (Button) contentView.findViewById(R.id.btn_ok);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();

        // The adapter starts with no source; refresh() supplies the first cursor.
        adapter = new CommodityStockAdapter(context, null);
        listView = (ListView) contentView.findViewById(R.id.lv_data);
        listView.setAdapter(adapter);

        bindListeners();

        return dialog;
    }

    private void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // At the top level OK selects null, so the caller gets null rather than an id.
                if (currentGroup == null) {
                    finish(null);
                } else {
                    finish(currentGroup.getId());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // Runs only for closes that bypass finish(), because finish() clears this listener
                // first.
                if (callback != null) callback.onDismiss2();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Any tapped item becomes the current group, and the list then shows its children.
                currentGroup = (Commodity) adapter.getItem(position);
                refresh();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                final boolean processed;
                // Action 0 is KeyEvent.ACTION_DOWN; handling only the press keeps the key release
                // from moving up a second level. Returning true consumes back so the dialog does
                // not cancel while a level above exists. At the top level it dismisses itself,
                // which reports onDismiss2.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == 0)) {
                    if (!isRoot()) {
                        goToParent();
                    } else {
                        CommodityGroupDialog.this.dialog.dismiss();
                    }
                    processed = true;
                } else {
                    processed = false;
                }
                return processed;
            }
        });
    }

    /**
     * onSelected runs while the dialog is still shown, and the dismiss listener is removed only
     * afterwards so the callback hears of the close once.
     */
    private void finish(Long itemId) {
        if (callback != null) callback.onSelected(itemId);
        dialog.setOnDismissListener(null);
        dialog.dismiss();
    }

    /**
     * Reached only when isRoot() is false, so currentGroup is not null here.
     */
    private void goToParent() {
        // getParentId serves as the parent id. If the lookup finds nothing, currentGroup becomes null
        // and the view goes to the root.
        if (currentGroup.getParentId() != null) {
            currentGroup = CommodityManager.findById(currentGroup.getParentId(), true);
        } else {
            currentGroup = null;
        }
        // Redraws for the new level, which may be the top level if currentGroup became null.
        refresh();
    }

    private boolean isRoot() {
        return currentGroup == null;
    }

    /**
     * Shows the path from the root and loads the current group's children, limited by rootId.
     * Example: group B whose getParentId leads to A with no getParentId shows "/A/B", built from
     * getBarcode values.
     */
    private void refresh() {
        if (currentGroup == null) {
            pathView.setText("/");
        } else {
            Commodity tmpCommodity = currentGroup;
            // Path segments come from getName() of the group and then of each ancestor, prepended
            // one at a time: for C under B under A the string grows as /C, /B/C, /A/B/C.
            String insertString = "/" + currentGroup.getName();
            // Stops at an item with no getParentId or at a lookup that returns null.
            while (tmpCommodity != null && tmpCommodity.getParentId() != null) {
                tmpCommodity = CommodityManager.findById(tmpCommodity.getParentId(), true);
                if (tmpCommodity != null) {
                    insertString = "/" + tmpCommodity.getName() + insertString;
                }
            }
            pathView.setText(insertString);
        }

        // At the top level null is passed as the parent id, so the list shows the top-level
        // children.
        final Cursor2<Commodity> data = CommodityManager.findCommodities(currentGroup == null ? null : currentGroup.getId(), true, false, rootId);
        // Each navigation replaces the adapter's source with the cursor for the new level.
        adapter.setSource(data);
    }

    public interface GroupChooserCallback {
        void onSelected(Long id);
        void onDismiss2();
    }

}
