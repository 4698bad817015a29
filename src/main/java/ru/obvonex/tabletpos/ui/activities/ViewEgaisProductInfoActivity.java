/*
 * Shows a ViewEgaisProductInfoFragment inside a plain container layout, for the product info id
 * from the IN_PRODUCT_INFO_ID extra, which defaults to -1. Edit mode needs the EGAIS product info
 * list right.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.fragments.egais.ViewEgaisProductInfoFragment;

public final class ViewEgaisProductInfoActivity extends AbstractActivity {
    public static final Companion Companion = new Companion(null);

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_PRODUCT_INFO_LIST);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.container);

        // Checking the container for a fragment first keeps a restored one after recreation
        // instead of replacing it with a new instance.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container,
                            ViewEgaisProductInfoFragment.Companion.newInstance(
                                    getIntent().getLongExtra("IN_PRODUCT_INFO_ID", -1)
                            ))
                    .commit();
        }
    }

    /**
     * Companion has no members; its public constructor takes a DefaultConstructorMarker, ignores
     * it and delegates to the private one.
     */
    public static final class Companion
    {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
