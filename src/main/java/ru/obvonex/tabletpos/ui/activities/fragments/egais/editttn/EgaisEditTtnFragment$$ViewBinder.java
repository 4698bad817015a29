/*
 * ButterKnife binder that fills the fragment's @Bind fields from the inflated layout and clears
 * them again. bind looks up each id with findRequiredView, which throws with the quoted field
 * description when the view is absent, then casts it to the field's declared type through
 * castView. unbind nulls the same twelve fields, so the fragment stops referencing views that
 * belonged to a destroyed layout.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn;

import android.view.View;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;

public class EgaisEditTtnFragment$$ViewBinder<T extends EgaisEditTtnFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The order of lookups does not matter, but every id must exist in the layout, or binding
     * stops at the first missing one.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.shipper, "field 'tvShipper'");
        target.tvShipper = finder.castView(view, R.id.shipper, "field 'tvShipper'");
        view = finder.findRequiredView(source, R.id.total_positions, "field 'tvTotalPositions'");
        target.tvTotalPositions = finder.castView(view, R.id.total_positions, "field 'tvTotalPositions'");
        view = finder.findRequiredView(source, R.id.total_quantity, "field 'tvTotalQuantity'");
        target.tvTotalQuantity = finder.castView(view, R.id.total_quantity, "field 'tvTotalQuantity'");
        view = finder.findRequiredView(source, R.id.total_sum, "field 'tvTotalSum'");
        target.tvTotalSum = finder.castView(view, R.id.total_sum, "field 'tvTotalSum'");
        view = finder.findRequiredView(source, R.id.ttn_state, "field 'tvTtnState'");
        target.tvTtnState = finder.castView(view, R.id.ttn_state, "field 'tvTtnState'");
        view = finder.findRequiredView(source, R.id.ttn_note, "field 'tvTtnNote'");
        target.tvTtnNote = finder.castView(view, R.id.ttn_note, "field 'tvTtnNote'");
        // The state row, note row and button layout are declared as plain View fields, so the
        // found view is assigned without a cast.
        view = finder.findRequiredView(source, R.id.ttn_state_row, "field 'trTtnState'");
        target.trTtnState = view;
        view = finder.findRequiredView(source, R.id.ttn_note_row, "field 'trTtnNote'");
        target.trTtnNote = view;
        view = finder.findRequiredView(source, R.id.button_layout, "field 'buttonLayout'");
        target.buttonLayout = view;
        view = finder.findRequiredView(source, R.id.button_accept, "field 'btnAccept'");
        target.btnAccept = finder.castView(view, R.id.button_accept, "field 'btnAccept'");
        view = finder.findRequiredView(source, R.id.button_reject, "field 'btnReject'");
        target.btnReject = finder.castView(view, R.id.button_reject, "field 'btnReject'");
        view = finder.findRequiredView(source, R.id.list, "field 'listView'");
        target.listView = finder.castView(view, R.id.list, "field 'listView'");
    }

    /**
     * Must null exactly the fields that bind sets; a field added to one method needs the matching
     * line in the other.
     */
    @Override public void unbind(T target) {
        target.tvShipper = null;
        target.tvTotalPositions = null;
        target.tvTotalQuantity = null;
        target.tvTotalSum = null;
        target.tvTtnState = null;
        target.tvTtnNote = null;
        target.trTtnState = null;
        target.trTtnNote = null;
        target.buttonLayout = null;
        target.btnAccept = null;
        target.btnReject = null;
        target.listView = null;
    }
}
