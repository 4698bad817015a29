package ru.obvonex.tabletpos.engine.arcus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ru.obvonex.tabletpos.engine.ItemList;

/**
 * Turns Arcus broadcast intents into updates of an ItemList and a transaction-ended flag. Status
 * text becomes the list's name, each print payload is appended as an item, and begin and end
 * actions toggle the flag that isTransactionEnded() exposes. The store-RC action is only logged,
 * and other actions are ignored.
 */
public class ArcusMessagesReceiver extends BroadcastReceiver {

    /**
     * False from construction and after each begin action, and true after an end action until the
     * next begin.
     */
    private boolean transactionEnded = false;
    private ItemList handler;

    public ArcusMessagesReceiver(ItemList handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        if (action.equals("com.alnolix.ips.arcus.ACTION_STATUS")) {
            handler.setName(bundle.getString("status_data"));
        } else if (action.equals("com.alnolix.ips.arcus.ACTION_PRINT")) {
            handler.add(bundle.getString("print_data"));
        } else if (action.equals("com.alnolix.ips.arcus.ACTION_END_TRANSACTION")) {
            transactionEnded = true;
        } else if (action.equals("com.alnolix.ips.arcus.ACTION_BEGIN_TRANSACTION")) {
            transactionEnded = false;
        } else if (action.equals("com.alnolix.ips.arcus.ACTION_STORERC")) {
            Log.d("ArcusMessagesReceiver", "ACTION_STORERC");
        }
    }

    public boolean isTransactionEnded() {
        return transactionEnded;
    }

}
