/*
 * Hosts EgaisEditTtnFragment in the container layout and always reports edit mode, with no control
 * binding or post-initialisation of its own.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn.EgaisEditTtnFragment;

public final class EgaisEditTtnActivity extends AbstractActivity {
    public static final Companion Companion = new Companion(null);

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.container);
        // The fragment is added only while the container is empty. After the activity is
        // recreated, the fragment manager restores the previous fragment, and adding one
        // unconditionally would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new EgaisEditTtnFragment()).commit();
        }
    }

    @Override
    protected boolean isEditMode() {
        return true;
    }

    @Override
    protected void onBindControls() {

    }

    @Override
    protected void onPostInit() {

    }

    /**
     * Holder with no members; the public constructor that takes a marker only delegates to the
     * private one.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
