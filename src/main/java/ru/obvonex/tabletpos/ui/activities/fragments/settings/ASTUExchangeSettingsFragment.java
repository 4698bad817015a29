/*
 * Makes the automatic exchange layout always visible for the ASTU exchange settings screen.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.settings;

import android.view.View;

public class ASTUExchangeSettingsFragment extends AbstractASTUExchangeSettingsFragment {
    @Override
    protected void updateAutomaticExchange() {
        layoutAutomaticExchange.setVisibility(View.VISIBLE);
    }
}
