/*
 * Shows a title and a comma-separated summary of chosen user rights, and on tap opens a
 * multi-select dialog over the available rights. The caller supplies the available list and
 * optionally a preselection. Picks from the dialog replace the selection, refresh the summary and
 * are reported to the OnSelectRightsListener, while the setters only refresh the summary. Title
 * and dialog title come from the first two styleable attributes.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.dialog.MultiSelectDialog;

import org.apache.commons.lang3.StringUtils;

public class SelectGroupRightsView extends LinearLayout implements View.OnClickListener {

    private OnSelectRightsListener selectRightsListener;
    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView rightsView;

    String titleText;
    String dialogTitle;
    List<UserRight> availableRights;
    List<UserRight> selectedRights;
    private String forbiddenText;
    private String selectAllRightsText;


    public SelectGroupRightsView(Context context) {
        this(context, null);
    }

    public SelectGroupRightsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        loadTexts();
    }

    public SelectGroupRightsView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // In the layout editor this returns before inflating, so the child views stay null there.
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) {
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SelectGroupRightsView, 0, 0);
            try {
                // Both attributes are required: a missing one yields id 0, and getString(0) throws
                // Resources.NotFoundException. Without attrs both titles stay null.
                titleText = getResources().getString(attributes.getResourceId(0, 0));
                dialogTitle = getResources().getString(attributes.getResourceId(1, 0));
            } finally {
                attributes.recycle();
            }
        }
        // Inflated straight into this view; the lookups below depend on it.
        LayoutInflater.from(context).inflate(R.layout.select_group_rights_view_layout, this);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        titleView = (TextView) findViewById(R.id.text_title);
        rightsView = (TextView) findViewById(R.id.text_rights);
        // A tap anywhere on the view opens the dialog.
        setOnClickListener(this);
    }

    private void loadTexts() {
        Resources resources = getResources();
        forbiddenText = resources.getString(R.string.select_group_rights_forbidden);
        selectAllRightsText = resources.getString(R.string.select_group_rights_select_all_rights);
    }

    public void setAvailableRights(List<UserRight> availableRights) {
        // Passes null, so any previous selection is cleared and the summary shows the forbidden
        // text.
        setAvailableAndSelectedRights(availableRights, null);
    }

    public void setAvailableAndSelectedRights(List<UserRight> availableRights, List<UserRight> selectedRights) {
        this.availableRights = availableRights;
        setSelectedRights(selectedRights);
    }

    @Override
    public void onClick(View v) {
        // Built on every tap with the current availableRights, so it reflects the latest setter
        // call.
        MultiSelectDialog<UserRight> selectRightsDialog = new MultiSelectDialog<>(getContext(), dialogTitle, selectAllRightsText, availableRights);
        selectRightsDialog.setSelectionListener(new MultiSelectDialog.SelectionListener<UserRight>() {
            @Override
            public void onSelected(List<UserRight> selectedItems) {
                // The dialog result replaces the whole selection before the summary and listener
                // are updated.
                selectedRights = selectedItems;
                refreshRightsText();
                notifySelectionChanged();
            }
        });
        selectRightsDialog.setRequiresSelection(true);
        selectRightsDialog.show(selectedRights);
    }

    @Override
    public void setEnabled(boolean enabled) {
        rootLayout.setEnabled(enabled);
        titleView.setEnabled(enabled);
        rightsView.setEnabled(enabled);
        // Removing the click listener is what stops a disabled view from opening the dialog.
        setOnClickListener(enabled ? this : null);
    }

    /**
     * Does not notify the listener; only dialog picks do.
     */
    public void setSelectedRights(List<UserRight> selectedRights) {
        this.selectedRights = selectedRights;
        refreshRightsText();
    }

    public void setOnSelectRightsListener(OnSelectRightsListener listener) {
        this.selectRightsListener = listener;
    }

    private void refreshRightsText() {
        // The title is applied only here, so it appears once a setter or a dialog pick refreshes
        // the view.
        titleView.setText(titleText);
        // Null and empty selections look the same, the forbidden text in italics; otherwise each
        // right's toString is joined with a comma and a space.
        if ((selectedRights == null) || selectedRights.isEmpty()) {
            rightsView.setText(forbiddenText);
            rightsView.setTypeface(null, Typeface.ITALIC);
        } else {
            rightsView.setText(StringUtils.join(selectedRights, ", "));
            rightsView.setTypeface(null, Typeface.NORMAL);
        }
    }

    private void notifySelectionChanged() {
        if (selectRightsListener != null) {
            selectRightsListener.onRightsSelected(selectedRights);
        }
    }

    public interface OnSelectRightsListener {
        void onRightsSelected(List<UserRight> selectedRights);
    }

}
