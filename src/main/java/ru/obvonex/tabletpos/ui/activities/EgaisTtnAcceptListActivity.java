/*
 * Hosts the TTN list fragment for waybill acceptance. It limits the query to documents with
 * direction OUT and ties edit mode to the accept right. As TtnListHost it supplies the query
 * additions and a session key, and its refresh menu item forwards to the fragment's requestSync.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.data.filter.OperandRecord;
import ru.obvonex.tabletpos.engine.data.filter.OperandSet;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisTtnListFragment;

public class EgaisTtnAcceptListActivity extends AbstractActivity implements EgaisTtnListFragment.TtnListHost {

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_ACCEPT);
    }

    @Override
    public void onCreateContent(Bundle savedState) {
        setContentView(R.layout.activity_egais_ttn_accept_list);
    }

    @Override
    public void applyQuery(OperandRecord parent) {
        // Creates the operand set when it is missing, so the direction can be stored. Only the
        // direction is set here, not the record type, unlike in the movement and return lists.
        if (parent.set == null)
            parent.set = new OperandSet();
        parent.set.direction = ValueFactory.wrapValue((Object) ExchangeDocument.Direction.OUT.name());
    }

    @Override
    public String getSessionKey() {
        // A key distinct from the movement and return lists, so the three lists never share one.
        return "_egais_ttn_accept_list";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Asks the embedded list fragment to sync. If no fragment is found, nothing happens,
            // but the item still counts as handled.
            case R.id.action_refresh: {
                EgaisTtnListFragment fragment = (EgaisTtnListFragment) getSupportFragmentManager().findFragmentById(R.id.ttn_list_fragment);
                if (fragment != null)
                    fragment.requestSync();
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.egais_doc_sync_menu, menu);
        // Returns true directly rather than the superclass result, so the inflated menu is always
        // displayed.
        return true;
    }

}
