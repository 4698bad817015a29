/*
 * Shows the write-off act in one fragment placed in the container layout, and the fragment gets
 * the act id back through getDocumentId. Edit mode depends on the user holding the EGAIS write-off
 * right.
 */
package ru.obvonex.tabletpos.ui.activities.egais.act_write_off;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisViewActWriteOffFragment;

/**
 * Активити просмотра/ред. документа "Акт списания".
 */

@SuppressWarnings("ConstantConditions")
public final class EgaisViewActWriteOffActivity
        extends AbstractActivity
        implements EgaisViewActWriteOffFragment.EgaisViewActWriteOffListener {
    /**
     * Extra key for the act id, which getDocumentId reads through the companion.
     */
    private static String intentExtraKey = "inActWriteOffId";

    public static final class Companion {
        private Companion() {}

        public final String getIntentExtraKey() {
            return EgaisViewActWriteOffActivity.intentExtraKey;
        }
    }

    public static final Companion companion = new Companion();

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.container);

        // Skipped after recreation, when the fragment manager has already restored the fragment
        // into the container.
        if (null == getSupportFragmentManager().findFragmentById(R.id.container)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new EgaisViewActWriteOffFragment())
                    .commit();
        }
    }

    @Override
    public long getDocumentId() {
        // Yields -1 if the launching intent carried no id.
        return getIntent().getLongExtra(companion.getIntentExtraKey(), -1);
    }
}
