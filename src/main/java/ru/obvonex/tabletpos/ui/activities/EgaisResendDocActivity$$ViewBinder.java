/*
 * Looks up the five views of the resend-document screen in the given source and stores them in the
 * activity's fields, then sets those fields back to null on unbind. Every lookup is required, so a
 * missing id fails the bind and names the field, instead of leaving it null.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

public class EgaisResendDocActivity$$ViewBinder<T extends EgaisResendDocActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each view is found by id and then cast to the field's widget type. The quoted field name
        // lets a failed lookup or a wrong type report which field it was.
        View view = (View) finder.findRequiredView(source, R.id.filter_drawer, "field 'filterDrawer'");
        target.filterDrawer = (Drawer) finder.castView(view, R.id.filter_drawer, "field 'filterDrawer'");
        view = (View) finder.findRequiredView(source, R.id.edit_filter_by_wbregid, "field 'editFilterByWBRegId'");
        target.editFilterByWBRegId = (MultiboxEditText) finder.castView(view, R.id.edit_filter_by_wbregid, "field 'editFilterByWBRegId'");
        view = (View) finder.findRequiredView(source, R.id.button_apply, "field 'buttonApply'");
        target.buttonApply = (Button) finder.castView(view, R.id.button_apply, "field 'buttonApply'");
        view = (View) finder.findRequiredView(source, R.id.button_query_resend_doc, "field 'buttonQueryResendDoc'");
        target.buttonQueryResendDoc = (Button) finder.castView(view, R.id.button_query_resend_doc, "field 'buttonQueryResendDoc'");
        view = (View) finder.findRequiredView(source, R.id.egais_query_resend_doc_list, "field 'listReplyResendDoc'");
        target.listReplyResendDoc = (ListView) finder.castView(view, R.id.egais_query_resend_doc_list, "field 'listReplyResendDoc'");
    }

    @Override
    public void unbind(T target) {
        // Clears each field that bind assigned, so the activity no longer holds the views. The
        // list must stay in step with the assignments in bind.
        target.filterDrawer = null;
        target.editFilterByWBRegId = null;
        target.buttonApply = null;
        target.buttonQueryResendDoc = null;
        target.listReplyResendDoc = null;
    }
}
