/*
 * Shows the shop write-off document in one fragment hosted in the container layout, and getShopId
 * gives that fragment the document id from the launching intent. Editing requires the same EGAIS
 * write-off right as the write-off act screen.
 */
package ru.obvonex.tabletpos.ui.activities.egais.act_write_off_shop;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisViewActWriteOffShopFragment;

/**
 * Активити просмотра/ред. документа списания ALCP.
 */
public final class EgaisViewActWriteOffShopActivity
        extends AbstractActivity
        implements EgaisViewActWriteOffShopFragment.EgaisViewActWriteOffShopListener {
    public static final class Companion {
        private Companion() {}
    }

    /** Объект компаньена. */
    public static final Companion companion = new Companion();


    /** {@inheritDoc} */
    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.COMMODITIES_OPERATIONS_EGAIS_WRITE_OFF);
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.container);

        // Adds the fragment only on first creation; after recreation the restored one is kept.
        if (null == getSupportFragmentManager().findFragmentById(R.id.container)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new EgaisViewActWriteOffShopFragment())
                    .commit();
        }
    }

    /** {@inheritDoc} */
    @Override
    public long getShopId() {
        // The extra key is written as a literal here rather than taken from a companion constant;
        // -1 comes back when the extra is absent.
        return getIntent().getLongExtra("inActWriteOffShopId", -1);
    }
}
