/*
 * Shows a transfer-to-shop document through one fragment in the container layout, and answers the
 * fragment's getTransferId with the id from the launching intent. Editing uses the same EGAIS
 * movement right as the transfer-from-shop screen.
 */
package ru.obvonex.tabletpos.ui.activities.egais.transfer_to_shop;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisViewTransferToShopFragment;

/**
 * Активити просмотра/ред. документа перемещения ALCP.
 */

@SuppressWarnings("ConstantConditions")
public final class EgaisViewTransferToShopActivity
        extends AbstractActivity
        implements EgaisViewTransferToShopFragment.EgaisViewTransferToShopListener {
    /**
     * Intent extra holding the transfer id, made public through the companion below.
     */
    private static String intentExtraKey = "inTransferToShopId";

    public static final class Companion {
        private Companion() {
        }

        public final String getIntentExtraKey() {
            return EgaisViewTransferToShopActivity.intentExtraKey;
        }
    }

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

        // Avoids a duplicate fragment when the activity is recreated and the old one is restored.
        if (null == getSupportFragmentManager().findFragmentById(R.id.container)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new EgaisViewTransferToShopFragment())
                    .commit();
        }
    }


    @Override
    public long getTransferId() {
        // Falls back to -1 if the extra is missing.
        return getIntent().getLongExtra(companion.getIntentExtraKey(), -1);
    }
}
