/*
 * Shows a transfer-from-shop document in a single fragment inside the container layout, and the
 * fragment asks getDocumentId for the id passed by the launcher. Edit mode is granted by the EGAIS
 * movement right.
 */
package ru.obvonex.tabletpos.ui.activities.egais.transfer_from_shop;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisViewTransferFromShopFragment;

/**
 * Активити просмотра/ред. документа перемещения ALCP.
 */

@SuppressWarnings("ConstantConditions")
public final class EgaisViewTransferFromShopActivity
        extends AbstractActivity
        implements EgaisViewTransferFromShopFragment.EgaisViewTransferFromShopListener {
    /**
     * Name of the id extra, exposed publicly through companion.getIntentExtraKey and read back in
     * getDocumentId.
     */
    private static String intentExtraKey = "inTransferFromShopId";

    public static final class Companion {
        private Companion() {
        }

        public final String getIntentExtraKey() {
            return EgaisViewTransferFromShopActivity.intentExtraKey;
        }
    }

    /** Объект компаньена. */
    public static final Companion companion = new Companion();

    /** {@inheritDoc} */
    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_MOVEMENT);
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.container);

        // Checked so that recreation reuses the restored fragment instead of adding another.
        if (null == getSupportFragmentManager().findFragmentById(R.id.container)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new EgaisViewTransferFromShopFragment())
                    .commit();
        }
    }


    @Override
    public long getDocumentId() {
        // Returns -1 when the intent has no such extra.
        return getIntent().getLongExtra(companion.getIntentExtraKey(), -1);
    }
}
