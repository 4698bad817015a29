/*
 * Hosts a screen with the activity_exchange layout and admits only users holding the
 * SERVICE_EXCHANGE right; it does no binding or post-init work of its own.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;

/**
 * Exchange from the service menu: hosts the exchange fragment of activity_exchange.
 */
public class ExchangeActivity extends AbstractActivity {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_exchange);
    }

    @Override
    protected void onBindControls() {
    }

    @Override
    protected void onPostInit() {
    }

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SERVICE_EXCHANGE);
    }
}
