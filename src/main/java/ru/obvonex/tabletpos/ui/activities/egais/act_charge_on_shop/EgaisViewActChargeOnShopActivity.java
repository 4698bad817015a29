/*
 * Hosts the charge-on document screen in a single container fragment, which reads the document id
 * back through getChargeId. Editing is allowed only when performOperation confirms the EGAIS
 * charge-on right.
 */
package ru.obvonex.tabletpos.ui.activities.egais.act_charge_on_shop;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisViewActChargeOnShopFragment;

/**
 * Активити просмотра/ред. документа оприходования ALCP.
 */

@SuppressWarnings("ConstantConditions")
public final class EgaisViewActChargeOnShopActivity
        extends AbstractActivity
        implements EgaisViewActChargeOnShopFragment.EgaisViewActChargeOnShopListener {
    /**
     * Intent extra under which the document id is passed; exposed through the companion's
     * getIntentExtraKey.
     */
    private static String intentExtraKey = "inActChargeOnShopId";

    public static final class Companion {
        private Companion() {
        }

        public final String getIntentExtraKey() {
            return EgaisViewActChargeOnShopActivity.intentExtraKey;
        }
    }

    /** Объект компаньена. */
    public static final Companion companion = new Companion();

    /** {@inheritDoc} */
    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_CHARGE_ON);
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.container);

        // The fragment manager restores fragments when the activity is recreated, so a new
        // fragment is added only while the container is empty, which avoids a second copy.
        if (null == getSupportFragmentManager().findFragmentById(R.id.container)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new EgaisViewActChargeOnShopFragment())
                    .commit();
        }
    }


    @Override
    public long getChargeId() {
        // Returns -1 when the extra was not supplied.
        return getIntent().getLongExtra(companion.getIntentExtraKey(), -1);
    }
}
