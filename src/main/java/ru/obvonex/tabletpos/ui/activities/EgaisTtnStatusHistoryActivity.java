/*
 * Shows EgaisTtnStatusHistoryFragment in a plain container layout. Its companion writes the TTN id
 * to an intent and reads it back under the key inTtnId.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisTtnStatusHistoryFragment;

public final class EgaisTtnStatusHistoryActivity extends AbstractActivity {

    @Override
    protected boolean isEditMode() {
        // Always in edit mode; no user right is checked.
        return true;
    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        setContentView(R.layout.container);
        // Adds the fragment only when the container is empty, so a recreated activity keeps the
        // fragment the manager restored rather than adding a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new EgaisTtnStatusHistoryFragment())
                    .commit();
        }
    }

    public static final Companion companion;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Stores the id as a Serializable Long, so null is accepted. getTtnId then returns -1 for
         * a null or missing extra.
         */
        public final Intent putTtnId(Intent intent, Long ttnId) {
            intent.putExtra("inTtnId", (Serializable) ttnId);
            return intent;
        }

        public final long getTtnId(Intent intent) {
            return (long) intent.getLongExtra("inTtnId", (long) -1);
        }
    }

    static {
        companion = new Companion();
    }
}
