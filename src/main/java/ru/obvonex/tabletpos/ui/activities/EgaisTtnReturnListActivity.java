/*
 * Hosts the TTN list fragment for outgoing return waybills and ties edit mode to the return right.
 * The query is limited to records of type RETURN_FROM_ME whose set direction is IN. The add button
 * opens EgaisOutgoingDocumentActivity in RETURN mode for a result, and the refresh menu item
 * forwards to the fragment's requestSync.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.data.filter.OperandRecord;
import ru.obvonex.tabletpos.engine.data.filter.OperandSet;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.egais2.WayBillDirection;
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisTtnListFragment;

public class EgaisTtnReturnListActivity extends AbstractActivity implements EgaisTtnListFragment.TtnListHost {

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_RETURN);
    }

    @Override
    public void onCreateContent(Bundle savedState) {
        setContentView(R.layout.activity_egais_ttn_return_list);
        findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The document type is passed as its enum name under EXTRA_DOC_TYPE_NUMBER.
                // requestCodeFor supplies the request code, so the result can be matched to the
                // outgoing document screen.
                Intent i = new Intent(EgaisTtnReturnListActivity.this, EgaisOutgoingDocumentActivity.class);
                i.putExtra("EXTRA_DOC_TYPE_NUMBER", EgaisOutgoingDocumentActivity.DocumentType.RETURN.name());
                startActivityForResult(i, requestCodeFor(EgaisOutgoingDocumentActivity.class));
            }
        });
    }

    @Override
    public void applyQuery(OperandRecord parent) {
        // Creates the operand set first if it is null, then sets both the record type and the set
        // direction.
        if (parent.set == null)
            parent.set = new OperandSet();
        parent.type = ValueFactory.wrapValue((Object) WayBillDirection.RETURN_FROM_ME.name());
        parent.set.direction = ValueFactory.wrapValue((Object) ExchangeDocument.Direction.IN.name());
    }

    @Override
    public String getSessionKey() {
        // A key distinct from the accept and movement lists.
        return "_egais_ttn_return_list";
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
        // Returns the superclass result after inflating the sync menu.
        getMenuInflater().inflate(R.menu.egais_doc_sync_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
