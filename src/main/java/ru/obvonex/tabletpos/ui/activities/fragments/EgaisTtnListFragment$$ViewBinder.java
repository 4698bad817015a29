/*
 * Connects the fragment's five view fields to the views in its layout by id, casting each found
 * view to the field's type, and clears those same fields again in unbind.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class EgaisTtnListFragment$$ViewBinder<T extends EgaisTtnListFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is not present, so
        // a layout missing any of these views fails at bind time rather than later with a null
        // field.
        view = finder.findRequiredView(source, R.id.filter_drawer, "field 'drawerFilter'");
        target.drawerFilter = finder.castView(view, R.id.filter_drawer, "field 'drawerFilter'");
        view = finder.findRequiredView(source, R.id.button_apply, "field 'buttonApply'");
        target.buttonApply = finder.castView(view, R.id.button_apply, "field 'buttonApply'");
        view = finder.findRequiredView(source, R.id.head_text, "field 'headText'");
        target.headText = finder.castView(view, R.id.head_text, "field 'headText'");
        view = finder.findRequiredView(source, R.id.edit_filter_status, "field 'editStatusFilter'");
        target.editStatusFilter = finder.castView(view, R.id.edit_filter_status, "field 'editStatusFilter'");
        view = finder.findRequiredView(source, R.id.list, "field 'listView'");
        target.listView = finder.castView(view, R.id.list, "field 'listView'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields after unbind stops the fragment from holding references to a view
        // hierarchy that is going away.
        target.drawerFilter = null;
        target.buttonApply = null;
        target.headText = null;
        target.editStatusFilter = null;
        target.listView = null;
    }
}
